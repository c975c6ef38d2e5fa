/*
 * Start screen fragment that inflates its layout into the given container and hands it back,
 * keeping no fields.
 */
package mibemex.civeclim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pantalla de inicio: solo infla fragment_inicio; no guarda estado.
 */
public class InicioFragment extends Fragment {

    /**
     * Kept public and empty because Android re-creates fragments through their no-argument
     * constructor.
     */
    public InicioFragment () { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_inicio, container, false);

        return v;
    }

}
