/*
 * Robolectric tests that drive the configuration and extraction screens against the simulated
 * datalogger and check both sides: the commands it records in recibidos, and the texts and flags
 * the app shows. Each test opens the app through Anfitrion and picks a screen from the side menu.
 * It then acts on that screen's views and calls esperar to run main-thread work until the reply
 * arrives. elegirDispositivo is also used by ExtracFragmentTest.
 */
package mibemex.civeclim;

import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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

    /**
     * Rows exist only after layout, so it waits for a first child before clicking position 0.
     */
    static void elegirDispositivo(ListView lista) {
        esperar(() -> lista.getChildCount() > 0);
        lista.performItemClick(lista.getChildAt(0), 0, 0);
    }

    /**
     * Connecting must first send an F frame of six comma-terminated numbers, which sets the
     * datalogger clock within 120000 ms (two minutes) of the phone's. Each later change must reach
     * both the datalogger and the screen.
     */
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
        // The minutes left depend on the current time, so only their form is checked.
        assertTrue(config.txt_Tiempo.getText().toString().matches("Inicio de tiempo: 6 Horas, 0 Minutos, faltan: \\d+ minutos"));
        assertEquals("Tipo de Suelo: Arena", config.tvSuelo.getText().toString());
        // Texto sin trama de estado con Configuración en pantalla: se guarda sin mostrarse.
        Anfitrion.socket.getInputStreamFeeder().write("2026/12/01,06:00,1200,10,18.5,80,20.1\n".getBytes());
        esperar(() -> actividad.datosCIVE.contains("2026/12/01,06:00"));

        config.intervalo.performClick();
        AlertDialog intervalo = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) intervalo.findViewById(R.id.np_minutos)).setValue(30);
        // Confirming the picked 30 must change both the label and the datalogger's stored
        // interval.
        intervalo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> config.txt_Intervalo.getText().toString().equals("Intervalo de tiempo: 30"));
        assertEquals(30, datalogger.intervalo);

        config.tiempo.performClick();
        TimePickerDialog tiempo = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // updateTime takes a 24-hour hour; 7:05 should reach the datalogger as the command R7H5M.
        tiempo.updateTime(7, 5);
        tiempo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        esperar(() -> config.txt_Tiempo.getText().toString().startsWith("Inicio de tiempo: 7 Horas, 5 Minutos, faltan: "));
        assertTrue(datalogger.recibidos.contains("R7H5M"));
        // A copy, so the hour and minute below are read from the same Calendar state.
        Calendar reloj = (Calendar) datalogger.reloj.clone();
        // Minutes from the datalogger clock to 7:05, wrapped into one day; adding 1440 keeps the
        // remainder positive. At 8:00 this gives (425 - 480 + 1440) % 1440 = 1385, and at 6:00 it
        // gives 65.
        int faltan = (7 * 60 + 5 - reloj.get(Calendar.HOUR_OF_DAY) * 60 - reloj.get(Calendar.MINUTE) + 1440) % 1440;
        // Accepts that value or one less, written as (faltan + 1439) % 1440 so that 0 wraps to
        // 1439 rather than -1.
        assertTrue(config.txt_Tiempo.getText().toString().matches(".*faltan: (" + faltan + "|" + (faltan + 1439) % 1440 + ") minutos"));

        config.nombre.setText("Huerta Norte");
        config.configurar.performClick();
        esperar(() -> config.txt_Nom.getText().toString().equals("Nombre del CIVEclim: Huerta Norte"));
        // Position 2 of the soil spinner is Franco arenoso; one selection must send exactly one G2
        // command.
        config.suelo.setSelection(2);
        esperar(() -> config.tvSuelo.getText().toString().equals("Tipo de Suelo: Franco arenoso"));
        assertEquals(1, datalogger.recibidos.stream().filter("G2"::equals).count());
        assertEquals(2, datalogger.suelo);

        // Configuring with a name of only spaces must leave the datalogger's name as it was.
        config.nombre.setText("  ");
        config.configurar.performClick();
        esperar(() -> datalogger.recibidos.contains("C"));
        assertEquals("Huerta Norte", datalogger.nombre);

        elegir(actividad, R.id.id_inicio);
        // Trama de estado con Inicio en pantalla: se guarda y la muestra la siguiente Configuración.
        MainActivity.EnviarBT("I45\n");
        esperar(() -> actividad.D_intervalo == 45);
        elegir(actividad, R.id.id_config);
        // A new ConfigFragment instance must build its labels from the activity's stored state,
        // both the earlier 7:05 start and the 45 interval.
        ConfigFragment otra = (ConfigFragment) pantalla(actividad);
        assertTrue(otra.txt_Tiempo.getText().toString().startsWith("Inicio de tiempo: 7 Horas, 5 Minutos, faltan: "));
        assertEquals("Intervalo de tiempo: 45", otra.txt_Intervalo.getText().toString());

        // After the confirmation is accepted, the last command must be S, the datalogger thread
        // must end and the activity must not count as connected.
        otra.desconectar.performClick();
        Anfitrion.aceptar();
        esperar(() -> !datalogger.isAlive());
        assertEquals("S", datalogger.recibidos.get(datalogger.recibidos.size() - 1));
        assertFalse(actividad.conectado);
    }

    @Test
    public void laFilaTocadaTrasDesplazarLaListaEsLaElegida() throws Exception {
        // Used here only for setup and pairing; the activity it returns is dropped in favour of
        // one built after the paired set is replaced.
        Anfitrion.abrir();
        Set<BluetoothDevice> emparejados = new HashSet<>();
        for (int i = 0; i < 6; i++) {
            BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:6" + i);
            shadowOf(dispositivo).setName("Predio1" + i);
            emparejados.add(dispositivo);
        }
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(emparejados);
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        elegir(actividad, R.id.id_config);
        ConfigFragment config = (ConfigFragment) pantalla(actividad);
        tocarLaUltima(config.listaBT);
        assertEquals(5, config.item);
        elegir(actividad, R.id.id_extrac);
        ExtracFragment extrac = (ExtracFragment) pantalla(actividad);
        tocarLaUltima(extrac.listaBluetooth);
        assertEquals(5, extrac.item);
    }

    /**
     * Scrolls to position 5, waits until the list has moved, then taps that row. ListView children
     * cover only visible rows, so the child index is the position minus the first visible one:
     * first visible 2 gives child 3. Each visible row must then be grey exactly when it is the
     * tapped one.
     */
    static void tocarLaUltima(ListView lista) {
        esperar(() -> lista.getChildCount() > 0);
        lista.setSelection(5);
        esperar(() -> lista.getFirstVisiblePosition() > 0);
        View fila = lista.getChildAt(5 - lista.getFirstVisiblePosition());
        lista.performItemClick(fila, 5, 0);
        int gris = lista.getResources().getColor(R.color.colorGrey);
        for (int i = 0; i < lista.getChildCount(); i++)
            assertEquals(lista.getChildAt(i) == fila, ((ColorDrawable) lista.getChildAt(i).getBackground()).getColor() == gris);
    }

    @Test
    public void siElDataloggerSeApagaLaLecturaTerminaYReconectarFallaSinQuedarConectado() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        Datalogger datalogger = Anfitrion.datalogger;
        elegir(actividad, R.id.id_extrac);
        ExtracFragment extrac = (ExtracFragment) pantalla(actividad);
        elegirDispositivo(extrac.listaBluetooth);
        // With no link open this button connects; D_nombre reading Predio01 marks the connection
        // as done.
        extrac.desconectar.performClick();
        esperar(() -> actividad.D_nombre.equals("Predio01"));

        datalogger.interrupt();
        // Captured now so the wait follows this reading thread even if the static field is later
        // reassigned.
        Thread lectura = MainActivity.miHiloConectado;
        esperar(() -> !lectura.isAlive());
        extrac.desconectar.performClick();
        assertFalse(actividad.conectado);

        Anfitrion.socket.setConnectException(new IOException("fuera de alcance"));
        extrac.desconectar.performClick();
        // The flag is set as soon as the attempt starts; the failure only shows after main-thread
        // work runs in the next wait.
        assertTrue(actividad.conectado);
        esperar(() -> !actividad.conectado);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Algo salio mal con la conexión"));
        assertFalse(extrac.conectadoBT);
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

        // An empty paired set, followed by a fresh activity so its list is built from it.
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
