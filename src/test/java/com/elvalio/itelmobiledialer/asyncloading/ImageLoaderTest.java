/*
 * Checks the async image loader end to end. The placeholder shows at once, and a scaled thumbnail
 * is decoded in the background and posted to the view. The next request gets the same bitmap from
 * memory, and closing the cache leaves one file on disk.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Test
	public void loadsThumbnailInBackgroundThenFromMemory() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File f = new File(c.getFilesDir(), "p.png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Bitmap placeholder = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// With size 100, the 400 x 200 source is expected back at width 200, half its size.
		AsyncImageLoader2 loader = new AsyncImageLoader2(c, 100);
		loader.setLoadingImage(placeholder);
		// Disk cache directory "thumbs" under the cache dir, checked at the end.
		loader.addImageCache(null, new ImageLoaderConfig(c, "thumbs"));
		loader.initCache();
		ImageView view = new ImageView(c);
		loader.loadImage(f.getPath(), view);
		assertSame(placeholder, ((BitmapDrawable) view.getDrawable()).getBitmap());
		// Polls up to 50 times, 100 ms apart, idling the main looper so the background result can
		// reach the view.
		for (int i = 0; i < 50 && ((BitmapDrawable) view.getDrawable()).getBitmap() == placeholder; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap thumb = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(200, thumb.getWidth());
		ImageView again = new ImageView(c);
		loader.loadImage(f.getPath(), again);
		// assertSame rather than equals: the second load must come from the memory cache, not a
		// new decode.
		assertSame(thumb, ((BitmapDrawable) again.getDrawable()).getBitmap());
		loader.closeCache();
		// One image loaded means one file in the disk cache.
		assertEquals(1, new File(c.getCacheDir(), "thumbs").list().length);
	}
}
