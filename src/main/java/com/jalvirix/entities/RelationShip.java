package com.jalvirix.entities;

/**
 * A relation name offered for a family member.
 */
public class RelationShip {

	public int id;
	public String name;

	public RelationShip() {
	}

	public RelationShip(String name) {
		this.name = name;
	}
}
