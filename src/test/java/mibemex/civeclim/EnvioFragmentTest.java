/*
 * Robolectric tests for sending stored extractions to the simulated web service, which acts as the
 * app's proxy from before each test until after it. Each test saves extractions through Anfitrion,
 * opens the send list, taps a row and accepts the confirmation. It then compares what the service
 * recorded with the database, where column 5 of an extraction reads 2 after a successful send and
 * stays 1 after a failed one.
 */
package mibemex.civeclim;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import mibemex.civeclim.DB.DbHandler;
import simulado.ServicioWeb;

import static mibemex.civeclim.Anfitrion.aceptar;
import static mibemex.civeclim.Anfitrion.elegir;
import static mibemex.civeclim.Anfitrion.esperar;
import static mibemex.civeclim.Anfitrion.mensaje;
import static mibemex.civeclim.Anfitrion.pantalla;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EnvioFragmentTest {
    /**
     * A new service per test, so its recorded lists start empty.
     */
    ServicioWeb servicio;

    @Before
    public void iniciarServicio() throws Exception {
        servicio = new ServicioWeb();
        servicio.usarComoProxy();
    }

    @After
    public void detenerServicio() {
        servicio.detener();
    }

    /**
     * Waits for the first row to be laid out so tocar can find it.
     */
    static ListView abrirEnvio(MainActivity actividad) {
        elegir(actividad, R.id.id_enviar);
        ListView lista = pantalla(actividad).getView().findViewById(R.id.listView);
        esperar(() -> lista.getChildCount() > 0);
        return lista;
    }

    static void tocar(ListView lista, int posicion) {
        lista.performItemClick(lista.getChildAt(posicion), posicion, 0);
    }

    @Test
    public void enviaLaExtraccionConSusFilasYLaMarcaEnviada() throws Exception {
        long id = Anfitrion.guardarExtraccion("Predio01", "2026/12/01,06:00,1200,10,97.28,18.5,80,20.1",
                "2026/12/01,06:30,1300,0,100.0,18.7,82,20.4");
        MainActivity actividad = Anfitrion.abrir();
        ListView lista = abrirEnvio(actividad);
        tocar(lista, 0);
        assertEquals("¿Desea enviar el siguiente predio Predio01 ?", mensaje());
        aceptar();
        // The send completes after the click returns, so the test waits for the success message
        // before reading the service or the database.
        esperar(() -> "Extraccion Enviada :)".equals(mensaje()));

        String[] extraccion = new DbHandler(actividad).getExtracciones()[0];
        assertEquals("2", extraccion[5]);
        assertEquals(1, servicio.extracciones.size());
        // The service must get the extraction as "0", "-", the key, the three values in database
        // columns 2 to 4, then three "-".
        assertArrayEquals(new String[]{"0", "-", "Predio01", extraccion[2], extraccion[3], extraccion[4], "-", "-", "-"},
                servicio.extracciones.get(0));
        String[][] filas = new DbHandler(actividad).getDatosClimaticos(String.valueOf(id));
        // Rows must reach the service in the same order and content as they are stored.
        assertArrayEquals(filas, servicio.datosClimaticos.get(0).toArray());
        assertEquals(2, filas.length);
        assertEquals("2026/12/01,06:00", filas[0][0] + "," + filas[0][1]);
        assertEquals(97.28, Double.parseDouble(filas[0][4]), 1e-9);
        ImageView estatus = lista.getChildAt(0).findViewById(R.id.ivImageView);
        assertEquals(R.drawable.ic_checkmark, shadowOf(estatus.getDrawable()).getCreatedFromResId());

        // A second tap on a sent row must only warn and never upload again.
        tocar(lista, 0);
        assertEquals("Los datos de esta extracción ya han sido enviados", mensaje());
        assertEquals(1, servicio.extracciones.size());
    }

    @Test
    public void sinRedNoEnviaYLasRespuestasDeErrorSeMuestranSinMarcarla() throws Exception {
        // These rows differ from the ones that send fine only by a semicolon, in the key of the
        // first and in the time of the second; the service answers both with errors.
        Anfitrion.guardarExtraccion("Predio;01", "2026/12/01,06:00,1200,10,97.28,18.5,80,20.1");
        Anfitrion.guardarExtraccion("Predio02", "2026/12/01,06;00,1200,10,97.28,18.5,80,20.1");
        MainActivity actividad = Anfitrion.abrir();
        ListView lista = abrirEnvio(actividad);
        ImageView estatus = lista.getChildAt(0).findViewById(R.id.ivImageView);
        assertEquals(R.drawable.cloud_upload, shadowOf(estatus.getDrawable()).getCreatedFromResId());

        ConnectivityManager red = (ConnectivityManager) actividad.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored after the offline case; a null one
        // means offline.
        NetworkInfo activa = red.getActiveNetworkInfo();
        shadowOf(red).setActiveNetworkInfo(null);
        tocar(lista, 0);
        assertEquals("Sin conexión a internet", mensaje());

        // The offline case must not reach the service.
        assertTrue(servicio.extracciones.isEmpty());
        shadowOf(red).setActiveNetworkInfo(activa);
        tocar(lista, 0);
        aceptar();
        esperar(() -> mensaje().endsWith("error_insertSQL_extraccion"));
        assertEquals("Error al insertar la extracción en la base de datos: error_insertSQL_extraccion", mensaje());
        // A failed send leaves the extraction unmarked, with column 5 still 1.
        assertEquals("1", new DbHandler(actividad).getExtracciones()[0][5]);

        tocar(lista, 1);
        aceptar();
        esperar(() -> "Hubo un problema con el envío de la extracción".equals(mensaje()));
        assertEquals("1", new DbHandler(actividad).getExtracciones()[1][5]);
        assertTrue(servicio.extracciones.isEmpty());
    }

    @Test
    public void siLaPantallaSeRehaceDuranteElEnvioLaExtraccionQuedaEnviada() throws Exception {
        Anfitrion.guardarExtraccion("Predio01", "2026/12/01,06:00,1200,10,97.28,18.5,80,20.1");
        List<Runnable> envios = new ArrayList<>();
        // The AsyncTask executor now only collects each task, so the send is held until
        // envios.get(0).run() below, after the activity has been re-created.
        ShadowPausedAsyncTask.overrideExecutor(envios::add);
        // Only permissions and storage are set up; this test pairs no datalogger.
        Anfitrion.preparar();
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        tocar(abrirEnvio(controlador.get()), 0);
        aceptar();
        esperar(() -> !envios.isEmpty());
        controlador.recreate();
        envios.get(0).run();
        esperar(() -> true);
        // The held task must still finish the send and mark the extraction after re-creation.
        assertEquals("2", new DbHandler(controlador.get()).getExtracciones()[0][5]);
        assertEquals(1, servicio.extracciones.size());
    }

    @Test
    public void sinExtraccionesMuestraElAviso() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        elegir(actividad, R.id.id_enviar);
        // With nothing saved, the list's empty notice shows.
        assertEquals(View.VISIBLE, pantalla(actividad).getView().findViewById(R.id.tvNothingToShow).getVisibility());
    }
}
