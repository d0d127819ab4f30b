/*
 * Pairs the operator id sent in requests with the name that ArrayAdapter spinners show through
 * toString.
 */
package com.elvalio.itelmobiledialer.topup;

final class TopUpOperator {
	private final String id, name;

	TopUpOperator(String id, String name) {
		this.id = id;
		this.name = name;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
