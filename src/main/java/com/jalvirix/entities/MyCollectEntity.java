package com.jalvirix.entities;

/**
 * An article the user collected (parsed with Gson; the server id moves to uid, sid is the user).
 */
public class MyCollectEntity {

	public int id;
	public String uid;
	public String sid;
	public String bsTitle;
	public String bsAuthor;
	public String bsDescription;
	public String bsFileName;
	public String bsPicUrl;
	public String bsCountOfRead;
	public String bsCountOfAgree;
	public String bsCountOfShare;
	public String bsIsAgreed;
	public String bsIsCollected;
}
