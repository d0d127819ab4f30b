/*
 * Opens the app's private "MobileDialer" preference file, the same file the tests' Launch helper
 * writes to.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore
{
	public final SharedPreferences prefs;

	public SettingsStore(Context context)
	{
		prefs = context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
	}
}
