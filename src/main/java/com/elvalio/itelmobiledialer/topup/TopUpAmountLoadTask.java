/*
 * Runs when an amount is confirmed and sends the actual top-up request over the activity's client
 * connection, connecting first if needed. On failure it dismisses the shared progress dialog and
 * posts a not-connected toast. onPreExecute replaces that static dialog with a new cancelable one
 * before the request starts.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpAmountLoadTask extends AsyncTask<String, Integer, Integer> {
	final TopUpConfirmClickListener listener;

    TopUpAmountLoadTask(TopUpConfirmClickListener listener) {
        super();
    	this.listener = listener;
    }

    @Override
	protected final Integer doInBackground(String... unused) {
    	if (!listener.activity.client.isConnected())
    		listener.activity.client.connect();
		
		if (listener.activity.client.isConnected()) {
			// The operator id comes from the operator list at operatorIndex and the amount from
			// amountInfo. The last argument is the country list code followed by the user name and
			// password.
			TopUpRequest.requestTopUp(listener.activity.client.getConnection(), ((TopUpOperator) listener.activity.client.operatorList.items.get(listener.activity.operatorIndex)).getId(), listener.activity.mobileNumber, listener.activity.client.amountInfo.amount, TopUpClient.userName, listener.activity.client.countryList.code + TopUpClient.userName + TopUpClient.password);
		} else {
			TopUpClient.progressDialog.dismiss();
			listener.activity.handler.post(new AmountNotConnectedToast(this));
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
