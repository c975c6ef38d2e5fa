/*
 * Shows the heat units per day for the current property over a chosen date range. When the view is
 * created, and on each tap of the floating button, a search dialog opens where the user picks
 * start and end dates through the nested DatePickerFragment and types a base temperature. Pressing
 * search hands these values and MainActivity.clavePredioCiveclim to
 * DbHandler.getUnidadesCalorPorDia, then lists each returned date and value. The picker and the
 * fragment share static fields: the picker writes the dates and the button labels, and the search
 * handler reads them.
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

import java.util.Calendar;

import mibemex.civeclim.DB.DbHandler;

public class UnidadesCalorFragment extends Fragment {

    private View viewRoot;
    /**
     * Static so the static nested DatePickerFragment, which holds no reference to this fragment,
     * can reach the dialog's date buttons; each call of showAlertDialogBuscar replaces them with
     * the new dialog's views.
     */
    private static View dialogView;
    private AlertDialog alertDialog;
    public static Button btnDatePickerFechaInicio, btnDatePickerFechaFinal;
    private EditText etTemperaturaBase;
    private Button btnBuscarDatosUnidadesCalor;
    private Button btnCerrarBuscador;
    /**
     * Written by DatePickerFragment.onDateSet as year/month/day with zero-padded month and day.
     * These stay null until a date is picked, and being static they keep the last choice across
     * later dialogs.
     */
    public static String fechaInicio;
    public static String fechaFinal;
    private FloatingActionButton fabNuevaBusquedaUnidadesCalor;
    private TextView tvClavePredioCiveclim, tvFechaInicial, tvFechaFinal;
    private TextView tvUnidadesCalorPorDia;


    private DbHandler dbHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_unidades_calor, container, false);

        dbHandler = new DbHandler(getActivity());

        tvClavePredioCiveclim = viewRoot.findViewById(R.id.tvClavePredioCiveclim);
        tvFechaInicial = viewRoot.findViewById(R.id.tvFechaInicial);
        tvFechaFinal = viewRoot.findViewById(R.id.tvFechaFinal);
        tvUnidadesCalorPorDia = viewRoot.findViewById(R.id.tvUnidadesCalorPorDia);


        fabNuevaBusquedaUnidadesCalor = viewRoot.findViewById(R.id.fabNuevaBusquedaDatosUnidadesCalor);

        fabNuevaBusquedaUnidadesCalor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogBuscar();
            }
        });

        //Mostramos el cuadro de diálogo por la primera vez
        showAlertDialogBuscar();

        return viewRoot;
    }

    private void showAlertDialogBuscar() {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // A new view is inflated for every dialog, with a null root because the AlertDialog
        // supplies the parent.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.llbusquedaunidadescalor, null);
        dialogBuilder.setView(dialogView);

        btnDatePickerFechaInicio = dialogView.findViewById(R.id.btnDatePickerFechaInicio);
        btnDatePickerFechaFinal = dialogView.findViewById(R.id.btnDatePickerFechaFinal);
        etTemperaturaBase = dialogView.findViewById(R.id.etTemperaturaBase);

        btnBuscarDatosUnidadesCalor = dialogView.findViewById(R.id.btnBuscarDatosUnidadesCalor);
        btnCerrarBuscador = dialogView.findViewById(R.id.btnCerrarBuscador);

        btnDatePickerFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The "DATE" argument tells the picker which of the two dates it sets.
                bundle.putInt("DATE", DatePickerFragment.START_DATE);

                DialogFragment newFragment = new DatePickerFragment();
                // show() only schedules the fragment transaction, so the arguments set on the next
                // line are in place before onCreateDialog reads them.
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

        btnBuscarDatosUnidadesCalor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The labels show whatever dates were last picked, possibly from an earlier
                // dialog.
                tvClavePredioCiveclim.setText(MainActivity.clavePredioCiveclim);
                tvFechaInicial.setText(fechaInicio);
                tvFechaFinal.setText(fechaFinal);

                // The base temperature is passed as trimmed text without parsing here; each
                // returned row holds the date at index 0 and its value at index 1.
                String[][] resultado = dbHandler.getUnidadesCalorPorDia(fechaInicio, fechaFinal,
                                                        etTemperaturaBase.getText().toString().trim(),
                                                        MainActivity.clavePredioCiveclim);
                StringBuilder str = new StringBuilder();
                // Each row becomes "Fecha:   <date>   ------>   <value>" followed by a blank line;
                // an empty result leaves the label empty.
                for (int i = 0; i < resultado.length; i++){
                    str.append("Fecha:   " + resultado[i][0] + "   ------>   " + resultado[i][1] + "\n\n");
                }

                tvUnidadesCalorPorDia.setText(str);

                alertDialog.dismiss();

            }
        });

        btnCerrarBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });


        alertDialog = dialogBuilder.create();
        // Cancelable, so back or a tap outside closes the dialog without searching.
        alertDialog.setCancelable(true);
        alertDialog.show();
    }


    /**
     * Static nested, so it reports its choice only through the outer class's static fields.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        private int mChosenDate;
        static final int START_DATE = 1;
        static final int END_DATE = 2;
        /**
         * Records which date this instance sets; onDateSet checks this rather than mChosenDate.
         */
        int cur = 0;
        @Override
        public Dialog onCreateDialog(Bundle opciones){
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Without arguments mChosenDate stays 0, matches neither case, and the method returns
            // null; a bundle without "DATE" falls back to START_DATE.
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                mChosenDate = bundle.getInt("DATE", START_DATE);
            }
            switch (mChosenDate) {
                case START_DATE:
                    cur = START_DATE;
                    // Both dialogs open at today's date and report back to this fragment's
                    // onDateSet.
                    return new DatePickerDialog(getActivity(), this,  year, month, day);
                case END_DATE:
                    cur = END_DATE;
                    return new DatePickerDialog(getActivity(), this,  year, month, day);
            }
            return null;
        }

        public void onDateSet(DatePicker view, int year, int month, int day) {
            if(cur == START_DATE) {
                Log.v("Date Début", "Date1 : " + (month + 1) + "/" + day + "/" + year + " ");

                String dia, mes;

                // Month and day are zero-padded, so for 7 March 2019 (month index 2) fechaInicio
                // becomes "2019/03/07" and the button reads "7 / Marzo / 2019".
                if(day < 10)
                    dia = String.format("%02d", day);
                else
                    dia = String.valueOf(day);

                if((month+1) < 10)
                    mes = String.format("%02d", (month+1));
                else
                    mes = String.valueOf(month+1);


                fechaInicio = year + "/" + mes + "/" + dia;
                btnDatePickerFechaInicio.setText(day + " / " + convertirMes(month + 1) + " / " + year);
            }
            else{
                // Any cur value other than START_DATE sets the end date.
                Log.v("Date fin", "Date2 : " + (month + 1) + "/" + day + "/" + year + " ");

                String dia, mes;

                if(day < 10)
                    dia = String.format("%02d", day);
                else
                    dia = String.valueOf(day);

                if((month+1) < 10)
                    mes = String.format("%02d", (month+1));
                else
                    mes = String.valueOf(month+1);



                fechaFinal = year + "/" + mes + "/" + dia;
                btnDatePickerFechaFinal.setText(day + " / " + convertirMes(month + 1) + " / " + year);
            }
        }

        /**
         * Maps 1 to 12 to Spanish month names and anything else to null; callers pass month + 1
         * because DatePicker months start at 0.
         */
        private String convertirMes(int i) {
            String mes = null;
            switch (i){
                case 1 : mes = "Enero";
                    break;
                case 2 : mes = "Febrero";
                    break;
                case 3 : mes = "Marzo";
                    break;
                case 4 : mes = "Abril";
                    break;
                case 5 : mes = "Mayo";
                    break;
                case 6 : mes = "Junio";
                    break;
                case 7 : mes = "Julio";
                    break;
                case 8 : mes = "Agosto";
                    break;
                case 9 : mes = "Septiembre";
                    break;
                case 10 : mes = "Octubre";
                    break;
                case 11 : mes = "Noviembre";
                    break;
                case 12 : mes = "Diciembre";
                    break;
                default: mes = null;
            }
            return mes;
        }
    }

}
