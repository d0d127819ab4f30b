/*
 * Passes each check or uncheck of the Bluetooth toggle straight to the call screen's
 * setBluetoothAudio with the new state.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.CompoundButton;

final class BluetoothCheckedListener implements CompoundButton.OnCheckedChangeListener {
	final CallFrameGUIActivity owner;

	BluetoothCheckedListener(CallFrameGUIActivity owner) {
		this.owner = owner;
	}

	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		owner.setBluetoothAudio(isChecked);
	}
}
