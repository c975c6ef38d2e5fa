package mibemex.civeclim;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric avisa onItemSelected en cada setSelection, aunque la posición no cambie; Android
 * solo avisa un cambio, en el siguiente layout. Con el aviso de Robolectric, cada estado que manda
 * el datalogger vuelve a mandar "G" sin fin. Esta sombra deja el comportamiento de Android.
 */
@Implements(AbsSpinner.class)
public class SombraSpinner extends ShadowAbsSpinner {
    @RealObject
    AbsSpinner spinner;

    @Implementation
    @Override
    protected void setSelection(int posicion) {
        reflector(Directo.class, spinner).setSelection(posicion);
    }

    @ForType(AbsSpinner.class)
    interface Directo {
        @Direct
        void setSelection(int posicion);
    }
}
