package com.jalvirix.entities;

import java.io.Serializable;

/**
 * A medical, social-security or hospital card of a family member (subjection is the member's id).
 */
public class MedicalCard implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int mid;
	public String userId;
	public String subjection;
	public String cardNum;
	public int cardtype;
	public String hospitalCode;
	public String hospitalName;
	public String areaname;
	public int isBinded;
}
