/*
 * Draws rows from parallel string arrays, choosing a row layout by the action string. The row
 * count comes from dato5, which is handed to the ArrayAdapter superclass. "ListaClavesCiveclim"
 * rows show one label and value. "EnvioExtracciones" rows show a status icon from dato6 plus four
 * label and value pairs. Any other action gives a null row.
 */
package mibemex.civeclim;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import mibemex.civeclim.DB.DbConstants;

public class CustomList extends ArrayAdapter<String>{
    /**
     * The dato arrays are parallel and indexed by row position. Each array a layout reads must be
     * at least as long as dato5, or getView throws ArrayIndexOutOfBoundsException.
     */
    private String[] dato1;
    private String[] dato2;
    private String[] dato3;
    private String[] dato4;
    private String[] dato5;
    /**
     * Each entry must parse as an integer; it is compared with the DbConstants status codes.
     */
    private String[] dato6; // status
    private String[] dato7;

    /**
     * Chooses the row layout in getView, matched by exact string.
     */
    private String action;
    private String labelDato1;
    private String labelDato2;
    private String labelDato3;
    private String labelDato4;

    private Activity context;

    public CustomList(Activity context,String[] dato1,String[] dato2, String[] dato3, String[] dato4, String[] dato5, String[] dato6 , String[] dato7, String labelDato1, String labelDato2, String labelDato3, String labelDato4, String action) {
        // Only dato5 is given to the superclass, so its length sets how many rows the list has.
        super(context, R.layout.list_layout, dato5);
        this.dato1 = dato1;
        this.dato2 = dato2;
        this.dato3 = dato3;
        this.dato4 = dato4;
        this.dato5 = dato5;
        this.dato6 = dato6;
        this.dato7 = dato7;
        this.labelDato1 = labelDato1;
        this.labelDato2 = labelDato2;
        this.labelDato3 = labelDato3;
        this.labelDato4 = labelDato4;
        this.action = action;
        this.context = context;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = context.getLayoutInflater();
        View listViewItem = null;

        if(this.action.equals("ListaClavesCiveclim")){
            listViewItem = inflater.inflate(R.layout.list_layout_claves, null, true);
            TextView tvLabelDato1 = listViewItem.findViewById(R.id.tvLabelDato1);
            tvLabelDato1.setText(labelDato1);
            TextView tvDato1 = listViewItem.findViewById(R.id.tvDato1);
            tvDato1.setText(dato1[position]);
        }else if (this.action.equals("EnvioExtracciones")){

            listViewItem = inflater.inflate(R.layout.list_layout, null, true);
            ImageView ivImageView = listViewItem.findViewById(R.id.ivImageView);

            // Integer.valueOf throws NumberFormatException on text that is not a number. A status
            // that matches neither constant keeps the layout's default image.
            if(Integer.valueOf(dato6[position])==DbConstants.ENVIADO){
                Log.e("ESTATUS", dato6[position]);
                ivImageView.setImageResource(R.drawable.ic_checkmark);
            }
            if(Integer.valueOf(dato6[position])==DbConstants.REGISTRADO){
                Log.e("ESTATUS", dato6[position]);
                ivImageView.setImageResource(R.drawable.cloud_upload);
            }
            TextView tvLabelDato1 = listViewItem.findViewById(R.id.tvLabelDato1);
            TextView tvLabelDato2 = listViewItem.findViewById(R.id.tvLabelDato2);
            TextView tvLabelDato3 = listViewItem.findViewById(R.id.tvLabelDato3);
            TextView tvLabelDato4 = listViewItem.findViewById(R.id.tvLabelDato4);

            tvLabelDato1.setText(labelDato1);
            tvLabelDato2.setText(labelDato2);
            tvLabelDato3.setText(labelDato3);
            tvLabelDato4.setText(labelDato4);

            TextView tvDato1 = listViewItem.findViewById(R.id.tvDato1);
            TextView tvDato2 = listViewItem.findViewById(R.id.tvDato2);
            TextView tvDato3 = listViewItem.findViewById(R.id.tvDato3);
            TextView tvDato4 = listViewItem.findViewById(R.id.tvDato4);



        // Fills the four values from the same position as the labels.
        tvDato1.setText(dato1[position]);
        tvDato2.setText(dato2[position]);
        tvDato3.setText(dato3[position]);
        tvDato4.setText(dato4[position]);
        }
        // Null when the action matches neither branch.
        return listViewItem;
    }
}
