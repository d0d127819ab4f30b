/*
 * Plain holder of a contact's id, phone number, presence state and note.
 */
package com.elvalio.itelmobiledialer.database;

public class PresenceInfo {
	public int contactId;
	public String phoneNumber;
	public int presenceState;
	public String presenceNote;
}
