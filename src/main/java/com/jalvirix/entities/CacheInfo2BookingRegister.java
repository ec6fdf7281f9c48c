package com.jalvirix.entities;

/**
 * The patient last chosen on the booking screen, kept per user.
 */
public class CacheInfo2BookingRegister {

	public int id;
	public String uid;
	public String subjection;
	public String personId;
	public String personName;
}
