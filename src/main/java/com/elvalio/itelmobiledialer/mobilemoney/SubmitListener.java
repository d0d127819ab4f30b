/*
 * Moves the input page's values into the fragment, then into the activity's selections and the
 * shared transfer details, in that order, and then starts the cost request.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Keeps the entered transfer and asks for its costs; an empty amount is not sent.
 */
final class SubmitListener implements View.OnClickListener {

	final TransferInputFragment fragment;

	SubmitListener(TransferInputFragment fragment) {
		this.fragment = fragment;
	}

	public final void onClick(View view) {
		if (fragment.amountInput.length() == 0) {
			Toast.makeText(fragment.getActivity(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		MoneyTransferActivity activity = (MoneyTransferActivity) fragment.getActivity();
		// One input fills both the transaction number and the account number.
		fragment.transactionNumber = fragment.accountNumber = fragment.transactionNumberInput.getText().toString();
		fragment.notificationNumber = fragment.notificationNumberInput.getText().toString();
		activity.selectedCountry = fragment.countrySpinner.getSelectedItemPosition();
		activity.selectedService = fragment.transactionTypeSpinner.getSelectedItemPosition();
		activity.selectedAccount = fragment.accountTypeSpinner.getSelectedItemPosition();
		// Called after the selections are stored; the two fields below are then set on the shared
		// details.
		TransferInputFragment.saveTransferDetails(fragment);
		MoneyTransferActivity.transferDetails.transactionNumber = fragment.transactionNumber;
		// The country is looked up by spinner position, so the spinner and countryList must hold
		// the countries in the same order.
		MoneyTransferActivity.transferDetails.countryCode = activity.countryList.get(activity.selectedCountry).getCode();
		TransferInputFragment.startAmountRequest(fragment);
	}
}
