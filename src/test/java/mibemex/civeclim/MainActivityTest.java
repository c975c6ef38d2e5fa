/*
 * Robolectric tests drive MainActivity through the Anfitrion helpers: abrir gives the activity,
 * elegir picks a menu item by id, and pantalla returns the fragment shown, which each test checks
 * along with the action bar title or the finish and restart intent.
 */
package mibemex.civeclim;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static mibemex.civeclim.Anfitrion.elegir;
import static mibemex.civeclim.Anfitrion.pantalla;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void abreEnInicioYCadaOpcionDelMenuAbreSuPantalla() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        assertEquals("Inicio", actividad.getSupportActionBar().getTitle());
        assertTrue(pantalla(actividad) instanceof InicioFragment);

        // The three arrays are parallel, so index i pairs a menu id with its expected title and
        // fragment class. Ending on id_inicio checks that the start screen comes back after the
        // others.
        int[] opciones = {R.id.id_config, R.id.id_extrac, R.id.id_enviar, R.id.id_estadisticos_prealertas,
                R.id.id_utilerias, R.id.id_inicio};
        String[] titulos = {"Configuración", "Extracción", "Envío de Extracciones", "Estadísticos y Pre-Alertas",
                "Utilerías", "Inicio"};
        Class<?>[] pantallas = {ConfigFragment.class, ExtracFragment.class, EnvioFragment.class,
                ListaClavesCiveclimFragment.class, RegistroLoginFragment.class, InicioFragment.class};
        for (int i = 0; i < opciones.length; i++) {
            elegir(actividad, opciones[i]);
            assertEquals(titulos[i], actividad.getSupportActionBar().getTitle());
            // The title is the failure message, so a wrong screen names the option that failed.
            assertTrue(titulos[i], pantallas[i].isInstance(pantalla(actividad)));
        }
    }

    @Test
    public void salirTerminaLaActividadYLaReiniciaConExit() throws Exception {
        MainActivity actividad = Anfitrion.abrir();
        elegir(actividad, R.id.id_salir);
        assertTrue(actividad.isFinishing());
        Intent siguiente = shadowOf(actividad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), siguiente.getComponent().getClassName());
        // The default false makes a missing EXIT extra fail.
        assertTrue(siguiente.getBooleanExtra("EXIT", false));
    }
}
