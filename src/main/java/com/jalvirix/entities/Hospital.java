package com.jalvirix.entities;

/**
 * A hospital (parsed with Gson; the server id moves to hid). The is* flags are "1" when the
 * hospital offers that way of querying records.
 */
public class Hospital {

	public int id;
	public int hid;
	public int cityId;
	public String code;
	public String pkregHospitalId;
	public String name;
	public String type;
	public String level;
	public String logo;
	public String districtName;
	public String ismedicalcard;
	public String isbarcode;
	public String isMobile;
	public int isOrder;
	public String ischeckup;
	public String status;

	@Override
	public String toString() {
		return "Hospital{" + "id=" + id
				+ ", hid=" + hid
				+ ", cityId=" + cityId
				+ ", code=" + code
				+ ", pkregHospitalId=" + pkregHospitalId
				+ ", name=" + name
				+ ", type=" + type
				+ ", level=" + level
				+ ", logo=" + logo
				+ ", districtName=" + districtName
				+ ", ismedicalcard=" + ismedicalcard
				+ ", isbarcode=" + isbarcode
				+ ", isMobile=" + isMobile
				+ ", isOrder=" + isOrder + "}";
	}
}
