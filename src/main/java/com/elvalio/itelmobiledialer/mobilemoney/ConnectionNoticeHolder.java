/*
 * Only keeps a reference to the transfer activity; it has no behaviour of its own.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

final class ConnectionNoticeHolder {

	final MoneyTransferActivity activity;

	ConnectionNoticeHolder(MoneyTransferActivity activity) {
		this.activity = activity;
	}
}
