/*
 * Runs one request off the main thread behind the shared input-page progress dialog. Subclasses
 * change only send(), and a failed send shows the connection-closed message.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Asks for the selected country's services, account types and currency.
 */
class CountryDetailsTask extends AsyncTask<Void, Void, Boolean> {

	final TransferInputFragment fragment;

	CountryDetailsTask(TransferInputFragment fragment) {
		this.fragment = fragment;
	}

	boolean send(TransferSession session) {
		return session.send("MSERVICES", "" + fragment.selectedCountryId);
	}

	protected final void onPreExecute() {
		// The static field holds one progress dialog, so any older dialog is closed before it is
		// replaced.
		if (TransferInputFragment.progressDialog != null)
			TransferInputFragment.progressDialog.dismiss();
		TransferInputFragment.progressDialog = ProgressDialog.show(fragment.getActivity(), fragment.getString(R.string.getting_data), fragment.getString(R.string.please_wait));
	}

	protected final Boolean doInBackground(Void... unused) {
		if (send(MoneyTransferActivity.session))
			return true;
		// The dialog is closed here only on failure; on success it stays open until the reply's
		// broadcast handler closes it.
		TransferInputFragment.progressDialog.dismiss();
		return false;
	}

	protected final void onPostExecute(Boolean sent) {
		if (!sent)
			TransferInputFragment.showMessageDialog(fragment, fragment.getString(R.string.connection_closed_alert));
	}
}
