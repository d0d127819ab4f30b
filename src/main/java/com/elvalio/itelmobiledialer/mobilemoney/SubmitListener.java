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
		TransferInputFragment f = fragment;
		if (f.amountInput.length() == 0) {
			Toast.makeText(f.getActivity(), R.string.enter_amount, Toast.LENGTH_SHORT).show();
			return;
		}
		MoneyTransferActivity activity = (MoneyTransferActivity) f.getActivity();
		f.transactionNumber = f.accountNumber = f.transactionNumberInput.getText().toString();
		f.notificationNumber = f.notificationNumberInput.getText().toString();
		activity.selectedCountry = f.countrySpinner.getSelectedItemPosition();
		activity.selectedService = f.transactionTypeSpinner.getSelectedItemPosition();
		activity.selectedAccount = f.accountTypeSpinner.getSelectedItemPosition();
		TransferInputFragment.saveTransferDetails(f);
		MoneyTransferActivity.transferDetails.transactionNumber = f.transactionNumber;
		MoneyTransferActivity.transferDetails.countryCode = activity.countryList.get(activity.selectedCountry).getCode();
		TransferInputFragment.startAmountRequest(f);
	}
}
