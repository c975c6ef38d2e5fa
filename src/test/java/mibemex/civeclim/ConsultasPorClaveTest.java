/*
 * Robolectric tests for the queries on stored readings. A setup step saves three extractions under
 * two keys through Anfitrion, then opens the app. Each test goes from the side menu to the key
 * list, taps Predio01 and picks statistics, favorable hours or heat units. It then fills the
 * search dialog through the date helper and reads the numbers shown.
 */
package mibemex.civeclim;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static mibemex.civeclim.Anfitrion.elegir;
import static mibemex.civeclim.Anfitrion.esperar;
import static mibemex.civeclim.Anfitrion.pantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConsultasPorClaveTest {
    /**
     * Opened anew in the setup before each test, after the readings are saved.
     */
    MainActivity actividad;

    @Before
    public void guardarLecturasYAbrir() throws Exception {
        // fecha,hora,resistencia,KPA,humedadSuelo,temperaturaSuelo,humedadAerea,temperaturaAerea
        Anfitrion.guardarExtraccion("Predio01", "2026/12/01,06:00,1,1,90,18,80,20", "2026/12/01,07:00,1,1,85,19,70,25",
                "2026/12/01,14:00,1,1,70,24,40,31", "2026/12/05,06:00,1,1,10,40,10,45");
        // Predio02's row sits outside every Predio01 result checked below, so a leak into a
        // Predio01 query would show. Its soil humidity of 5 would become the minimum in place of
        // 70, and its air temperature of 50 would push the first day's heat units from 15.5 to 25.
        Anfitrion.guardarExtraccion("Predio02", "2026/12/01,06:00,1,1,5,50,99,50");
        // A second extraction for the same key: the key list must still show Predio01 once, and
        // queries must join rows from both extractions.
        Anfitrion.guardarExtraccion("Predio01", "2026/12/02,06:00,1,1,95,17,85,16", "2026/12/02,13:00,1,1,75,22,50,29");
        actividad = Anfitrion.abrir();
    }

    /** Abre la lista de claves, toca Predio01 y una de las tres opciones; devuelve su buscador. */
    Dialog abrir(int opcion, String titulo) {
        elegir(actividad, R.id.id_estadisticos_prealertas);
        ListView claves = pantalla(actividad).getView().findViewById(R.id.listViewListaClavesCiveclim);
        // Three extractions but two keys: the list must hold one row per key, with Predio01 first.
        esperar(() -> claves.getChildCount() == 2);
        claves.performItemClick(claves.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(opcion).performClick();
        esperar(() -> true);
        assertEquals(titulo, actividad.getSupportActionBar().getTitle());
        // The option leaves the search dialog as the latest one, which the tests fill in.
        return ShadowDialog.getLatestDialog();
    }

    static void fecha(Dialog buscador, int boton, int dia) {
        buscador.findViewById(boton).performClick();
        esperar(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePickerDialog selector = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months count from 0, so 11 is the twelfth month, matching the saved
        // rows.
        selector.updateDate(2026, 11, dia);
        selector.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> !selector.isShowing());
    }

    static double numero(View pantalla, int id) {
        return Double.parseDouble(((TextView) pantalla.findViewById(id)).getText().toString());
    }

    @Test
    public void listaCadaClaveUnaVezYCadaOpcionAbreSuPantalla() {
        abrir(R.id.ibMostrarEstadisticos, "Estadísticos");
        assertTrue(pantalla(actividad) instanceof EstadisticosFragment);
        abrir(R.id.ibMostrarHorasFavorables, "Horas Favorables");
        assertTrue(pantalla(actividad) instanceof HorasFavorablesFragment);
        abrir(R.id.ibMostrarUnidadesCalor, "Unidades Calor");
        assertTrue(pantalla(actividad) instanceof UnidadesCalorFragment);
        assertEquals("Predio01", MainActivity.clavePredioCiveclim);
        elegir(actividad, R.id.id_estadisticos_prealertas);
        ListView claves = pantalla(actividad).getView().findViewById(R.id.listViewListaClavesCiveclim);
        assertEquals(2, claves.getAdapter().getCount());
        assertEquals("Predio02", ((TextView) claves.getChildAt(1).findViewById(R.id.tvDato1)).getText().toString());
    }

    @Test
    public void estadisticosDeLaClaveEnElRangoYSinFechaInicialLaPide() {
        Dialog buscador = abrir(R.id.ibMostrarEstadisticos, "Estadísticos");
        buscador.findViewById(R.id.btnBuscarDatosClimaticos).performClick();
        assertEquals("Indique una fecha inicial", ShadowToast.getTextOfLatestToast());
        // A missing date keeps the dialog open.
        assertTrue(buscador.isShowing());

        fecha(buscador, R.id.btnDatePickerFechaInicio, 1);
        buscador.findViewById(R.id.btnBuscarDatosClimaticos).performClick();
        assertEquals("Indique una fecha final", ShadowToast.getTextOfLatestToast());
        fecha(buscador, R.id.btnDatePickerFechaFinal, 2);
        assertEquals("2 / Diciembre / 2026", ((Button) buscador.findViewById(R.id.btnDatePickerFechaFinal)).getText().toString());
        buscador.findViewById(R.id.btnBuscarDatosClimaticos).performClick();
        // Once both dates are set, the search closes the dialog and fills the screen.
        assertFalse(buscador.isShowing());

        View vista = pantalla(actividad).getView();
        assertEquals("2026/12/01", ((TextView) vista.findViewById(R.id.tvFechaInicial)).getText().toString());
        int[] ids = {R.id.tvHsMax, R.id.tvHsMin, R.id.tvHsProm, R.id.tvTempSueloMax, R.id.tvTempSueloMin,
                R.id.tvTempSueloProm, R.id.tvHaMax, R.id.tvHaMin, R.id.tvHaProm, R.id.tvTempAereaMax,
                R.id.tvTempAereaMin, R.id.tvTempAereaProm};
        // Worked from the Predio01 rows of days 1 and 2: soil humidity 90, 85, 70, 95, 75 gives
        // max 95, min 70 and mean 83. Air temperature 20, 25, 31, 16, 29 has a mean of 24.2, yet
        // exactly 24 is expected, so averages are expected as whole numbers. The day-5 row would
        // lower the soil humidity minimum to 10.
        double[] esperados = {95, 70, 83, 24, 17, 20, 85, 40, 65, 31, 16, 24};
        for (int i = 0; i < ids.length; i++) assertEquals(esperados[i], numero(vista, ids[i]), 0);
    }

    @Test
    public void horasFavorablesPotencialesYSuIndice() {
        // These start and end dates are static fields that can keep values from an earlier test,
        // so clearing them lets the missing-date checks start from nothing.
        HorasFavorablesFragment.fechaInicio = HorasFavorablesFragment.fechaFinal = null;
        Dialog buscador = abrir(R.id.ibMostrarHorasFavorables, "Horas Favorables");
        View buscar = buscador.findViewById(R.id.btnBuscarHorasFavorables);
        buscar.performClick();
        assertEquals("Indique una fecha inicial", ShadowToast.getTextOfLatestToast());
        fecha(buscador, R.id.btnDatePickerFechaInicioHorasFavorables, 2);
        buscar.performClick();
        assertEquals("Indique una fecha final", ShadowToast.getTextOfLatestToast());
        fecha(buscador, R.id.btnDatePickerFechaFinalHorasFavorables, 1);
        buscar.performClick();
        // Start day 2 with end day 1 is rejected before any search.
        assertEquals("La fecha final es anterior a la fecha inicial", ShadowToast.getTextOfLatestToast());
        assertTrue(buscador.isShowing());

        fecha(buscador, R.id.btnDatePickerFechaInicioHorasFavorables, 1);
        fecha(buscador, R.id.btnDatePickerFechaFinalHorasFavorables, 2);
        int[] campos = {R.id.etHoraInicial, R.id.etHoraFinal, R.id.etHumedadAereaInicial, R.id.etHumedadAereaFinal,
                R.id.etTemperaturaInicial, R.id.etTemperaturaFinal};
        String[] valores = {"06:00", "13:00", "45", "90", "15", "30"};
        for (int i = 0; i < campos.length; i++) ((EditText) buscador.findViewById(campos[i])).setText(valores[i]);
        buscar.performClick();

        View vista = pantalla(actividad).getView();
        assertEquals(2, numero(vista, R.id.tvHorasFavorables), 0);
        assertEquals(24, numero(vista, R.id.tvHorasPotenciales), 0);
        // The index is favorable hours over potential hours, here 2 / 24, about 0.0833.
        assertEquals(2.0 / 24, numero(vista, R.id.tvIndiceHorasFavorables), 1e-12);
    }

    @Test
    public void unidadesCalorPorDia() {
        Dialog buscador = abrir(R.id.ibMostrarUnidadesCalor, "Unidades Calor");
        fecha(buscador, R.id.btnDatePickerFechaInicio, 1);
        fecha(buscador, R.id.btnDatePickerFechaFinal, 2);
        ((EditText) buscador.findViewById(R.id.etTemperaturaBase)).setText("10");
        buscador.findViewById(R.id.btnBuscarDatosUnidadesCalor).performClick();
        // Each day's units are the mean of that day's highest and lowest air temperature minus the
        // base. Day 1 has 31 and 20, so 25.5 - 10 = 15.5; day 2 has 29 and 16, so 22.5 - 10 =
        // 12.5.
        assertEquals("Fecha:   2026/12/01   ------>   15.5\n\nFecha:   2026/12/02   ------>   12.5\n\n",
                ((TextView) pantalla(actividad).getView().findViewById(R.id.tvUnidadesCalorPorDia)).getText().toString());
    }
}
