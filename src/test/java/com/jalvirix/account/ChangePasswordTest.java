/*
 * Tests the password change screen against the test server. Each test registers and signs in its
 * own phone number, types the old and new passwords, taps the confirm button and pumps the looper.
 * It then checks the toast, the next started activity, the local signed-in row, and which password
 * the server still accepts.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.activity.user.ModifyPasswordActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the password (a signed-in user). */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Each call builds a fresh screen; the 1.5 s pump gives the change request time to come back.
	 */
	private ModifyPasswordActivity change(String oldPassword, String newPassword) {
		ModifyPasswordActivity screen = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup().get();
		((EditText) screen.findViewById(R.id.et_oldpass)).setText(oldPassword);
		((EditText) screen.findViewById(R.id.et_newpass)).setText(newPassword);
		screen.findViewById(R.id.btn_login).performClick();
		TestSupport.pump(1500);
		return screen;
	}

	@Test
	public void changeThePassword() throws Exception {
		// Each test uses its own phone number to keep accounts apart, because one server serves
		// the whole JVM.
		Accounts.signedIn("13900000031", "oldpass31");
		ModifyPasswordActivity screen = change("oldpass31", "newpass31");
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.modify_password_sucess_relogin)));
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		// A successful change clears the signed-in row, so no user with state 0 remains.
		assertNull(UserDao.findFirstByState0(RuntimeEnvironment.getApplication()));
		assertTrue(Accounts.canLogIn("13900000031", "newpass31"));
		assertFalse(Accounts.canLogIn("13900000031", "oldpass31"));
	}

	@Test
	public void wrongOldPasswordShowsTheServersMessage() throws Exception {
		Accounts.signedIn("13900000032", "oldpass32");
		ModifyPasswordActivity screen = change("wrongpw32", "newpass32");
		assertTrue(ShadowToast.showedToast("原密码错误"));
		// On a failed change no screen is started, and the old password still logs in.
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertTrue(Accounts.canLogIn("13900000032", "oldpass32"));
	}
}
