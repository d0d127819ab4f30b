/*
 * Shows a short connection-closed toast on the activity of the fragment held by the given
 * PasswordTransferTask.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

final class ConnectionClosedNotifier implements Runnable
{
	final PasswordTransferTask task;

	ConnectionClosedNotifier(PasswordTransferTask task)
	{
		this.task = task;
	}

	public final void run()
	{
		Toast.makeText(this.task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
}
