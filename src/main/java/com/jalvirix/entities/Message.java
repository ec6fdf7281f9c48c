package com.jalvirix.entities;

/**
 * A message of the message centre, kept per user.
 */
public class Message {

	public int id;
	public String uid;
	public int mid;
	public int riid;
	public int mriid;
	public String msgcontent;
	public String sendtime;
	public String state;
}
