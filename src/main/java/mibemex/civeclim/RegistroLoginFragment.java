package mibemex.civeclim;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that only inflates fragment_registro_login; it keeps no state.
 */
public class RegistroLoginFragment extends Fragment {




    /**
     * Public no-argument constructor the framework uses to recreate the fragment.
     */
    public RegistroLoginFragment () { }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {




        /* Mandamos la vista con el objeto inflater que cargará la vista del fragmento "fragment_registro_login".xml
         * Siempre retornamos la vista.
         */
        View v = inflater.inflate(R.layout.fragment_registro_login, container, false);

        return v;
    }

}
