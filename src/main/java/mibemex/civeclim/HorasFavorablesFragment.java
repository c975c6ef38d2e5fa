/*
 * Computes a favorable-hours index for the property key held in MainActivity.clavePredioCiveclim.
 * A search dialog opens when the view is created and again from the floating button. It gets start
 * and end dates from DatePickerFragment and takes hour, humidity and temperature bounds as text.
 * The picker writes the chosen dates into static fields and labels static buttons, so the outer
 * fragment and the nested dialog share state through those statics, and the values survive across
 * dialogs and fragment instances. On search, the dates are checked and
 * DbHandler.getHorasFavorables is queried. The result is shown next to the potential hours, which
 * are 12 per day with both dates counted, and the ratio of the two.
 */
package mibemex.civeclim;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import mibemex.civeclim.DB.DbHandler;

public class HorasFavorablesFragment extends Fragment {

    private FloatingActionButton fabNewQueryHorasFavorables;
    private TextView tvFechaInicial;
    private TextView tvFechaFinal;
    private TextView tvClavePredioCiveclim;
    private TextView tvHorasFavorablesTotales;
    private TextView tvHorasPotenciales;
    private TextView tvIndiceHorasFavorables;
    private EditText etHoraIncial;
    private EditText etHoraFinal;
    private EditText etHumedadAereaInicial;
    private EditText etHumedadAereaFinal;
    private EditText etTemperaturaAereaInicial;
    private EditText etTemperaturaAereaFinal;
    /**
     * Zero-padded "yyyy/MM/dd" strings, null until picked; the padding makes String.compareTo
     * agree with calendar order.
     */
    public static String fechaInicio;
    public static String fechaFinal;
    private View viewRoot;
    private DbHandler dbHandler;
    /**
     * Static, like the date buttons, so the static nested picker can reach them; each new search
     * dialog reassigns them.
     */
    private static View dialogView;
    private AlertDialog alertDialog;
    public static Button btnDatePickerFechaInicio;
    public static Button btnDatePickerFechaFinal;
    private Button btnBuscarDatosHorasFavorables;
    private Button btnCerrarBuscador;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_horas_favorables, container, false);

        dbHandler = new DbHandler(getActivity());

        tvFechaInicial = viewRoot.findViewById(R.id.tvFechaInicial);
        tvFechaFinal = viewRoot.findViewById(R.id.tvFechaFinal);
        tvClavePredioCiveclim = viewRoot.findViewById(R.id.tvClavePredioCiveclim);
        tvHorasFavorablesTotales = viewRoot.findViewById(R.id.tvHorasFavorables);
        tvHorasPotenciales = viewRoot.findViewById(R.id.tvHorasPotenciales);
        tvIndiceHorasFavorables = viewRoot.findViewById(R.id.tvIndiceHorasFavorables);
        fabNewQueryHorasFavorables = viewRoot.findViewById(R.id.fabNuevaBusquedaDatosHorasFavorables);
        fabNewQueryHorasFavorables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              showAlertDialogBuscar();
            }
        });

        //Buscador de Datos // Aparece por default cuando abres la actividad
        showAlertDialogBuscar();

        return viewRoot;

    }

    /**
     * Shows a date picker preset to today; the "DATE" argument decides whether the pick becomes
     * fechaInicio or fechaFinal.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

        private int mChosenDate;
        static final int START_DATE = 1;
        static final int END_DATE = 2;
        /**
         * Remembers which date this picker sets; onDateSet reads it to choose the target field.
         */
        int cur = 0;

        @Override
        public Dialog onCreateDialog(Bundle opciones){

            Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DATE);

            Bundle bundle = getArguments();
            if(bundle!=null){
                // A bundle without the "DATE" key defaults to START_DATE.
                mChosenDate = bundle.getInt("DATE", START_DATE);
            }

            DatePickerDialog dpd = null;

            // Both cases build the same dialog; only cur differs, and it steers onDateSet.
            switch (mChosenDate) {
                case START_DATE:
                    cur = START_DATE;
                    dpd = new DatePickerDialog(getActivity(), this, year, month, day);
                    break;
                case END_DATE:
                    cur = END_DATE;
                    dpd = new DatePickerDialog(getActivity(), this, year, month, day);
                    break;
            }
            return dpd;
        }

        /**
         * DatePicker months are 0-based, so month+1 is the calendar month: day 5 with month index
         * 2 gives dia "05", mes "03" and a button text "5 / Marzo / …".
         */
        public void onDateSet(DatePicker view,int year,int month,int day){

            String dia,mes;
            if(cur == START_DATE){
                Log.v("Date Début", "Date1 : " + (month + 1) + "/" + day + "/" + year + " ");

                if(day<10){
                    dia = String.format("%02d", day);
                }else {
                    dia = String.valueOf(day);
                }

                // The test is on the 0-based month, so index 9 also goes through %02d; it yields
                // "10", the same as String.valueOf would.
                if(month<10){
                    mes = String.format("%02d",month+1);
                }else {
                    mes= String.valueOf(month+1);
                }

                // The padded form also matches the "yyyy/MM/dd" pattern parsed in
                // calcularHorasPotenciales.
                fechaInicio = year+"/"+mes+"/"+dia;
                btnDatePickerFechaInicio.setText(day+ " / " + convertirMes(month + 1) + " / " + year);

            }else{
                Log.v("Date fin", "Date2 : " + (month + 1) + "/" + day + "/" + year + " ");

                if(day<10){
                    dia = String.format("%02d", day);
                }else {
                    dia = String.valueOf(day);
                }

                if(month<10){
                    mes = String.format("%02d",month+1);
                }else {
                    mes= String.valueOf(month+1);
                }

                fechaFinal = year+"/"+mes+"/"+dia;
                btnDatePickerFechaFinal.setText(day + " / " + convertirMes(month + 1) + " / " + year);
            }
        }

        /**
         * Maps 1 to 12 onto Spanish month names; any other value returns null.
         */
        private String convertirMes(int i) {

            String mes = null;
            switch (i){
                case 1: mes = "Enero";
                    break;
                case 2:mes = "Febrero";
                    break;
                case 3:mes = "Marzo";
                    break;
                case 4:mes = "Abril";
                    break;
                case 5:mes = "Mayo";
                    break;
                case 6:mes = "Junio";
                    break;
                case 7:mes = "Julio";
                    break;
                case 8:mes = "Agosto";
                    break;
                case 9:mes = "Septiembre";
                    break;
                case 10:mes = "Octubre";
                    break;
                case 11:mes = "Noviembre";
                    break;
                case 12:mes = "Diciembre";
                    break;
            }
            return mes;
        }
    }



    /**
     * Inflates a fresh dialog each time, so the text inputs start from the layout again, while
     * fechaInicio and fechaFinal keep any earlier picks.
     */
    private void showAlertDialogBuscar() {
        // aqui se obtiene el AlertDialog llbusquedahorasfavorables.xml que es el buscador de datos
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.llbusquedahorasfavorables, null);
        dialogBuilder.setView(dialogView);

        //instanciamos variables de la vista
        btnDatePickerFechaInicio = dialogView.findViewById(R.id.btnDatePickerFechaInicioHorasFavorables);
        btnDatePickerFechaFinal = dialogView.findViewById(R.id.btnDatePickerFechaFinalHorasFavorables);
        btnBuscarDatosHorasFavorables = dialogView.findViewById(R.id.btnBuscarHorasFavorables);
        btnCerrarBuscador = dialogView.findViewById(R.id.btnCerrarBuscadorHorasFavorables);
        etHoraIncial =dialogView.findViewById(R.id.etHoraInicial);
        etHoraFinal = dialogView.findViewById(R.id.etHoraFinal);
        etHumedadAereaInicial = dialogView.findViewById(R.id.etHumedadAereaInicial);
        etHumedadAereaFinal = dialogView.findViewById(R.id.etHumedadAereaFinal);
        etTemperaturaAereaInicial = dialogView.findViewById(R.id.etTemperaturaInicial);
        etTemperaturaAereaFinal = dialogView.findViewById(R.id.etTemperaturaFinal);


        btnDatePickerFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Tells the picker which of the two static date fields to fill.
                bundle.putInt("DATE", DatePickerFragment.START_DATE);
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                newFragment.setArguments(bundle);
            }
        });

        btnDatePickerFechaFinal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("DATE", DatePickerFragment.END_DATE);
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                newFragment.setArguments(bundle);
            }
        });

        btnCerrarBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alertDialog is assigned below before show, so it is set by the time any button
                // can be tapped.
                alertDialog.dismiss();
            }
        });

        btnBuscarDatosHorasFavorables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both dates must be chosen, and the final one may not precede the initial one.
                if (fechaInicio == null) { printMessage("Indique una fecha inicial"); return; }
                if (fechaFinal == null) { printMessage("Indique una fecha final"); return; }
                if (fechaFinal.compareTo(fechaInicio) < 0) { printMessage("La fecha final es anterior a la fecha inicial"); return; }

                //Consulta de las horas favorables en la base de datos y calculo del indice
                tvClavePredioCiveclim.setText(MainActivity.clavePredioCiveclim);
                tvFechaInicial.setText(fechaInicio);
                tvFechaFinal.setText(fechaFinal);
                // The bound texts are passed trimmed as strings; element 0 of the result is shown
                // as the total favorable hours and becomes the index numerator.
                String[] horasFavorables = dbHandler.getHorasFavorables(fechaInicio, fechaFinal,etHoraIncial.getText().toString().trim(),etHoraFinal.getText().toString().trim(),etHumedadAereaInicial.getText().toString().trim(),etHumedadAereaFinal.getText().toString().trim(),etTemperaturaAereaInicial.getText().toString().trim(),etTemperaturaAereaFinal.getText().toString().trim(),MainActivity.clavePredioCiveclim);
                tvHorasFavorablesTotales.setText(horasFavorables[0]);
                tvHorasPotenciales.setText(calcularHorasPotenciales(fechaInicio,fechaFinal));
                // This is double division; each day of the range adds 12 potential hours.
                Double indiceHorasFavorables = Double.valueOf(horasFavorables[0])/Double.valueOf(calcularHorasPotenciales(fechaInicio,fechaFinal));
                Log.e("INDICE", String.valueOf(indiceHorasFavorables));
                tvIndiceHorasFavorables.setText(String.valueOf(indiceHorasFavorables));
                // The dialog closes only after a successful search; a failed date check shows a
                // toast and leaves it open.
                alertDialog.dismiss();

            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

    }

    /**
     * Allows 12 potential hours per day of the range, both dates included. For dates 3 days apart
     * the difference is 259200000 ms, which is 3 days, so the range holds 4 days, giving "48".
     */
    private String calcularHorasPotenciales(String fechaInicio, String fechaFinal) {

        String respuesta="";
        Date dateInicio = null;
        Date dateFin = null;
        // This pattern must match the strings built in onDateSet, or parsing throws
        // ParseException.
        DateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
        // In UTC every day has 24 hours, so a daylight-saving change drops no day.
        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            dateInicio = formatter.parse(fechaInicio);
            dateFin = formatter.parse(fechaFinal);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // getDateDiff devuelve milisegundos; se convierten a dias, contando ambas fechas
        long dias = getDateDiff(dateInicio, dateFin, TimeUnit.DAYS)/86400000 + 1;
        respuesta = String.valueOf(12*dias);
        return respuesta;
    }

    /**
     * Treats the millisecond difference as a count of days and converts it to timeUnit; with
     * TimeUnit.DAYS, as used here, the milliseconds come back unchanged.
     */
    public static long getDateDiff(Date date1, Date date2, TimeUnit timeUnit) {
        long diffInMillies = date2.getTime() - date1.getTime();
        return timeUnit.convert(diffInMillies, TimeUnit.DAYS);
    }

    private void printMessage(String message) {
        // Shows the message as a long toast in the host activity.
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG)
                .show();
    }

}
