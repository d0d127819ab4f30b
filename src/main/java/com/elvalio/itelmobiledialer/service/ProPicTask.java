package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.ProfilePictureHelper;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

// Fetches the account's own profile picture after the switch reported a new hash.
final class ProPicTask implements Runnable {
	final DialerService service;

	ProPicTask(DialerService service) {
		this.service = service;
	}

	public void run() {
		download(service, null);
	}

	// Picture of number (null: the account's own) from the operator's picture server.
	static boolean download(DialerService service, String number) {
		try {
			InputStream in = new URL(SIPProvider.getInstance().profilePictureBaseUrl
					+ (number == null ? service.getUsername() : number)).openStream();
			OutputStream out = new FileOutputStream(ProfilePictureHelper.getProfilePictureFile(service, number));
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
