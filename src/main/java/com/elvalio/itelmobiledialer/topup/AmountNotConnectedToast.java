/*
 * Shows a long not-connected-to-server toast on the activity reached through the amount task's
 * listener; TopUpAmountLoadTask posts it to the activity's handler.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class AmountNotConnectedToast implements Runnable {
	
	final TopUpAmountLoadTask task;
	
	AmountNotConnectedToast(TopUpAmountLoadTask task) {
		this.task = task;
	}
	
	@Override
	public final void run() {
		Toast.makeText(task.listener.activity, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
	
}
