/*
 * Is a Runnable, so the connection-closed toast can be posted to a handler and run later. The
 * toast's context is taken from host.activity at the moment run executes.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Shows the connection-closed text as a short toast.
 */
final class ConnectionClosedToastRunnable implements Runnable {

	final ConnectionNoticeHolder host;

	ConnectionClosedToastRunnable(ConnectionNoticeHolder host) {
		this.host = host;
	}

	@Override
	public final void run() {
		Toast.makeText(host.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
