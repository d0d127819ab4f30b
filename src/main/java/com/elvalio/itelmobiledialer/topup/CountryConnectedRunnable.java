package com.elvalio.itelmobiledialer.topup;

import com.elvalio.itelmobiledialer.mobilemoney.CountryInfo;

/**
 * Keeps the chosen country's code and asks for its operators off the UI thread.
 */
final class CountryConnectedRunnable implements Runnable {

	final CountryLoadTask task;

	CountryConnectedRunnable(CountryLoadTask task) {
		this.task = task;
	}

	public final void run() {
		MobileTopUpActivity activity = task.listener.activity;
		final TopUpClient client = activity.client;
		client.countryList.code = ((CountryInfo) client.countryList.items.get(activity.countrySpinner.getSelectedItemPosition())).getCode();
		new Thread(() -> TopUpRequest.requestOperatorList(client.getConnection(), client.countryList.code, TopUpClient.userName)).start();
	}
}
