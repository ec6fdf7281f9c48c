package com.jalvirix.entities;

/**
 * A hot information item.
 */
public class HotInfoEntity {

	public String title;
	public String content;
}
