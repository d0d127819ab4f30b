package com.elvalio.itelmobiledialer.signalling;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

// The operator's settings as the lookup server gives them.
public class StunInfo {
	public boolean VOIP, IM, CALLTHROUGH, AUTO_PROVISION, FILE_TRANSFER, VIDEO;
	public List signupNumbers = new ArrayList();
	public int mobileTopUpServerPort;
	public InetSocketAddress switchAddress, smsServerAddress;
	public String profilePictureBaseUrl = "";
}
