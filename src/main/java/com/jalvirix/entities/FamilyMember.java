package com.jalvirix.entities;

import java.io.Serializable;

/**
 * A family member (patient) of a user: id is the member's server id, userId the owning user's uid.
 * Stored in table Family; the column names are the ones the code reads from its cursors.
 */
@Table(name = "Family")
public class FamilyMember implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(name = "familyid")
	public int id;
	@Column(name = "userID")
	public int userId;
	public int memberId;
	public String name;
	public String nickName;
	public String mobile;
	@Column(name = "cid")
	public String idCard;
	public String gender;
	public String birthday;
	public String age;
	public String height;
	public String weight;
	@Column(name = "blood_type")
	public String bloodType;
	public String relation;
	@Column(name = "relationflag")
	public String relationFlag;
	@Column(name = "insuranceid")
	public String insuranceId;
	@Column(name = "medicalcardlist")
	public String medicalCardList;
	@Column(name = "headshoturl")
	public String headshotUrl;
	@Column(name = "infocompletion")
	public String infoCompletion;
	@Column(name = "createtime")
	public String createTime;
	@Column(name = "isregbyself")
	public int isRegBySelf;
	@Column(name = "isrealname")
	public int isRealName;
	public String verifyFlag;
	public int sortOrder;
	public int isBinded;
	public String patientUid;

	@Override
	public String toString() {
		return "FamilyMember{id=" + id + ", userId=" + userId + ", name=" + name + ", relation=" + relation
				+ ", isRegBySelf=" + isRegBySelf + ", isRealName=" + isRealName + "}";
	}
}
