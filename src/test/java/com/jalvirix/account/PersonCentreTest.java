/*
 * Signs in, opens MainActivity, switches to the personal tab and taps each entry on it. Every tap
 * must start the expected screen, and that screen must build from the intent it was given. The
 * tab's fragment is found among the activity's fragments, and its view is where each button is
 * looked up.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.ui.activity.PersonCentreFragment;
import com.jalvirix.ui.activity.user.AboutUsActivity;
import com.jalvirix.ui.activity.user.AlterNickNameActivity;
import com.jalvirix.ui.activity.user.FamilyMemberActivity;
import com.jalvirix.ui.activity.user.MyAttentionActivity;
import com.jalvirix.ui.activity.user.MyCollectActivity;
import com.jalvirix.ui.activity.user.MyRegisterHospitalActivity;
import com.jalvirix.ui.activity.user.RealNameActivity;
import com.jalvirix.ui.activity.user.RecommendActivity;
import com.jalvirix.ui.activity.user.UserCommitActivity;
import com.jalvirix.ui.activity.user.UserInfoManagerActivity;
import com.jalvirix.ui.activity.user.UserSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The personal-centre tab opens each of its screens. */
@RunWith(RobolectricTestRunner.class)
public class PersonCentreTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void personalCentreOpensItsScreens() throws Exception {
		Accounts.signedIn("13900000081", "secret81");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		// The pump lets the main screen's start-up work settle before the tab is switched.
		TestSupport.pump(1500);
		main.findViewById(R.id.tab_person).performClick();
		TestSupport.pump(500);
		View tab = null;
		// The personal tab is a fragment, so its view is taken from whichever attached fragment is
		// a PersonCentreFragment; if none is, tab stays null and the next assert fails.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof PersonCentreFragment) {
				tab = f.getView();
			}
		}
		assertNotNull(tab);
		// The tab shows the signed-in phone number.
		assertEquals("13900000081", ((TextView) tab.findViewById(R.id.txt_mobile)).getText().toString());
		opens(main, tab, R.id.btn_usercenter_usericon, UserInfoManagerActivity.class);
		opens(main, tab, R.id.layout_user_login, UserInfoManagerActivity.class);
		opens(main, tab, R.id.ic_edit_nickname, AlterNickNameActivity.class);
		opens(main, tab, R.id.my_registerhospital, MyRegisterHospitalActivity.class);
		opens(main, tab, R.id.my_attention, MyAttentionActivity.class);
		opens(main, tab, R.id.my_collect, MyCollectActivity.class);
		opens(main, tab, R.id.my_familymember, FamilyMemberActivity.class);
		opens(main, tab, R.id.btn_realname, RealNameActivity.class);
		opens(main, tab, R.id.btn_feedback, UserCommitActivity.class);
		opens(main, tab, R.id.btn_aboutUs, AboutUsActivity.class);
		opens(main, tab, R.id.btn_setting, UserSettingsActivity.class);
		opens(main, tab, R.id.btn_recommend, RecommendActivity.class);
	}

	/**
	 * A fragment starts screens through its host, so the intent is read from MainActivity.
	 * getNextStartedActivity also removes it, so each call sees only the intent from its own tap.
	 */
	private static void opens(MainActivity main, View tab, int button, Class<? extends Activity> screen) {
		tab.findViewById(button).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Building the started screen checks that it sets up without error, and the pump lets its
		// start-up work run before the next tap.
		Robolectric.buildActivity(screen, intent).setup();
		TestSupport.pump(300);
	}
}
