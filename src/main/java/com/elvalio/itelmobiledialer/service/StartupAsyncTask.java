/*
 * An AsyncTask built from the service whose background step returns null and does nothing else.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

final class StartupAsyncTask extends AsyncTask<Void, Void, Void> {
	StartupAsyncTask(DialerService service) {
	}

	@Override
	protected Void doInBackground(Void... params) {
		return null;
	}
}
