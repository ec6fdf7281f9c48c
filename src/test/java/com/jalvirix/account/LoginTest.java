/*
 * Logs in through the login screen and checks the outcome in the screens started and in the
 * locally stored user. A good password opens MainActivity, closes the login screen and stores the
 * user. A wrong one starts nothing and stores no user.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.activity.user.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in with phone and password. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Opens a fresh login screen, types the phone and password, taps login and pumps so the reply
	 * is handled before the caller checks.
	 */
	private LoginActivity typeAndLogIn(String phone, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
		((EditText) login.findViewById(R.id.login_phone)).setText(phone);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		TestSupport.pump(1500);
		return login;
	}

	@Test
	public void logInWithPhoneAndPassword() throws Exception {
		Accounts.register("13900000001", "secret1");
		LoginActivity login = typeAndLogIn("13900000001", "secret1");
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertEquals("13900000001", UserDao.findFirstByState0(RuntimeEnvironment.getApplication()).phone);
		// Building MainActivity from the login's intent checks that it starts with the user just
		// stored.
		Robolectric.buildActivity(MainActivity.class, next).setup();
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		Accounts.register("13900000002", "secret2");
		LoginActivity login = typeAndLogIn("13900000002", "wrong22");
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(ShadowToast.showedToast("手机号或密码错误"));
		// A null from findFirstByState0 means the failed login left no user stored.
		assertNull(UserDao.findFirstByState0(RuntimeEnvironment.getApplication()));
	}
}
