/*
 * Makes a short toast from the connection-closed string on the holder's activity, the same as
 * ConnectionClosedToastRunnable does. It reads host.activity only when run, not when constructed.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Same short toast as ConnectionClosedToastRunnable.
 */
final class ConnectionClosedSecondToastRunnable implements Runnable {

	final ConnectionNoticeHolder host;

	ConnectionClosedSecondToastRunnable(ConnectionNoticeHolder host) {
		this.host = host;
	}

	@Override
	public final void run() {
		Toast.makeText(host.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
