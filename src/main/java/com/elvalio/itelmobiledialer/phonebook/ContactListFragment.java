/*
 * Lists the device contacts that have a display name and a phone number, with a search box that
 * filters the query and a side alphabet index for jumping through the list. Two loaders feed the
 * list. Loader 0 returns a contacts cursor sorted by name, which goes to the adapter and is used
 * to rebuild the side index. Loader 1 returns presence rows, which are merged into presenceMap
 * before the adapter redraws. In the two-pane layout, detected by the showdetails_fragment being
 * present, the list uses single choice and the checked row is saved and restored across restarts.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.CustomLinearLayout;
import com.elvalio.itelmobiledialer.database.PresenceInfo;
import com.elvalio.itelmobiledialer.util.ScrollStateListener;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;
import java.util.HashMap;

public final class ContactListFragment extends ListFragment implements LoaderManager.LoaderCallbacks {
	
	private String[] projection;
	/**
	 * Static, so every instance shares it; setListShown only changes views when the requested
	 * state differs from this flag.
	 */
	private static boolean listVisible = false;

	private View rootView = null;
	ListView contactList = null;
	TextView scrollText = null;
	CustomLinearLayout sideIndex = null;
	private RelativeLayout mainWindow = null;
	private ViewTreeObserver viewTreeObserver = null;
	EditText searchText = null;
	private ImageButton addContactButton = null;
	ContactsAdapter adapter;
	View placeholderView = null;
	/**
	 * These are static and shared by every instance; syncSideIndex reads touchY to choose the
	 * index entry under the finger.
	 */
	static float touchX;
	static float touchY;
	static float touchStartX;
	static float touchStartY;
	
	/**
	 * Set in onCreateView to the application context, not the activity, and used to build the
	 * gesture detectors.
	 */
	static Context appContext;
	
	ShowDetailsListener contactSelectedListener;
	PageSelectionListener pageSelectionListener;
	private Handler handler = null;
	/**
	 * Built from loader 0's cursor. syncSideIndex reads each entry as an Object[] whose element 0
	 * is the letter to show and element 1 is the first list position for that letter.
	 */
	private ArrayList indexEntries = null;
	private boolean firstLoad = true;	// First time the list has been loaded (used to set default selections)
	Bundle savedState;
	
	/**
	 * Static flag shared by all instances; in this file it is only ever set to true.
	 */
	static public boolean contactsLoaded = true;
	
	String searchQuery;
	ScrollStateListener scrollListener;
	GestureDetector gestureDetector;
	/**
	 * Keyed by contact id as a Long and filled from loader 1's rows; each put is made while
	 * holding the map's lock.
	 */
	HashMap presenceMap = null;
	
	@Override
	public final void onLoadFinished(Loader loader, Object data) {
		
		Cursor cursor = (Cursor) data;
		// Id 0 is the contacts cursor; any other id is treated as presence data.
		if (loader.getId() == 0) {
			
			adapter.swapCursor(cursor);
			// isBeforeFirst() is true only for a cursor nobody has moved yet, so the checked row
			// is restored only on a freshly delivered cursor and only in the two-pane layout.
			if (((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null
					&& cursor != null && cursor.isBeforeFirst()) {
				if(firstLoad)
				{
					firstLoad = false;
				}
				// If the current selection hasn't been set, restore it from the saved state
				if(contactList.getCheckedItemPosition() == ListView.INVALID_POSITION && savedState != null){
					// Bundle.getInt returns 0 when "selectedItem" was never saved, which happens
					// when onSaveInstanceState() ran without a details pane.
					contactList.setItemChecked(savedState.getInt("selectedItem"), true);
				}
			}
			contactsLoaded = true;
			if (cursor != null) {
				// The index is rebuilt on every contacts load, so a filtered search result also
				// gets its own index.
				indexEntries = CustomLinearLayout
						.buildIndex(cursor, ContactsContract.Contacts.DISPLAY_NAME);
				sideIndex.setIndex(indexEntries);
				scrollText.setVisibility(View.GONE);
			}
		} else if (cursor != null && cursor.moveToFirst()) {
			
			// A do-while is used because moveToFirst() has already placed the cursor on row 0; an
			// empty cursor never enters the loop.
			do {
				PresenceInfo currentLook = new PresenceInfo();
				currentLook.contactId = cursor.getInt(cursor.getColumnIndex("_id"));
				currentLook.phoneNumber = cursor.getString(cursor.getColumnIndex("number"));
				currentLook.presenceState = cursor.getInt(cursor.getColumnIndex("presencestate"));
				currentLook.presenceNote = cursor.getString(cursor.getColumnIndex("presencenote"));
				synchronized (presenceMap) {
					// The cast to long boxes the id to match the map's Long keys; a later row with
					// the same id replaces the earlier entry.
					presenceMap.put((long)currentLook.contactId, currentLook);				
				}

			}
			while (cursor.moveToNext());
			// Redraws the visible rows so they pick up the merged presence data.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater li, ViewGroup vg,
			Bundle bundle) {
        appContext = li.getContext().getApplicationContext();
        rootView = li.inflate(R.layout.phonebook_contacts, vg,
                false);
        return rootView;
	}

	@Override
	public final void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Kept so onLoadFinished can restore the checked row after the loader delivers.
		this.savedState = savedInstanceState;
		
		adapter = new ContactsAdapter(this);
		setListAdapter(adapter);
		
		contactsLoaded = true;
		handler = new Handler();
		mainWindow = (RelativeLayout) rootView.findViewById(R.id.main_window);
		searchText = (EditText) rootView.findViewById(R.id.searchText);
		searchText.addTextChangedListener(new SearchTextWatcher(this));
		addContactButton = (ImageButton) rootView.findViewById(R.id.add_contact);
		addContactButton.requestFocus();
		addContactButton.setOnClickListener(new AddContactClickListener(this));
		scrollText = (TextView) rootView.findViewById(R.id.scroll_text);
		scrollText.setVisibility(View.INVISIBLE);
		
		viewTreeObserver = mainWindow.getViewTreeObserver();
		viewTreeObserver.addOnPreDrawListener(new MainWindowPreDrawListener(this));

		contactList = (ListView) rootView.findViewById(android.R.id.list);

		scrollListener = new ScrollStateListener(adapter);
		contactList.setOnScrollListener(scrollListener);

		sideIndex = (CustomLinearLayout) rootView.findViewById(R.id.side_index);
		// The side index touches go through this detector, built from the application context.
		gestureDetector = new GestureDetector(appContext, new SideIndexGestureListener(this));
		sideIndex.setOnTouchListener(new SideIndexTouchListener(this));

		new GestureDetector(appContext, new SwipeGestureListener(this));
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.savedState = savedInstanceState;
        if(savedInstanceState != null)
        {
			// The key spelling "fisrtLoad" must stay identical to the one written in onSaveInstanceState().
			firstLoad = savedInstanceState.getBoolean("fisrtLoad");
		}
		// presenceMap is created before loader 1 is started because that loader's results are put
		// into this map.
		getLoaderManager().initLoader(0, null, this);
		presenceMap = new HashMap<Long, PresenceInfo>();
		getLoaderManager().initLoader(1, null, this);
	}
	
	@Override
	public final void onResume(){
		super.onResume();
		contactsLoaded = true;
		mainWindow.requestFocus();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		scrollText.setVisibility(View.INVISIBLE);
		hideKeyboard();
	}
	
	@Override
	public final Loader onCreateLoader(int id, Bundle args) {
		
		AsyncTaskLoader loader;
		
		if (id == 0) {
			projection = new String[] {
					ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME,
					ContactsContract.Contacts.LOOKUP_KEY,
					ContactsContract.Contacts.PHOTO_ID
			};
			
			// On the first creation searchText is still null, because onCreate runs before
			// onActivityCreated, so searchQuery keeps its last value and a null query loads every
			// contact.
			if (searchText != null) {
				searchQuery = searchText.getText().toString();
			}
			// A non-empty query such as "Ann" becomes CONTENT_FILTER_URI with "/Ann" appended,
			// URI-encoded; null or "" uses the full CONTENT_URI.
			Uri contactUri = searchQuery != null && !searchQuery.equals("")
					? Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(searchQuery))
					: ContactsContract.Contacts.CONTENT_URI;
			
			// Sorting by name with localized collation gives buildIndex the rows in the order the
			// letters should appear.
			String sort = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";
            // Keeps only rows whose display name is neither null nor empty and whose
            // HAS_PHONE_NUMBER is 1.
            String where = "((" + ContactsContract.Contacts.DISPLAY_NAME + " NOTNULL) AND ("
                    + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1) AND ("
                    + ContactsContract.Contacts.DISPLAY_NAME + " != '' ))";

			loader = new CursorLoader(getActivity(),
							contactUri,projection,where,null,sort);
		} else {
			loader = new PresenceLoader(this, getActivity());
		}

		return loader;
	}

	@Override
	public final void onLoaderReset(Loader loader) {
		// When a loader resets, its data is dropped: contacts by detaching the cursor from the
		// adapter, presence by emptying the map.
		if (loader.getId() == 0) {
			adapter.swapCursor(null);
		} else {
			presenceMap.clear();
		}
	}
	
	/**
	 * Maps the vertical touch position on the side index to one index entry, then scrolls the list
	 * to that letter's first row. Example: height 260 with 26 entries gives entryHeight 10, so
	 * touchY 123 picks entry 12; touchY 300 gives 30, clamped to 25; touchY -15 gives -1, clamped
	 * to 0.
	 */
	public final void syncSideIndex() {
		if(indexEntries != null && indexEntries.size() > 0)
		{
			double entryHeight = (double) sideIndex.getHeight() / indexEntries.size();
			int itemPosition = (int) (touchY / entryHeight);
			
			if(itemPosition >= indexEntries.size())
			{
				itemPosition = indexEntries.size() - 1;
				Log.d("itemPosition converted", String.valueOf(itemPosition));
			}
			if(itemPosition < 0)
			{
				Log.d("itemPosition converted", "0");
				itemPosition = 0;
			}
			
			Log.d("Index Item Position", String.valueOf(itemPosition));
			
			Object[] itemArray = (Object[]) indexEntries.get(itemPosition);
			String individualAlphabet = (String) itemArray[0];
			
			scrollText.setVisibility(View.VISIBLE);
			// The letter is written to scrollText through a Runnable posted on this fragment's
			// handler, made in onActivityCreated.
			handler.post(new ScrollTextUpdater(this, individualAlphabet));
			// The start position is read through toString(), so any stored type whose text is an
			// integer works; negative values are raised to 0 before setSelection.
			int startPos = Integer.parseInt(itemArray[1].toString());
			if(startPos < 0) startPos = 0;
			getListView().setSelection(startPos);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * Swaps the placeholder and the list, fading one out and the other in when animate is true;
     * nothing happens if listVisible already equals shown.
     */
    private void setListShown(boolean shown, boolean animate) {
        if (listVisible != shown) {
            listVisible = shown;
            if (shown) {
                if (animate) {
                    placeholderView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                    contactList.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                }
                placeholderView.setVisibility(View.GONE);
                contactList.setVisibility(View.VISIBLE);
            } else {
                if (animate) {
                    placeholderView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                    contactList.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_out));
                }
                placeholderView.setVisibility(View.VISIBLE);
                contactList.setVisibility(View.INVISIBLE);
            }
        }
    }

	@Override
	public final void setListShown(boolean visible) {
		setListShown(visible, true);
	}

    @Override
    public final void setListShownNoAnimation() {
        setListShown(true, false);
    }

    /**
     * Closes the soft keyboard for the window that holds searchText.
     */
    private void hideKeyboard() {
		((InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
				searchText.getWindowToken(), 0);
	}
	
	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		
		try {
			// The host activity must implement ShowDetailsListener; otherwise attaching fails with
			// a ClassCastException that names the activity.
			contactSelectedListener= (ShowDetailsListener) activity;
		} catch(ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement ShowDetailsListener");
		}
		
	}
	
	@Override
	public final void onStart() {
		super.onStart();
		// Single choice is set only in the two-pane layout, matching the restore in onLoadFinished
		// and the save in onSaveInstanceState().
		if(((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			contactList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		try {
			// The parent fragment must implement PageSelectionListener; a null parent casts to
			// null without throwing.
			pageSelectionListener = (PageSelectionListener) getParentFragment();
		} catch (ClassCastException e) {
			throw new ClassCastException(getParentFragment().toString() + " must implement PageSelectionListener");
		}
	}

	@Override
	public final void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		bundle.putBoolean("fisrtLoad", firstLoad);
		if(((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) {
			// This is INVALID_POSITION when no row is checked, and it is saved only when the details pane
			// exists.
			bundle.putInt("selectedItem", contactList.getCheckedItemPosition());	
		}
	}
	
	public final void clearSelection() {
		// Unchecks whichever row is currently checked.
		contactList.setItemChecked(contactList.getCheckedItemPosition(), false);
	}
	
}
