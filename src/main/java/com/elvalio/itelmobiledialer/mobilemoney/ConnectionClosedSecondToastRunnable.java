package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Same short toast as ConnectionClosedToastRunnable, but for a ConnectionNoticeHolderAlt host.
 */
final class ConnectionClosedSecondToastRunnable implements Runnable {

	final ConnectionNoticeHolderAlt host1;

	ConnectionClosedSecondToastRunnable(ConnectionNoticeHolderAlt connectionnoticeholderalt) {
		host1 = connectionnoticeholderalt;
	}

	@Override
	public final void run() {
		Toast.makeText(host1.activity, R.string.connection_closed_alert, 0).show();
	}
}
