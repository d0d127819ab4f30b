/*
 * Activity where the user checks people in a list loaded in the background and confirms with the
 * done button. A cursor loader supplies the rows, the adapter tracks which numbers are checked,
 * and the click handler returns them as the result before finishing. An async image loader with a
 * thumbnail cache is set up before the adapter, and its cache is closed in onDestroy.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoaderConfig;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.HashSet;

// Lists the app's users, or the extra "numbers" (a group's members); returns the checked ones as
// "selectednumbers" with the typed "groupname".
public class IMSPeopleSelectionActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {
	public static HashSet imageRefreshNumbers = new HashSet();
	AsyncImageLoader imageLoader;
	private ImsPeopleSelectionAdapter adapter;
	private EditText groupNameInput;

	@Override
	protected void onCreate(Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.ims_people_selection);
		imageLoader = new AsyncImageLoader(this);
		// This bitmap is shown in place of a picture while it loads.
		imageLoader.setLoadingImage(BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image));
		// Thumbnails are cached under the "propicthumbs" name.
		imageLoader.addImageCache(getSupportFragmentManager(), new ImageLoaderConfig(this, "propicthumbs"));
		imageLoader.init();
		adapter = new ImsPeopleSelectionAdapter(this);
		((ListView) findViewById(R.id.people_list)).setAdapter(adapter);
		groupNameInput = (EditText) findViewById(R.id.people_group_name);
		// With a "numbers" extra the name field is hidden, though the result still carries its
		// text as groupname.
		if (getIntent().hasExtra("numbers"))
			groupNameInput.setVisibility(View.GONE);
		findViewById(R.id.people_done).setOnClickListener(this);
		getSupportLoaderManager().initLoader(0, null, this);
	}

	public Loader onCreateLoader(int id, Bundle args) {
		// Read once when the loader is created; a null array lists all app contacts instead.
		final String[] numbers = getIntent().getStringArrayExtra("numbers");
		return new WatchedCursorLoader(this) {
			Cursor query() {
				CallLogDatabase db = CallLogDatabase.getInstance(getContext());
				return numbers == null ? db.getAppContacts() : db.getContacts(numbers);
			}
		};
	}

	public void onLoadFinished(Loader loader, Object data) {
		// Each finished load, including those after a restart, replaces the adapter's cursor.
		adapter.swapCursor((Cursor) data);
	}

	public void onLoaderReset(Loader loader) {
		// Clearing the cursor lets the adapter drop its reference when the loader's data goes
		// away.
		adapter.swapCursor(null);
	}

	public void onClick(View v) {
		// The result is RESULT_OK even when nobody is checked, so the caller must handle an empty
		// list.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", adapter.getSelectedNumbers())
				.putExtra("groupname", groupNameInput.getText().toString()));
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		imageLoader.closeCache();
	}
}
