/*
 * Shows one contact's details: the name, a photo set as the parallax view of a scroll view, the
 * phone numbers, a favourite star, an edit button and hidden call, SMS and chat options. The
 * contact comes as a bundle holding "name" and "_id", taken from the arguments, from the saved
 * state after a restart, or later from updateContact. With no bundle the views stay empty and
 * noDetails is true. The option buttons send local broadcasts carrying the digit-only number, and
 * a DialpadReceiver listens for dialpad broadcasts from onCreateView until onDestroy.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.ParallaxScrollView;
import com.elvalio.itelmobiledialer.util.ContactLookup;
import com.elvalio.itelmobiledialer.util.ForegroundStateHelper;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;

public class ShowDetailsFragment extends Fragment implements View.OnClickListener {

	private View rootView = null;
	private TextView displayNameView;
	private ListView phoneNumberList = null;
	private ImageButton favouriteButton = null;
	private ImageButton editButton = null;
	private String contactName = null;
	Long contactId = null;
	private Handler mainHandler;
	/**
	 * Both flags are static, so every instance shares them; noDetails is reset on each
	 * onCreateView, and detailsLoaded becomes true at the first updateContact.
	 */
	public static boolean noDetails = false;
	public static boolean detailsLoaded = false;
	private Bundle detailsBundle;
	/**
	 * onClick strips this down to digits in place before it is sent.
	 */
	String phoneNumber = "";
	private LinearLayout optionsLayout = null;
	private ImageButton callButton = null;
	private ImageButton smsButton = null;
	private ImageButton imsButton = null;
	private ImageView contactImage;
	private Bitmap contactPhoto = null;
	/**
	 * Built with the fragment at field initialisation so that the same instance can be registered
	 * and later unregistered.
	 */
	private BroadcastReceiver dialpadReceiver = new DialpadReceiver(this);
	ParallaxScrollView scrollView;

	@SuppressLint("NewApi")
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup rootContainer,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(R.layout.phonebook_show_details, rootContainer, false);
		
		Bundle data = null;
		// The contact to show comes from the arguments or, after a restart, from the saved state
		if(getArguments() != null) {  
	    	data = getArguments();
	    } else if (savedInstanceState != null) {
			data = savedInstanceState.getBundle("dataKey");
		}
		
		// True when neither the arguments nor the saved state hold a contact bundle.
		noDetails = data == null;
		if (!noDetails) {
			detailsBundle = data;
			contactName = detailsBundle.getString("name"); // Contact Name
			// getLong returns -1 when the bundle has no "_id".
			contactId = detailsBundle.getLong("_id", -1);
		}
		// Handler bound to the main looper of the host activity.
		mainHandler = new Handler(getActivity().getMainLooper());
		
		// Hide call, chat and sms options until selected
		optionsLayout = (LinearLayout) rootView.findViewById(R.id.show_options_layout);
		
		callButton =  (ImageButton) optionsLayout.findViewById(R.id.call_button);
		callButton.setOnClickListener(this);
		smsButton = (ImageButton) optionsLayout.findViewById(R.id.sms_button);
		smsButton.setOnClickListener(this);
		imsButton = (ImageButton) optionsLayout.findViewById(R.id.ims_button);
		imsButton.setOnClickListener(this);
		optionsLayout.setVisibility(View.GONE);
		
		// Paired with the unregister in onDestroy(). The receiver was built with this fragment.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(dialpadReceiver,
				new IntentFilter("com.elvalio.dialer.dialpad_intent_filter"));

		// Field for display name
		displayNameView = (TextView) rootView
				.findViewById(R.id.display_name);

		// List for phone numbers
		phoneNumberList = (ListView) rootView.findViewById(R.id.phoneno);

		favouriteButton = (ImageButton) rootView.findViewById(R.id.fav);
		editButton = (ImageButton) rootView.findViewById(R.id.edit);

		favouriteButton.setOnClickListener(new FavouriteClickListener(this));

		editButton.setOnClickListener(new EditClickListener(this));

		contactImage = (ImageView) rootView.findViewById(R.id.contact_image);
		
		if (!noDetails) {
			scrollView = (ParallaxScrollView) rootView.findViewById(R.id.scrollView);
			loadContactPhoto();
		}
		
		if (!noDetails) {
			// show details
			updateFavouriteState();
			// contactId+"" turns the Long into text for the lookup, so 42 becomes "42" and a
			// missing id becomes "-1".
			ArrayList<String> allNumbers = ContactLookup.getPhoneNumbers(getActivity(), contactId+"");
			displayNameView.setText(contactName);
			phoneNumberList.setAdapter(new PhoneNumberAdapter(this, getActivity(), allNumbers));
		}

		return rootView;
	}


    /**
     * Sets the star from the favourite lookup; any exception is logged and the star shows as off.
     */
    final void updateFavouriteState() {
		boolean isFavourite = false;
		try {
			isFavourite = ContactLookup.isFavourite(getActivity(), contactId+"");
		} catch (Exception ex) {
			Log.e("ShowDetailsActivity", "Could not load favourite data. cause (" + ex.getMessage() + ")");
		}
		if (isFavourite) {
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_on);
		} else {
			favouriteButton.setBackgroundResource(android.R.drawable.btn_star_big_off);
		}
	}

	@Override
    public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onDestroy() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(dialpadReceiver);
		super.onDestroy();
	}

	@Override
	public final void onResume() {
		super.onResume();
		ForegroundStateHelper.update();
	}
	
	public void onCall(View v){
	
	}
	public void onSMS(View v){
	
	}
	public void onChat(View v){
	
	}
	
	@Override
	public void onClick(View v) {
		// Removes every non-digit character, so "+1 (555) 010-9999" becomes "15550109999",
		// including the leading plus.
		phoneNumber = phoneNumber.replaceAll("\\D", "");
	
		switch (v.getId()) {
		case R.id.call_button:
			broadcastDialerIntent("startcall", phoneNumber);
			Log.d("Call",phoneNumber);
			break;
		case R.id.sms_button:
			broadcastDialerIntent("startsms", phoneNumber);
			Log.d("Call",phoneNumber);
			break;
		case R.id.ims_button:
			broadcastDialerIntent("startims", phoneNumber);
			Log.d("Call",phoneNumber);
			break;

		default:
			break;
		}
		// Every click, including an unmatched id, hides the options again.
		optionsLayout.setVisibility(View.GONE);
		
	}
	
	/**
	 * Sends an intent with a fixed action, using keyName as the extra key to tell call, SMS and
	 * chat apart; LocalBroadcastManager delivers it only within this app's process.
	 */
	private void broadcastDialerIntent(String keyName, String value) {

		Intent dialerIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		dialerIntent.putExtra(keyName, value);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(dialerIntent);
		
	}
	
	private void loadContactPhoto() {

		// Only API levels strictly above ICE_CREAM_SANDWICH use getContactPhoto; that level itself
		// and older ones use the compat lookup.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			contactPhoto = ContactLookup.getContactPhoto(getActivity(), contactId);
		} else {
			contactPhoto = ContactLookup.getContactPhotoCompat(getActivity(), contactId);
		}

		if (contactPhoto != null) {
			contactImage.setImageBitmap(contactPhoto);
		} else {
			contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		}

		// The scroll view is looked up here when onCreateView had no contact and skipped it, as
		// happens on the first updateContact.
		if (scrollView == null) {
			scrollView = (ParallaxScrollView) rootView
					.findViewById(R.id.scrollView);
		}
		scrollView.setParallaxView(contactImage);
	}
	
	/**
	 * Swaps the shown contact without rebuilding the view. The new bundle is what onSaveInstanceState() saves from
	 * now on.
	 */
	public final void updateContact(Bundle newDetails) {
		detailsLoaded = true;
		detailsBundle = newDetails;
		contactName = detailsBundle.getString("name"); // Contact Name
		// Like onCreateView, a missing "_id" gives -1.
		contactId = detailsBundle.getLong("_id", -1);
		
		updateFavouriteState();
		ArrayList<String> allNumbers = ContactLookup.getPhoneNumbers(getActivity(), contactId+"");
		
		displayNameView.setText(contactName);
		phoneNumberList.setAdapter(new PhoneNumberAdapter(this, getActivity(), allNumbers));

		loadContactPhoto();
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		// Saved only when a contact is shown; otherwise a restart sees no "dataKey" and comes back
		// with noDetails set.
		if(detailsBundle != null)
		{
			bundle.putBundle("dataKey",detailsBundle);
		}
	}
}
