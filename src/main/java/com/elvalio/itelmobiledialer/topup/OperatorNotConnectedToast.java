/*
 * Runnable that shows a long "not connected to server" toast over the activity of the given
 * OperatorLoadTask's listener.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class OperatorNotConnectedToast implements Runnable {

	final OperatorLoadTask task;

	OperatorNotConnectedToast(OperatorLoadTask task) {
		this.task = task;
	}

	public final void run() {
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
