/*
 * Holds one article category with its code, name, parent and level. The full constructor leaves id
 * at 0 until it is assigned.
 */
package com.jalvirix.entities;

import java.io.Serializable;

/**
 * An article type (category) of the discover tab.
 */
public class ZiXunType implements Serializable {

	/**
	 * Fixed at 1, so serialized instances stay readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	public int id;
	public String tid;
	public String bsCode;
	public String bsName;
	public String parentId;
	public String bsLevel;
	public int bsNumber;

	public ZiXunType() {
	}

	public ZiXunType(String tid, String bsCode, String bsName, String parentId, String bsLevel,
			int bsNumber) {
		this.tid = tid;
		this.bsCode = bsCode;
		this.bsName = bsName;
		this.parentId = parentId;
		this.bsLevel = bsLevel;
		this.bsNumber = bsNumber;
	}
}
