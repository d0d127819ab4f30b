/*
 * Handles the OK tap in the password dialog. When connected and the typed text matches the stored
 * "password" preference, it shows a processing dialog and sets MoneyTransferActivity.active. It
 * then arms a 60-second timeout and starts PasswordTransferTask. A wrong password keeps the dialog
 * open and marks the input with an error.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class PasswordConfirmListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	PasswordConfirmListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (MoneyTransferActivity.session.isConnected()) {
			if (fragment.passwordInput.getText().toString()
					.equals(fragment.getActivity().getSharedPreferences("MobileDialer",
							Context.MODE_PRIVATE).getString("password", ""))) {
				fragment.passwordDialog.dismiss();

				MoneyTransferConfirmationFragment.progressDialog = ProgressDialog
						.show(fragment.getActivity(), "", "", true);
				MoneyTransferConfirmationFragment.progressDialog.setMessage(fragment
						.getString(R.string.your_transaction_is_processing));

				// TransactionTimeoutRunnable resets this flag to false if it fires.
				MoneyTransferActivity.active = true;

				// When the 60000 ms timeout runs, it acts only if progressDialog is still showing;
				// whatever ends the transfer has to dismiss that dialog to keep the timeout alert
				// from appearing.
				fragment.handler.postDelayed(new TransactionTimeoutRunnable(
						this), 60000L);

				(new PasswordTransferTask(fragment))
						.execute(new Void[0]);
			} else {
				fragment.errorMessageView.setText(R.string.password_is_not_correct);
				fragment.passwordInput.setBackgroundResource(
						R.drawable.edit_text_background_error);
			}
		} else {
			// The password dialog is closed first, so the not-connected alert is not stacked over
			// it.
			fragment.passwordDialog.dismiss();
			fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(
					R.string.not_connected_to_server))
					.setPositiveButton(android.R.string.yes,
							new AlertOkListener(fragment, true));

			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}
}
