/*
 * Reuses its parent's progress dialog and failure message; only the request changes, and it
 * carries the shared transfer details.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Asks for the costs of the entered transfer.
 */
final class AmountRequestTask extends CountryDetailsTask {

	AmountRequestTask(TransferInputFragment fragment) {
		super(fragment);
	}

	boolean send(TransferSession session) {
		TransferDetails details = MoneyTransferActivity.transferDetails;
		// Field order: country id, transaction type, account type, account number, amount,
		// notification number.
		return session.send("MAMOUNT", details.countryId, details.transactionType, details.accountType, details.accountNumber, details.amount, details.notificationNumber);
	}
}
