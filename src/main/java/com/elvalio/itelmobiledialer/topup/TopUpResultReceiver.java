/*
 * Runs on the TOP_UP_RESULT broadcast. It dismisses the shared dialog and logs the top-up, then
 * shows the server's message. Finally it sets RESULT_OK and finishes ConfirmTopUpActivity, so
 * MobileTopUpActivity closes as well.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * Logs the top-up result, shows the server's message and closes the top-up screens.
 */
final class TopUpResultReceiver extends BroadcastReceiver {

	final ConfirmTopUpActivity activity;

	TopUpResultReceiver(ConfirmTopUpActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		TopUpClient.progressDialog.dismiss();
		TopUpReply result = activity.client.topUpResult;
		// The amount comes from the client's last TAMOUNT reply, not from the TTOPUP reply. The
		// status must be an integer, or parseInt throws.
		CallLogDatabase.getInstance(activity).insertTopUpLog(result.id, activity.mobileNumber, activity.client.amountInfo.amount, Integer.parseInt(result.status));
		Toast.makeText(activity, result.message, Toast.LENGTH_LONG).show();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
