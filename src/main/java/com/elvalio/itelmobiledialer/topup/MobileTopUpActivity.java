/*
 * Drives the top-up flow in three steps: pick a country, then an operator, a service and a number,
 * then go on to the amount. Each server reply is handled by TopUpClient, which updates its lists
 * and sends a broadcast. TopUpActionReceiver, registered for four actions, turns those broadcasts
 * into calls to showCountries, showOperators or the next step. TopUpInitTask is started last, once
 * the receiver is already in place.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Top-up in three steps: country, then operator, service and number, then the amount to confirm.
 */
public class MobileTopUpActivity extends Activity {

	TopUpClient client;
	Handler handler;
	EditText mobileNumberInput;
	Spinner countrySpinner, operatorSpinner, serviceSpinner;
	View countryPanel, operatorPanel, operatorButton;
	int currentStep, amountState;
	private final TopUpActionReceiver receiver = new TopUpActionReceiver(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mobile_top_up);
		// The progress dialog is shared by the top-up screens through a static field, so it is
		// created only when no earlier screen has made it.
		if (TopUpClient.progressDialog == null)
			TopUpClient.progressDialog = new ProgressDialog(this);
		client = TopUpClient.getInstance(this);
		handler = new Handler();
		mobileNumberInput = (EditText) findViewById(R.id.mobile_number);
		countrySpinner = (Spinner) findViewById(R.id.country_spinner);
		operatorSpinner = (Spinner) findViewById(R.id.operator_spinner);
		serviceSpinner = (Spinner) findViewById(R.id.service_spinner);
		countryPanel = findViewById(R.id.country_panel);
		operatorPanel = findViewById(R.id.operator_panel);
		operatorButton = findViewById(R.id.operator_button);
		findViewById(R.id.country_button).setOnClickListener(new TopUpCountryClickListener(this));
		operatorButton.setOnClickListener(new TopUpOperatorClickListener(this));
		IntentFilter filter = new IntentFilter();
		// The receiver gets these action names with the package prefix, which is the same prefix
		// TopUpClient.handle puts on its broadcasts.
		for (String action : new String[] {"TOP_UP_COUNTRY_LIST", "TOP_UP_OPERATOR_LIST", "TOP_UP_AMOUNT", "LOGIN_FAILED"})
			filter.addAction("com.elvalio.itelmobiledialer.topup." + action);
		registerReceiver(receiver, filter);
		handler.post(new SetTopUpInfoTextRunnable(this, ITelMobileDialerGUI.infoText));
		handler.post(new SetTopUpStatusImageRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
		new TopUpInitTask(this).execute("");
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The screen closes only when the activity started for request code 12322 reports
		// RESULT_OK. TopUpResultReceiver sets that result on a completed top-up.
		if (requestCode == 12322 && resultCode == RESULT_OK)
			finish();
	}

	void showCountries() {
		// A new adapter is built on every call because TopUpClient replaces its lists with new
		// objects rather than filling the old ones.
		countrySpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, client.countryList.items));
	}

	void showOperators() {
		operatorSpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, client.operatorList.items));
		serviceSpinner.setAdapter(new ArrayAdapter(this, R.layout.simple_spinner_item, client.operatorList.services));
	}

	boolean isInputValid() {
		// Checks only that a number was typed and that an operator is selected. The service
		// spinner is not checked.
		return mobileNumberInput.length() > 0 && operatorSpinner.getSelectedItem() != null;
	}
}
