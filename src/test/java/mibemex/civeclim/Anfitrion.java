package mibemex.civeclim;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import mibemex.civeclim.DB.DbHandler;
import simulado.Datalogger;

import static org.robolectric.Shadows.shadowOf;

/**
 * La parte del anfitrión: lo que el usuario y el sistema del teléfono hacen antes de abrir la app.
 */
class Anfitrion {
    static final String DISPOSITIVO = "Predio01";
    /** El datalogger simulado de la última app abierta. */
    static Datalogger datalogger;
    /** El socket RFCOMM de la última app abierta. */
    static ShadowBluetoothSocket socket;

    /** Permiso de escritura concedido y almacenamiento externo montado. */
    static void preparar() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Empareja el datalogger simulado y lo une al socket RFCOMM que la app recibirá. */
    static Datalogger emparejarDatalogger() throws IOException {
        BluetoothDevice dispositivo = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(dispositivo).setName(DISPOSITIVO);
        ShadowBluetoothAdapter adaptador = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adaptador.setEnabled(true);
        adaptador.setBondedDevices(new HashSet<>(Collections.singletonList(dispositivo)));
        socket = shadowOf(dispositivo.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        Datalogger datalogger = new Datalogger(socket.getOutputStreamSink(), socket.getInputStreamFeeder(), DISPOSITIVO);
        datalogger.start();
        return datalogger;
    }

    /** Abre la app como lo hace Android, con el datalogger simulado emparejado. */
    static MainActivity abrir() throws IOException {
        preparar();
        datalogger = emparejarDatalogger();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Toca una opción del menú lateral. */
    static void elegir(MainActivity actividad, int opcion) {
        ((NavigationView) actividad.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(opcion, 0);
        esperar(() -> true);
    }

    static Fragment pantalla(MainActivity actividad) {
        return actividad.getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
    }

    /** Corre lo pendiente del hilo principal hasta que se cumpla la condición (a lo más 10 s). */
    static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < limite);
        throw new AssertionError("la condición no se cumplió a tiempo");
    }

    /** Toca el botón positivo del último diálogo de la app. */
    static void aceptar() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Mensaje del último diálogo mostrado. */
    static String mensaje() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Guarda con el DbHandler de la app una extracción y sus filas
     * "fecha,hora,resistencia,KPA,humedadSuelo,temperaturaSuelo,humedadAerea,temperaturaAerea".
     */
    static long guardarExtraccion(String clavePredio, String... filas) {
        DbHandler db = new DbHandler(RuntimeEnvironment.getApplication());
        Bundle extraccion = new Bundle();
        extraccion.putString("nomProgramaVigilancia", "-");
        extraccion.putString("clavePredio", clavePredio);
        for (String clave : new String[]{"longitud", "latitud", "altitud"}) extraccion.putString(clave, "-");
        long id = db.setExtraccion(extraccion);
        String[] claves = {"fechaLectura", "horaLectura", "resistencia", "KPA", "humedadSuelo", "temperaturaSuelo",
                "humedadAerea", "temperaturaAerea"};
        for (String fila : filas) {
            String[] valores = fila.split(",");
            Bundle dato = new Bundle();
            dato.putLong("idExtraccion", id);
            for (int i = 0; i < claves.length; i++) dato.putString(claves[i], valores[i]);
            dato.putDouble("humedadSuelo", Double.parseDouble(valores[4]));
            db.setDatoClimatico(dato);
        }
        return id;
    }
}
