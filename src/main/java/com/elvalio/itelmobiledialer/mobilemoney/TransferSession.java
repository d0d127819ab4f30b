/*
 * One shared session per process. connect() opens the socket and starts run() on its own thread.
 * run() splits each reply line on tabs and hands the fields to handle(), which stores the data and
 * broadcasts an action. Those replies lead the screens through login, the country list, services,
 * costs and the transfer itself. A new socket replaces the old one in the field, and a reader
 * whose socket is no longer current stops without closing the new one.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.topup.TopUpClient;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;

/**
 * The connection to the money server (the top-up server's address). Each reply line fills the
 * session or the static transfer config and is sent on as a global broadcast.
 */
public class TransferSession implements Runnable {

	static String request;
	static String[] requestData;
	static ProgressDialog progressDialog;
	private static TransferSession instance;
	private final Context context;
	ServiceData serviceData = new ServiceData();
	CurrencyInfo currency = new CurrencyInfo();
	ArrayList countries = new ArrayList();
	private Socket socket;

	private TransferSession(Context context) {
		this.context = context;
		SharedPreferences prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
		// The login request and its fields come from the saved username and password, which are
		// empty when absent.
		request = "MLOGIN";
		requestData = new String[] {prefs.getString("username", ""), prefs.getString("password", "")};
	}

	static synchronized TransferSession getInstance(Context context) {
		if (instance == null)
			instance = new TransferSession(context.getApplicationContext());
		return instance;
	}

	boolean isConnected() {
		return socket != null && !socket.isClosed();
	}

	Socket getConnection() {
		return socket;
	}

	synchronized void connect() {
		cancel();
		try {
			Socket s = new Socket();
			// Gives up after 5 s; on any failure the socket stays null, so the session is not
			// connected.
			s.connect(new InetSocketAddress(TopUpClient.host, TopUpClient.port), 5000);
			socket = s;
			new Thread(this).start();
		} catch (Exception e) {}
	}

	/** Connects when needed, then sends; false when there is no connection. */
	boolean send(String name, String... fields) {
		if (!isConnected())
			connect();
		if (!isConnected())
			return false;
		TransferRequestSender.send(socket, name, fields);
		return true;
	}

	void cancel() {
		Socket s = socket;
		// Cleared before closing, so the reader sees that its socket is no longer current.
		socket = null;
		try {
			s.close();
		} catch (Exception e) {}
	}

	void release() {
		cancel();
		instance = null;
	}

	public void run() {
		Socket s = socket;
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			// The -1 limit keeps trailing empty fields, so a line ending in tabs keeps its empty
			// last fields.
			for (String line; s == socket && (line = in.readLine()) != null;)
				handle(line.split("\t", -1));
		} catch (Exception e) {}
		// Only the current reader clears the connection, so a stale reader cannot close a newer
		// socket.
		if (s == socket)
			cancel();
	}

	private void handle(String[] fields) {
		Intent intent = null;
		int i = 2;
		if (fields[0].equals("MLOGIN")) {
			if (fields[1].equals("0")) {
				intent = new Intent("login_success_action");
			} else {
				cancel();
				progressDialog.dismiss();
			}
		} else if (fields[0].equals("MCOUNTRIES")) {
			ArrayList list = new ArrayList();
			// The count is in field 1, then come id, code and name triples from field 2; a count
			// of 2 reads fields 2-4 and 5-7.
			for (int n = Integer.parseInt(fields[1]); n-- > 0; i += 3)
				list.add(new CountryInfo(Integer.parseInt(fields[i]), fields[i + 1], fields[i + 2]));
			countries = list;
			intent = new Intent("counrty_list_action");
		} else if (fields[0].equals("MSERVICES")) {
			ServiceData data = new ServiceData();
			i = 3;
			// Field 1 is the currency and field 2 the service count. Each service is a name, an
			// account count k and k names, so "S 2 A B" walks fields 3 to 6.
			for (int n = Integer.parseInt(fields[2]); n-- > 0;) {
				data.services.add(fields[i++]);
				ArrayList types = new ArrayList();
				for (int k = Integer.parseInt(fields[i++]); k-- > 0;)
					types.add(fields[i++]);
				data.accountTypes.add(types);
			}
			currency.code = fields[1];
			serviceData = data;
			intent = new Intent("bank_list_action");
		} else if (fields[0].equals("MAMOUNT")) {
			if (fields[1].equals("0")) {
				MoneyTransferActivity.transferConfig.totalCost = fields[2];
				MoneyTransferActivity.transferConfig.smsCost = fields[3];
				MoneyTransferActivity.transferConfig.confirmationMessage = fields[4];
			}
			// Field 4 is read whatever the status, so every cost reply needs at least five fields.
			intent = new Intent("amount_action").putExtra("status", fields[1]).putExtra("message", fields[4]);
		} else if (fields[0].equals("MTRANSFER")) {
			intent = new Intent("money_transfer_action").putExtra("status", fields[1]).putExtra("message", fields[2]);
		}
		if (intent != null)
			context.sendBroadcast(intent);
	}
}
