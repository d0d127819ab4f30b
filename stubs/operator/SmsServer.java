// Stand-in for the operator's SMS server: plain SIP over UDP on loopback, as the switch speaks it.
// It accepts a MESSAGE with a text for a number (sip:<digits>@...) with 200 OK and keeps it in
// received ("number text"); anything else is refused with 400 Bad Request. It sends no SMS. The
// lookup answer announces it as sms=host:port (SwitchServer.main: -Dsms.port=N, 0 = any free port).
package operator;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsServer {
	public final List<String> received = new CopyOnWriteArrayList<>();
	final DatagramSocket socket;

	public SmsServer(int port) throws Exception {
		socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
		SwitchServer.serve(socket, p -> {
			Map<String, String> m = SwitchServer.parse(SwitchServer.text(p));
			Matcher number = Pattern.compile("<sip:(\\+?\\d+)@").matcher(m.getOrDefault("to", ""));
			boolean ok = m.get(" ").startsWith("MESSAGE ") && number.find() && m.get("").length() > 0;
			if (ok)
				received.add(number.group(1) + " " + m.get(""));
			SwitchServer.send(socket, p.getSocketAddress(), "SIP/2.0 " + (ok ? "200 OK" : "400 Bad Request") + "\r\nVia: " + m.get("via") + "\r\nFrom: " + m.get("from")
					+ "\r\nTo: " + m.get("to") + ";tag=sms\r\nCall-ID: " + m.get("call-id") + "\r\nCSeq: " + m.get("cseq") + "\r\n" + SwitchServer.length(""));
		});
	}

	public String address() {
		return socket.getLocalAddress().getHostAddress() + ":" + socket.getLocalPort();
	}

	public void stop() {
		socket.close();
	}
}
