/*
 * Handles the headset profile proxy that the adapter hands back: it is stored on the call screen,
 * its connected devices decide between noHeadset and a toast plus a start_bluetooth broadcast, and
 * it is closed afterwards.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.widget.Toast;

import com.elvalio.mobiledialer.rainbow_telecom.storm.R;

// Routes call audio to a connected headset; without one the toggle is unchecked.
class BluetoothResumeProfileListener implements BluetoothProfile.ServiceListener {
	final CallFrameGUIActivity owner;

	BluetoothResumeProfileListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onServiceConnected(int profile, BluetoothProfile proxy) {
		owner.bluetoothHeadset = (BluetoothHeadset) proxy;
		if (proxy.getConnectedDevices().isEmpty()) {
			noHeadset();
		} else {
			Toast.makeText(owner, owner.getString(R.string.bluetooth_on), Toast.LENGTH_LONG).show();
			owner.sendDialerBroadcast("from_call", "start_bluetooth");
		}
		// Closed after this one check, so each later check needs a fresh proxy request.
		owner.bluetoothAdapter.closeProfileProxy(profile, proxy);
	}

	void noHeadset() {
		owner.bluetoothButton.setChecked(false);
	}

	public void onServiceDisconnected(int profile) {
	}
}
