/*
 * Holds one call-state constant, READY, with the value 0.
 */
package com.elvalio.itelmobiledialer.util;

public final class CallState
{
	public static final int READY = 0;
}
