/*
 * Lists the top-up log grouped into one section per day. The adapter is filled at once from
 * CallLogDatabase. The ids still pending are kept in pendingIds for TopUpLogLoadTask. When the
 * server answers TSTATUS, TopUpClient writes the statuses into the database and broadcasts
 * TOP_UP_LOG_STATUS. TopUpLogReceiver then dismisses the dialog and reloads the adapter from the
 * database.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.database.CallLogDatabase;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

/**
 * The top-up log by day; pending rows are refreshed from the server on opening.
 */
public class TopUpLogReportActivity extends Activity {

	TopUpClient client;
	String[] pendingIds;
	Handler handler;
	TopUpLogAdapter adapter;
	private final TopUpLogReceiver receiver = new TopUpLogReceiver(this);

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.top_up_log_report);
		if (TopUpClient.progressDialog == null)
			TopUpClient.progressDialog = new ProgressDialog(this);
		client = TopUpClient.getInstance(this);
		handler = new Handler();
		adapter = new TopUpLogAdapter(this, "dd, MMM yyyy");
		((ListView) findViewById(R.id.top_up_log_list)).setAdapter(adapter);
		CallLogDatabase database = CallLogDatabase.getInstance(this);
		adapter.setCursorByDate(database.getTopUpLog());
		pendingIds = database.getPendingTopUpIds();
		handler.post(new SetLogReportInfoTextRunnable(this, ITelMobileDialerGUI.infoText));
		handler.post(new SetLogReportStatusImageRunnable(this, SIPProvider.registered ? R.drawable.active : R.drawable.inactive));
		// Registered before the load task starts, so a status reply to its request finds the
		// receiver already in place.
		registerReceiver(receiver, new IntentFilter("com.elvalio.itelmobiledialer.topup.TOP_UP_LOG_STATUS"));
		new TopUpLogLoadTask(this).execute("");
	}

	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
