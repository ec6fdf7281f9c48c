/*
 * Tests the registered-phone change screen against the test server. The first test requests a code
 * for a new number, types the code the server recorded and the password, then checks the toast,
 * server log-in and the local row. The second asks for a code for a number another account already
 * holds and checks the refusal.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.ModifyRegisterPhoneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Change the registered phone (a signed-in user). */
@RunWith(RobolectricTestRunner.class)
public class ChangePhoneTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void changeTheRegisteredPhone() throws Exception {
		Accounts.signedIn("13900000041", "secret41");
		ModifyRegisterPhoneActivity screen = Robolectric.buildActivity(ModifyRegisterPhoneActivity.class, new Intent()).setup().get();
		type(screen, R.id.txt_phone_num, "13900000042");
		screen.findViewById(R.id.btn_verification).performClick();
		TestSupport.pump(1500);
		// A disabled code button shows that the code request succeeded.
		assertFalse(screen.findViewById(R.id.btn_verification).isEnabled());
		// The code typed is the one the server recorded for the new number.
		type(screen, R.id.txt_verificationCode, TestSupport.server().lastCode("13900000042"));
		type(screen, R.id.txt_password, "secret41");
		screen.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.toast_modify_phone_num_success)));
		// The new number now logs in with the unchanged password, and the old number no longer
		// does.
		assertTrue(Accounts.canLogIn("13900000042", "secret41"));
		assertFalse(Accounts.canLogIn("13900000041", "secret41"));
		// the signed-in row has the new number, as its phone and as the account the log-in keeps
		UserInfo me = UserDao.findFirstByState0(screen);
		assertEquals("13900000042", me.getPhone());
		assertEquals("13900000042", me.account);
	}

	@Test
	public void phoneOfAnotherAccountGetsNoCode() throws Exception {
		// 13900000043 is registered but never signed in, so it belongs to a different account from
		// the signed-in 13900000044.
		Accounts.register("13900000043", "secret43");
		Accounts.signedIn("13900000044", "secret44");
		ModifyRegisterPhoneActivity screen = Robolectric.buildActivity(ModifyRegisterPhoneActivity.class, new Intent()).setup().get();
		type(screen, R.id.txt_phone_num, "13900000043");
		screen.findViewById(R.id.btn_verification).performClick();
		TestSupport.pump(1500);
		assertTrue(ShadowToast.showedToast("该手机号已注册"));
		// After the refusal the button stays enabled, so another number can be tried.
		assertTrue(((TextView) screen.findViewById(R.id.btn_verification)).isEnabled());
	}
}
