/*
 * Checks static helpers of the util package directly, without starting the app: duration and
 * number formatting, the access-number prefix for call-through, network checks that follow
 * whatever ConnectivityManager reports as active, and emoticon replacement.
 */
package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
	@Test
	public void formatsDurationsAndNumbers() {
		assertEquals("00:05", CallDurationFormatter.formatDuration(5));
		// 3725 s is 1 h 2 min 5 s; below an hour the hours are left out and minutes are padded.
		assertEquals("1:02:05", CallDurationFormatter.formatDuration(3725));
		// 65400 gives 01:05, which is 65 whole seconds, consistent with the input being
		// thousandths of a second with the remainder dropped.
		assertEquals("01:05", CallDurationFormatter.formatCallThroughDuration(65400));
		// The plus sign, spaces and a leading 00 are dropped. A number with a single leading 0 has
		// that 0 replaced by 880, the first three digits of the second argument.
		assertEquals("442079460958", CallDurationFormatter.formatNumber("+44 20 7946 0958", "8801712345678"));
		assertEquals("442079460958", CallDurationFormatter.formatNumber("0044 2079460958", "8801712345678"));
		assertEquals("8801798765432", CallDurationFormatter.formatNumber("01798-765432", "8801712345678"));
	}

	@Test
	public void callThroughDialsAccessNumberFirst() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MobileDialer", 0);
		// With no access number saved, the digits are dialled as they are; with one, the access
		// number comes first, separated by a comma.
		assertEquals("123", NumberUtil.getDialNumber("123", prefs));
		prefs.edit().putString("access", "5551000").commit();
		assertEquals("5551000,123", NumberUtil.getDialNumber("123", prefs));
	}

	@Test
	public void networkChecksFollowActiveNetwork() {
		Context c = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network counts: a connected Wi-Fi network is available but not mobile,
		// and a disconnected mobile network is neither.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(CallDurationFormatter.isNetworkAvailable(c) && CallDurationFormatter.isWifiConnected(c));
		assertFalse(CallDurationFormatter.isMobileNetworkConnected(c));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(CallDurationFormatter.isNetworkAvailable(c) || CallDurationFormatter.isMobileNetworkConnected(c));
	}

	@Test
	public void emoticonCodesBecomePictures() {
		// Both codes, including the three-character >:(, are replaced by pictures with a null
		// context; null text gives an empty result.
		assertEquals("hi \uD83D\uDE0A \uD83D\uDE20", EmoticonList.getSmiledText(null, "hi :) >:(").toString());
		assertEquals("", EmoticonList.getEmoticonText(null, null).toString());
	}
}
