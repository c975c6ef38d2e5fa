package mibemex.civeclim;

import android.support.design.widget.NavigationView;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import simulado.ServicioWeb;

/**
 * Arranca la app como lo hace Android, con el datalogger simulado emparejado y el servicio web
 * simulado en marcha, e imprime el título de la barra y las opciones del menú lateral.
 * Se corre con: mvn -q test -Dtest=Arranque
 */
@RunWith(RobolectricTestRunner.class)
public class Arranque {
    @Test
    public void arrancar() throws Exception {
        Anfitrion.preparar();
        Anfitrion.emparejarDatalogger();
        new ServicioWeb().usarComoProxy();
        MainActivity actividad = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(actividad.getSupportActionBar().getTitle());
        Menu menu = ((NavigationView) actividad.findViewById(R.id.navigation_view)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            System.out.println("  " + menu.getItem(i).getTitle());
    }
}
