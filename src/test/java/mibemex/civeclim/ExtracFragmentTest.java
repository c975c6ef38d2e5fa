/*
 * Robolectric tests for extraction: readings are queued in the simulated datalogger, and the app
 * connects from the extraction screen and pulls them. The tests check the screen text, the saved
 * rows, the file written to Downloads, and that a second pull brings only the new reading. The app
 * stores a soil humidity that the readings do not carry, which depends on the fourth field and on
 * the soil type.
 */
package mibemex.civeclim;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import mibemex.civeclim.DB.DbHandler;
import simulado.Datalogger;

import static mibemex.civeclim.Anfitrion.elegir;
import static mibemex.civeclim.Anfitrion.esperar;
import static mibemex.civeclim.Anfitrion.pantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExtracFragmentTest {
    /**
     * Each reading is a date, a time and five values; the stored row adds soil humidity after the
     * second of those values.
     */
    static final String[] LECTURAS = {"2026/12/01,06:00,1200,10,18.5,80,20.1", "2026/12/01,06:30,1300,0,18.7,82,20.4",
            "2026/12/01,07:00,1100,25,19.0,78,21.0"};

    @Test
    public void extraeMuestraGuardaArchivoYFilasYLaSegundaSoloLoNuevo() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        Datalogger datalogger = Anfitrion.datalogger;
        for (String lectura : LECTURAS) datalogger.agregarLectura(lectura);
        elegir(actividad, R.id.id_extrac);
        ExtracFragment extrac = (ExtracFragment) pantalla(actividad);
        ConfigFragmentTest.elegirDispositivo(extrac.listaBluetooth);
        // With no link open this button connects; the first command received marks the connection.
        extrac.desconectar.performClick();
        esperar(() -> !datalogger.recibidos.isEmpty());

        extrac.extraer.performClick();
        esperar(() -> datalogger.recibidos.contains("B"));
        // banderafin going false marks the end of the read.
        esperar(() -> !extrac.banderafin);
        String mostrado = extrac.extraidos.getText().toString();
        for (String lectura : LECTURAS) {
            assertTrue(mostrado.contains(lectura));
            // Each reading must be shown exactly once: its first and last positions match.
            assertEquals(mostrado.indexOf(lectura), mostrado.lastIndexOf(lectura));
        }
        // Extraction must leave the datalogger with no stored readings.
        assertEquals(0, datalogger.lecturasGuardadas());

        DbHandler db = new DbHandler(actividad);
        String[][] extracciones = db.getExtracciones();
        assertEquals(1, extracciones.length);
        assertEquals("Predio01", extracciones[0][1]);
        String[][] filas = db.getDatosClimaticos(extracciones[0][0]);
        assertEquals(3, filas.length);
        assertEquals("2026/12/01", filas[0][0]);
        assertEquals("06:00", filas[0][1]);
        // With the default soil, a fourth field of 10 is saved with soil humidity 97.28, and a
        // fourth field of 0 with 100.0.
        assertEquals(97.28, Double.parseDouble(filas[0][4]), 0.01);
        assertEquals(100.0, Double.parseDouble(filas[1][4]), 0.001);
        assertEquals("20.1", filas[0][7]);

        File[] archivos = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, archivos.length);
        // The file name starts with the device name and _D.
        assertTrue(archivos[0].getName().startsWith("Predio01_D"));
        String archivo = new String(Files.readAllBytes(archivos[0].toPath()));
        for (String lectura : LECTURAS) assertTrue(archivo.contains(lectura + "\n"));

        datalogger.agregarLectura("2026/12/02,06:00,1250,40,17.0,90,15.5");
        extrac.extraer.performClick();
        esperar(() -> db.getExtracciones().length == 2);
        // Waits until a second B is recorded, so the second pull has reached the datalogger.
        esperar(() -> datalogger.recibidos.lastIndexOf("B") > datalogger.recibidos.indexOf("B"));
        String[][] segunda = db.getDatosClimaticos(db.getExtracciones()[1][0]);
        assertEquals(1, segunda.length);
        assertEquals("2026/12/02", segunda[0][0]);

        // Salir conectado desde otra pantalla manda "S" y cierra sin fallar.
        elegir(actividad, R.id.id_enviar);
        elegir(actividad, R.id.id_salir);
        esperar(() -> !datalogger.isAlive());
        assertEquals("S", datalogger.recibidos.get(datalogger.recibidos.size() - 1));
        assertFalse(actividad.conectado);
        assertTrue(actividad.isFinishing());
    }

    @Test
    public void unTipoDeSueloMayorACuatroSeConvierteComoArcilloso() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        Datalogger datalogger = Anfitrion.datalogger;
        datalogger.suelo = 7;
        datalogger.agregarLectura(LECTURAS[0]);
        elegir(actividad, R.id.id_extrac);
        ExtracFragment extrac = (ExtracFragment) pantalla(actividad);
        ConfigFragmentTest.elegirDispositivo(extrac.listaBluetooth);
        extrac.desconectar.performClick();
        // A soil type of 7 from the datalogger must be stored as 4 before extracting.
        esperar(() -> actividad.D_suelo == 4);

        extrac.extraer.performClick();
        esperar(() -> datalogger.recibidos.contains("B"));
        DbHandler db = new DbHandler(actividad);
        // The same reading with a fourth field of 10 then gives 75.95 instead of 97.28.
        assertEquals(75.95, Double.parseDouble(db.getDatosClimaticos(db.getExtracciones()[0][0])[0][4]), 0.01);
        extrac.desconectar.performClick();
        // The link is closed and the datalogger thread has ended before the test returns.
        esperar(() -> !datalogger.isAlive());
    }
}
