package com.elvalio.itelmobiledialer.dialer;

// The owner's label methods tell the two bars apart by id.
final class OutControlSeekListener extends InControlSeekListener {
	OutControlSeekListener(CallFrameGUIActivity owner) {
		super(owner);
	}
}
