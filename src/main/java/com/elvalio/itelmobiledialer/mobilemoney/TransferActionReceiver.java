/*
 * Drives the transfer from the server's replies. A login success asks for the countries, and the
 * country list opens the input page. A cost reply opens the confirmation page or shows the
 * server's message. Any other action ends a pending transfer on the report page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Moves the transfer on as the server's replies arrive.
 */
final class TransferActionReceiver extends BroadcastReceiver {

	final MoneyTransferActivity activity;

	TransferActionReceiver(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("login_success_action")) {
			activity.sendRequest(new String[] {"MCOUNTRIES"});
		} else if (action.equals("counrty_list_action")) {
			TransferSession.progressDialog.dismiss();
			activity.countryList.clear();
			activity.countryList.addAll(MoneyTransferActivity.session.countries);
			activity.showInputFragment();
		} else if (action.equals("amount_action")) {
			TransferInputFragment.progressDialog.dismiss();
			// Status "0" means the costs were already stored in the shared config.
			if (intent.getStringExtra("status").equals("0"))
				activity.showConfirmFragment();
			else
				MoneyTransferActivity.showInfoDialog(activity, intent.getStringExtra("message"));
		} else if (MoneyTransferActivity.active) {
			// A reply after the timeout is dropped.
			MoneyTransferActivity.active = false;
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			// The newest result goes first in the report list.
			ReportFragment.transfers.add(0, intent.getStringExtra("message"));
			MoneyTransferActivity.showAlertDialog(activity, intent.getStringExtra("message"), false);
			activity.showReportFragment();
		}
	}
}
