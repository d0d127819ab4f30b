/*
 * Shows a long not-connected-to-server toast on the activity of the TopUpInitTask; the init task
 * posts it when its first connection fails.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ShowInitNotConnectedToast implements Runnable {
	
	final TopUpInitTask task;
	
	ShowInitNotConnectedToast(TopUpInitTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
	
}
