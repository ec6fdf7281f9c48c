package com.jalvirix.entities;

/**
 * The hospital chosen in this run of the app.
 */
public class AppContext {

	public Hospital hospital;

	private static final AppContext INSTANCE = new AppContext();

	public static AppContext getInstance() {
		return INSTANCE;
	}
}
