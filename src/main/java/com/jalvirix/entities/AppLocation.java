package com.jalvirix.entities;

/**
 * Where the device is, from the last location fix, and the area chosen from it.
 */
public class AppLocation {

	public Area area;
	public UserInfo user;
	public String city;
	public String province;
	public String district;
	public String street;
	public String address;
	public double latitude;
	public double longitude;

	private static final AppLocation INSTANCE = new AppLocation();

	public static AppLocation getInstance() {
		return INSTANCE;
	}

	@Override
	public String toString() {
		return "AppLocation{" + "area=" + area
				+ ", user=" + user
				+ ", city=" + city
				+ ", province=" + province
				+ ", district=" + district
				+ ", street=" + street
				+ ", address=" + address
				+ ", latitude=" + latitude
				+ ", longitude=" + longitude + "}";
	}
}
