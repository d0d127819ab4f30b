/*
 * Cache settings: a named folder inside the app cache directory, plus a memory budget in KB equal
 * to an eighth of the heap.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import java.io.File;

import android.content.Context;

public final class ImageLoaderConfig
{
	final File diskCacheDir;
	public int memCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

	public ImageLoaderConfig(Context context, String cacheDir)
	{
		diskCacheDir = new File(context.getCacheDir(), cacheDir);
	}
}
