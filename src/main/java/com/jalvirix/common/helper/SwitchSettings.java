package com.jalvirix.common.helper;

/**
 * Helper object held by MyInfoMessageActivity for its notification switches. The screen keeps
 * the switch states in the default SharedPreferences itself and calls no member of this class.
 */
public class SwitchSettings {
}
