package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpAmountLoadTask extends AsyncTask<String, Integer, Integer> {
	final TopUpConfirmHolder task;

    TopUpAmountLoadTask(TopUpConfirmHolder topupconfirmholder) {
        super();
    	task = topupconfirmholder;
    }

    @Override
	protected final Integer doInBackground(String sUrl[]) {
    	// Connects only when the connection is down.
    	if (!task.activity.client.isConnected())
    		task.activity.client.connect();
		
		if (task.activity.client.isConnected()) {
			// Needs operatorList, amountInfo and countryList already loaded, else this throws. The
			// last argument joins country code, user name and password in that order.
			TopUpRequest.requestTopUp(task.activity.client.getConnection(), ((TopUpOperator) task.activity.client.operatorList.items.get(task.activity.operatorIndex)).getId(), task.activity.mobileNumber, task.activity.client.amountInfo.amount, TopUpClient.userName, task.activity.client.countryList.code + TopUpClient.userName + TopUpClient.password);
		} else {
			TopUpClient.progressDialog.dismiss();
			// Toast posted to the handler because this runs off the UI thread.
			task.activity.handler.post(new AmountNotConnectedToast(this));
		}
        return null;
    }

    @Override
    protected final void onPreExecute() {
    	TopUpClient.progressDialog.dismiss();
    	TopUpClient.progressDialog=ProgressDialog.show(task.activity, "", task.activity.getString(R.string.please_wait));
        TopUpClient.progressDialog.setCancelable(true);
    }	
}
