package com.jalvirix.entities;

/**
 * A family member as the card screens name it: the same row of table Family as FamilyMember.
 */
public class Family extends FamilyMember {

	private static final long serialVersionUID = 1L;
}
