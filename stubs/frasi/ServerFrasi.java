// Stand-in for the app's phrases server: keeps the phrases posted to /Amicizia/frasiUtenti.php and
// answers /Amicizia/top.php with them as a JSON array, most sent first. Run alone with
// `java stubs/frasi/ServerFrasi.java` (port 80).
package frasi;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

public class ServerFrasi {

	public static HttpServer avvia(int porta) throws IOException {
		final Map<String, Integer> conteggi = new LinkedHashMap<String, Integer>();
		HttpServer server = HttpServer.create(new InetSocketAddress(porta), 0);
		server.createContext("/Amicizia/frasiUtenti.php", scambio -> {
			for (String campo : new String(scambio.getRequestBody().readAllBytes(), ISO_8859_1).split("&"))
				if (campo.startsWith("frase="))
					synchronized (conteggi) {
						conteggi.merge(URLDecoder.decode(campo.substring(6), ISO_8859_1), 1, Integer::sum);
					}
			scambio.sendResponseHeaders(200, -1);
			scambio.close();
		});
		server.createContext("/Amicizia/top.php", scambio -> {
			List<Map.Entry<String, Integer>> top;
			synchronized (conteggi) {
				top = new ArrayList<Map.Entry<String, Integer>>(conteggi.entrySet());
			}
			top.sort((a, b) -> b.getValue() - a.getValue());
			StringBuilder json = new StringBuilder("[");
			for (Map.Entry<String, Integer> voce : top) {
				json.append(json.length() > 1 ? ",\"" : "\"");
				for (char c : voce.getKey().toCharArray())
					json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0xff ? String.format("\\u%04x", (int) c) : String.valueOf(c));
				json.append('"');
			}
			byte[] corpo = json.append(']').toString().getBytes(ISO_8859_1);
			scambio.getResponseHeaders().set("Content-Type", "application/json; charset=ISO-8859-1");
			scambio.sendResponseHeaders(200, corpo.length);
			try (OutputStream out = scambio.getResponseBody()) {
				out.write(corpo);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		avvia(80);
	}
}
