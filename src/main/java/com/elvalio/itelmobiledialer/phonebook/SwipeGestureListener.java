/*
 * Inherits every default of SimpleOnGestureListener, so it handles no gesture.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
	SwipeGestureListener(ContactListFragment fragment) {
	}
}
