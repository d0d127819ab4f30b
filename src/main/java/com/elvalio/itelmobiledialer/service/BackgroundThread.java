/*
 * A Thread with no run override, so starting it ends at once.
 */
package com.elvalio.itelmobiledialer.service;

final class BackgroundThread extends Thread {
	BackgroundThread(DialerService service) {
	}
}
