/*
 * Receives a Bundle describing the contact to show; the list adapters put "name" and "_id" in it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

public interface ShowDetailsListener {
	void showDetails(Bundle contactData);
}
