package com.elvalio.itelmobiledialer.util;

import android.content.SharedPreferences;

public final class NumberUtil
{
	// A call-through dials the operator's access number, waits (",") and then dials the callee.
	public static String getDialNumber(String number, SharedPreferences prefs)
	{
		String access = prefs.getString("access", "");
		return access.length() == 0 ? number : access + "," + number;
	}
}
