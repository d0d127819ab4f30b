/*
 * One chat message. CallLogDatabase stores direction as messagetype, status as deliverystatus and
 * callId as callerid.
 */
package com.elvalio.itelmobiledialer.data;

public final class ChatMessage {
	public String content, number, callId, groupId;
	public int status, direction, read;
	public long timestamp;
}
