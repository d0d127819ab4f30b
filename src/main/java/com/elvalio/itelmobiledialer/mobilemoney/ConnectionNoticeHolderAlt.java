package com.elvalio.itelmobiledialer.mobilemoney;

final class ConnectionNoticeHolderAlt {

	final MoneyTransferActivity activity;

	ConnectionNoticeHolderAlt(MoneyTransferActivity activity) {
		this.activity = activity;
	}
}
