package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Shows the connection-closed text as a short toast; 0 is Toast.LENGTH_SHORT.
 */
final class ConnectionClosedToastRunnable implements Runnable {

	final ConnectionNoticeHolder host;

	ConnectionClosedToastRunnable(ConnectionNoticeHolder connectionnotice) {
		host = connectionnotice;
	}

	@Override
	public final void run() {
		Toast.makeText(host.activity, R.string.connection_closed_alert, 0).show();
	}
}
