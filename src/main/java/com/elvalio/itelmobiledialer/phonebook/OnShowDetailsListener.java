/*
 * Adds nothing to ShowDetailsListener; implementers only receive showDetails(Bundle).
 */
package com.elvalio.itelmobiledialer.phonebook;

public interface OnShowDetailsListener extends ShowDetailsListener {
}
