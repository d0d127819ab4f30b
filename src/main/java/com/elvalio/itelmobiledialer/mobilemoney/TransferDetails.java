/*
 * All-string transfer fields, each empty until the input page fills it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

public class TransferDetails {
	public String countryId = "", countryCode = "", transactionType = "", accountType = "", accountNumber = "",
			transactionNumber = "", amount = "", notificationNumber = "";
}
