/*
 * Sends the final transfer request in the background; on success nothing more happens here,
 * because the reply comes back as a broadcast.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

/**
 * Sends the confirmed transfer with the password the user entered.
 */
final class PasswordTransferTask extends AsyncTask<Void, Void, Void> {

	final MoneyTransferConfirmationFragment fragment;
	private final String password;

	PasswordTransferTask(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
		// The password is read when the task is built, so the background step never touches the
		// view.
		password = fragment.passwordInput.getText().toString();
	}

	protected final Void doInBackground(Void... unused) {
		TransferDetails details = MoneyTransferActivity.transferDetails;
		if (!MoneyTransferActivity.session.send("MTRANSFER", details.countryId, details.transactionType, details.accountType, details.accountNumber, details.amount, details.notificationNumber, password)) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();
			fragment.handler.post(new ConnectionClosedNotifier(this));
		}
		return null;
	}
}
