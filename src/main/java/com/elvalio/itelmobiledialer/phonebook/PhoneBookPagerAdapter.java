package com.elvalio.itelmobiledialer.phonebook;

import android.app.FragmentManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import java.util.List;

// Pages are child fragments of the phone book fragment, added once under a tag per position; after a
// restore the manager's own page wins over the fresh one in items.
final class PhoneBookPagerAdapter extends PagerAdapter {
	final PhoneBookFrargment owner;
	final List<Fragment> items;

	PhoneBookPagerAdapter(PhoneBookFrargment owner, List<Fragment> items) {
		this.owner = owner;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		FragmentManager fm = owner.getChildFragmentManager();
		Object page = fm.findFragmentByTag("page" + position);
		if (page != null)
			return page;
		Fragment f = items.get(position);
		if (f.getFragmentManager() == null)
			fm.beginTransaction().add(container.getId(), f, "page" + position).commit();
		return f;
	}
}
