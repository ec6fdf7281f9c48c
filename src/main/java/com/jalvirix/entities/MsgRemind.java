package com.jalvirix.entities;

/**
 * Whether message reminders are on (isWarn 1) for a user.
 */
public class MsgRemind {

	public int id;
	public String uid;
	public int isWarn;

	public MsgRemind() {
	}

	public MsgRemind(String uid, int isWarn) {
		this.uid = uid;
		this.isWarn = isWarn;
	}
}
