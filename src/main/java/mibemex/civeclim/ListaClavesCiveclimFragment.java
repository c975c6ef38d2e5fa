package mibemex.civeclim;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import mibemex.civeclim.DB.DbHandler;

/**
 * Lists the stored keys. A tap opens a dialog that chooses which screen to open for that key.
 */
public class ListaClavesCiveclimFragment extends Fragment {

    private ListView listViewListaClaves;
    private DbHandler dbHandler;
    private TextView tvNothingToShow;
    private ProgressDialog progress;
    private View viewRoot;
    public static ImageButton ibEstadisticos;
    public static ImageButton ibHorasFavorables;
    private FragmentTransaction transaccionFragmento;
    public static ImageButton ibUnidadesCalor;
    private static View dialogView;
    private AlertDialog alertDialogOpciones;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_lista_claves_civeclim, container, false);
        listViewListaClaves = viewRoot.findViewById(R.id.listViewListaClavesCiveclim);
        tvNothingToShow = viewRoot.findViewById(R.id.tvNothingToShowListaClaves);
        progress = new ProgressDialog(getActivity());
        dbHandler = new DbHandler(getActivity());

        //LLamanado a la creacion de la listView
        crearListaDeDatos();

        return viewRoot;
    }

    private void crearListaDeDatos() {
        // Aqui se ejecuta la tarea de llenado del ListView con datos desde la base de datos
        //Obtenemos arreglos desde la base de datos para crear la listView
        final String[] aClavesCiveclim = dbHandler.getClavesCiveclim();

        //Primero verificamos si nuestros arreglos poseen datos para mostrarlos en la lista.
        if (aClavesCiveclim.length == 0) {//Si el arreglo NO cuenta con datos no se debe mostrar nada y aparecera un textView con el aviso de que no se encontraron datos para la busqueda
            tvNothingToShow.setVisibility(View.VISIBLE);
        } else { //Si el arreglo cuenta con datos se crea la lista
            CustomList customList = new CustomList(getActivity(), aClavesCiveclim, null, null, null,
                    aClavesCiveclim, null, null,
                    "Clave Predio / CIVECLIM:", "", "", "","ListaClavesCiveclim");

            listViewListaClaves.setAdapter(customList);
            listViewListaClaves.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The final array lets the listener look up the key for the tapped position.
                    showAlertDialogClavesCiveclim(i,aClavesCiveclim[i]);
                }
            });


            listViewListaClaves.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

        }
    }

    /**
     * Each call inflates a new dialog and rebinds the static image buttons to it.
     */
    private void showAlertDialogClavesCiveclim(int i, final String claveCiveclim) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.llopciones_claves_civeclim, null);
        dialogBuilder.setView(dialogView);

        ibEstadisticos = dialogView.findViewById(R.id.ibMostrarEstadisticos);
        ibUnidadesCalor = dialogView.findViewById(R.id.ibMostrarUnidadesCalor);
        ibHorasFavorables = dialogView.findViewById(R.id.ibMostrarHorasFavorables);

        alertDialogOpciones = dialogBuilder.create();
        alertDialogOpciones.setCancelable(true);
        // Showing before the listeners are set is fine. They are attached in the same UI-thread
        // pass, before any tap can arrive.
        alertDialogOpciones.show();

        //ACCIONES IMAGEN ESTADISTICOS Aqui hacemos un llamado para mostrar toda la información sobre
        //todos los datos estadisticos que se tienen dentro de la tabla por predio
        ibEstadisticos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The key must be stored before the replace, because the opened fragment reads
                // MainActivity.clavePredioCiveclim. HorasFavorablesFragment uses it in its search.
                MainActivity.clavePredioCiveclim = claveCiveclim;

                //Aqui hacemos un llamado al fragmento de estadisticos
                transaccionFragmento = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces whatever fragment is in main_fragmento. The title is set separately to
                // match.
                transaccionFragmento.replace(R.id.main_fragmento, new EstadisticosFragment());
                transaccionFragmento.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("Estadísticos");
                alertDialogOpciones.dismiss();

            }
        });

        //ACCIONES IMAGEN HORAS FAVORABLES
        //Aqui hacemos un llamado para mostrar las horas favorables del predio
        ibHorasFavorables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               MainActivity.clavePredioCiveclim = claveCiveclim;

                transaccionFragmento = getActivity().getSupportFragmentManager().beginTransaction();
                transaccionFragmento.replace(R.id.main_fragmento, new HorasFavorablesFragment());
                transaccionFragmento.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("Horas Favorables");
                alertDialogOpciones.dismiss();

            }
        });

        //ACCIONES IMAGEN UNIDADES DE  CALOR Aqui hacemos un llamado para mostrar toda la información sobre unidades de calor
        ibUnidadesCalor.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.clavePredioCiveclim = claveCiveclim;

                //Aqui hacemos un llamado al fragmento de Unidades de Calor
                transaccionFragmento = getActivity().getSupportFragmentManager().beginTransaction();
                transaccionFragmento.replace(R.id.main_fragmento, new UnidadesCalorFragment());
                transaccionFragmento.commit();
                ((MainActivity) getActivity()).getSupportActionBar().setTitle("Unidades Calor");
                alertDialogOpciones.dismiss();

            }
        });
    }

    public boolean getInternetConnection() {
        ConnectivityManager conMgr = (ConnectivityManager)   getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo i = conMgr.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, so that check comes
        // first.
        return i != null && i.isConnected() && i.isAvailable();
    }

    public void showMessage(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

        // Not cancelable, so only the OK button closes the message.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }
}
