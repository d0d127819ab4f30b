package com.elvalio.itelmobiledialer.topup;

import java.net.Socket;

/**
 * Asks, off the UI thread, for the amount of the chosen operator and service for the number.
 */
final class OperatorConnectedRunnable implements Runnable {

	final OperatorLoadTask task;

	OperatorConnectedRunnable(OperatorLoadTask task) {
		this.task = task;
	}

	public final void run() {
		MobileTopUpActivity activity = task.listener.activity;
		final String operatorId = ((TopUpOperator) activity.client.operatorList.items.get(activity.operatorSpinner.getSelectedItemPosition())).getId();
		final String mobile = activity.mobileNumberInput.getText().toString();
		final String service = String.valueOf(activity.serviceSpinner.getSelectedItem());
		final Socket connection = activity.client.getConnection();
		new Thread(() -> TopUpRequest.requestAmount(connection, operatorId, mobile, service, TopUpClient.userName)).start();
	}
}
