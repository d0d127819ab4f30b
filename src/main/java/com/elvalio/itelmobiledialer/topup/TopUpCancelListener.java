/*
 * When the init progress dialog is cancelled, closes the activity of the TopUpInitTask and shows a
 * short request-cancelled toast through the application context.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpCancelListener implements android.content.DialogInterface.OnCancelListener {

	final TopUpInitTask task;
	
	TopUpCancelListener(TopUpInitTask task) {
		this.task = task;
	}
	
	public final void onCancel(DialogInterface dialog) {
		task.activity.finish();
		Toast.makeText(task.activity.getApplicationContext(),R.string.request_cancelled,Toast.LENGTH_SHORT).show();
	}

}
