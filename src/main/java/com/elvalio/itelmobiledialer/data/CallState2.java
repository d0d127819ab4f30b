/*
 * The call in progress. CallLogObserver logs it when type is 3, then sets type to -1.
 */
package com.elvalio.itelmobiledialer.data;

public final class CallState2 {
	public String number;
	public long startTime;
	public int type;
}
