package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Sends the confirmed transfer with the password the user entered.
 */
final class PasswordTransferTask extends AsyncTask<Void, Void, Void> {

	final MoneyTransferConfirmationFragment fragment;
	private final String password;

	PasswordTransferTask(MoneyTransferConfirmationFragment fragment, byte unused) {
		this.fragment = fragment;
		password = fragment.passwordInput.getText().toString();
	}

	protected final Void doInBackground(Void... unused) {
		TransferDetails d = MoneyTransferActivity.transferDetails;
		if (!MoneyTransferActivity.session.send("MTRANSFER", d.countryId, d.transactionType, d.accountType, d.accountNumber, d.amount, d.notificationNumber, password)) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			fragment.handler.post(new ConnectionClosedNotifier(this));
		}
		return null;
	}
}
