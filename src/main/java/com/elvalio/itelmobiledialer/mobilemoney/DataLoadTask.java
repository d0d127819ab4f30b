/*
 * Connects the shared session if needed and then sends the stored transfer request in the
 * background. onPreExecute runs first on the UI thread and replaces any showing progress dialog
 * with a cancelable "getting data" one in TransferSession.progressDialog. doInBackground then
 * sends TransferSession.request with its data. If the session is still not connected, it dismisses
 * that dialog and posts the connection-closed dialog to the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class DataLoadTask extends AsyncTask {

	final MoneyTransferActivity activity;

	private DataLoadTask(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	/**
	 * The byte argument is never read; this constructor only forwards to the private one.
	 */
	DataLoadTask(MoneyTransferActivity activity, byte ignored) {
		this(activity);
	}

	@Override
	protected final Object doInBackground(Object[] unused) {
		if (!MoneyTransferActivity.session.isConnected()) {
			MoneyTransferActivity.session.connect();
		}
		// A second check is needed because connect() can leave the session unconnected; only a
		// connected session is handed to TransferRequestSender.
		if (MoneyTransferActivity.session.isConnected()) {
			TransferRequestSender.send(MoneyTransferActivity.session.getConnection(),
					TransferSession.request, TransferSession.requestData);
			return null;
		} else {
			TransferSession.progressDialog.dismiss();
			// doInBackground runs off the UI thread, so the info dialog is shown by posting to the
			// activity's handler rather than directly.
			activity.handler
					.post(new ConnectionClosedProgressRunnable(this));

			return null;
		}

	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
		if ((TransferSession.progressDialog != null) && TransferSession.progressDialog.isShowing()) {
			TransferSession.progressDialog.dismiss();
		}
		TransferSession.progressDialog = android.app.ProgressDialog.show(activity,
				activity.getString(R.string.getting_data),
				activity.getString(R.string.please_wait));
		TransferSession.progressDialog.setCancelable(true);
	}
}
