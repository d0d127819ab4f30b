/*
 * Starts the top-up session. In the background it connects the client and clears its cached
 * responses, then requests the country list, or else posts a not-connected toast and finishes the
 * activity. onPreExecute shows the shared progress dialog with a cancel listener that closes the
 * activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpInitTask extends AsyncTask<String, Integer, Integer> {
	final MobileTopUpActivity activity;

    TopUpInitTask(MobileTopUpActivity activity) {
        super();
    	this.activity = activity;
    }

    protected final Integer doInBackground(String... unused) {
        activity.client.connect();
        TopUpClient topupclient = activity.client;
        // The four cached responses are cleared on every run, so later null checks such as the one
        // on operatorList see nothing left from an earlier session.
        topupclient.countryList = null;
        topupclient.operatorList = null;
        topupclient.amountInfo = null;
        topupclient.topUpResult = null;
        if(activity.client.isConnected()){
        	TopUpRequest.requestCountryList(activity.client.getConnection(), TopUpClient.userName);
        }
        else{
        	TopUpClient.progressDialog.dismiss();
        	activity.handler.post(new ShowInitNotConnectedToast(this));
			activity.finish();
        }
        return null;
    }

    protected final void onPreExecute() {
    	TopUpClient.progressDialog.dismiss();
		// Unlike the other load tasks, this dialog is given TopUpCancelListener, so cancelling it
		// finishes the activity.
		TopUpClient.progressDialog=ProgressDialog.show(activity, "", activity.getString(R.string.please_wait), false, true, new TopUpCancelListener(this));
        TopUpClient.progressDialog.setCancelable(true);
    }
}
