/*
 * Ends the wait set up by the country-details request, reacting to the broadcast that
 * TransferSession sends after a services reply.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Fills the input page's services and currency once the country's details arrive.
 */
final class ServiceListReceiver extends BroadcastReceiver {

	final TransferInputFragment fragment;

	ServiceListReceiver(TransferInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onReceive(Context context, Intent intent) {
		// Any other action this receiver gets is ignored.
		if (intent.getAction().equals("bank_list_action")) {
			TransferInputFragment.progressDialog.dismiss();
			// With a currency code such as XYZ, the label reads the amount string followed by "
			// (XYZ)".
			fragment.amountLabel.setText(String.format("%s (%s)", fragment.getString(R.string.amount), MoneyTransferActivity.session.currency.code));
			fragment.populateServices();
		}
	}
}
