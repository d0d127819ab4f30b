/*
 * Sends a named request off the main thread; on failure it closes the session's progress dialog
 * and shows the connection-closed message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.Arrays;

/**
 * Sends a request whose first element is its name and the rest its fields.
 */
final class SendRequestTask extends AsyncTask<String, Void, Boolean> {

	final MoneyTransferActivity activity;
	final String[] arguments;

	SendRequestTask(MoneyTransferActivity activity, String[] arguments) {
		this.activity = activity;
		this.arguments = arguments;
	}

	protected final Boolean doInBackground(String... unused) {
		// The execute() arguments are ignored; for example, {"MCOUNTRIES"} sends that name with no
		// fields.
		if (MoneyTransferActivity.session.send(arguments[0], Arrays.copyOfRange(arguments, 1, arguments.length)))
			return true;
		TransferSession.progressDialog.dismiss();
		return false;
	}

	protected final void onPostExecute(Boolean sent) {
		if (!sent)
			MoneyTransferActivity.showInfoDialog(activity, activity.getString(R.string.connection_closed_alert));
	}
}
