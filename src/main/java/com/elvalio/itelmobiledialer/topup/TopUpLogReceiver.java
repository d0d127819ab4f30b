package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;

/**
 * Shows the log again once the server has told the status of the pending rows.
 */
final class TopUpLogReceiver extends BroadcastReceiver {

	final TopUpLogReportActivity activity;

	TopUpLogReceiver(TopUpLogReportActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		TopUpClient.progressDialog.dismiss();
		activity.adapter.setCursorByDate(CallLogDatabase.getInstance(activity).getTopUpLog());
	}
}
