/*
 * Shows a group's members in a dialog. newInstance packs the numbers, name and id into the
 * arguments, and onCreate reads them back, works out groupActive from CallLogDatabase and starts
 * loader 0. The loader's cursor is handed to the adapter in onLoadFinished and taken back in
 * onLoaderReset. onCreateView builds that adapter together with the AsyncImageLoader it uses for
 * photos, and the pause, resume and destroy callbacks manage that loader's cache. The static
 * helpers let click listeners send local broadcasts to the dialer and open a contacts insert
 * screen.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.Loader;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.asyncloading.AsyncImageLoader;
import com.elvalio.itelmobiledialer.asyncloading.ImageLoaderConfig;
import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

public final class GroupMembersFragment extends DialogFragment implements LoaderManager.LoaderCallbacks
{
	/**
	 * Shared by every instance and by the adapter: addHighlight adds a number, and the adapter
	 * removes it after drawing it highlighted once.
	 */
	static HashSet highlightedNumbers = new HashSet();
	private GroupMembersAdapter adapter;
	String groupId;
	CallLogDatabase contactStore;
	private String groupName;
	ArrayList numbers;
	/**
	 * Set once in onCreate; when it is false, the adapter hides every remove button.
	 */
	boolean groupActive;
	AsyncImageLoader imageLoader;
	private Bitmap placeholderBitmap;
	
	/**
	 * Sent through LocalBroadcastManager, so only receivers in this process registered with that
	 * manager for this action get it. broadcastPairToDialer sends a two-element String array under
	 * the key instead.
	 */
	static void broadcastToDialer(GroupMembersFragment fragment, String key, String value)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, value);
		LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
	}
	
	static void broadcastPairToDialer(GroupMembersFragment fragment, String key, String first, String second)
	{
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra(key, new String[]{first, second});
		LocalBroadcastManager.getInstance(fragment.getActivity()).sendBroadcast(intent);
	}
	
	public final void onLoadFinished(Loader loader, Object data)
	{
		// swapCursor hands back the old cursor without closing it, which leaves closing to the
		// loader that owns it.
		adapter.swapCursor((Cursor) data);
	}
	/**
	 * Arguments survive fragment recreation. These keys must match the ones read in onCreate.
	 */
	public static GroupMembersFragment newInstance (String[] numbers, String groupName, String groupId)
	{
		GroupMembersFragment fragment = new GroupMembersFragment();
		final Bundle args = new Bundle();
		args.putStringArray("numbersArray", numbers);
		args.putString("groupname", groupName);
		args.putString("groupid", groupId);
		fragment.setArguments(args);
		return fragment;
	}
	
	
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		a();
		this.c();
		
		this.contactStore = CallLogDatabase.getInstance(this.getActivity());
		
		//read the fragment's arguments
		final String[] numbersArray = this.getArguments().getStringArray("numbersArray");
		// Copies the array into a resizable list, since Arrays.asList alone is fixed-size.
		this.numbers = new ArrayList(Arrays.asList(numbersArray));
		this.groupName = this.getArguments().getString("groupname");
		this.groupId = this.getArguments().getString("groupid");
		
		// Both statuses must equal 1. A group with status 1 but membership status 0 gives false,
		// which hides the remove buttons.
		groupActive = CallLogDatabase.getInstance(this.getActivity()).getGroupStatus(this.groupId) == 1 && CallLogDatabase.getInstance(this.getActivity()).getMembershipStatus(this.groupId) == 1;
		
		// Decoded here because onCreate runs before onCreateView, which sets this bitmap as the
		// loader's placeholder.
		placeholderBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pic_phonebook_no_image);
		
		getLoaderManager().initLoader(0, null, this);
	}

	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.ims_group_members_dialog_fragment, container, false);
		
		final TextView groupNameView = (TextView) view.findViewById(R.id.textViewGroupname);
		groupNameView.setText(this.groupName);
		
		// With exactly one number, the group-name header is hidden.
		if (this.numbers.size() == 1)
		{
			groupNameView.setVisibility(View.GONE);
		}
		
		final ListView contactsList = (ListView) view.findViewById(R.id.listViewContacts);
		adapter = new GroupMembersAdapter(this);
		contactsList.setAdapter(adapter);
		contactsList.setOnScrollListener(new MembersScrollListener(this));
		
		ImageLoaderConfig config = new ImageLoaderConfig(this.getActivity(),"propicthumbs");
		imageLoader = new AsyncImageLoader(this.getActivity());
		imageLoader.setLoadingImage(placeholderBitmap);
		// The cast requires the host to be a FragmentActivity, whose support fragment manager the
		// cache is attached to.
		imageLoader.addImageCache(((FragmentActivity) getActivity()).getSupportFragmentManager(), config);
		imageLoader.init();
		
		return view;
	}
	
	public static void addHighlight(String number)
	{
		highlightedNumbers.add(number);
	}
	
	public final void onResume()
	{
		super.onResume();

		// Rebinds the visible rows so that numbers highlighted while paused get drawn.
		adapter.notifyDataSetChanged();
		// Undoes the exit-early flag that onPause() sets, so image loading resumes after a pause.
		imageLoader.setExitTasksEarly(false);
	}
	
	public final void onPause()
	{
		super.onPause();
		
		// Pause-work is cleared and exit-early is set before the cache is flushed. onResume
		// reverses only the exit-early flag.
		imageLoader.setPauseWork(false);
		imageLoader.setExitTasksEarly(true);
		imageLoader.flushCache();
	}
	
	public final void onDestroy()
	{
		super.onDestroy();

		// The cache stays open across pause and resume and is closed only here.
		imageLoader.closeCache();
	}
	
	public final Loader onCreateLoader(int id, Bundle args)
	{
		//id ignored
		
		return new MembersLoader(this, this.getActivity());
	}
	
	public final void onLoaderReset(Loader loader)
	{	
		// Drops the adapter's cursor so the adapter no longer uses the one the loader is
		// releasing.
		adapter.swapCursor(null);
	}
	
	static void addToContacts(GroupMembersFragment fragment, String number)
	{
		// Levels above ECLAIR_MR1 use INSERT_OR_EDIT with the "phone" extra; older levels insert through
		// Contacts.People with the "number" extra.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
		{
			Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
			intent.setType("vnd.android.cursor.item/contact");
			intent.putExtra("phone", number);
			fragment.startActivity(intent);
		}
		else
		{
			Intent intent = new Intent("android.intent.action.INSERT");
			intent.setData(Contacts.People.CONTENT_URI);
			intent.putExtra("number", number);
			fragment.startActivity(intent);
		}
	}
}
