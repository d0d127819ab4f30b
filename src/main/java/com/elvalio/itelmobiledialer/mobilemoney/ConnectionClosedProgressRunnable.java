/*
 * Is posted to the activity's handler by DataLoadTask when the session still cannot connect. It
 * shows the connection-closed info dialog on that task's activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ConnectionClosedProgressRunnable implements Runnable {

	final DataLoadTask task;

	ConnectionClosedProgressRunnable(final DataLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		MoneyTransferActivity.showInfoDialog(task.activity,
				task.activity.getString(R.string.connection_closed_alert));
	}
}
