package com.jalvirix.entities;

/**
 * An article or a message item (parsed with Gson; the server id moves to zid). Stored in table ZiXun.
 */
@Table(name = "ZiXun")
public class InfoMessage {

	public int id;
	public String zid;
	public String type;
	public String category;
	public String bsTitle;
	public String bsDescription;
	public String bsFileName;
	public String bsPicUrl;
	public long bsPublishTime;
	public String bsCountOfRead;
	public String bsCountOfAgree;
	public String bsCountOfShare;
	public int bsIsRead;
	public int isDelete;
	public int mtype;
	public String msgcontent;
	public long sendtime;
	public int riid;
	public int mriid;
	public String mraid;
	public int state;
	public int suspend;
}
