/*
 * Refreshes the status of pending top-up log entries. In the background it connects the activity's
 * client if needed and requests the status of the activity's pendingIds. If it cannot connect, it
 * dismisses the shared progress dialog and posts an update-failed toast. onPreExecute replaces
 * that static dialog with a cancelable getting-data dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpLogLoadTask extends AsyncTask<String, Integer, Integer> {
	final TopUpLogReportActivity activity;

    TopUpLogLoadTask(TopUpLogReportActivity activity) {
        super();
    	this.activity = activity;
    }

    protected final Integer doInBackground(String... unused) {
    	if (!activity.client.isConnected())
    		activity.client.connect();
		
		if(activity.client.isConnected()){
			// With no pending ids nothing is requested and the dialog is simply closed.
			if(activity.pendingIds.length > 0){
				TopUpRequest.requestLogStatus(activity.client.getConnection(), activity.pendingIds, TopUpClient.userName);
			} else {
				TopUpClient.progressDialog.dismiss();
			}
		}
		else {
			TopUpClient.progressDialog.dismiss();
			activity.handler.post(new UpdateFailedToast(this));
		}
        return null;
    }

    protected final void onPreExecute() {
    	TopUpClient.progressDialog.dismiss();
		TopUpClient.progressDialog=ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
        TopUpClient.progressDialog.setCancelable(true);
    }
}
