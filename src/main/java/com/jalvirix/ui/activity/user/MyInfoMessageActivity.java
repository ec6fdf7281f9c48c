/*
 * Settings screen with four switches: new messages, do-not-disturb, voice and vibration ("shock").
 * Each switch takes its state from a boolean in the default SharedPreferences, and a key that was
 * never written reads as true. bindListeners attaches a listener object to each switch, each
 * holding this activity, and then sets the switch from preferences; restoreSwitchStates sets the
 * same values again. The save methods each write one boolean key and commit it synchronously.
 */
package com.jalvirix.ui.activity.user;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.SwitchSettings;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.UISwitchButton;

public class MyInfoMessageActivity extends BaseActivity {
	
	private UISwitchButton newMessageSwitch, disturbSwitch;
	UISwitchButton voiceSwitch, shockSwitch;
	/**
	 * Starting values only; the switches take their state from preferences, not from these fields.
	 */
	boolean newMessageFlag = true, disturbFlag = false, voiceFlag = true, shockFlag = true;
	LinearLayout voiceLayout, shockLayout;
	private SwitchSettings settingsHelper = new SwitchSettings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_message);
		bindViews();
		bindListeners();
		restoreSwitchStates();
	}

	void bindViews() {
		newMessageSwitch = (UISwitchButton) findViewById(R.id.newmessageManagement_UISB); 
		disturbSwitch = (UISwitchButton) findViewById(R.id.newdisturbingManagement_UISB);
		voiceSwitch = (UISwitchButton) findViewById(R.id.newvoiceManagement_UISB);
		shockSwitch = (UISwitchButton) findViewById(R.id.newshockManagement_UISB);
		voiceLayout = (LinearLayout) findViewById(R.id.voice_layout); 
		shockLayout = (LinearLayout) findViewById(R.id.shock_layout);

		// Overwritten in bindListeners by the stored disturb value.
		disturbSwitch.setChecked(true);
		CommonUtils.bindBackButton(this);
	}


	void bindListeners() {
		// Listeners are attached before the switches are set from preferences.
		newMessageSwitch.setOnCheckedChangeListener(new NewMessageToggleListener(this));
		voiceSwitch.setOnCheckedChangeListener(new VoiceToggleListener(this));
		shockSwitch.setOnCheckedChangeListener(new ShockToggleListener(this));
		disturbSwitch.setOnCheckedChangeListener(new DisturbToggleListener(this));
		newMessageSwitch.setChecked(isNewMessageEnabled());
		voiceSwitch.setChecked(isVoiceEnabled());
		shockSwitch.setChecked(isShockEnabled());
		disturbSwitch.setChecked(isDisturbEnabled());
	}

	private void restoreSwitchStates() {
		newMessageSwitch.setChecked(isNewMessageEnabled());
		voiceSwitch.setChecked(isVoiceEnabled());
		shockSwitch.setChecked(isShockEnabled());
		disturbSwitch.setChecked(isDisturbEnabled());
	}


	final void onCreateHook() { 

	}

	/**
	 * Key "auto_newmessage" must match the one read in isNewMessageEnabled. commit writes to disk
	 * before returning, and its boolean result is not checked.
	 */
	void saveNewMessageSetting(boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("auto_newmessage", flag);
		edit.commit();
	}

	void saveVoiceSetting(boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("auto_voice", flag);
		edit.commit();
	}
	
	void saveShockSetting(boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("auto_shock", flag);
		edit.commit();
	}
	
	/**
	 * The key is spelled "auto_disturing", and isDisturbEnabled reads that exact spelling;
	 * changing only one side would lose the stored value.
	 */
	void saveDisturbSetting(boolean flag) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("auto_disturing", flag);
		edit.commit();
	}


	private boolean isNewMessageEnabled() {
		// Reads the preference twice, once for the log and once for the return.
		Logger.d("---------++++"+PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_newmessage", true));
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_newmessage", true);
	}

	private boolean isVoiceEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_voice", true);
	}
	
	private boolean isShockEnabled() {
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_shock", true);
	}

	private boolean isDisturbEnabled() {
		// The default is true, so on first launch do-not-disturb shows as on, as in bindViews.
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_disturing", true);
	}

}
