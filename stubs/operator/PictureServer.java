// Stand-in for the operator's profile-picture server: HTTP on loopback (the JDK's server), the
// pictures kept in memory by number. GET <url><number> gives a number's picture; PUT <url><number>
// with that number's Basic credentials (as the switch knows them) stores it. The switch tells each
// picture's hash. Started and stopped with the switch, which announces its url as "pictures".
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PictureServer implements HttpHandler {
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	final Map<String, String> passwords;
	final HttpServer http;

	public PictureServer(Map<String, String> passwords) throws IOException {
		this.passwords = passwords;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/pictures/", this);
	}

	public String url() {
		return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort() + "/pictures/";
	}

	// The hash of the number's picture; null when it has none.
	public String hash(String number) {
		byte[] p = files.get(number);
		return p == null ? null : Integer.toHexString(Arrays.hashCode(p));
	}

	public void handle(HttpExchange x) throws IOException {
		String number = x.getRequestURI().getPath().substring("/pictures/".length()), password = passwords.get(number);
		byte[] body = x.getRequestBody().readAllBytes(), p = files.get(number);
		if (x.getRequestMethod().equals("PUT")) {
			boolean own = password != null && ("Basic " + Base64.getEncoder().encodeToString((number + ":" + password).getBytes(StandardCharsets.UTF_8)))
					.equals(x.getRequestHeaders().getFirst("Authorization"));
			if (own)
				files.put(number, body);
			x.sendResponseHeaders(own ? 204 : 401, -1);
		} else {
			x.sendResponseHeaders(p == null ? 404 : 200, p == null ? -1 : p.length);
			if (p != null)
				x.getResponseBody().write(p);
		}
		x.close();
	}
}
