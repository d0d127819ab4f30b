package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.provider.Settings;

// No headset yet: opens the Bluetooth settings to connect one; onResume checks again on return.
final class BluetoothEnableProfileListener extends BluetoothResumeProfileListener {
	BluetoothEnableProfileListener(CallFrameGUIActivity owner) {
		super(owner);
	}

	void noHeadset() {
		owner.resumeBluetoothPending = true;
		owner.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS));
	}
}
