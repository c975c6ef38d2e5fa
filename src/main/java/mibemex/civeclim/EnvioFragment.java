/*
 * Lists the locally stored extractions and lets the user upload them one at a time to a remote web
 * service. onCreateView opens the local database and builds the list from the rows that
 * getExtracciones returns. Tapping a row first checks the network, then asks for confirmation,
 * unless the row's status already equals DbConstants.ENVIADO. Confirming starts PostClass, which
 * reads the extraction and its climate rows off the UI thread, sends them in one request body and
 * returns the reply text. onPostExecute then closes the progress dialog, marks the extraction as
 * sent on a "success" reply and rebuilds the list.
 */
package mibemex.civeclim;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import mibemex.civeclim.DB.DbConstants;
import mibemex.civeclim.DB.DbHandler;

public class EnvioFragment extends Fragment {

    private View fragEnvio;
    /**
     * PostClass reassigns this on its background thread, and onPostExecute then updates the status
     * through whichever handler was stored last.
     */
    private DbHandler dbHandler;
    private View dialogView;
    private ListView listView;
    private FragmentTransaction transaccionFragmento;
    /**
     * Replaced by the dialog shown when a send is confirmed; onPostExecute dismisses whatever this
     * field holds at that moment.
     */
    private ProgressDialog progress;
    private TextView tvNothingToShow;


    public EnvioFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        fragEnvio = inflater.inflate(R.layout.fragment_envio,container,false);
        Log.e("fragEnvio","EST ENTRÉ");
        tvNothingToShow = fragEnvio.findViewById(R.id.tvNothingToShow);
        // Creating an instance here means the field is never null, even before any send has been
        // confirmed.
        progress = new ProgressDialog(getActivity());
        listView = fragEnvio.findViewById(R.id.listView);
        //Creamos la lista de datos...
        dbHandler = new DbHandler(getActivity());
        // Must follow the findViewById calls and the handler creation above, because it fills
        // listView and tvNothingToShow from dbHandler.
        crearListaDeDatos();

        return  fragEnvio;
    }


    private void crearListaDeDatos() {

        // Each row must hold at least six columns in this order: id, predio key, date, time, week
        // number and status (indices 0 to 5). The loops below split them into parallel arrays that
        // share the row index.
        String[][] aExtracciones = dbHandler.getExtracciones();
        // With no rows, only the empty-state text is made visible and no adapter is set here.
        if (aExtracciones.length == 0) {
            tvNothingToShow.setVisibility(View.VISIBLE);
        } else {
            final String[] clavesPredios = new String[aExtracciones.length];
            final String[] fechasExtraccion = new String[aExtracciones.length];
            final String[] horasExtraccion = new String[aExtracciones.length];
            final String[] numSemana = new String[aExtracciones.length];
            final String[] idExtraccion = new String[aExtracciones.length];
            final String[] estatus = new String[aExtracciones.length];


            for (int i = 0; i < aExtracciones.length; i++) {
                idExtraccion[i] = aExtracciones[i][0];
                System.out.println("CLAVES :" + idExtraccion[i]);
            }

            for (int i = 0; i < aExtracciones.length; i++) {
                clavesPredios[i] = aExtracciones[i][1];
            }

            for (int i = 0; i < aExtracciones.length; i++) {
                fechasExtraccion[i] = aExtracciones[i][2];
            }

            for (int i = 0; i < aExtracciones.length; i++) {
                horasExtraccion[i] = aExtracciones[i][3];
            }

            for (int i = 0; i < aExtracciones.length; i++) {
                numSemana[i] = aExtracciones[i][4];
            }

            for (int i = 0; i < aExtracciones.length; i++) {
                estatus[i] = aExtracciones[i][5];
            }

            // The arrays are passed in the same index order, so list position i refers to row i of
            // aExtracciones.
            CustomList customList = new CustomList(getActivity(), clavesPredios, fechasExtraccion, horasExtraccion, numSemana, idExtraccion, estatus,
                    null, "Clave:", "F. Extracción:", "H. Extracción:", "Núm. Semana:", "EnvioExtracciones");
            listView.setAdapter(customList);


            // The listener captures this call's arrays; each non-empty rebuild sets both a new
            // adapter and a new listener, so positions match the arrays of that rebuild.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int i, long lng) {
                    //Verificamos si hay conexion a internet
                    if (getInternetConnection()) {
                        showAlertDialogEvaluacion(i, clavesPredios[i], fechasExtraccion[i], horasExtraccion[i], numSemana[i],
                                idExtraccion[i], estatus[i], null);
                    } else {
                        // Without an active, connected network nothing is sent, and this dialog
                        // only informs the user.
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
                        alertDialog.setCancelable(false);
                        alertDialog.setMessage("Sin conexión a internet");
                        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ACEPTAR",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        //Cerramos dialogo
                                        alertDialog.dismiss();
                                    }
                                });

                        alertDialog.show();
                    }
                }
            });
        }
    }

    /**
     * Runs one upload. The constructor stores the row's values, doInBackground builds the body
     * from the database and performs the HTTP exchange, and onPostExecute reads the reply on the
     * UI thread.
     */
    private class PostClass extends AsyncTask<String, Void, String> {

        private final String urlPath = "http://api.example/webservers/carpeta_pruebas/setDatosClimaticosCIVECLIM.php";
        /**
         * Must be an Activity, because doInBackground casts it to post a Runnable to the UI
         * thread.
         */
        private final Context context;
        private String clave;
        private String fechaExtraccion;
        private String horaExtraccion;
        private String numSemana;
        private String idExtraccion;
        private String estatus;

        public PostClass(Context c, String clave, String fechaExtraccion, String horaExtraccion,
                         String numSemana,String idExtraccion, String estatus) {
            context = c;
            this.clave = clave;
            this.fechaExtraccion = fechaExtraccion;
            this.horaExtraccion = horaExtraccion;
            this.numSemana = numSemana;
            this.idExtraccion = idExtraccion;
            this.estatus = estatus;
        }

        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            System.out.println("RESPUESTA -" + response);

            progress.dismiss();

            // Replies are matched exactly. Any other text, including the empty string returned
            // after an I/O error, is reported as a failed send. Once the fragment has left its
            // activity, only the status is saved.
            if (response.equals("success")) {
                Log.e("SUCCESS1","SUCCESS1");
                //setear el cambio de estatus
                dbHandler.setStatusExtraccion(idExtraccion, DbConstants.ENVIADO);
                showMessage("Extraccion Enviada :)");
                if (isAdded()) crearListaDeDatos(); //Actualizamos los cambios del listview...
            }
            else if (response.equals("fail")) {
                showMessage("Hubo un problema con el envío de la extracción");
            }else if (response.equals("error_insertSQL_extraccion")){
                showMessage("Error al insertar la extracción en la base de datos: error_insertSQL_extraccion");
            }else if (response.equals("error_postVariablesNotReceived")){
                showMessage("Error al enviar los datos de la extracción: error_postVariablesNotReceived");
            }else {
                showMessage("Hubo un problema con el envío de la extracción");
            }
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";
            // The activity is the one that started the task: the fragment may have left it since.
            dbHandler = new DbHandler(context);

            int i;
            int j;
            StringBuilder urlParameters = new StringBuilder();

            String[] datosExtraccion = dbHandler.getDatosExtraccion(idExtraccion, numSemana);
            String[][] datosClimaticos = dbHandler.getDatosClimaticos(idExtraccion);

            // The extraction's fields are joined with ';', and each climate row's fields with ','.
            // For example, datosExtraccion {"a","b"} and datosClimaticos {{"1","2"},{"3","4"}}
            // give datosExtraccion=a;b&datosClimaticos=1,2;3,4. Empty arrays leave only the
            // parameter names.
            urlParameters.append("datosExtraccion=");
            for (i = 0; i < datosExtraccion.length; i++) {
                if (i == datosExtraccion.length - 1) {
                    urlParameters.append(datosExtraccion[i]);
                } else {
                    urlParameters.append(datosExtraccion[i] + ";");
                }
            }

            urlParameters.append("&datosClimaticos=");
            for (i = 0; i < datosClimaticos.length; i++) {
                for (j = 0; j < datosClimaticos[i].length; j++) {
                    if (j == datosClimaticos[i].length - 1) {
                        urlParameters.append(datosClimaticos[i][j]);
                    } else {
                        urlParameters.append(datosClimaticos[i][j] + ",");
                    }
                }

                // The ';' goes only between rows, so the body never ends with a trailing
                // separator.
                if (i < datosClimaticos.length - 1) {
                    urlParameters.append(";");
                }
            }



            System.out.println("URLbimbo: " + urlParameters.toString());
            try {
                URL url = new URL(urlPath);

                //create the connection
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                //set it before opening stream...
                //seteamos modo GET
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                // Send the parameters in the request body.
                DataOutputStream printout = new DataOutputStream(urlConnection.getOutputStream());
                printout.writeBytes(urlParameters.toString());
                printout.flush();
                printout.close();

                // Reading the code completes the request. For an HTTP error status of 400 or
                // above, getInputStream below throws an IOException, which leads to the
                // empty-string return.
                int responseCode = urlConnection.getResponseCode();

                System.out.println("STEP 2");
                StringBuilder output = new StringBuilder("Request URL " + url);
                output.append(System.getProperty("line.separator") + "Request Parameters " + urlParameters);
                output.append(System.getProperty("line.separator") + "Response Code " + responseCode);

                output.append(System.getProperty("line.separator") + "Type " + "POST");
                BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

                String line = "";
                StringBuilder responseOutput = new StringBuilder();
                System.out.println("output==" + br.toString());
                // readLine drops line terminators and the lines are joined with nothing between
                // them, so a reply of "success" followed by a newline still matches exactly in
                // onPostExecute.
                while ((line = br.readLine()) != null) {
                    responseOutput.append(line);
                }
                br.close();

                data = responseOutput.toString();

                System.out.println(data);

                ((Activity) context).runOnUiThread(new Runnable() {
                    public void run() {
                        System.out.println("FINAL STEP");
                    }
                });

                return data;

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after a caught exception, so it returns the initial empty string.
            return data;
        }
    }

    /**
     * Stops a row from being sent twice: a row whose status is ENVIADO only gets a message, and
     * any other row gets a confirmation that cannot be dismissed without choosing a button. Only
     * ACEPTAR starts the upload.
     */
    private void showAlertDialogEvaluacion(int i, final String clavePredio, final String fechaExtraccion,
                                           final String horaExtraccion, final String numSemana, final String idExtraccion,
                                           final String estatus, String idSemana) {


        // estatus must be a decimal integer string; otherwise Integer.valueOf throws
        // NumberFormatException.
        if(Integer.valueOf(estatus)==DbConstants.ENVIADO){
            showMessage("Los datos de esta extracción ya han sido enviados");
        }else{
            final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setCancelable(false);
            alertDialog.setMessage("¿Desea enviar el siguiente predio " + clavePredio + " ?");
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "ACEPTAR",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            //Enviar los datos de extracción a la bd remota

                            new PostClass(getActivity(), clavePredio, fechaExtraccion, horaExtraccion, numSemana,
                                    idExtraccion, estatus).execute();

                            // Shown right after execute(). onPostExecute is posted to this same UI
                            // thread, so it cannot run before this assignment and always dismisses
                            // this dialog.
                            progress = ProgressDialog.show(getActivity(), null,
                                    "Enviando...", true);
                        }
                    });


            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "CANCELAR",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //Cerramos dialogo
                            alertDialog.dismiss();
                        }
                    });

            alertDialog.show();

        }

    }



    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available. With no active network, getActiveNetworkInfo returns null and the result is
     * false. Needs the fragment attached, since it goes through getActivity().
     */
    public boolean getInternetConnection() {

        NetworkInfo networkInfo;
        ConnectivityManager conMgr =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        networkInfo = conMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        }
        return false;
    }


    /**
     * The dialog is not cancelable, so it stays until OK is tapped. Without an activity nothing is
     * shown.
     */
    public void showMessage(String message) {
        if (!isAdded()) return;
        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
        alertDialog.setCancelable(false);
        alertDialog.setMessage(message);
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });

        alertDialog.show();
    }


}
