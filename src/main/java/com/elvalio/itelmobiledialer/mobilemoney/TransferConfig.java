package com.elvalio.itelmobiledialer.mobilemoney;

/**
 * Costs and the confirmation text the server gives for the entered transfer.
 */
public class TransferConfig {
	public String totalCost = "", smsCost = "", confirmationMessage = "";
}
