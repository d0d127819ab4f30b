/*
 * Holds one chat message as eight values set in the constructor and read back through getters: the
 * user, the sender, the text, a call id, the group id, name and members, and a timestamp.
 */
package com.elvalio.itelmobiledialer.newMessaging;

public class Message {
	/**
	 * The fields are package-visible and not final, so code in this package can still change them
	 * after construction; getMsgContent returns content and getCallID returns callId.
	 */
	String user, fromUser, content, callId, groupId, groupName, groupMembers;
	long timeStamp;

	public Message(String user, String fromUser, String content, String callId, String groupId, String groupName, String groupMembers, long timeStamp) {
		this.user = user;
		this.fromUser = fromUser;
		this.content = content;
		this.callId = callId;
		this.groupId = groupId;
		this.groupName = groupName;
		this.groupMembers = groupMembers;
		this.timeStamp = timeStamp;
	}

	public String getUser() { return user; }
	public String getFromUser() { return fromUser; }
	public String getMsgContent() { return content; }
	public String getCallID() { return callId; }
	public String getGroupId() { return groupId; }
	public String getGroupName() { return groupName; }
	public String getGroupMembers() { return groupMembers; }
	public long getTimeStamp() { return timeStamp; }
}
