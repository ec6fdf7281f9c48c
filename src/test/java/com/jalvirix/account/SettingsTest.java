/*
 * In one signed-in run, flips the WiFi-download and message switches and checks the default shared
 * preferences. It then reaches the settings screen through the personal tab to check the version
 * and log out. Logging out clears the stored user and starts the login screen.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.activity.user.MyInfoMessageActivity;
import com.jalvirix.ui.activity.user.UserSetDownlodeWifi;
import com.jalvirix.ui.activity.user.UserSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings (version check, log out), the WiFi-download and message switches. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void settings() throws Exception {
		Accounts.signedIn("13900000071", "secret71");
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

		UserSetDownlodeWifi wifi = Robolectric.buildActivity(UserSetDownlodeWifi.class, new Intent()).setup().get();
		wifi.findViewById(R.id.wifi_switch).performClick();
		// getBoolean defaults to true here, so reading false proves the tap stored false under
		// auto_download_pdf.
		assertFalse(prefs.getBoolean("auto_download_pdf", true));
		MyInfoMessageActivity messages = Robolectric.buildActivity(MyInfoMessageActivity.class, new Intent()).setup().get();
		((CompoundButton) messages.findViewById(R.id.newvoiceManagement_UISB)).setChecked(false);
		// The switch is set unchecked directly rather than tapped, and auto_voice must then read
		// false.
		assertFalse(prefs.getBoolean("auto_voice", true));

		// opened from the personal tab, after the start found the app current: no update banner
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestSupport.pump(1500);
		main.findViewById(R.id.tab_person).performClick();
		// The settings button is found through MainActivity's view tree, so the tab's fragment
		// view must be attached by now.
		main.findViewById(R.id.btn_setting).performClick();
		// Settings is started for a result, so its intent is taken from the for-result queue.
		Intent toSettings = shadowOf(main).getNextStartedActivityForResult().intent;
		UserSettingsActivity settings = Robolectric.buildActivity(UserSettingsActivity.class, toSettings).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.settings_update_banner).getVisibility());
		settings.findViewById(R.id.settings_version).performClick();
		TestSupport.pump(1500);
		// The manual version check also reports the app as current, this time by toast.
		assertTrue(ShadowToast.showedToast("已经是最新版本"));

		settings.findViewById(R.id.settings_logout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Confirming in the logout dialog is what clears the stored user and opens the login
		// screen.
		dialog.findViewById(R.id.userout_btn_sure).performClick();
		assertNull(UserDao.findFirstByState0(RuntimeEnvironment.getApplication()));
		assertEquals(LoginActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}
}
