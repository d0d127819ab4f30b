/*
 * Hosts three call-log fragments in a ViewPager and keeps page as the index of the tab shown. The
 * three tab labels and the delete button all route through onClick. The pager's adapter hands back
 * the fragment objects themselves, and CallLogPageListener hears page swipes. Each fragment holds
 * its own edit mode. select takes the page being left out of edit mode before moving, and the
 * delete button toggles edit mode only on the page shown.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Call log tabs, each listing the call log. Runs as a RootActivity tab.
public class CallLogActivity extends FragmentActivity {
	CallLogFragment firstTabFragment;
	CallLogListFragment secondTabFragment, thirdTabFragment;
	TextView leftTab, middleTab, rightTab;
	ViewPager viewPager;
	int page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calllog_activity);
		leftTab = (TextView) findViewById(R.id.left_tab);
		middleTab = (TextView) findViewById(R.id.middle_tab);
		rightTab = (TextView) findViewById(R.id.right_tab);
		firstTabFragment = new CallLogFragment();
		secondTabFragment = new CallLogListFragment();
		thirdTabFragment = new CallLogListFragment();
		final android.app.Fragment[] pages = { firstTabFragment, secondTabFragment, thirdTabFragment };
		// All three are added at once, through the framework fragment manager, into the pager's
		// own container.
		getFragmentManager().beginTransaction().add(R.id.viewPager, pages[0]).add(R.id.viewPager, pages[1])
				.add(R.id.viewPager, pages[2]).commit();
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerAdapter() {
			public int getCount() {
				return pages.length;
			}

			public Object instantiateItem(ViewGroup container, int position) {
				// Returns the fragment object itself rather than a view that was made for the
				// position.
				return pages[position];
			}
		});
		viewPager.setOnPageChangeListener(new CallLogPageListener(this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_tab:
			select(0);
			break;
		case R.id.middle_tab:
			select(1);
			break;
		case R.id.right_tab:
			select(2);
			break;
		// The delete button only switches the shown page into or out of edit mode here.
		case R.id.delete_call_log:
			// Before the first load there is no cursor to check for rows.
			if (page == 0 && firstTabFragment.cursor != null)
				firstTabFragment.toggleEditMode();
			// Picked even on page 0, but used only when page is 1 or 2.
			CallLogListFragment f = page == 1 ? secondTabFragment : thirdTabFragment;
			if (page > 0 && f.cursor != null)
				f.toggleEditMode();
			break;
		}
	}

	// A page change first takes the page left out of edit mode, which also resets the delete icon.
	void select(int position) {
		// Only a real change of page ends edit mode, so tapping the current tab keeps it.
		if (position != page) {
			if (page == 0)
				firstTabFragment.exitEditMode();
			else
				(page == 1 ? secondTabFragment : thirdTabFragment).exitEditMode();
		}
		// page takes the new index as the pager moves to it.
		viewPager.setCurrentItem(page = position);
	}
}
