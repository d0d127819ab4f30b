/*
 * Downloads a number's profile picture; only on success does it store the new hash and flag the
 * number for image refresh in two screens.
 */
package com.elvalio.itelmobiledialer.service;

final class DownloadPicTask implements Runnable {
	final DialerService service;
	final String number, hash;

	DownloadPicTask(DialerService service, String number, String hash) {
		this.service = service;
		this.number = number;
		this.hash = hash;
	}

	public void run() {
		if (ProPicTask.download(service, number)) {
			// After a failed download the stored hash stays as it was.
			service.database.setProfilePicHash(number, hash);
			com.elvalio.itelmobiledialer.ims.IMSPeopleSelectionActivity.imageRefreshNumbers.add(number);
			com.elvalio.itelmobiledialer.ims.GroupMembersFragment.addHighlight(number);
		}
	}
}
