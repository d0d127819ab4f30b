/*
 * Handles the country step's button. When no countries are loaded it asks the user to restart.
 * Otherwise it moves the form to the operator step, starts a CountryLoadTask and locks the country
 * spinner.
 */
package com.elvalio.itelmobiledialer.topup;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class TopUpCountryClickListener implements View.OnClickListener {
	final MobileTopUpActivity activity;

	TopUpCountryClickListener(MobileTopUpActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// A null list and an empty list are both rejected, so this listener opens the operator
		// step only when countries exist.
		if(activity.client.countryList == null || activity.client.countryList.items.size()==0) {
			Toast.makeText(activity, R.string.country_not_loaded_please_restart, Toast.LENGTH_SHORT).show();
		} else {
			activity.currentStep = 1;
			activity.operatorSpinner.requestFocus();
			activity.countryPanel.setVisibility(View.GONE);
			activity.operatorPanel.setVisibility(View.VISIBLE);
			activity.operatorButton.setVisibility(View.VISIBLE);
			new CountryLoadTask(this).execute(new String[] {""});
			activity.countrySpinner.setEnabled(false);
		}
	}

}
