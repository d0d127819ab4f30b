package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Runs 60 s after submission and acts only if nothing has dismissed the progress dialog by then
 * and the page still has its activity (a destroyed one released its session).
 */
final class TransactionTimeoutRunnable implements Runnable {

	final PasswordConfirmListener listener;

	TransactionTimeoutRunnable(PasswordConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		if ((MoneyTransferConfirmationFragment.progressDialog != null) && MoneyTransferConfirmationFragment.progressDialog.isShowing()
				&& listener.fragment.getActivity() != null) {
			MoneyTransferConfirmationFragment.progressDialog.dismiss();

			// The user is told to check the status later instead of waiting.
			listener.fragment.alertBuilder = new AlertDialog.Builder(listener.fragment.getActivity()).setMessage(
					listener.fragment.getString(
							R.string.your_transaction_is_processing_check_status_later))
					.setPositiveButton(android.R.string.yes, new AlertOkListener(
							listener.fragment, false));

			listener.fragment.alertBuilder.setCancelable(false);
			listener.fragment.alertBuilder.show();

			MoneyTransferActivity.active = false;

			// Clears the active flag and cancels the session so the transfer is no longer waited
			// on.
			TransferSession.getInstance(
					listener.fragment.getActivity()).cancel();
		}
	}
}
