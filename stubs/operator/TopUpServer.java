// Stand-in for the operator's mobile top-up and mobile money server, which cannot be had here.
// A loopback TCP server speaking the app's line protocol (one tab-separated line per message,
// the reply repeats the request name). It keeps countries, operators, services and one account in
// memory, records each top-up under a new id and answers status requests from those records; it
// moves no money. Port: the setting topup.port (0 = any free port); topup.delay is how long a
// top-up stays pending (ms).
package operator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TopUpServer extends Thread {

	static final String[][] COUNTRIES = {{"1", "BD", "Bangladesh", "BDT"}, {"2", "NG", "Nigeria", "NGN"}};
	static final String[][] OPERATORS = {{"11", "BD", "Grameenphone"}, {"12", "BD", "Robi"}, {"21", "NG", "MTN"}, {"22", "NG", "Glo"}};
	static final List<String> SERVICES = Arrays.asList("Prepaid", "Postpaid");
	static final String[] AMOUNTS = {"50", "100"};
	static final String BANK_SERVICES = "2\tBank transfer\t2\tSavings\tCurrent\tMobile wallet\t1\tPersonal";
	final ServerSocket server;
	final String user, password;
	final long delay = Long.getLong("topup.delay", 0);
	final Map<String, Long> topUps = new HashMap<>(); // id -> time it is done, -1 when refused
	final List<Socket> clients = new ArrayList<>();
	int lastId = 1000;

	public TopUpServer(int port, String user, String password) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.user = user;
		this.password = password;
		setDaemon(true);
	}

	public static void main(String[] args) throws Exception {
		TopUpServer s = new TopUpServer(Integer.getInteger("topup.port", 0), args[0], args[1]);
		System.out.println("top-up server on 127.0.0.1:" + s.getPort());
		s.run();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
		synchronized (clients) {
			for (Socket s : clients)
				s.close();
		}
	}

	public void run() {
		try {
			while (true) {
				Socket s = server.accept();
				synchronized (clients) {
					clients.add(s);
				}
				new Thread(() -> serve(s)).start();
			}
		} catch (IOException e) {}
	}

	void serve(Socket s) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			OutputStream out = s.getOutputStream();
			for (String line; (line = in.readLine()) != null;) {
				String reply = answer(line.split("\t", -1));
				if (reply != null)
					out.write((reply + "\n").getBytes("UTF-8"));
			}
		} catch (Exception e) {}
		try {
			s.close();
		} catch (IOException e) {}
	}

	static String[] find(String[][] table, int column, String value) {
		for (String[] row : table)
			if (row[column].equals(value))
				return row;
		return null;
	}

	synchronized String answer(String[] f) {
		StringBuilder b = new StringBuilder(); // the listed rows, counted in n
		int n = 0;
		switch (f[0]) {
		case "TLOGIN":
		case "MLOGIN":
			return f[0] + (f[1].equals(user) && f[2].equals(password) ? "\t0" : "\t1\tInvalid login");
		case "TCOUNTRIES":
		case "MCOUNTRIES":
			for (String[] c : COUNTRIES)
				b.append('\t').append(c[0]).append('\t').append(c[1]).append('\t').append(c[2]);
			return f[0] + "\t" + COUNTRIES.length + b;
		case "TOPERATORS":
			for (String[] o : OPERATORS)
				if (o[1].equals(f[1])) {
					n++;
					b.append('\t').append(o[0]).append('\t').append(o[2]);
				}
			return "TOPERATORS\t" + n + b + "\t" + SERVICES.size() + "\t" + String.join("\t", SERVICES);
		case "TAMOUNT": {
			int service = SERVICES.indexOf(f[3]);
			if (find(OPERATORS, 0, f[1]) == null || service < 0)
				return "TAMOUNT\t1\t\tUnknown operator or service";
			if (!f[2].matches("\\d{6,15}"))
				return "TAMOUNT\t1\t\tInvalid mobile number";
			return "TAMOUNT\t0\t" + AMOUNTS[service] + "\t" + f[3] + " top-up of " + AMOUNTS[service];
		}
		case "TTOPUP": {
			String[] operator = find(OPERATORS, 0, f[1]);
			String id = "" + ++lastId;
			boolean ok = operator != null && f[4].equals(user) && f[5].equals(operator[1] + user + password);
			topUps.put(id, ok ? System.currentTimeMillis() + delay : -1L);
			return ok ? "TTOPUP\t2\t" + id + "\tTop-up " + id + " of " + f[3] + " to " + f[2] + " is being processed"
					: "TTOPUP\t0\t" + id + "\tTop-up " + id + " refused";
		}
		case "TSTATUS":
			for (int i = 2; i < f.length; i++) {
				Long done = topUps.get(f[i]);
				if (done != null) {
					n++;
					b.append('\t').append(f[i]).append('\t').append(done < 0 ? 0 : done <= System.currentTimeMillis() ? 1 : 2);
				}
			}
			return "TSTATUS\t" + n + b;
		case "MSERVICES": {
			String[] country = find(COUNTRIES, 0, f[1]);
			return "MSERVICES\t" + (country == null ? "" : country[3]) + "\t" + BANK_SERVICES;
		}
		case "MAMOUNT":
		case "MTRANSFER": {
			String[] country = find(COUNTRIES, 0, f[1]);
			double amount = f[5].matches("\\d+(\\.\\d+)?") ? Double.parseDouble(f[5]) : 0;
			String error = country == null ? "Unknown country" : f[4].isEmpty() ? "Enter the account number"
					: amount <= 0 ? "Invalid amount" : f[0].equals("MTRANSFER") && !f[7].equals(password) ? "Wrong password" : null;
			if (error != null)
				return f[0] + "\t1\t" + (f[0].equals("MAMOUNT") ? "\t\t" : "") + error;
			if (f[0].equals("MTRANSFER"))
				return "MTRANSFER\t0\tSent " + f[5] + " " + country[3] + " to " + f[4] + ". Transaction number: T" + ++lastId;
			double sms = f[6].isEmpty() ? 0 : 0.5, total = amount + Math.max(1, amount / 100) + sms;
			return String.format(Locale.US, "MAMOUNT\t0\t%.2f\t%.2f\tSend %s %s by %s to %s account %s?", total, sms, f[5], country[3], f[2], f[3], f[4]);
		}
		}
		return null;
	}
}
