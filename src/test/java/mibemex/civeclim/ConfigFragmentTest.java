package mibemex.civeclim;

import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Collections;

import simulado.Datalogger;

import static mibemex.civeclim.Anfitrion.elegir;
import static mibemex.civeclim.Anfitrion.esperar;
import static mibemex.civeclim.Anfitrion.pantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigFragmentTest {

    static void elegirDispositivo(ListView lista) {
        esperar(() -> lista.getChildCount() > 0);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
    }

    @Test
    public void conectaEnviaElRelojYCadaAjusteLlegaAlDataloggerYSeMuestra() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        Datalogger datalogger = Anfitrion.datalogger;
        elegir(actividad, R.id.id_config);
        ConfigFragment config = (ConfigFragment) pantalla(actividad);
        assertEquals("Predio01", config.lista.get(0));

        elegirDispositivo(config.listaBT);
        config.conectar.performClick();
        esperar(() -> config.txt_Nom.getText().toString().equals("Nombre del CIVEclim: Predio01"));
        assertTrue(datalogger.recibidos.get(0).matches("F\\d+,\\d+,\\d+,\\d+,\\d+,\\d+,"));
        assertTrue(Math.abs(datalogger.reloj.getTimeInMillis() - System.currentTimeMillis()) < 120000);
        assertEquals("Dispositivo Bluetooth: Predio01", config.texto.getText().toString());
        assertEquals("Intervalo de tiempo: 15", config.txt_Intervalo.getText().toString());
        assertTrue(config.txt_Tiempo.getText().toString().matches("Inicio de tiempo: 6 Horas, 0 Minutos, faltan: \\d+ minutos"));
        assertEquals("Tipo de Suelo: Arena", config.tvSuelo.getText().toString());

        config.intervalo.performClick();
        AlertDialog intervalo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) intervalo.findViewById(R.id.np_minutos)).setValue(30);
        intervalo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> config.txt_Intervalo.getText().toString().equals("Intervalo de tiempo: 30"));
        assertEquals(30, datalogger.intervalo);

        config.tiempo.performClick();
        TimePickerDialog tiempo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tiempo.updateTime(7, 5);
        tiempo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> config.txt_Tiempo.getText().toString().startsWith("Inicio de tiempo: 7 Horas, 5 Minutos, faltan: "));
        assertTrue(datalogger.recibidos.contains("R7H5M"));
        Calendar reloj = (Calendar) datalogger.reloj.clone();
        int faltan = (7 * 60 + 5 - reloj.get(Calendar.HOUR_OF_DAY) * 60 - reloj.get(Calendar.MINUTE) + 1440) % 1440;
        assertTrue(config.txt_Tiempo.getText().toString().matches(".*faltan: (" + faltan + "|" + (faltan + 1439) % 1440 + ") minutos"));

        config.nombre.setText("Huerta Norte");
        config.configurar.performClick();
        esperar(() -> config.txt_Nom.getText().toString().equals("Nombre del CIVEclim: Huerta Norte"));
        config.suelo.setSelection(2);
        esperar(() -> config.tvSuelo.getText().toString().equals("Tipo de Suelo: Franco arenoso"));
        assertEquals(1, datalogger.recibidos.stream().filter("G2"::equals).count());
        assertEquals(2, datalogger.suelo);

        config.nombre.setText("  ");
        config.configurar.performClick();
        esperar(() -> datalogger.recibidos.contains("C"));
        assertEquals("Huerta Norte", datalogger.nombre);

        config.desconectar.performClick();
        Anfitrion.aceptar();
        esperar(() -> !datalogger.isAlive());
        assertEquals("S", datalogger.recibidos.get(datalogger.recibidos.size() - 1));
        assertFalse(actividad.conectado);
    }

    @Test
    public void sinConexionNoConfiguraYConectarPideElegirUnDispositivoSincronizado() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        elegir(actividad, R.id.id_config);
        ConfigFragment config = (ConfigFragment) pantalla(actividad);
        config.intervalo.performClick();
        assertEquals("Ningun dispositivo conectado", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        config.conectar.performClick();
        assertEquals("Seleccione un dispositivo Bluetooth sincronizado de la lista", ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.conectado);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        elegir(actividad, R.id.id_config);
        config = (ConfigFragment) pantalla(actividad);
        assertEquals("[Ningun dispositivo sincronizado]", config.lista.toString());
        config.conectar.performClick();
        assertEquals("Ningun dispositivo sincronizado", ShadowToast.getTextOfLatestToast());
        assertFalse(actividad.conectado);
    }
}
