/*
 * Keeps a single socket to the top-up server, shared through getInstance, and parses everything
 * the server sends on it. sendTopUpRequest only stores the credentials, host and port; connect
 * must come after it. connect closes any earlier socket, opens a new one with a 5 second timeout,
 * starts run on a new thread as the reader, then sends TLOGIN. Each reply line is split on tabs
 * and passed to handle. handle replaces the matching field or updates the database, then
 * broadcasts the action that the screens' receivers listen for.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.mobilemoney.CountryInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The one connection to the top-up server. Each reply line becomes a field update and a broadcast
 * of com.elvalio.itelmobiledialer.topup.<action>.
 */
public class TopUpClient implements Runnable {

	static ProgressDialog progressDialog;
	static String userName, password;
	public static String host;
	public static int port;
	private static TopUpClient instance;
	Context context;
	TopUpList countryList, operatorList;
	TopUpReply amountInfo, topUpResult;
	private Socket socket;

	public static void sendTopUpRequest(String user, String pass, String serverHost, int serverPort) {
		userName = user;
		password = pass;
		host = serverHost;
		port = serverPort;
	}

	static TopUpClient getInstance(Context c) {
		if (instance == null)
			instance = new TopUpClient();
		// The application context replaces any earlier one on every call, so the singleton never
		// holds an activity.
		instance.context = c.getApplicationContext();
		return instance;
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	Socket getConnection() {
		return socket;
	}

	/**
	 * synchronized so that two callers cannot each open a socket. If the connection or the login
	 * write fails, the socket is closed and reset to null, so isConnected reports false.
	 */
	synchronized void connect() {
		close();
		try {
			Socket s = new Socket();
			s.connect(new InetSocketAddress(host, port), 5000);
			socket = s;
			new Thread(this).start();
			TopUpRequest.send(s, "TLOGIN", userName, password);
		} catch (Exception e) {
			close();
		}
	}

	private void close() {
		Socket s = socket;
		socket = null;
		try {
			s.close();
		} catch (Exception e) {}
	}

	public void run() {
		Socket s = socket;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			for (String line; (line = in.readLine()) != null;)
				handle(line.split("\t", -1));
		} catch (Exception e) {}
		// A reader whose socket was already closed by close or connect finds a different value
		// here, or null, and exits silently. Because of this, a LOGIN_FAILED close or a reconnect
		// does not dismiss the dialog or show the closed toast.
		if (s == socket) {
			close();
			progressDialog.dismiss();
			new Handler(Looper.getMainLooper()).post(new ConnectionClosedToast(this));
		}
	}

	private void handle(String[] fields) {
		String action = null;
		// fields[1] is parsed for every line, so each reply needs a number there. It is a count
		// for the list replies, and a status for TLOGIN, TAMOUNT and TTOPUP.
		int n = Integer.parseInt(fields[1]), i = 2;
		if (fields[0].equals("TLOGIN")) {
			if (n == 0) return;
			action = "LOGIN_FAILED";
			close();
		} else if (fields[0].equals("TCOUNTRIES")) {
			TopUpList list = new TopUpList();
			for (; n-- > 0; i += 3)
				list.items.add(new CountryInfo(Integer.parseInt(fields[i]), fields[i + 1], fields[i + 2]));
			countryList = list;
			action = "TOP_UP_COUNTRY_LIST";
		} else if (fields[0].equals("TOPERATORS")) {
			TopUpList list = new TopUpList();
			for (; n-- > 0; i += 2)
				list.items.add(new TopUpOperator(fields[i], fields[i + 1]));
			// After the id/name pairs comes a count of services and then the services themselves.
			// For example, "TOPERATORS 2 A Alpha B Beta 1 Airtime", tab separated, gives two
			// operators and one service.
			for (n = Integer.parseInt(fields[i++]); n-- > 0;)
				list.services.add(fields[i++]);
			operatorList = list;
			action = "TOP_UP_OPERATOR_LIST";
		} else if (fields[0].equals("TAMOUNT")) {
			amountInfo = new TopUpReply(fields[1], null, fields[2], fields[3]);
			action = "TOP_UP_AMOUNT";
		} else if (fields[0].equals("TTOPUP")) {
			topUpResult = new TopUpReply(fields[1], fields[2], null, fields[3]);
			action = "TOP_UP_RESULT";
		} else if (fields[0].equals("TSTATUS")) {
			for (; n-- > 0; i += 2)
				CallLogDatabase.getInstance(context).updateTopUpStatus(fields[i], Integer.parseInt(fields[i + 1]));
			action = "TOP_UP_LOG_STATUS";
		}
		// Reply names not matched above produce no broadcast.
		if (action != null)
			context.sendBroadcast(new Intent("com.elvalio.itelmobiledialer.topup." + action));
	}
}
