/*
 * Runs the app's main screen, where a navigation drawer swaps fragments into main_fragmento, and
 * keeps a Bluetooth serial (SPP) link that sends one-letter, newline-ended commands to a paired
 * device. Choosing a paired device starts HiloBT, which connects off the UI thread and then hands
 * the socket to HiloConectado. That thread sends the clock frame, reads replies and passes them
 * back to the UI thread with runOnUiThread. Replies in parentheses are configuration frames that
 * ConfiguracionCIVE parses into the D_ fields. Other text is extraction data, collected in
 * datosCIVE until "!!" arrives, then saved to a Downloads file and to the database, with soil
 * moisture computed from kPa for the current soil type. The reader thread and the UI thread share
 * datosCIVE, estado, banderaExtraer and the static thread references, and EnviarBT can send only
 * once miHiloConectado is set.
 */
package mibemex.civeclim;

import android.Manifest;
import android.app.TimePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Set;
import java.util.UUID;

import mibemex.civeclim.DB.DbHandler;

public class MainActivity extends AppCompatActivity implements InterfaceComunicador{
    /**
     * Created at the end of onCreate, but used from the HiloConectado reader thread when an
     * extraction finishes.
     */
    private DbHandler dbHandler ;

    Toolbar toolbar;
    FragmentTransaction transaccionFragmento;
    DrawerLayout layoutDraw;
    ActionBarDrawerToggle barToggle;
    BluetoothAdapter  bluetoothAdaptador;
    ArrayList<BluetoothDevice> dispositivosEmparejados;
    /**
     * Static and set in onCreate from the SPP string, before any HiloBT can be constructed with
     * it.
     */
    private static UUID  myUUID;//id con el puerto //identificador para el puerto
    String dispositivo="";
    public static int idExtraccion=0;
    public static String clavePredioCiveclim = null;
    /**
     * Cached device configuration. ConfiguracionCIVE fills it from a "(...)" frame and
     * desconectarBT resets it to 0. D_suelo (0 to 4) picks the polynomial in
     * convertirKPA_humedadsuelo.
     */
    int D_intervalo=0, D_Hora=0, D_Minuto=0, D_faltante=0, D_suelo=0, D_variables=0;
    /**
     * D_nombre is stored as the clave de predio of each extraction. datosCIVE gathers the text the
     * reader thread receives; ExtraerBT empties it.
     */
    String D_nombre="", datosCIVE="";
    /**
     * ConfigExtrac records which of the two connection screens was opened last. It is false after
     * BtnConfiguracion and true after BtnExtraccion, and dispositivoBT uses it to pick the
     * fragment class to cast to.
     */
    boolean conectado=false, hayDispBT=false, banderaExtraer=false, ConfigExtrac=false;
    /**
     * Static, so the static EnviarBT can reach the link; it stays null until HiloBT connects
     * successfully.
     */
    static HiloConectado miHiloConectado;
    static HiloBT miHiloBT;
    /**
     * Index into both listaD and dispositivosEmparejados; -1 means no device chosen.
     * GenerarArchivo also uses it to name the file.
     */
    int BTselec=-1;
    /**
     * Holds a configuration frame that has started but is not yet complete, across several reads
     * of the reader thread.
     */
    String estado="";
    /**
     * Device names in the same order as dispositivosEmparejados, because one loop fills both
     * lists. When no device is paired it holds a single placeholder text instead.
     */
    ArrayList<String> listaD;
    private static final int REQUEST_ENABLE_BT = 1;
    private final String UUID_STRING_WELL_KNOWN_SPP= "00001101-0000-1000-8000-00805F9B34FB";
    //identificador para el puerto



   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The "Salir" menu item relaunches this activity in a cleared task with EXIT set to true,
        // so the new instance finishes at once and the app closes.
        if (getIntent().getBooleanExtra("EXIT", false)) {
            finish();
        }

        // Request code 51 is the one that onRequestPermissionsResult handles.
        ChecarPermisoEscritura(51);

        toolbar = findViewById(R.id.toolbar);
        // Must run before BtnInicio, which calls getSupportActionBar().setTitle and needs the
        // action bar already set.
        toolbar();

        layoutDraw = findViewById(R.id.drawer_lay);  //get drawer layout
        // Ties the drawer to the toolbar's home button; onPostCreate syncs the icon's state.
        barToggle = new ActionBarDrawerToggle(this, layoutDraw,toolbar,R.string.drawer_open, R.string.drawer_close);
        layoutDraw.addDrawerListener(barToggle);

        // Fills listaD and dispositivosEmparejados before any screen can ask for them.
        DispositivosSincronizados();
        myUUID = UUID.fromString(UUID_STRING_WELL_KNOWN_SPP);
        // Needs layoutDraw and the action bar set above, because it closes the drawers and sets
        // the title.
        BtnInicio();

        NavigationView vistaNavegacion = findViewById(R.id.navigation_view); //get Navigation View
        EstablecerNavegacion(vistaNavegacion);
        dbHandler = new DbHandler(getApplicationContext());

    }

    /**
     * Rebuilds listaD on every call. dispositivosEmparejados is replaced only when at least one
     * device is paired. Without an adapter it returns early, and on a first call listaD then stays
     * null.
     */
    private void DispositivosSincronizados(){
        //obtener adaptador BT

        bluetoothAdaptador=BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdaptador==null){
            //no soportado
            Toast.makeText(this, "El Bluetooth no es soportado", Toast.LENGTH_LONG).show();
            return;
        }
        // The name of this phone's own adapter, not of the remote device.
        dispositivo=bluetoothAdaptador.getName();
        // The enable request is only started here; the bonded devices below are read at once,
        // without waiting for the user's answer.
        if(!bluetoothAdaptador.isEnabled()){
            //activar bluetooth
            Intent enableBtIntent=new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent,REQUEST_ENABLE_BT);
        }

        Set<BluetoothDevice> pairedDevices = bluetoothAdaptador.getBondedDevices();
        listaD = new ArrayList<>();
        // With two paired devices both lists get two entries, so index 1 in listaD names the
        // device at index 1 in dispositivosEmparejados.
        if (pairedDevices.size() > 0){
            hayDispBT=true;
            dispositivosEmparejados = new ArrayList<>();
            for (BluetoothDevice device : pairedDevices){
                dispositivosEmparejados.add(device);
                listaD.add(device.getName());
            }
        } else { //Sino
            // Keeps the shown list non-empty; hayDispBT false stops dispositivoBT from using an
            // index into the empty device list.
            listaD.add("Ningun dispositivo sincronizado");
            hayDispBT=false;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState); //on Create ready
        // Syncs the drawer icon after any restored state has been applied.
        barToggle.syncState();
    }

    private void toolbar(){ //configurar toolbar value call
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            // Shows the toolbar's home button, which the drawer toggle uses to open the drawer.
            ab.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Every item except "Salir" replaces the fragment in main_fragmento, sets the title and closes
     * the drawer.
     */
    private void EstablecerNavegacion(NavigationView vistaNavegacion){
        vistaNavegacion.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                item.setChecked(true);
                switch (item.getItemId()){
                    case R.id.id_inicio:
                        BtnInicio();
                        break;
                    case R.id.id_config:
                        BtnConfiguracion();
                        break;
                    case R.id.id_extrac:
                        BtnExtraccion();
                        break;
                    case R.id.id_enviar:
                        // These three screens are created without arguments, unlike Configuración
                        // and Extracción.
                        transaccionFragmento = getSupportFragmentManager().beginTransaction();
                        transaccionFragmento.replace(R.id.main_fragmento, new EnvioFragment());
                        transaccionFragmento.commit();
                        MainActivity.this.getSupportActionBar().setTitle("Envío de Extracciones");
                        layoutDraw.closeDrawers();
                        break;
                    case R.id.id_estadisticos_prealertas:
                        transaccionFragmento = getSupportFragmentManager().beginTransaction();
                        transaccionFragmento.replace(R.id.main_fragmento, new ListaClavesCiveclimFragment());
                        transaccionFragmento.commit();
                        MainActivity.this.getSupportActionBar().setTitle("Estadísticos y Pre-Alertas");
                        layoutDraw.closeDrawers();
                        break;
                    case R.id.id_utilerias:
                        transaccionFragmento = getSupportFragmentManager().beginTransaction();
                        transaccionFragmento.replace(R.id.main_fragmento, new RegistroLoginFragment());
                        transaccionFragmento.commit();
                        MainActivity.this.getSupportActionBar().setTitle("Utilerías");
                        layoutDraw.closeDrawers();
                        break;
                    case R.id.id_salir:
                        // Salir sends "S", disconnects and then relaunches the activity with EXIT
                        // so the whole task closes.
                        String enviar="S\n";
                        EnviarBT(enviar);
                        desconectarBT();
                        // CLEAR_TASK together with NEW_TASK removes the current activities before
                        // the new one starts.
                        Intent intentS = new Intent(getApplicationContext(), MainActivity.class);
                        intentS.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intentS.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intentS.putExtra("EXIT", true);
                        startActivity(intentS);
                        MainActivity.this.finish();
                        break;
                }
                return false;
            }
        });
    }

    private void BtnInicio(){
        transaccionFragmento = getSupportFragmentManager().beginTransaction(); //FragmentManager
        transaccionFragmento.replace(R.id.main_fragmento, new InicioFragment());
        transaccionFragmento.commit();
        MainActivity.this.getSupportActionBar().setTitle("Inicio");
        layoutDraw.closeDrawers();
    }

    /**
     * When no device was found earlier it tries the paired list again, then passes the list and
     * the cached D_ values to ConfigFragment.
     */
    private void BtnConfiguracion() {
        if(!hayDispBT)
            DispositivosSincronizados();
        Bundle pasarD=new Bundle();
        pasarD.putStringArrayList("Lista",listaD);
        pasarD.putString("Dispositivo",dispositivo);
        pasarD.putInt("Hora",D_Hora);
        pasarD.putInt("Minuto",D_Minuto);
        pasarD.putInt("Intervalo",D_intervalo);
        pasarD.putString("Nombre",D_nombre);
        pasarD.putBoolean("Conectado",conectado);
        // The soil value, the remaining count and the selected item are sent only while connected.
        // Before that they would be zero or -1.
        if(conectado){
            pasarD.putInt("Faltante",D_faltante);
            pasarD.putInt("Suelo",D_suelo);
            pasarD.putInt("Item",BTselec);
            pasarD.putString("Nombre",D_nombre);
        }
        ConfigFragment config= new ConfigFragment();//creamos el fragmento
        config.setArguments(pasarD);//pasamos datos de acuerdo a selecciones
        transaccionFragmento = getSupportFragmentManager().beginTransaction();//usamos el manedger para los fragmentos
        transaccionFragmento.replace(R.id.main_fragmento, config);//imprime el fragmento donde debe ser
        transaccionFragmento.commit();//manda mostrar confi
        MainActivity.this.getSupportActionBar().setTitle("Configuración");
        layoutDraw.closeDrawers();
        // Tells dispositivoBT that the screen shown is a ConfigFragment.
        ConfigExtrac=false;
    }

    private void BtnExtraccion() {
        Bundle Dat = new Bundle();
        Dat.putStringArrayList("ListaB", listaD);
        Dat.putString("Dispositivo",dispositivo);
        Dat.putBoolean("Conectado", conectado);
        ExtracFragment extrac= new ExtracFragment();
        extrac.setArguments(Dat);
        transaccionFragmento = getSupportFragmentManager().beginTransaction();
        transaccionFragmento.replace(R.id.main_fragmento, extrac);
        transaccionFragmento.commit();
        MainActivity.this.getSupportActionBar().setTitle("Extracción");
        layoutDraw.closeDrawers();
        // Tells dispositivoBT that the screen shown is an ExtracFragment.
        ConfigExtrac=true;
    }

    /**
     * item is the position in listaD. A negative item only gets a prompt; if already connected,
     * nothing happens and no toast is shown.
     */
    @Override
    public void dispositivoBT(int item) {
        BTselec=item;
        if(item<0)
            Toast.makeText(getApplicationContext(),"Seleccione un dispositivo Bluetooth sincronizado de la lista",Toast.LENGTH_LONG).show();
        if(!hayDispBT)
            Toast.makeText(getApplicationContext(),"Ningun dispositivo sincronizado", Toast.LENGTH_LONG).show();
        else{
            if( !conectado && hayDispBT && item>=0 ){
                Log.e("conexion con bluetooth:","entro a la conexion con bluetooth");
                BluetoothDevice conectarBT=dispositivosEmparejados.get(item); //dispsitivoBTsel
                miHiloBT=new HiloBT(conectarBT);
                miHiloBT.start();
                // conectado turns true as soon as the connect thread starts, before the socket is
                // open. Until HiloBT hands over to HiloConectado, EnviarBT drops commands and only
                // logs them. If the connection fails, HiloBT disconnects again.
                conectado=true;
                // The cast assumes the fragment shown matches ConfigExtrac, set by the last call
                // to BtnConfiguracion or BtnExtraccion. The D_ values shown stay at zero until the
                // device's frame arrives.
                if(!ConfigExtrac){
                    ConfigFragment configu =(ConfigFragment) getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
                    configu.suelo.setEnabled(true);
                    configu.MostrarConfiguracion(D_intervalo,D_Hora,D_Minuto,Integer.toString(D_faltante),D_suelo,conectado, D_nombre);
                }
                else{
                    ExtracFragment extrac=(ExtracFragment)getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
                    extrac.Actualizar(conectado);
                }
                Toast.makeText(getApplicationContext(),"Bluetooth socket conectado",Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Clears the cached configuration and the extraction flag, then tears down both threads, so
     * the next connection starts from defaults.
     */
    @Override
    public void desconectarBT(){
        if(conectado){
            D_Hora=0;
            D_Minuto=0;
            D_intervalo=0;
            D_nombre="";
            D_variables=0;
            D_faltante=0;
            D_suelo=0;
            if(banderaExtraer)
                banderaExtraer=false;
            // "S" must be written before cancel(), because EnviarBT needs miHiloConectado to still
            // be set.
            if(miHiloConectado!=null){
                String enviar="S\n";
                EnviarBT(enviar);
                miHiloConectado.cancel();
                miHiloConectado = null;
            }
            // After a successful connection miHiloBT still refers to the connect thread, and its
            // cancel() closes the same socket.
            if( miHiloBT != null) {
                miHiloBT.cancel();
                miHiloBT = null;
            }
            conectado=false;
            // Only the extraction fragment keeps the connection state; any other screen, as with
            // "Salir", is left as it is.
            Fragment mostrado=getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
            if(mostrado instanceof ExtracFragment)
                ((ExtracFragment)mostrado).Actualizar(conectado);
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();
    }
    /**
     * Lets the user pick 1 to 60 minutes. On Aceptar, 15 for example is sent as "I15\n" and the
     * title becomes "Pagina de Inicio_15".
     */
    @Override
    public void DialogoIntervalo() {
        if(conectado) {
            AlertDialog.Builder dialogo = new AlertDialog.Builder(this); //Creamos el constructor
            View dialogoView = getLayoutInflater().inflate(R.layout.layout_intervalo, null); //obtener una instancia del layout "layout_intervalo" para incrustarlo al AlertDialog.
            dialogo.setTitle("Intervalo de Tiempo");
            dialogo.setView(dialogoView);
            TextView texto = dialogoView.findViewById(R.id.tv_min); //obtenemos referencias a cada uno de los elementos del layout e configuramos el NumberPicker
            final NumberPicker numberPicker = dialogoView.findViewById(R.id.np_minutos);
            numberPicker.setMaxValue(60);
            numberPicker.setMinValue(1);
            // Without wrapping, scrolling past 60 does not roll over to 1.
            numberPicker.setWrapSelectorWheel(false);
            numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                    int num = numberPicker.getValue();
                    // Uses the singular label for exactly one minute.
                    if(num==1)
                        texto.setText(String.valueOf(num) + " minuto");
                    else {
                        texto.setText(String.valueOf(num) + " minutos");
                    }
                }
            });
            dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    //intervalo entre 1 y 60
                    D_intervalo = numberPicker.getValue();
                    String enviar = "I" + D_intervalo + "\n";
                    EnviarBT(enviar);
                    MainActivity.this.getSupportActionBar().setTitle("Pagina de Inicio_" + Integer.toString(D_intervalo));
                }
            });
            // Cancelar leaves D_intervalo as it was and sends nothing.
            dialogo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            AlertDialog alertDialog = dialogo.create();
            alertDialog.show();
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();

    }
    /**
     * Opens a 24-hour picker set to the current time. For 7:05 it sends "R7H5M\n"; the numbers are
     * not zero-padded.
     */
    @Override
    public void DialogoTiempo() {
        if(conectado){
            Calendar cal=Calendar.getInstance();
            TimePickerDialog tiempoPD= new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener(){
                @Override
                public void onTimeSet(TimePicker view, int hr, int minu){
                    String envio="R"+hr+"H"+minu+"M\n";
                    EnviarBT(envio);
                }
            },cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),true);
            tiempoPD.setTitle("Tiempo de inicio");
            tiempoPD.show();
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();
    }
    /**
     * nombre must not be null, because trim() is called on it. A blank name sends "C\n"; otherwise
     * the untrimmed name is sent, so " abc " goes out as "N abc \n".
     */
    @Override
    public void Configurar(String nombre) {
        if(conectado){  //Si se ha conectado entonces acepta los datos y cambiar nombre si es requerido
            if(nombre.trim().length()>0)
                EnviarBT("N"+nombre+"\n");
            else
               EnviarBT("C"+"\n");
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();
    }
    @Override
    public void ExtraerBT() {
        if(conectado) {
            // banderaExtraer stops "E" from being sent again until the reading thread sees "!!"
            // and clears it. It is set before "E" goes out, so a quick reply cannot clear it first.
            if(!banderaExtraer){
                // Each extraction starts empty, so a second one stores only its own readings.
                datosCIVE="";
                banderaExtraer=true;
                EnviarBT("E"+"\n");
            }
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();
    }
    /**
     * D_suelo is stored even without a connection, so later conversions use it. It stays until
     * desconectarBT resets it or a device frame replaces it.
     */
    @Override
    public void TipoSuelo(int TSuelo) {
        D_suelo=TSuelo;
        if(conectado){
            String envio="G"+Integer.toString(TSuelo)+"\n";
            EnviarBT(envio);
        }
        else
            Toast.makeText(getApplicationContext(),"Ningun dispositivo conectado",Toast.LENGTH_LONG).show();
    }
    /**
     * datos must be a whole "(...)" frame, since the first and last characters are dropped. The
     * split limit of 7 keeps any further commas inside the name. For example,
     * "(10,8,30,5,2,7,Parcela)" gives intervalo 10, hora 8, minuto 30, faltante 5, suelo 2,
     * variables 7 and nombre "Parcela". Fewer than seven fields, or a non-number among the first
     * six, makes it throw on the UI thread.
     */
    public void ConfiguracionCIVE(String datos){
        String[] partes= datos.substring(1,datos.length()-1).split(",",7);
        int dis_intr=Integer.parseInt(partes[0]);
        D_intervalo=dis_intr;
        D_Hora=Integer.parseInt(partes[1]);
        D_Minuto=Integer.parseInt(partes[2]);
        D_faltante=Integer.parseInt(partes[3]);
        D_suelo=Integer.parseInt(partes[4]);
        // Values above 4 are cut to 4 so that one of the conversion cases applies. A negative
        // value is kept, and the conversion then gives 0.
        if(D_suelo>4)
            D_suelo=4;
        D_variables=Integer.parseInt(partes[5]);
        D_nombre=partes[6];
        String mensaje="numeros: "+Integer.toString(dis_intr)+" "+Integer.toString(D_Hora)+" "+Integer.toString(D_Minuto);
        Log.e("numerosbanderafuncion:",mensaje );
        // Only the configuration screen shows the frame; on any other screen it is only kept.
        Fragment mostrado=getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
        if(mostrado instanceof ConfigFragment)
            ((ConfigFragment)mostrado).MostrarConfiguracion(dis_intr,D_Hora,D_Minuto,partes[3],D_suelo,conectado, partes[6]);

    }
    /**
     * Runs on the UI thread through runOnUiThread. banderaExtraer is already false when the chunk
     * held the closing "!!".
     */
    public void ExtraccionDatos(String Edatos){
        // Only the extraction screen shows the text; with another screen shown it is only kept in
        // datosCIVE.
        Fragment mostrado=getSupportFragmentManager().findFragmentById(R.id.main_fragmento);
        if(mostrado instanceof ExtracFragment)
            ((ExtracFragment)mostrado).DatosExtraidos(Edatos, banderaExtraer);
    }
    /**
     * Static and synchronous: the bytes, encoded with the platform default charset, are written on
     * the calling thread, which is the UI thread for the dialogs.
     */
    static void EnviarBT(String envio){
        if(miHiloConectado!=null) {
            Log.e("datosEnviados",envio);
            byte[] bytesEnviar=envio.getBytes();
            miHiloConectado.write(bytesEnviar);
        }
        else
            Log.e("datosEnviados","Bluetooth desconectado");
    }
    /**
     * Connects to the chosen device on its own thread, so the blocking connect() stays off the UI
     * thread.
     */
    private class HiloBT extends Thread {
        private BluetoothSocket bluetoothSocket = null;
        private final BluetoothDevice bluetoothDevice;
        private HiloBT(BluetoothDevice device) {
            bluetoothDevice = device;
            try {
                // If the socket cannot be created, bluetoothSocket stays null and run() fails the
                // connection as it does when connect() fails.
                bluetoothSocket = device.createRfcommSocketToServiceRecord(myUUID);
            } catch (IOException ignored) {
            }
        }

        public void run() {
            boolean success = false;
            try {
                // connect() blocks, which is why this runs on its own thread. On failure the
                // socket is closed, the app is disconnected and nothing else starts.
                if (bluetoothSocket == null) throw new IOException("No se pudo crear el socket");
                bluetoothSocket.connect();
                success = true;
            } catch (IOException e) {
                e.printStackTrace();
                final String eMessage = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(MainActivity.this, "Algo salio mal con la conexión \n" + eMessage, Toast.LENGTH_SHORT).show();
                        // The app disconnects again, unless the user already has or has started
                        // another connection.
                        if (miHiloBT == HiloBT.this) {
                            miHiloBT = null;
                            desconectarBT();
                        }
                    }
                });
                try {
                    if (bluetoothSocket != null) bluetoothSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            // On success the socket goes to HiloConectado. miHiloBT keeps pointing here, so
            // desconectarBT can still close the socket through cancel().
            if (success) {
                //conectar
                InicializarConexion(bluetoothSocket);
            }
        }

        /**
         * Called from desconectarBT on the UI thread, which is why the toast can be shown
         * directly.
         */
        public void cancel() {
            Toast.makeText(getApplicationContext(), "Cerrar bluetooth socket", Toast.LENGTH_LONG).show();
            try {
                bluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Runs on HiloBT's thread. miHiloConectado is set before start(), so the EnviarBT call at the
     * top of run() already finds it.
     */
    private void InicializarConexion(BluetoothSocket socket) {
        miHiloConectado = new HiloConectado(socket);
        miHiloConectado.start();
    }

    /**
     * Owns the connected socket's streams. It reads replies in a loop and writes commands through
     * write().
     */
    private class HiloConectado extends Thread {
        private final BluetoothSocket connectedBluetoothSocket;
        private final InputStream connectedInputStream;
        private final OutputStream connectedOutputStream;
        /**
         * Cleared by cancel() from the UI thread, or by a failed read on this thread.
         */
        boolean running;

        public HiloConectado(BluetoothSocket socket) {
            connectedBluetoothSocket = socket;
            InputStream in = null;
            OutputStream out = null;
            running = true;
            try {
                in = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
            connectedInputStream = in;
            connectedOutputStream = out;
        }
        @Override
        public void run() {
            // Each read returns at most 1024 bytes, decoded separately, so a frame can arrive
            // split over several reads. cheq and estado carry it from one read to the next.
            final byte[] buffer = new byte[1024];  // buffer store for the stream
            int bytes; // bytes returned from read()
            boolean cheq = false;
            final Calendar cal=Calendar.getInstance();
            // Clock frame: seconds, minutes, 24-hour hour, day, month 1 to 12 (Calendar months
            // start at 0) and year minus 2000, each unpadded and followed by a comma. At 14:05:09
            // it starts "F9,5,14,".
            String enviar="F"+cal.get(Calendar.SECOND)+","+cal.get(Calendar.MINUTE)+","+cal.get(Calendar.HOUR_OF_DAY)+","+cal.get(Calendar.DAY_OF_MONTH)
                    +","+ Integer.toString(cal.get(Calendar.MONTH)+1)+","+Integer.toString(cal.get(Calendar.YEAR)-2000)+",\n";
            EnviarBT(enviar);
            Log.e("INICIO",enviar);
            /*Este es el core del hilo, donde mantenemos la conexión y a la escucha si entran nuevos mensajes*/
            while (running) {
                try {
                    // Blocks until the device sends something, or until the socket is closed.
                    bytes = connectedInputStream.read(buffer);//leer los mensajes provenientes
                    final String conca = (new String(buffer, 0, bytes));
                    String resto = conca;
                    // Each chunk takes one of three paths. "!!" ends an extraction; otherwise,
                    // outside a frame, "(" starts a configuration frame and any other text counts
                    // as extraction data; inside a frame the code looks for ")" to close it.
                    final int chequeo=  conca.indexOf("!!");
                    if( chequeo!= -1){
                        if(banderaExtraer)
                            banderaExtraer=false; //terminar la extraccion
                        String mensaje="detecto el !!"+conca;
                        Log.e("bandera",mensaje );
                        // Only the text before "!!" is stored, while the screen gets the chunk up
                        // to and including the first "!".
                        datosCIVE+= conca.substring(0,chequeo);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ExtraccionDatos(conca.substring(0,chequeo+1));
                            }

                        });
                        // The file and the database rows are written on this reader thread, before
                        // the "B" reply goes out.
                        GenerarArchivo(datosCIVE);
                        insertarExtraccion(datosCIVE,D_nombre);

                        String a="B\n";
                        EnviarBT(a);
                    }
                    else if(!cheq){
                        // Once a frame has started, this branch is skipped for later chunks, and
                        // each whole chunk goes to the frame check below.
                        final int chequeo1=  conca.indexOf("(");
                        if( chequeo1 != -1){ //si en todo el mensajesolo encontro uno entonces se marca una bandera
                            cheq=true;
                            estado="";
                            // Any text before "(" in this chunk is neither stored nor shown.
                            resto=conca.substring(chequeo1);
                        }
                        else{
                            // Appended whether or not an extraction was requested.
                            datosCIVE+= conca;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ExtraccionDatos(conca);
                                }
                            });
                        }
                    }
                    // A frame that arrives whole in one chunk is also closed in this pass.
                    if(cheq){
                       // For example, "(10,8,30,5,2,7,Par" sets estado to that text. A later
                       // "cela)xyz" completes "(10,8,30,5,2,7,Parcela)", and "xyz" is dropped.
                       final int chequeo1=  resto.indexOf(")");
                        if( chequeo1 != -1){
                            estado+=resto.substring(0,chequeo1+1); //desde donde lo detecto hasta ahi
                            cheq= false;
                            Log.e("BANDERA","se lleno en estado: "+estado);
                            // The UI gets this frame itself; estado may already hold the next one.
                            final String trama=estado;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ConfiguracionCIVE(trama);
                                }

                            });
                        }
                        else
                            estado+=resto;
                        Log.e("ESTADO",estado);
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    // The link is gone, so reading stops.
                    running = false;
                }
            }
        }

        //Call this from the main activity to send data to the remote device
        public void write(byte[] buffer) {
            // A failed write is only printed; the caller is not told.
            try {
                connectedOutputStream.write(buffer);
                connectedOutputStream.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //Call this from the main activity to shutdown the connection
        public void cancel() {
            // Clearing running stops the loop after the current read. Closing the socket makes a
            // blocked read end with an IOException, which stops it too.
            running = false;
            try {
                connectedBluetoothSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Adds one extraction row with "-" for the location fields and user 0, then one climate
         * row per line of text. Each line needs at least seven comma-separated fields with a
         * number in the fourth, or indexing or Double.valueOf throws on this thread.
         */
        private void insertarExtraccion( String datosCIVE, String clavePredioCiveclim){
            Bundle bExtraccion = new Bundle();
            bExtraccion.putString("nomProgramaVigilancia", "-");
            bExtraccion.putInt("idUsuario", 0);
            bExtraccion.putString("clavePredio", clavePredioCiveclim);
            bExtraccion.putString("longitud", "-");
            bExtraccion.putString("latitud", "-");
            bExtraccion.putString("altitud", "-");

            // The returned id links every reading below to this extraction.
            long idExtraccion = dbHandler.setExtraccion(bExtraccion);

            Bundle b = new Bundle();
            // Splits on both "\n" and "\r\n" line endings.
            String[] datosCIVECLIM = datosCIVE.split("\\r?\\n");
            String[] datosPorLinea;

            for (int i = 0; i < datosCIVECLIM.length; i++) {
                datosPorLinea = datosCIVECLIM[i].split(",");
                // The same Bundle is reused, and every key is written again on each pass, so no
                // value carries over from the line before.
                b.putLong("idExtraccion", idExtraccion);
                b.putString("fechaLectura", datosPorLinea[0]);
                b.putString("horaLectura", datosPorLinea[1]);
                b.putString("resistencia", datosPorLinea[2]);
                b.putString("KPA", datosPorLinea[3]);
                Log.e("KPA", datosPorLinea[3]);
                // The humidity is computed with the D_suelo value in force at the moment of
                // insertion.
                b.putDouble("humedadSuelo", convertirKPA_humedadsuelo(Double.valueOf(datosPorLinea[3])));
                b.putString("temperaturaSuelo", datosPorLinea[4]);
                b.putString("humedadAerea", datosPorLinea[5]);
                b.putString("temperaturaAerea", datosPorLinea[6]);

                dbHandler.setDatoClimatico(b);
            }

        }
    }

    /**
     * Before API 23 the permission comes with installation and the method returns true. Otherwise
     * it returns false when it has to request the permission, and the answer arrives in
     * onRequestPermissionsResult with the same code.
     */
    private boolean ChecarPermisoEscritura(int codigorequerido){
        boolean res = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ((checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                res = false;
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        codigorequerido);
            }
        }
        return res;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 51 is handled, and the result is only logged.
        switch (requestCode){
            case 51:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    File sd = Environment.getExternalStorageDirectory();
                    boolean  isWritable = sd.canWrite();
                    Log.e("PERMISOMEMORIAexterna", "Escritura permitida, permiso="+ isWritable);
                }
                else {
                    Log.e("PERMISOMEMORIAexterna", "Escritura NO permitida, permiso=FALSE");
                }
                break;
        }
    }

    /**
     * Does nothing but log when external storage is not mounted. A file written again within the
     * same minute gets the same name and replaces the earlier one.
     */
    public void GenerarArchivo(String dato){
        if(AlmacenamientoExterno()){
            String nombreArchivo="CIVEclim.txt";
            Calendar cal=Calendar.getInstance();
            // The name uses the selected device: at 9:07 on device "X" it is "X_D<day>M<month
            // 1-12>A<year>_H9M7.txt". If listaD is empty, "CIVEclim.txt" is kept.
            if( BTselec>=0 ){ //Si se pudo extraer porque el dispostivo Bluetooth se encontro conectado
                if ( listaD.size() > 0){ //Se tiene el nombre del dispositivo Bluetooth desde inicio
                    //Nombre del archivo sera el mismo que el dispositivo obligando a que sea unico por el tiempo
                    nombreArchivo=listaD.get(BTselec)+ "_D"+cal.get(Calendar.DATE) +"M"
                            + Integer.toString(cal.get(Calendar.MONTH)+1) +"A"+ cal.get(Calendar.YEAR)+ "_H" + cal.get(Calendar.HOUR_OF_DAY)+"M"+cal.get(Calendar.MINUTE) + ".txt";
                }
            }
            else{ //No se obtuvo Nombre Bluetooth
                // This name uses the 0-based Calendar month and puts the numbers together without
                // separators.
                nombreArchivo="CIVEclim_"+ cal.get(Calendar.DATE) + cal.get(Calendar.MONTH) + cal.get(Calendar.YEAR) + "_" + cal.get(Calendar.HOUR_OF_DAY)+ cal.get(Calendar.MINUTE) + ".txt";
            }

            // Goes to the public Downloads directory, which needs the storage permission requested
            // in onCreate.
            File wFileE = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), nombreArchivo);
            try {
                // FileOutputStream truncates any existing file of that name.
                OutputStreamWriter osw = new OutputStreamWriter( new FileOutputStream(wFileE));
                osw.write(dato); //datos recibidos
                osw.flush();//para limpiar
                osw.close();//para cerrar
            } catch (IOException e) {
                Log.e("GUARDAR ARCHIVO", "No se puede guardar el archivo");
            }
        }
        else
        {
            Log.e("GUARDAR ARCHIVO", "No se puede guardar el archivo en almacenamiento EXTERNO");
        }
    }

    /**
     * Only MEDIA_MOUNTED counts, so storage mounted read-only is reported as not usable.
     */
    public boolean AlmacenamientoExterno() {
        String estado = Environment.getExternalStorageState();
        return (Environment.MEDIA_MOUNTED.equals(estado));
    }

    /**
     * A fourth-degree polynomial per soil type, each with constant term 100, so 0 kPa gives 100
     * for every type. For sand at 10 kPa: 100 - 2.5325 - 0.213 + 0.02254 - 0.00056 ≈ 97.28.
     */
    private double convertirKPA_humedadsuelo(double KPA){
        double humedadSuelo = 0;

        // A D_suelo outside 0 to 4 matches no case and returns 0.
        switch (D_suelo){
            case 0: //Arena
                humedadSuelo = -5.5876e-08*(Math.pow(KPA, 4))+2.254e-05*(Math.pow(KPA,3))
                        -0.00213*(Math.pow(KPA,2))-0.25325*KPA+100;
                break;
            case 1: //arena traslapo franco
                humedadSuelo = -1.14678e-07*(Math.pow(KPA, 4))+4.383e-05*(Math.pow(KPA,3))
                        -0.00286*(Math.pow(KPA,2))-0.62004*KPA+100;
                break;
            case 2: //franco arenoso
                humedadSuelo = 1.352091e-07*(Math.pow(KPA, 4))-8.731e-05*(Math.pow(KPA,3))
                        +0.02*(Math.pow(KPA,2))-2.02025*KPA+100;
                break;
            case 3: //franco arcilloso
                humedadSuelo = 1.888617e-07*(Math.pow(KPA, 4))-0.00011749*(Math.pow(KPA,3))
                        +0.02565*(Math.pow(KPA,2))-2.39019*KPA+100;
                break;
            case 4: //arcilloso
                humedadSuelo = 2.203925e-07*(Math.pow(KPA, 4))-0.00013586*(Math.pow(KPA,3))
                        +0.02934*(Math.pow(KPA,2))-2.68495*KPA+100;
                break;
        }
        Log.e("HUMEDAD SUELO", String.valueOf(humedadSuelo));
        return humedadSuelo;
    }

}
