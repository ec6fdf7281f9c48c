/*
 * Runs the QQ sign-in from the register screen with a profile injected into UMSocialService in
 * place of a real QQ login. A first sign-in for an unbound QQ account opens the binding screen.
 * There the phone gets an SMS code and, since it is already registered, is asked for its password
 * before MainActivity opens. Once bound, the same QQ account goes straight to MainActivity. An
 * empty token or no profile at all leads nowhere.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.activity.user.BindingAccountActivity;
import com.jalvirix.ui.activity.user.BindingAccountRegisteredActivity;
import com.jalvirix.ui.activity.user.RegisterActivity;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Third-party (QQ) sign-in, binding it to a phone account, then signing in with it again. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest {

	@Before
	public void setUp() {
		TestSupport.server();
		// Each test starts from this profile, a token, an openid and a screen name, unless it sets
		// its own.
		Bundle auth = new Bundle();
		auth.putString("access_token", "qq-token");
		auth.putString("openid", "qq-openid-111");
		Map<String, Object> info = new HashMap<>();
		info.put("screen_name", "QQ用户");
		UMSocialService.setTestProfile(auth, info);
	}

	@After
	public void tearDown() {
		// The test profile is set through a static call, so it is cleared after each test to keep
		// it from reaching the next.
		UMSocialService.setTestProfile(null, null);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static RegisterActivity signInWithQq() {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		register.findViewById(R.id.register_QQLogin_ll).performClick();
		TestSupport.pump(1500);
		return register;
	}

	@Test
	public void thirdPartySignInAndBinding() throws Exception {
		Accounts.register("13900000111", "secret111");
		Intent bind = shadowOf(signInWithQq()).getNextStartedActivity();
		assertEquals(BindingAccountActivity.class.getName(), bind.getComponent().getClassName());

		BindingAccountActivity binding = Robolectric.buildActivity(BindingAccountActivity.class, bind).setup().get();
		type(binding, R.id.txt_phonenum, "13900000111");
		binding.findViewById(R.id.btn_verification).performClick();
		TestSupport.pump(1500);
		type(binding, R.id.txt_verificationCode, TestSupport.server().lastCode("13900000111"));
		binding.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		ShadowActivity.IntentForResult next = shadowOf(binding).getNextStartedActivityForResult();
		// The phone is already registered, so binding asks for its password next, which is marked
		// by flag "true".
		assertEquals("true", next.intent.getStringExtra("flag"));

		BindingAccountRegisteredActivity password = Robolectric.buildActivity(BindingAccountRegisteredActivity.class, next.intent).setup().get();
		type(password, R.id.binding_password, "secret111");
		password.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertEquals(MainActivity.class.getName(), shadowOf(password).getNextStartedActivity().getComponent().getClassName());
		assertTrue(password.isFinishing());
		// The stored user is the phone account the QQ account was bound to.
		assertEquals("13900000111", UserDao.findFirstByState0(RuntimeEnvironment.getApplication()).phone);

		// the bound QQ account now signs in directly
		RegisterActivity again = signInWithQq();
		assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aRefusedSignInClosesItsWaitingDialog() {
		Bundle auth = new Bundle();
		auth.putString("access_token", "");
		auth.putString("openid", "qq-openid-112");
		// An empty access token with a new openid replaces the default profile for this test only.
		UMSocialService.setTestProfile(auth, new HashMap<String, Object>());
		signInWithQq();
		// the server refuses the sign-in without a token
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void signInWithoutAProfileIsCancelled() {
		// With no profile at all, the sign-in starts no screen.
		UMSocialService.setTestProfile(null, null);
		RegisterActivity register = signInWithQq();
		assertEquals(null, shadowOf(register).getNextStartedActivity());
	}
}
