/*
 * Shows the top-up picked on MobileTopUpActivity and sends it on confirm. It rebuilds the summary
 * (country, operator, service, number, amount) by looking up the intent's indices in the shared
 * TopUpClient's current lists, so those lists must still be the ones the indices were chosen from.
 * The confirm button hands off to TopUpConfirmClickListener, which starts TopUpAmountLoadTask. The
 * server's TTOPUP reply comes back as a TOP_UP_RESULT broadcast, which TopUpResultReceiver handles
 * while this screen is registered.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.mobilemoney.CountryInfo;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * Shows the top-up chosen on the previous screen; its button sends it.
 */
public class ConfirmTopUpActivity extends Activity {

	TopUpClient client;
	Handler handler;
	String mobileNumber;
	int operatorIndex;
	private final TopUpResultReceiver receiver = new TopUpResultReceiver(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_top_up);
		// The progress dialog is a static shared by all top-up screens, so it is built only once,
		// from whichever activity first finds it null.
		if (TopUpClient.progressDialog == null)
			TopUpClient.progressDialog = new ProgressDialog(this);
		client = TopUpClient.getInstance(this);
		handler = new Handler();
		Intent intent = getIntent();
		mobileNumber = intent.getStringExtra("mobile");
		operatorIndex = intent.getIntExtra("opeartor_index", 0);
		((TextView) findViewById(R.id.top_up_details)).setText(((CountryInfo) client.countryList.items.get(intent.getIntExtra("country_index", 0))).getName()
				+ "\n" + ((TopUpOperator) client.operatorList.items.get(operatorIndex)).getName()
				+ "\n" + client.operatorList.services.get(intent.getIntExtra("service_index", 0))
				+ "\n" + mobileNumber + "\n" + getString(R.string.amount) + " " + client.amountInfo.amount);
		findViewById(R.id.confirm_button).setOnClickListener(new TopUpConfirmClickListener(this));
		// Registered here and unregistered in onDestroy, so a result that arrives after the screen
		// is gone is not delivered to it.
		registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP_RESULT"));
		handler.post(new SetConfirmInfoTextRunnable(this, ITelMobileDialerGUI.infoText));
		handler.post(new SetConfirmStatusImageRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
