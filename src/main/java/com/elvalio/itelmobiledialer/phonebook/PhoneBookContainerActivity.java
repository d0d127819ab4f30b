/*
 * Hosts the phone book inside a parent RootActivity and switches between the contact list and a
 * contact's details. On first creation, if the layout has a fragment_container, it adds a
 * PhoneBookFrargment built from the launch extras. showDetails either updates a details fragment
 * already on screen or swaps a new one into the container on the back stack. A back press first
 * closes a visible options panel, then pops the details fragment, and otherwise goes to the parent
 * RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

public class PhoneBookContainerActivity extends FragmentActivity implements OnShowDetailsListener {
	
	/**
	 * Assigned only when savedInstanceState is null; after a recreation the fragment manager
	 * restores the fragment and this field stays null.
	 */
	private PhoneBookFrargment mPhoneBookFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);

		// Check that the activity is using the layout version with
        // the fragment_container view
        if (findViewById(R.id.fragment_container) != null) {
        	
        	// On a restore the fragment manager re-adds the earlier fragment itself, so adding
        	// again would stack a second list.
        	if (savedInstanceState == null) {
	            // Create an instance of PhoneBookFrargment
	            mPhoneBookFragment = new PhoneBookFrargment();
	            mPhoneBookFragment.setArguments(getIntent().getExtras());

	            // Add the fragment to the 'fragment_container' view
	            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mPhoneBookFragment).commit();
	        }
        }else{
        	// The layout variant without a fragment_container has its title view hidden here; this
        	// branch assumes that view exists.
        	findViewById(R.id.title).setVisibility(View.GONE);
        }
	}

	@Override
	public final void showDetails(Bundle contactData) {

	    // Matches only a details fragment embedded in the layout under this id; a fragment added
	    // by the transaction below gets the container's id instead.
	    ShowDetailsFragment detailsFragment = (ShowDetailsFragment) getSupportFragmentManager().findFragmentById(
	            R.id.showdetails_fragment);

	    // An embedded details fragment is updated in place, with no transaction and no back-stack
	    // entry.
	    if (detailsFragment != null) {
	        // The details fragment is already on screen: update its content
	        detailsFragment.updateContact(contactData);
	    } else {
	        // Otherwise show a new details fragment in the container
	    	
            detailsFragment = new ShowDetailsFragment();
            // Arguments are set before the commit, so the new fragment reads the contact when it
            // is created.
            detailsFragment.setArguments(contactData);
            
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();

            // A fragment added here has the container's id, so onBackPressed and hideShowOptions
            // find it by this tag.
            transaction.replace(R.id.fragment_container, detailsFragment, "showDetailsFragment");

            // Add the transaction to the back stack so the user can navigate back
            transaction.addToBackStack(null);

            // Commit the transaction
            transaction.commit();
	    }
	}

	@Override
	public void onBackPressed() {
		// Details count as showing if either the embedded fragment or the tagged one is found.
		Boolean isShowDetailsFragment = ((getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
				|| (getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null)) ? true
				: false;
		if (isShowDetailsFragment) {
			View showOptions = findViewById(R.id.show_options_layout);
			ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);

			// show_options_layout and phoneno are looked up in the whole view tree, so they are
			// found only while a details view is attached. A visible options panel is hidden and
			// list clicks re-enabled; a hidden one lets the normal back press pop the details
			// transaction.
			if (showOptions != null) {
				if (showOptions.getVisibility() == View.VISIBLE) {
					showOptions.setVisibility(View.GONE);
					phoneNumberList.setClickable(true);
				} else {
					super.onBackPressed();
				}
			} else {
				((RootActivity) getParent()).handleBackPressed();
			}

		} else {
			((RootActivity) getParent()).handleBackPressed();
		}
	}
	
	/**
	 * Runs the same checks as onBackPressed. With no details fragment or no options layout it does
	 * nothing instead of calling the parent. When the options panel is already hidden it still
	 * performs a normal back press.
	 */
	public final void hideShowOptions() {
		Boolean isShowDetailsFragment = ((getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null)
				|| (getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null)) ? true
				: false;
		if (isShowDetailsFragment) {
			View showOptions = findViewById(R.id.show_options_layout);
			ListView phoneNumberList = (ListView) findViewById(R.id.phoneno);

			if (showOptions != null) {
				if (showOptions.getVisibility() == View.VISIBLE) {
					showOptions.setVisibility(View.GONE);
					phoneNumberList.setClickable(true);
				} else {
					super.onBackPressed();
				}
			}
		}
	}
}
