/*
 * Stand-in del datalogger CIVEclim: el dispositivo Bluetooth real no se tiene aquí. Se une a los
 * flujos del BluetoothSocket que Robolectric entrega a la app y habla el protocolo tal como lo usa
 * MainActivity: guarda su reloj (F), intervalo (I), hora de inicio (R), nombre (N; C lo conserva),
 * tipo de suelo (G) y las lecturas que se le entregan; tras F, I, R, N, C y G manda su estado
 * "(intervalo,hora,minuto,minutos faltantes,suelo,variables,nombre)"; con E manda sus lecturas y
 * "!!"; B vacía las lecturas; S lo termina.
 */
package simulado;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class Datalogger extends Thread {
    /** Variables que mide: resistencia, kPa, temperatura del suelo, humedad y temperatura aérea. */
    public static final int VARIABLES = 5;

    private final BufferedReader entrada;
    private final OutputStream salida;
    private final List<String> lecturas = new ArrayList<>();
    /** Cada línea de comando recibida de la app, en orden. */
    public final List<String> recibidos = Collections.synchronizedList(new ArrayList<String>());
    public final Calendar reloj = Calendar.getInstance();
    private long relojFijado = System.currentTimeMillis();
    public volatile int intervalo = 15, horaInicio = 6, minutoInicio = 0, suelo = 0;
    public volatile String nombre;

    /** entrada: lo que la app escribe; salida: lo que la app lee. */
    public Datalogger(InputStream entrada, OutputStream salida, String nombre) {
        this.entrada = new BufferedReader(new InputStreamReader(entrada));
        this.salida = salida;
        this.nombre = nombre;
        setDaemon(true);
    }

    public synchronized void agregarLectura(String linea) {
        lecturas.add(linea);
    }

    public synchronized int lecturasGuardadas() {
        return lecturas.size();
    }

    @Override
    public void run() {
        try {
            String linea;
            while ((linea = entrada.readLine()) != null) {
                recibidos.add(linea);
                if (linea.isEmpty()) continue;
                String valor = linea.substring(1);
                switch (linea.charAt(0)) {
                    case 'F':
                        String[] f = valor.split(",");
                        synchronized (this) {
                            reloj.set(2000 + Integer.parseInt(f[5]), Integer.parseInt(f[4]) - 1, Integer.parseInt(f[3]),
                                    Integer.parseInt(f[2]), Integer.parseInt(f[1]), Integer.parseInt(f[0]));
                            relojFijado = System.currentTimeMillis();
                        }
                        break;
                    case 'I':
                        intervalo = Integer.parseInt(valor);
                        break;
                    case 'R':
                        horaInicio = Integer.parseInt(valor.substring(0, valor.indexOf('H')));
                        minutoInicio = Integer.parseInt(valor.substring(valor.indexOf('H') + 1, valor.indexOf('M')));
                        break;
                    case 'N':
                        nombre = valor;
                        break;
                    case 'C':
                        break;
                    case 'G':
                        suelo = Integer.parseInt(valor);
                        break;
                    case 'E':
                        enviar(extraccion());
                        continue;
                    case 'B':
                        synchronized (this) {
                            lecturas.clear();
                        }
                        continue;
                    case 'S':
                        return;
                    default:
                        continue;
                }
                enviar(estado());
            }
        } catch (IOException fin) {
            // La app cerró la conexión.
        }
    }

    private synchronized String estado() {
        Calendar ahora = (Calendar) reloj.clone();
        ahora.add(Calendar.MILLISECOND, (int) (System.currentTimeMillis() - relojFijado));
        int faltan = ((horaInicio * 60 + minutoInicio)
                - (ahora.get(Calendar.HOUR_OF_DAY) * 60 + ahora.get(Calendar.MINUTE)) + 1440) % 1440;
        return "(" + intervalo + "," + horaInicio + "," + minutoInicio + "," + faltan + "," + suelo + ","
                + VARIABLES + "," + nombre + ")";
    }

    private synchronized String extraccion() {
        StringBuilder datos = new StringBuilder();
        for (String lectura : lecturas) datos.append(lectura).append('\n');
        return datos.append("!!").toString();
    }

    private void enviar(String texto) throws IOException {
        salida.write(texto.getBytes());
        salida.flush();
    }
}
