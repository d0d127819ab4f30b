/*
 * Phone book screen with tab labels over a ViewPager of contact lists. onCreateView builds the
 * pages in a fixed order: all contacts, then subscribed numbers only when SIPProvider reports IM,
 * then favourites. It wires the three tab views to switch pages and attaches a
 * PhoneBookPageListener for swipes. When a page is selected while a details fragment is shown, the
 * selection on the other list is cleared.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.FragmentActivity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

import java.util.ArrayList;
import java.util.List;

public class PhoneBookFrargment extends Fragment implements View.OnClickListener, PageSelectionListener {

	private ViewPager viewPager;
	private PhoneBookPagerAdapter pagerAdapter;
	TextView allTab;
	TextView subscribedTab;
	TextView favouritesTab;
	View rootView;
	private FavoriteFragment favouritesFragment;
	private SubscribedNumbersFragment subscribedFragment;
	private ContactListFragment allFragment;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.phonebook_main, container, false);

		viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

		List<Fragment> items = new ArrayList<Fragment>();
		allFragment = new ContactListFragment();
		favouritesFragment = new FavoriteFragment();

		allTab = (TextView) rootView.findViewById(R.id.all_tab);
		subscribedTab = (TextView) rootView.findViewById(R.id.subscribed_numbers_tab);
		favouritesTab = (TextView) rootView.findViewById(R.id.favourites_tab);
		items.add(allFragment);
		// Without IM there are only two pages, so favourites sits at index 1 and the subscribed
		// tab is hidden.
		if (SIPProvider.getInstance().IM == true) {
			subscribedFragment = new SubscribedNumbersFragment();
			items.add(subscribedFragment);

		} else {
			subscribedTab.setVisibility(View.GONE);
		}

		items.add(favouritesFragment);

		// Page order is fixed by this list: index 0 is always all contacts and the last index is
		// always favourites.
		pagerAdapter = new PhoneBookPagerAdapter(this, items);

		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		allTab.setOnClickListener(this);
		subscribedTab.setOnClickListener(this);
		favouritesTab.setOnClickListener(this);
		viewPager.c();
		// Page 0 is current at start, so the left tab gets the selected background and white text
		// here.
		allTab.setBackgroundResource(R.drawable.viewpager_tab_background_left_selected);
		allTab.setTextColor(getResources().getColor(R.color.white));

		viewPager.setOnPageChangeListener(new PhoneBookPageListener(this));

		return rootView;
	}

	@Override
	public void onClick(View v) {
		Log.v("Tab id", "" + v.getId());
		switch (v.getId()) {
		case R.id.all_tab:
			viewPager.setCurrentItem(0);
			break;
		case R.id.subscribed_numbers_tab:
			viewPager.setCurrentItem(1);
			break;
		case R.id.favourites_tab:
			// With IM off only two pages exist, and ViewPager clamps index 2 to the last page,
			// which is favourites.
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onPageSelected(int position) {
		ShowDetailsFragment fragment = (ShowDetailsFragment) ((FragmentActivity) getActivity()).getSupportFragmentManager().findFragmentById(
				R.id.showdetails_fragment);
		// Acts only while a showdetails_fragment is on screen; favourites are always the last page.
		if (fragment != null) {
			// For example, with three pages, positions 0 and 1 clear the favourites page at index
			// 2, and position 2 clears the all-contacts list at index 0.
			if (position < pagerAdapter.getCount() - 1) {
				Log.d("Jdoe", "From Contact View");
				((FavoriteFragment) pagerAdapter.instantiateItem(viewPager, pagerAdapter.getCount() - 1))
						.clearSelection();
			} else {
				Log.d("Jdoe", "From Show Fav");
				((ContactListFragment) pagerAdapter.instantiateItem(viewPager, 0))
						.clearSelection();
			}
		}
	}
}
