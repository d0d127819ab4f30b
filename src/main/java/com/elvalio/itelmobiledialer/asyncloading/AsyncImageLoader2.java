/*
 * Each load records which key the ImageView now wants, shows a memory-cached bitmap or the loading
 * placeholder, and otherwise queues a LoadTask on a shared pool. The task waits out a pause, gives
 * up once stopped or no longer wanted, and calls get. get tries the disk file, then fetch, and
 * puts the result in memory. Freshly fetched bitmaps wait in unsaved until flushCache writes them.
 * addImageCache must run before load, which reads memCache, and before initCache, which creates
 * diskDir.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

// Loads thumbnails off the UI thread: memory cache, then the disk cache folder, then the source.
public class AsyncImageLoader2
{
	// Kept per cache folder, so a memory cache outlives the screen that made it.
	private static final HashMap<File, LruCache<String, Bitmap>> memCaches = new HashMap<File, LruCache<String, Bitmap>>();
	/**
	 * Static, so every loader shares the same two worker threads.
	 */
	static final ExecutorService executor = Executors.newFixedThreadPool(2);
	/**
	 * Results reach the UI thread through this handler, which runs on the main looper.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	final Context context;
	final int size;
	/**
	 * Weak keys let a discarded view be collected. Only the latest key per view is kept, so a
	 * recycled view ignores results for the key it showed before.
	 */
	private final WeakHashMap<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	/**
	 * Bitmaps fetched from source but not yet written to disk. They have their own lock because
	 * workers add to them while flushCache writes them.
	 */
	private final HashMap<String, Bitmap> unsaved = new HashMap<String, Bitmap>();
	private Bitmap loadingImage;
	private LruCache<String, Bitmap> memCache;
	private File diskDir;
	volatile boolean stopped;
	private boolean paused;

	public AsyncImageLoader2(Context context, int size)
	{
		this.context = context;
		this.size = size;
	}

	public void setLoadingImage(Bitmap bitmap)
	{
		loadingImage = bitmap;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageLoaderConfig config)
	{
		diskDir = config.diskCacheDir;
		synchronized (memCaches) {
			memCache = memCaches.get(diskDir);
			if (memCache == null)
				memCaches.put(diskDir, memCache = new LruCache<String, Bitmap>(config.memCacheSize) {
					protected int sizeOf(String key, Bitmap b) {
						// Sizes are counted in KB plus one, so memCacheSize is a KB budget and
						// even a tiny bitmap costs 1.
						return b.getByteCount() / 1024 + 1;
					}
				});
		}
	}

	public void initCache()
	{
		// diskDir is only set by addImageCache, which must have run first.
		diskDir.mkdirs();
	}

	public synchronized void setStopped(boolean stopped)
	{
		this.stopped = stopped;
		// Wakes workers blocked in waitWhilePaused so they see the change.
		notifyAll();
	}

	public synchronized void setWorkPaused(boolean paused)
	{
		this.paused = paused;
		notifyAll();
	}

	synchronized void waitWhilePaused() throws InterruptedException
	{
		// A loop because wait may return without a change. Stopping ends the wait even while still
		// paused.
		while (paused && !stopped)
			wait();
	}

	public void flushCache()
	{
		synchronized (unsaved) {
			for (Map.Entry<String, Bitmap> e : unsaved.entrySet())
				try (FileOutputStream out = new FileOutputStream(file(e.getKey()))) {
					// Each bitmap is saved as JPEG at quality 90 whatever its source format. A
					// failed write is skipped, and the entry is still cleared below.
					e.getValue().compress(Bitmap.CompressFormat.JPEG, 90, out);
				} catch (IOException ignored) {
				}
			unsaved.clear();
		}
	}

	public void closeCache()
	{
		flushCache();
		setStopped(true);
	}

	public void loadImage(String path, ImageView view)
	{
		load(path, view, false);
	}

	// refresh skips both caches, for a picture that has changed at its source.
	void load(String key, ImageView view, boolean refresh)
	{
		synchronized (wanted) {
			// Recorded first, so a task still working on this view's previous key finds it is no
			// longer wanted.
			wanted.put(view, key);
		}
		Bitmap b = refresh ? null : memCache.get(key);
		view.setImageBitmap(b != null ? b : loadingImage);
		// A memory hit ends here; only a miss, or a refresh, queues work.
		if (b == null)
			executor.execute(new LoadTask(this, key, view, refresh));
	}

	boolean isWanted(ImageView view, String key)
	{
		synchronized (wanted) {
			return key.equals(wanted.get(view));
		}
	}

	private File file(String key)
	{
		// Every non-word character becomes an underscore: "/sdcard/a.jpg" gives "_sdcard_a_jpg".
		return new File(diskDir, key.replaceAll("\\W", "_"));
	}

	Bitmap get(String key, boolean refresh)
	{
		File f = file(key);
		// Runs on a worker thread. The disk copy is read unless refreshing or the file is absent.
		Bitmap b = refresh || !f.exists() ? null : BitmapFactory.decodeFile(f.getPath());
		if (b == null && (b = fetch(key)) != null)
			synchronized (unsaved) {
				unsaved.put(key, b);
			}
		if (b != null)
			memCache.put(key, b);
		return b;
	}

	// A picture file scaled down near the thumbnail size, or a video's first frame.
	Bitmap fetch(String path)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, o);
		o.inJustDecodeBounds = false;
		// Example: a 3000 x 2000 photo with size 128 gives 2000 / 128 = 15. A file that is no
		// picture leaves the bounds at -1, so the sample falls back to 1.
		o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / size);
		Bitmap b = BitmapFactory.decodeFile(path, o);
		// A file that will not decode as a picture is tried as a video.
		return b != null ? b : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
