/*
 * API level check telling callers whether the public storage directory call exists.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.os.Build;

public final class ExternalStorageUtils
{
	// Environment.getExternalStoragePublicDirectory came with API 8.
	public static boolean hasPublicStorageDirectory()
	{
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
}
