/*
 * Holds the fields of a TAMOUNT or TTOPUP reply; the field each reply lacks is null.
 */
package com.elvalio.itelmobiledialer.topup;

final class TopUpReply {
	final String status, id, amount, message;

	TopUpReply(String status, String id, String amount, String message) {
		this.status = status;
		this.id = id;
		this.amount = amount;
		this.message = message;
	}
}
