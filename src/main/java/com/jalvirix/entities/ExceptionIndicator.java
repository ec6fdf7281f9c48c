package com.jalvirix.entities;

/**
 * The explanation of one abnormal check item (parsed with Gson).
 */
public class ExceptionIndicator {

	public String projectName;
	public String compValue;
	public String introduction;
	public String highAbnormalReason;
	public String highExpertAdvice;
	public String highFocusObservation;
	public String highHealthyTips;
}
