package com.jalvirix.entities;

/**
 * One blood type name offered for a family member.
 */
public class BloodType {

	public int id;
	public String name;

	public BloodType() {
	}

	public BloodType(String name) {
		this.name = name;
	}
}
