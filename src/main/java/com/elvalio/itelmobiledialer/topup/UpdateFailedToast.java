/*
 * Shows a long update-failed toast on the log report activity of a TopUpLogLoadTask, which posts
 * it when it cannot connect.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class UpdateFailedToast implements Runnable {

	final TopUpLogLoadTask task;

	UpdateFailedToast(TopUpLogLoadTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}

}
