/*
 * Process-wide video settings: an on/off flag and a codec name. The codec is read from
 * preferences, and the current value is used as the default.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.hardware.Camera;

public class VideoSupport {
	public static boolean enabled;
	public static String codec = "H264";

	public static boolean isSupported() {
		// Any camera on the device counts as support.
		return Camera.getNumberOfCameras() > 0;
	}

	public static void loadSettings(SharedPreferences prefs) {
		codec = prefs.getString("video_codec", codec);
	}
}
