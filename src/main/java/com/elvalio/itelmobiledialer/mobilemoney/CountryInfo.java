/*
 * Immutable country entry from the server's list; toString returns the name, so adapters that call
 * toString show names while the id and code stay reachable.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

public class CountryInfo {
	private final int id;
	private final String code, name;

	public CountryInfo(int id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}
}
