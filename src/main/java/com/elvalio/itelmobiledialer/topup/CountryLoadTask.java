/*
 * Runs after a country is chosen. It connects the activity's client if it is not already
 * connected, then posts either a connected runnable or a not-connected toast to the activity's
 * handler. onPreExecute first dismisses the shared static progress dialog and replaces it with a
 * new cancelable one, and the failure path dismisses that dialog.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class CountryLoadTask extends AsyncTask<String, Integer, Integer> {
	final TopUpCountryClickListener listener;

    CountryLoadTask(TopUpCountryClickListener listener) {
        super();
    	this.listener = listener;
    }

    @Override
	protected final Integer doInBackground(String... unused) {
    	if (!listener.activity.client.isConnected())
    		listener.activity.client.connect();
		
		// The connection state is read again because connect() may leave the client disconnected.
		if(listener.activity.client.isConnected()) {
			listener.activity.handler.post(new CountryConnectedRunnable(this));
		} else {
			TopUpClient.progressDialog.dismiss();
			listener.activity.handler.post(new CountryNotConnectedToast(this));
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
