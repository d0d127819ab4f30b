/*
 * Keeps one process-wide flag telling whether the app's UI is in front. Lifecycle hooks can set it
 * explicitly, or update() can ask the system.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.ActivityManager;

public final class ForegroundStateHelper
{
	/**
	 * Volatile, so a write on one thread is seen by readers on other threads without locking.
	 */
	public static volatile boolean foreground;

	public static void onActivityResumed()
	{
		foreground = true;
	}

	public static void onActivityLeft()
	{
		foreground = false;
	}

	public static void markForeground()
	{
		foreground = true;
	}

	public static void markBackground()
	{
		foreground = false;
	}

	// Asks the system whether this process is the one the user sees.
	public static void update()
	{
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		// Smaller importance means more visible, so both foreground and visible count as true.
		foreground = info.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE;
	}
}
