/*
 * Shows and edits the settings of a Bluetooth data logger: the paired-device list, the chosen row,
 * start time, interval, name and soil type. The first state comes from the arguments Bundle in
 * onCreateView. Later updates arrive through MostrarConfiguracion, which stores the C_ fields and
 * repaints through ActualizarVista. Every user action is forwarded to the host activity, which is
 * cast to InterfaceComunicador in onActivityCreated, so listeners only work after that point.
 * conectadoBT decides whether the soil spinner is enabled and whether soil choices are sent on.
 */
package mibemex.civeclim;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ConfigFragment extends Fragment{
    /**
     * Index into lista of the row the user picked, or -1 when none is picked. ActualizarVista
     * shows a device name only when this is above -1.
     */
    int item=-1;
    String dispositivo="";
    /**
     * Set from the Bundle or from MostrarConfiguracion. The soil listener forwards a choice only
     * while this is true.
     */
    boolean conectadoBT=false;
    /**
     * The C_ fields cache the last known device configuration, and ActualizarVista draws the
     * screen from them.
     */
    int C_intervalo;
    String C_faltante;
    int C_hora;
    int C_minuto;
    int C_sueloS;
    String C_nombreS;
    /**
     * Null until onActivityCreated assigns the host activity; every button and list listener calls
     * through it.
     */
    InterfaceComunicador comunicador;
    Button conectar, intervalo, tiempo, configurar, desconectar;
    TextView texto, txt_Nom, textoBT, textoEmparejados, txt_Intervalo, txt_Tiempo, tvSuelo;
    EditText nombre;
    ArrayList<String>lista;
    ArrayAdapter<String>adaptador1;
    ListView listaBT;
    Spinner suelo;

    public ConfigFragment(){
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View vista = inflater.inflate(R.layout.fragment_config, container, false);
        listaBT = vista.findViewById(R.id.c_BT);
        conectar = vista.findViewById(R.id.c_datalogger);
        desconectar = vista.findViewById(R.id.c_desconectar);
        intervalo = vista.findViewById(R.id.c_intervalo);
        tiempo = vista.findViewById(R.id.c_tiempoI);
        configurar = vista.findViewById(R.id.c_configurar);
        texto = vista.findViewById(R.id.txt_conf_dis);
        txt_Nom = vista.findViewById(R.id.txt_conf_nom);
        textoBT = vista.findViewById(R.id.txt_dispositivoBT);
        textoEmparejados = vista.findViewById(R.id.txt_emparejados);
        txt_Intervalo = vista.findViewById(R.id.txt_conf_int);
        txt_Tiempo = vista.findViewById(R.id.txt_conf_ini);
        nombre = vista.findViewById(R.id.et_nombre);
        suelo = vista.findViewById(R.id.c_suelo);
        tvSuelo = vista.findViewById(R.id.txt_conf_suelo);
        ArrayAdapter<CharSequence> adaptador = ArrayAdapter.createFromResource(getContext(),
                R.array.tipo_suelo, android.R.layout.simple_spinner_item);
        adaptador.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        suelo.setAdapter(adaptador);
        // Soil choices reach the host only while connected. While disconnected the spinner is also
        // disabled, so selections are ignored.
        suelo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id){
                if(conectadoBT){
                    Toast.makeText(adapterView.getContext(),(String)adapterView.getItemAtPosition(pos), Toast.LENGTH_SHORT).show();
                    comunicador.TipoSuelo(pos);
                }
            }
            public void onNothingSelected(AdapterView<?> parent){}
        });
        // Stays empty when no Bundle was passed. ActualizarVista then never indexes it, because
        // item stays -1.
        lista = new ArrayList<>();
        Bundle bun = getArguments();
        if(bun!=null){//Mostramos mensajes si se trae información
            lista = bun.getStringArrayList("Lista");
            adaptador1 = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_list_item_1, lista);
            listaBT.setAdapter(adaptador1);
            dispositivo = bun.getString("Dispositivo");
            textoBT.setText("Terminal: "+dispositivo);
            textoEmparejados.setText("Dispositivos emparejados: " + Integer.toString(lista.size()));
            /////// Mostrar el tiempo
            int hora = bun.getInt("Hora");
            int minuto = bun.getInt("Minuto");
            String hr,mn;
            // Picks singular or plural. For example, hora 1 and minuto 5 give "1 Hora, 5 Minutos",
            // while hora 2 and minuto 1 give "2 Horas, 1 Minuto".
            if(hora==1) hr=" Hora, "; else hr=" Horas, ";
            if(minuto==1) mn=" Minuto"; else mn=" Minutos";
            txt_Tiempo.setText("Inicio de tiempo: "+Integer.toString(hora)
                    +hr+Integer.toString(minuto)+mn);
            // Reuses the minuto variable to hold the interval, so the same plural rule applies to
            // it.
            minuto = bun.getInt("Intervalo");
            if(minuto==1) mn=" Minuto"; else mn=" Minutos";
            txt_Intervalo.setText("Intervalo de tiempo: "+Integer.toString(minuto)+mn);
            txt_Nom.setText("Nombre del instrumento: "+ bun.getString("Nombre"));
            conectadoBT=bun.getBoolean("Conectado");
            // These values are read only when the bundle says connected.
            if(conectadoBT){
                //Recuperar todos los datos.
                C_intervalo = bun.getInt("Intervalo");
                C_hora      = bun.getInt("Hora");
                C_minuto    = bun.getInt("Minuto");
                C_faltante  = Integer.toString(bun.getInt("Faltante"));
                C_sueloS    = bun.getInt("Suelo");
                C_nombreS   = bun.getString("Nombre");
                item        = bun.getInt("Item");
            }
        }
        // When connected, the cached values are drawn and soil can be changed. Otherwise the
        // spinner is disabled so no soil choice can be made.
        if(conectadoBT){
            ActualizarVista();
            if(!suelo.isEnabled()) suelo.setEnabled(true);
        }
        else{
            if(suelo.isEnabled()) suelo.setEnabled(false);
        }
        return vista;
    }

    public void showMessage(String message)
    {
        // Builds a dialog that cannot be cancelled, so the user can only close it with OK.
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void printMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement InterfaceComunicador, or this cast throws
        // ClassCastException.
        comunicador = (InterfaceComunicador)getActivity();

        listaBT.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the child rows currently visible are recoloured. Child i shows row
                // getFirstVisiblePosition()+i; the one showing position turns grey and becomes item.
                for(int i=0; i<listaBT.getChildCount(); i++) {
                    if(position == listaBT.getFirstVisiblePosition()+i){
                        listaBT.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.colorGrey));//Cambiar el color
                        item = position;
                    }
                    else listaBT.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
                }
            }
        });

        conectar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends the row index as it stands, which is -1 if the user tapped connect without
                // picking a row.
                comunicador.dispositivoBT(item);
            }
        });

        desconectar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When connected, asks for confirmation first and calls desconectarBT only on
                // "Sí". When not connected, calls it straight away.
                if(conectadoBT==true){
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage("¿Desea desconectar el dispositivo seleccionado?");
                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sí", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            comunicador.desconectarBT();
                        }
                    });
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which){
                            alertDialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }
                else{
                    comunicador.desconectarBT();
                }

            }
        });

        intervalo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comunicador.DialogoIntervalo();
            }
        });
        tiempo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                comunicador.DialogoTiempo();
            }
        });
        configurar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the raw text of the name field, which can be empty.
                comunicador.Configurar(nombre.getText().toString());
            }
        });

    }



    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores a fresh configuration pushed by the host and redraws at once. It must run only while
     * the views from onCreateView exist, because ActualizarVista writes to them.
     */
    public void MostrarConfiguracion(int intervalo, int hora, int minuto, String faltante, int sueloS, boolean conec, String nombreS){
        conectadoBT=conec;
        this.C_intervalo=intervalo;
        this.C_hora    = hora;
        this.C_minuto  = minuto;
        this.C_faltante= faltante;
        this.C_sueloS   = sueloS;
        this.C_nombreS = nombreS;
        ActualizarVista();
    }

    /**
     * Draws the cached C_ values into the views. C_sueloS indexes both the tipo_suelo array and
     * the spinner, so it must be a valid position there. For example, C_hora 1, C_minuto 30 and
     * C_faltante "12" show "Inicio de tiempo: 1 Hora, 30 Minutos, faltan: 12 minutos". Unlike
     * onCreateView, the interval here is shown without a unit.
     */
    public void ActualizarVista(){
        String[]ArraySuelo   = getResources().getStringArray(R.array.tipo_suelo);
        if(item>-1 && conectadoBT)texto.setText("Dispositivo Bluetooth: "+lista.get(item));
        txt_Intervalo.setText("Intervalo de tiempo: "+Integer.toString(C_intervalo));
        txt_Nom.setText("Nombre del CIVEclim: "+C_nombreS);
        String hr,mn;
        if(C_hora==1) hr=" Hora, "; else hr=" Horas, ";
        if(C_minuto==1) mn=" Minuto"; else mn=" Minutos";
        txt_Tiempo.setText("Inicio de tiempo: "
                +Integer.toString(C_hora) +hr+ Integer.toString(C_minuto)+mn+", faltan: "+C_faltante+" minutos");
        // Enables the name field and shows the current name as its hint, so an empty field does
        // not hide which name is active.
        nombre.setEnabled(true);
        nombre.setHint("Nombre actual: "+C_nombreS);
        // With conectadoBT true, this selection can reach the spinner's listener and be forwarded
        // through TipoSuelo.
        suelo.setSelection(C_sueloS);
        tvSuelo.setText("Tipo de Suelo: "+ArraySuelo[C_sueloS]);
    }
}
