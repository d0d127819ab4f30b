/*
 * Static helpers for the dialer: formatting call durations and phone numbers, reading the screen
 * size class, and checking the active network. Each network check reads getActiveNetworkInfo and
 * compares its type.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

public final class CallDurationFormatter
{
	public static String formatDuration(long seconds)
	{
		// For 3725 s, h = 1, m = 2 and s = 5, which gives "1:02:05". For 125 s the hour is
		// dropped, giving "02:05".
		long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
		return h > 0 ? String.format("%d:%02d:%02d", h, m, s) : String.format("%02d:%02d", m, s);
	}

	// Call-through rows store the time from dialling to hang-up in milliseconds.
	public static String formatCallThroughDuration(long millis)
	{
		return formatDuration(millis / 1000);
	}

	// Keeps digits only; a national number ("0...") or one with the international prefix ("00...")
	// gets the country code of the account's username, which is held in international form.
	public static String formatNumber(String number, String username)
	{
		String n = number.replaceAll("\\D", "");
		if (n.startsWith("00"))
			return n.substring(2);
		// The country code taken is the part of the username longer than the number minus its 0.
		// For example, username "441234567890" and number "01234 567890" give n = "01234567890"
		// (11 digits). That takes 12 − 11 + 1 = 2 digits, "44", and the result is "441234567890".
		// If the username is shorter than n, n is returned unchanged.
		if (n.startsWith("0") && username.length() >= n.length())
			return username.substring(0, username.length() - n.length() + 1) + n.substring(1);
		return n;
	}

	public static String join(String separator, String[] items)
	{
		return TextUtils.join(separator, items);
	}

	public static int getLayoutMode(Context context)
	{
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isNetworkAvailable(Context context)
	{
		return connected(context, -1);
	}

	public static boolean isWifiConnected(Context context)
	{
		return connected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileNetworkConnected(Context context)
	{
		return connected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean connected(Context context, int type)
	{
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// A type below zero accepts any connected network.
		return info != null && info.isConnected() && (type < 0 || info.getType() == type);
	}
}
