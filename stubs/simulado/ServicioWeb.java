/*
 * Stand-in del servicio web que recibe las extracciones (setDatosClimaticosCIVECLIM.php), que no se
 * puede tener aquí. Servidor HTTP en 127.0.0.1; la URL de EnvioFragment no cambia: usarComoProxy()
 * apunta a él los ajustes http.proxyHost y http.proxyPort de la JVM. Lee el formulario, responde
 * error_postVariablesNotReceived si falta datosExtraccion o datosClimaticos,
 * error_insertSQL_extraccion si la extracción no trae sus 9 campos, fail si una fila climática no
 * trae sus 8, y si no guarda la extracción con sus filas y responde success.
 */
package simulado;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicioWeb implements HttpHandler {
    public static final String RUTA = "/webservers/carpeta_pruebas/setDatosClimaticosCIVECLIM.php";

    /** Extracciones guardadas (9 campos) y, en el mismo orden, sus filas climáticas (8 campos). */
    public final List<String[]> extracciones = Collections.synchronizedList(new ArrayList<String[]>());
    public final List<List<String[]>> datosClimaticos = Collections.synchronizedList(new ArrayList<List<String[]>>());
    private final HttpServer servidor;

    public ServicioWeb() throws IOException {
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        servidor.createContext(RUTA, this);
        servidor.start();
    }

    public void usarComoProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(servidor.getAddress().getPort()));
    }

    public void detener() {
        servidor.stop(0);
    }

    @Override
    public void handle(HttpExchange intercambio) throws IOException {
        ByteArrayOutputStream cuerpo = new ByteArrayOutputStream();
        InputStream entrada = intercambio.getRequestBody();
        byte[] bloque = new byte[4096];
        for (int n; (n = entrada.read(bloque)) > 0; ) cuerpo.write(bloque, 0, n);
        Map<String, String> campos = new HashMap<>();
        for (String par : cuerpo.toString("ISO-8859-1").split("&")) {
            int igual = par.indexOf('=');
            if (igual > 0)
                campos.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), "UTF-8"));
        }
        byte[] respuesta = guardar(campos.get("datosExtraccion"), campos.get("datosClimaticos")).getBytes("UTF-8");
        intercambio.sendResponseHeaders(200, respuesta.length);
        OutputStream salida = intercambio.getResponseBody();
        salida.write(respuesta);
        salida.close();
    }

    private String guardar(String extraccion, String climaticos) {
        if (extraccion == null || climaticos == null) return "error_postVariablesNotReceived";
        String[] campos = extraccion.split(";", -1);
        if (campos.length != 9) return "error_insertSQL_extraccion";
        List<String[]> filas = new ArrayList<>();
        for (String fila : climaticos.isEmpty() ? new String[0] : climaticos.split(";", -1)) {
            String[] valores = fila.split(",", -1);
            if (valores.length != 8) return "fail";
            filas.add(valores);
        }
        synchronized (this) {
            extracciones.add(campos);
            datosClimaticos.add(filas);
        }
        return "success";
    }
}
