/*
 * Runs when the operator step is confirmed. It connects the activity's client if needed; on
 * success it resets amountState and posts the connected runnable, and on failure it dismisses the
 * dialog and posts a toast. onPreExecute replaces the shared static progress dialog with a new
 * cancelable one.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class OperatorLoadTask extends AsyncTask<String, Integer, Integer> {
	final TopUpOperatorClickListener listener;

    OperatorLoadTask(TopUpOperatorClickListener listener) {
        super();
    	this.listener = listener;
    }

    @Override
	protected final Integer doInBackground(String... unused) {
    	if (!listener.activity.client.isConnected())
    		listener.activity.client.connect();
		
		if(listener.activity.client.isConnected())
		{
			// amountState is set back to 0 on every successful connection, before the connected
			// runnable is posted.
			listener.activity.amountState = 0;
			listener.activity.handler.post(new OperatorConnectedRunnable(this));
		}
		else
		{	
			TopUpClient.progressDialog.dismiss();
			listener.activity.handler.post(new OperatorNotConnectedToast(this));
		}
        return null;
    }

    @Override
    protected final void onPreExecute() {
    	TopUpClient.progressDialog.dismiss();
    	TopUpClient.progressDialog=ProgressDialog.show(listener.activity, "", listener.activity.getString(R.string.please_wait));
        TopUpClient.progressDialog.setCancelable(true);
    }	
}
