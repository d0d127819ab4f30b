package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.widget.ImageView;

// Runs first on the loader's worker thread, then again on the UI thread to show the result.
final class LoadTask implements Runnable
{
	final AsyncImageLoader2 loader;
	final String key;
	final ImageView view;
	final boolean refresh;
	Bitmap result;

	LoadTask(AsyncImageLoader2 loader, String key, ImageView view, boolean refresh)
	{
		this.loader = loader;
		this.key = key;
		this.view = view;
		this.refresh = refresh;
	}

	public void run()
	{
		if (result != null) {
			if (loader.isWanted(view, key))
				view.setImageBitmap(result);
			return;
		}
		try {
			loader.waitWhilePaused();
		} catch (InterruptedException e) {
			return;
		}
		if (loader.stopped || !loader.isWanted(view, key))
			return;
		result = loader.get(key, refresh);
		if (result != null)
			loader.handler.post(this);
	}
}
