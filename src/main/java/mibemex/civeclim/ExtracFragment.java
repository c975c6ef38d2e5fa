/*
 * Shows the paired Bluetooth device names passed in the fragment arguments, lets the user pick one
 * row, and asks the host activity, through InterfaceComunicador, to connect, disconnect or extract
 * data. Extracted text comes back through DatosExtraidos and is appended to a scrollable TextView,
 * and the flag passed with it can stop further extraction requests. Actualizar stores the
 * connection state, and the connect button reads that state on its next tap. The listeners are
 * attached in onActivityCreated and use the views found in onCreateView, so that order of
 * lifecycle calls is required.
 */
package mibemex.civeclim;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ExtracFragment extends Fragment {

    /**
     * Set in onActivityCreated by casting the host activity, so a host that does not implement
     * InterfaceComunicador makes that cast throw ClassCastException.
     */
    InterfaceComunicador comunicador;
    Button extraer,desconectar;
    TextView extraidos;
    ListView listaBluetooth;
    TextView textoBT,textoEmparejados;

    /**
     * While true, taps on the extract button do nothing; only DatosExtraidos changes it.
     */
    boolean banderafin=false;
    String dispositivo="";
    /**
     * Decides whether the next tap on the connect button disconnects or connects; it starts from
     * the "Conectado" argument.
     */
    boolean conectadoBT=false;
    /**
     * Adapter position of the chosen row, or -1 while no row has been tapped.
     */
    int item=-1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vista = inflater.inflate(R.layout.fragment_extrac, container, false);
        //Instanciar
        extraer = vista.findViewById(R.id.e_extraer);
        desconectar = vista.findViewById(R.id.e_desconectar);
        extraidos = vista.findViewById(R.id.e_txtextraer);
        extraidos.setMovementMethod(new ScrollingMovementMethod());
        listaBluetooth = vista.findViewById(R.id.lista_BT);
        textoBT = vista.findViewById(R.id.txt_extracTer);
        textoEmparejados = vista.findViewById(R.id.txt_extracEmp);

        //Recibir argumentos
        Bundle bun=getArguments();

        // Starts empty when no arguments are given; in that case no adapter is set and the labels
        // keep their layout text.
        list= new ArrayList<>();

        if(bun!=null){
            list=bun.getStringArrayList("ListaB");
            adaptador= new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1,list);
            listaBluetooth.setAdapter(adaptador);

            dispositivo= bun.getString("Dispositivo");
            textoBT.setText("Terminal: "+dispositivo);
            textoEmparejados.setText("Dispositivos emparejados: "+
                    Integer.toString(list.size()));
            conectadoBT=bun.getBoolean("Conectado");

            // The button shows the next action: red "Desconectar" when already connected, green
            // "Conectar" otherwise.
            if(conectadoBT) {
                desconectar.setText("Desconectar");
                desconectar.setBackgroundColor(getResources().getColor(R.color.colorRed));
            }else {
                desconectar.setText("Conectar");
                desconectar.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            }
        }

        return vista;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        comunicador=(InterfaceComunicador) getActivity();


        listaBluetooth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Shades the tapped row grey and clears every other visible row to transparent.
                // Child i shows row getFirstVisiblePosition()+i.
                for(int i=0;i<listaBluetooth.getChildCount();i++){
                    if(position==listaBluetooth.getFirstVisiblePosition()+i){
                        listaBluetooth.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorGrey));
                        // Stores the adapter position, not the child index, so with first visible
                        // row 5 and child 2 tapped, item becomes 7.
                        item =position;
                    }
                    else{
                        listaBluetooth.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        });



        extraer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!banderafin) {
                    // Old output is cleared first because DatosExtraidos appends to the view
                    // instead of replacing its text.
                    extraidos.setText("");
                    comunicador.ExtraerBT();
                }
            }
        });


        desconectar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // conectadoBT is not changed by this handler; after creation, only Actualizar sets
                // it, so the button text can differ from the flag until that call arrives.
                if(conectadoBT) {
                    comunicador.desconectarBT();
                    desconectar.setText("Conectar");
                    desconectar.setBackgroundColor(getResources().getColor(R.color.colorGreen));
                }else{
                    // The position goes to the host even when it is -1, but the button switches to
                    // disconnect only when a row was chosen.
                    comunicador.dispositivoBT(item);
                    if(item !=-1){
                        desconectar.setText("Desconectar");
                        desconectar.setBackgroundColor(getResources().getColor(R.color.colorRed));
                    }
                }
            }
        });

    }


    ArrayList<String> list;
    ArrayAdapter<String> adaptador;

    /**
     * Appends one chunk of extracted text; a true bandera stops later extract taps from requesting
     * more.
     */
    public void DatosExtraidos(String datos,boolean bandera){
        banderafin=bandera;
        extraidos.append(datos);
    }

    /**
     * Stores the state only; the connect button's text and colour stay as they are.
     */
    public void Actualizar(boolean conectado){
        conectadoBT=conectado;

    }

}
