/*
 * Keys images by phone number instead of file path: fetch asks for a contact picture at thumbnail
 * size rather than decoding a file. The public methods pass straight through to the base class's
 * cache, stop, pause and load calls.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.ims.ProfilePictureHelper;

// Pictures of people, keyed by number.
public class AsyncImageLoader extends AsyncImageLoader2
{
	public AsyncImageLoader(Context context)
	{
		// 64 dp in pixels for this screen becomes size, used for both the width and the height
		// passed to fetch.
		super(context, DensityUtils.dpToPx(64, context));
	}

	public void init()
	{
		initCache();
	}

	public void setExitTasksEarly(boolean exit)
	{
		setStopped(exit);
	}

	public void setPauseWork(boolean pause)
	{
		setWorkPaused(pause);
	}

	public void loadImage(String number, ImageView view, boolean refresh)
	{
		load(number, view, refresh);
	}

	// The number's app picture, else its phone-book photo.
	Bitmap fetch(String number)
	{
		return ProfilePictureHelper.getContactBitmap(context, number, size, size);
	}
}
