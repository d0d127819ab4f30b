/*
 * Shows a short connection-closed toast on the context held by the owning TopUpClient, packaged as
 * a Runnable so it can be posted.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ConnectionClosedToast implements Runnable {
	
	final TopUpClient owner;
	
	ConnectionClosedToast(TopUpClient client) {
		owner = client;
	}
	
	@Override
	public final void run() {
		Toast.makeText(owner.context, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
	
}
