/*
 * Shows summary statistics for the current predio key, MainActivity.clavePredioCiveclim, over a
 * chosen date range. Creating the view opens a search dialog whose two buttons open
 * DatePickerFragment. That fragment writes the chosen dates into the static fechaInicio and
 * fechaFinal strings and into the static button texts. Searching first checks that both buttons no
 * longer show their initial labels, then asks DbHandler for twelve values and writes them into the
 * text views. The floating button reopens the search dialog, which inflates a fresh layout and
 * rebinds the static buttons.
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
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

import mibemex.civeclim.DB.DbHandler;

/**
 * A simple {@link Fragment} subclass.
 */
public class EstadisticosFragment extends Fragment {


    public EstadisticosFragment() {
        // Required empty public constructor
    }


    private FloatingActionButton fabNuevaBusquedaDatosClimaticos;
    private static View dialogView;
    /**
     * Static so that the static nested DatePickerFragment can write the chosen dates back; they
     * point at the buttons of the most recently opened search dialog.
     */
    public static Button btnDatePickerFechaInicio, btnDatePickerFechaFinal;
    private Button btnBuscarDatosEstadisticos, btnCerrarBuscador;
    private AlertDialog alertDialog;
    private DbHandler dbHandler;
    private View viewRoot;
    private TextView tvClavePredioCiveclim, tvFechaFinal, tvFechaIncial,
            tvHaMax, tvHaMin, tvHaProm, tvTempAereaMax, tvTempAereaMin, tvTempAereaProm,
            tvHsMax, tvHsMin, tvHsProm, tvTempSueloMax, tvTempSueloMin, tvTempSueloProm;

    /**
     * Set only in onDateSet, as year/MM/dd with the month and day zero-padded. They keep their
     * last values when a new search dialog is opened.
     */
    public static String fechaInicio, fechaFinal;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewRoot = inflater.inflate(R.layout.fragment_estadisticos, container, false);
        // Must run first: the search click writes into these views and queries through the
        // dbHandler created there.
        referenciasVista();
        showAlertDialogBuscar();
        return viewRoot;
    }


    private void showAlertDialogBuscar() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        // A new view is inflated on every call, so reopening the dialog resets both date buttons
        // to their layout text and validation requires both dates again.
        dialogView = getActivity().getLayoutInflater().inflate(R.layout.llbusquedaestadisticos, null);
        dialogBuilder.setView(dialogView);

        alertDialog = dialogBuilder.create();
        // Not cancelable, so it closes only through the search or close buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();

        //setear las referencias
        btnDatePickerFechaInicio = dialogView.findViewById(R.id.btnDatePickerFechaInicio);
        btnDatePickerFechaFinal = dialogView.findViewById(R.id.btnDatePickerFechaFinal);
        btnBuscarDatosEstadisticos = dialogView.findViewById(R.id.btnBuscarDatosClimaticos);
        btnCerrarBuscador = dialogView.findViewById(R.id.btnCerrarBuscador);

        btnDatePickerFechaInicio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("DATE", DatePickerFragment.START_DATE);
                DatePickerFragment newFragment = new DatePickerFragment();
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
                DatePickerFragment newFragment = new DatePickerFragment();
                newFragment.show(getFragmentManager(), "datePicker");
                newFragment.setArguments(bundle);
            }
        });

        btnBuscarDatosEstadisticos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failed validation the dialog stays open and only a toast is shown.
                if(validarFormularioBuscarDatosClimaticos()){
                    tvClavePredioCiveclim.setText(MainActivity.clavePredioCiveclim);
                    tvFechaIncial.setText(fechaInicio);
                    tvFechaFinal.setText(fechaFinal);

                    //obtener los datos estadisticos de la bd con respecto a la clave de predio, la
                    //fecha inicial y la fecha final

                    String[] estadisticosExtraccion = dbHandler.getEstadisticosClavePredioCiveclim(fechaInicio, fechaFinal, MainActivity.clavePredioCiveclim);

                    tvHsMax.setText(estadisticosExtraccion[0]);
                    tvHsMin.setText(estadisticosExtraccion[1]);
                    tvHsProm.setText(estadisticosExtraccion[2]);
                    tvTempSueloMax.setText(estadisticosExtraccion[3]);
                    tvTempSueloMin.setText(estadisticosExtraccion[4]);
                    tvTempSueloProm.setText(estadisticosExtraccion[5]);
                    tvHaMax.setText(estadisticosExtraccion[6]);
                    tvHaMin.setText(estadisticosExtraccion[7]);
                    tvHaProm.setText(estadisticosExtraccion[8]);
                    tvTempAereaMax.setText(estadisticosExtraccion[9]);
                    tvTempAereaMin.setText(estadisticosExtraccion[10]);
                    tvTempAereaProm.setText(estadisticosExtraccion[11]);
                    alertDialog.dismiss();
                }
            }
        });

        btnCerrarBuscador.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

    }


    private boolean validarFormularioBuscarDatosClimaticos() {
        boolean validado = true;

        // A date counts as chosen once onDateSet has replaced the button text. The start date is
        // checked first, so only one message appears at a time.
        if (btnDatePickerFechaInicio.getText().toString().trim().equals("Fecha Inicial")) {
            validado=false;
            printMessage("Indique una fecha inicial");
        }else if(btnDatePickerFechaFinal.getText().toString().trim().equals("Fecha Final")){
            validado=false;
            printMessage("Indique una fecha final");
        }
        return validado;
    }

    private void printMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }


    private void referenciasVista() {
        tvClavePredioCiveclim = viewRoot.findViewById(R.id.tvClavePredioCiveclim);
        tvFechaIncial = viewRoot.findViewById(R.id.tvFechaInicial);
        tvFechaFinal = viewRoot.findViewById(R.id.tvFechaFinal);
        tvHaMin = viewRoot.findViewById(R.id.tvHaMin);
        tvHaProm = viewRoot.findViewById(R.id.tvHaProm);
        tvHaMax = viewRoot.findViewById(R.id.tvHaMax);
        tvTempAereaMin = viewRoot.findViewById(R.id.tvTempAereaMin);
        tvTempAereaProm = viewRoot.findViewById(R.id.tvTempAereaProm);
        tvTempAereaMax = viewRoot.findViewById(R.id.tvTempAereaMax);
        tvHsMin = viewRoot.findViewById(R.id.tvHsMin);
        tvHsProm = viewRoot.findViewById(R.id.tvHsProm);
        tvHsMax = viewRoot.findViewById(R.id.tvHsMax);
        tvTempSueloMin = viewRoot.findViewById(R.id.tvTempSueloMin);
        tvTempSueloProm = viewRoot.findViewById(R.id.tvTempSueloProm);
        tvTempSueloMax = viewRoot.findViewById(R.id.tvTempSueloMax);
        // The statistics query in the search handler runs through this handler, built from the
        // root view's context.
        dbHandler  = new DbHandler(viewRoot.getContext());

        //RELACIONAR EL BOTON DE NUEVA BÚSQUEDA
        //Nueva búsqueda
        fabNuevaBusquedaDatosClimaticos = viewRoot.findViewById(R.id.fabNuevaBusquedaDatosClimaticos);
        fabNuevaBusquedaDatosClimaticos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogBuscar();
            }
        });
    }


    /**
     * Picks one date; the DATE argument, START_DATE or END_DATE, decides which static date string
     * and which button onDateSet fills. The picker opens on today's date.
     */
    public static class DatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        static final int START_DATE = 1;
        static final int END_DATE = 2;
        /**
         * Copied from mChosenDate in onCreateDialog and read in onDateSet, where any value other
         * than START_DATE is treated as the end date.
         */
        int cur = 0;

        private int mChosenDate;

        public Dialog onCreateDialog(Bundle opciones) {

            // Use the current date as the default date in the picker
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            Bundle bundle = this.getArguments();

            // Without arguments, mChosenDate stays 0, matches neither case and the method returns
            // null. Arguments that lack the DATE key default to START_DATE.
            if (bundle != null) {
                mChosenDate = bundle.getInt("DATE", START_DATE);
            }

            // Create a new instance of DatePickerDialog and return it
            switch(mChosenDate)
            {
                case START_DATE:
                    cur = START_DATE;
                    return new DatePickerDialog(getActivity(), this, year, month,day);
                case END_DATE:
                    cur = END_DATE;
                    return new DatePickerDialog(getActivity(), this, year, month,day);
            }
            return null;
        }


        /**
         * Maps 1 to 12 to Spanish month names and returns null for any other value. Callers pass
         * the picker's zero-based month plus one.
         */
        private String convertirMes(int i) {
            String mes = null;
            switch (i) {
                case 1:
                    mes="Enero";
                    break;
                case 2:
                    mes="Febrero";
                    break;
                case 3:
                    mes="Marzo";
                    break;
                case 4:
                    mes="Abril";
                    break;
                case 5:
                    mes="Mayo";
                    break;
                case 6:
                    mes="Junio";
                    break;
                case 7:
                    mes="Julio";
                    break;
                case 8:
                    mes="Agosto";
                    break;
                case 9:
                    mes="Septiembre";
                    break;
                case 10:
                    mes="Octubre";
                    break;
                case 11:
                    mes="Noviembre";
                    break;
                case 12:
                    mes="Diciembre";
                    break;
            }
            return mes;
        }


        public void onDateSet(DatePicker view, int year, int month, int day) {

            if (cur == START_DATE) {
                Log.v("Date Début", "Date1 : " + (month+1) + "/" + day + "/" + year
                        + " ");

                String dia, mes;

                // month is zero-based. For day 5 and month 2, dia becomes "05" and mes becomes
                // "03", so the stored string is year/03/05 and the button shows 5 / Marzo / year.
                if (day < 10) {
                    dia = String.format("%02d", day);
                } else {
                    dia = String.valueOf(day);
                }

                // The test uses the zero-based month. Month 9 still goes through format and yields
                // "10", and months 10 and 11 give "11" and "12", so mes is always two digits.
                if (month < 10) {
                    mes = String.format("%02d", (month+1));
                } else {
                    mes = String.valueOf(month+1);
                }

                fechaInicio = year +"/"+ mes +"/"+ dia;
                btnDatePickerFechaInicio.setText(day +" / "+ convertirMes(month+1) +" / " + year);
            } else {
                Log.v("Date fin", "Date2 : " + (month+1) + "/" + day + "/" + year
                        + " ");

                String dia, mes;

                if (day < 10) {
                    dia = String.format("%02d", day);
                } else {
                    dia = String.valueOf(day);
                }

                if (month < 10) {
                    mes = String.format("%02d", (month+1));
                } else {
                    mes = String.valueOf(month+1);
                }

                fechaFinal = year +"/"+ mes +"/"+ dia;
                btnDatePickerFechaFinal.setText(day +" / "+ convertirMes(month+1) +" / " + year);
            }
        }

    }



}//end fragment
