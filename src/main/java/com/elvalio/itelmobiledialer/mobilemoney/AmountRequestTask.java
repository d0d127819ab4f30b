package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Asks for the costs of the entered transfer.
 */
final class AmountRequestTask extends CountryDetailsTask {

	AmountRequestTask(TransferInputFragment fragment) {
		super(fragment);
	}

	boolean send(TransferSession session) {
		TransferDetails d = MoneyTransferActivity.transferDetails;
		return session.send("MAMOUNT", d.countryId, d.transactionType, d.accountType, d.accountNumber, d.amount, d.notificationNumber);
	}
}
