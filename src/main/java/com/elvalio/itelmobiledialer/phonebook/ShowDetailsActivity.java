/*
 * Full-screen contact details page that shows the contact's name, photo, phone numbers and
 * favourite star. The contact comes from the launch intent's "name", "_id" and "lookup" extras.
 * Taps on call, SMS and IMS become local broadcasts to the dialer, after which the page closes.
 * The photo is scaled to the screen width and shown as a centred crop about 160 dp tall; dragging
 * down reveals more of it, and lifting the finger snaps back to the default crop. A dialpad
 * receiver lives from onCreate to onDestroy, and ForegroundStateHelper is told when the page comes
 * to the front or leaves.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ForegroundStateHelper;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShowDetailsActivity extends Activity implements GestureDetector.OnGestureListener, View.OnClickListener {

	ListView phoneNumberList;
	private ImageView contactImage;
	private Handler uiHandler;
	private ImageButton favButton = null;
	private String contactName = null;
	private String lookupKey = null;
	/**
	 * Set to -1 when the launch intent has no "_id" extra; lookups then run with "-1".
	 */
	Long contactId = null;
	/**
	 * Starts empty and is stripped to digits on each option tap before it is broadcast.
	 */
	String phoneNumber = "";
	/**
	 * Starts hidden; while it is visible, back hides it and re-enables list clicks instead of
	 * closing the page.
	 */
	LinearLayout optionsLayout = null;
	private LinearLayout detailsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;

	/**
	 * Pixel rows cut from both the top and the bottom of the scaled photo; the visible height is
	 * the scaled height minus twice this value.
	 */
	private int scrollOffset;
	private float scaledHeight;
	private float screenWidth;
	private float screenHeight;
	/**
	 * After onCreate this holds the photo scaled to screen width; every crop, including drag
	 * crops, is cut from it.
	 */
	private Bitmap originalBitmap = null;
	/**
	 * Default centred crop, restored when a drag ends.
	 */
	private Bitmap cropBitmap = null;
	private boolean isScrolling = false;

	private GestureDetector gestureDetector;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebook_show_details);

		uiHandler = new Handler(getMainLooper());

		contactName = getIntent().getStringExtra("name");
		contactId = getIntent().getLongExtra("_id", -1);

		lookupKey = getIntent().getStringExtra("lookup");

		optionsLayout = (LinearLayout) findViewById(R.id.show_options_layout);

		callButton = (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);

		optionsLayout.setVisibility(View.GONE);

		detailsLayout = (LinearLayout) findViewById(R.id.show_details);

		// dialerReceiver is a field initializer, so it already exists here; this registration is
		// paired with the unregister in onDestroy.
		android.support.v4.content.LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver, new IntentFilter(
				"com.elvalio.dialer.dialpad_intent_filter"));

		favButton = (ImageButton) findViewById(R.id.fav);
		favButton.setOnClickListener(new FavouriteButtonListener(this));

		// Must run after favButton is assigned, since it sets that button's background.
		updateFavouriteIcon();

		ArrayList numbers = ContactLookup.getPhoneNumbers(this, contactId + "");

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		// Display.getSize exists only from HONEYCOMB_MR2; older devices use the older width and
		// height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		} else {
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		gestureDetector = new GestureDetector(this, this);

		contactImage = (ImageView) findViewById(R.id.contact_image);
		contactImage.setMinimumHeight((int) dpToPixels(160.0f, this));

		Uri imageUri = ContactLookup.getPhotoUri(this, contactId);

		if (imageUri == null) {
			originalBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.pic_phonebook_no_image);
		} else {
			BufferedInputStream inputStream = null;

			try {
				inputStream = new BufferedInputStream(getContentResolver().openInputStream(imageUri));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

			// If opening the stream failed, inputStream is still null here, and the check below
			// falls back to the placeholder.
			originalBitmap = BitmapFactory.decodeStream(inputStream);
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			// A photo that could not be opened or decoded is replaced by the placeholder, so the
			// scaling below has a bitmap to work with.
			if (originalBitmap == null) {
				originalBitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.pic_phonebook_no_image);
			}
		}

		float scale = 1.0f;

		// Photos are scaled to screen width. e.g. 360 px on a 720 px screen gives
		// scale 2, so a height of 400 becomes 800.
		if (originalBitmap.getWidth() != screenWidth) {
			scale = screenWidth / originalBitmap.getWidth();
		}

		scaledHeight = originalBitmap.getHeight() * scale;

		// The width becomes exactly screenWidth; with the filter flag false, scaling uses no
		// bilinear filtering.
		originalBitmap = Bitmap.createScaledBitmap(originalBitmap, (int) screenWidth,
				(int) (scaledHeight), false);

		// Half of the height beyond 160 dp is trimmed from each end to centre the crop. For
		// example, a scaled height of 800 px at 480 dpi (160 dp = 480 px) gives an offset of 160,
		// so rows 160 to 640 stay visible.
		scrollOffset = (int) ((scaledHeight - dpToPixels(160.0f, this)) / 2.0f);
		// A photo shorter than 160 dp gives a negative value, which is clamped so the whole photo
		// is shown.
		if (scrollOffset <= 0) {
			scrollOffset = 0;
		}

		cropBitmap = Bitmap.createBitmap(originalBitmap, 0, scrollOffset, originalBitmap.getWidth(),
				originalBitmap.getHeight() - (scrollOffset * 2));

		contactImage.setImageBitmap(cropBitmap);

		TextView nameText = (TextView) findViewById(R.id.display_name);
		phoneNumberList = (ListView) findViewById(R.id.phoneno);

		nameText.setText(contactName);
		ContactNumberAdapter adapter = new ContactNumberAdapter(this, this,
				numbers);
		phoneNumberList.setAdapter(adapter);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		ForegroundStateHelper.markBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ForegroundStateHelper.markForeground();
	}

	/**
	 * If the favourite lookup throws, the error is logged and the star shows as off.
	 */
	final void updateFavouriteIcon() {
		boolean isFavorite = false;
		try {
			isFavorite = ContactLookup.isFavourite(this, "" + contactId);
		} catch (Exception t) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + t.getMessage() + ")");
		}
		if (isFavorite)
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		else
			favButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
	}	

	@Override
	protected void onDestroy() {
		android.support.v4.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if (optionsLayout.getVisibility() == View.VISIBLE) {
			optionsLayout.setVisibility(View.GONE);
			phoneNumberList.setClickable(true);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		// Every non-digit is removed; for example, "(123) 456-78" becomes "12345678".
		phoneNumber = phoneNumber.replaceAll("\\D", "");

		// Each option broadcasts the cleaned number with its own extra key and then closes this
		// page.
		switch (v.getId()) {
		case R.id.call_button:

			sendDialerIntent("startcall", phoneNumber);
			finish();

			Log.d("Call", "" + phoneNumber);
			break;
		case R.id.sms_button:

			sendDialerIntent("startsms", phoneNumber);
			finish();

			Log.d("Call", "" + phoneNumber);
			break;
		case R.id.ims_button:

			sendDialerIntent("startims", phoneNumber);
			finish();

			Log.d("Call", "" + phoneNumber);
			break;
		default:
			break;
		}
	}

	/**
	 * A field initializer runs before onCreate, which is what lets onCreate register this
	 * receiver.
	 */
	private BroadcastReceiver dialerReceiver = new DialpadIntentReceiver(this);

	/**
	 * Sent through LocalBroadcastManager, so only receivers registered with it in this process get
	 * the action.
	 */
	private void sendDialerIntent(String extra, String value) {

		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(extra, value);

		android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Lifting the finger after a drag restores the default offset and crop; the event is still
		// passed on to the gesture detector afterwards.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Log.d("Debug", "on Up");

			if (isScrolling) {
				isScrolling = false;

				// The same formula as in onCreate, so the next drag starts again from the default
				// crop.
				scrollOffset = (int) ((scaledHeight - dpToPixels(160.0f, this)) / 2.0f);

				contactImage.setImageBitmap(cropBitmap);
			}
		}

		return gestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	/**
	 * distanceY is the previous Y minus the current Y, so it is negative when the finger moves
	 * down. Each such callback widens the crop by one 5 dp step at each end until the offset falls
	 * below a step. For example, at 480 dpi a step is 15 px, so an offset of 160 goes 145, 130 and
	 * on down to 10, then stops.
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		isScrolling = true;

		int scrollStepPx = (int) dpToPixels(5.0f, this);

		if (distanceY < 0.0f) {
			if (scrollOffset >= scrollStepPx) {
				scrollOffset -= scrollStepPx;
				// Each step cuts a new bitmap from originalBitmap, so the crop always grows from
				// the full scaled photo.
				contactImage.setImageBitmap(Bitmap.createBitmap(originalBitmap, 0, scrollOffset,
						originalBitmap.getWidth(), originalBitmap.getHeight()
								- (scrollOffset * 2)));
			}
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}
	
	private static float dpToPixels(float dp, Context context){
		// densityDpi / DENSITY_DEFAULT is pixels per dp, e.g. 480 dpi gives 3, so 160 dp is 480 px.
		float pixels = dp * (context.getResources().getDisplayMetrics().densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
		// Results below 1 are raised to 1, so a zero or tiny dp value still gives one pixel.
		return pixels<1.0f?1.0f:pixels;
	}

}
