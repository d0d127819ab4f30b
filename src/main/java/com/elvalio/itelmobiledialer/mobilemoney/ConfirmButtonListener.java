/*
 * Handles the confirm tap on the transfer confirmation page. If the shared session reports a
 * connection, it opens the fragment's password dialog and resets that dialog. Otherwise it shows a
 * non-cancelable not-connected alert whose OK button uses AlertOkListener with true.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.AlertDialog;
import android.view.View;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ConfirmButtonListener implements View.OnClickListener {

	final MoneyTransferConfirmationFragment fragment;

	ConfirmButtonListener(MoneyTransferConfirmationFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		if (MoneyTransferActivity.session.isConnected()) {
			fragment.passwordDialog.show();
			// The input, error text and red background are cleared on every open, so a wrong
			// password from an earlier attempt, which PasswordConfirmListener marks with the error
			// background, does not carry over.
			fragment.passwordInput.setText("");
			fragment.errorMessageView.setText("");
			fragment.passwordInput.setBackgroundResource(
					R.drawable.edit_text_background);
		} else {
			fragment.alertBuilder = new AlertDialog.Builder(fragment.getActivity()).setMessage(fragment.getString(
					R.string.not_connected_to_server))
					.setPositiveButton(android.R.string.yes,
							new AlertOkListener(fragment, true));

			fragment.alertBuilder.setCancelable(false);
			fragment.alertBuilder.show();
		}
	}
}
