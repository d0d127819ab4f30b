/*
 * Reacts to top-up broadcasts by dismissing the shared progress dialog and then moving the
 * MobileTopUpActivity forward. The country-list and operator-list actions show those lists. The
 * amount action either toasts the server's message or opens ConfirmTopUpActivity with the chosen
 * selections. A login failure shows a toast and closes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.Iterator;

final class TopUpActionReceiver extends BroadcastReceiver {

	final MobileTopUpActivity activity;

	TopUpActionReceiver(MobileTopUpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("MobileTopUpActivity", "BroadcastReceived for action  : " + intent.getAction());

		// Every received action first dismisses the static progress dialog that the load tasks
		// opened in onPreExecute.
		TopUpClient.progressDialog.dismiss();

		if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_COUNTRY_LIST")) {
			activity.showCountries();
		} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_OPERATOR_LIST")) {
			activity.showOperators();
		} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.TOP_UP_AMOUNT")) {
			// Any status other than "0" counts as an error whose server message is shown; only "0"
			// goes on to confirmation.
			if (!activity.client.amountInfo.status.equals("0")) {
				Toast.makeText(activity, activity.client.amountInfo.message, Toast.LENGTH_LONG).show();
			} else {
				Intent intent1 = new Intent(activity, ConfirmTopUpActivity.class);
				intent1.putExtra("mobile", activity.mobileNumberInput.getText().toString());
				intent1.putExtra("country_index", activity.countrySpinner.getSelectedItemPosition());
				Iterator iterator = activity.client.operatorList.items.iterator();
				int j=0;
				// index of the operator selected in the spinner
				while (iterator.hasNext()){ 
					if(((TopUpOperator) iterator.next()).getName().equals(activity.operatorSpinner.getSelectedItem().toString())){
						break;
					}
					j++;
				}
				intent1.putExtra("opeartor_index", j);
				intent1.putExtra("service_index", activity.serviceSpinner.getSelectedItemPosition());
				activity.startActivityForResult(intent1, 12322);
			}
		} else if (intent.getAction().equals("com.elvalio.itelmobiledialer.topup.LOGIN_FAILED")) {
			Log.v("MobileTopUpActivity", "Login failed");
			Toast.makeText(context.getApplicationContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
			activity.finish();
		}
	}

}
