/*
 * Drives the forgot-password screens in order. Step 1 asks for an SMS code and checks it, then
 * starts step 3 directly or, for an account with a verified member, step 2, which needs the
 * matching real name first. Each next screen is built from the intent the previous one started, so
 * the chain runs as it would on a device. An unregistered phone is sent to registration after a
 * toast.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.ui.activity.user.BackPassStep1Activity;
import com.jalvirix.ui.activity.user.BackPassStep2Activity;
import com.jalvirix.ui.activity.user.BackPassStep3Activity;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.activity.user.RegisterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Forgot password (step 1 code, step 2 the real name of a real-named account, step 3 new password). */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/**
	 * Fills one EditText on the given screen; the id must belong to an EditText there, or the cast
	 * fails.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens step 1, types the phone and asks for a code, then returns the screen so callers can
	 * read its button, type the code or check what it started.
	 */
	private BackPassStep1Activity askForCode(String phone) {
		BackPassStep1Activity step1 = Robolectric.buildActivity(BackPassStep1Activity.class, new Intent()).setup().get();
		type(step1, R.id.txt_phonenum, phone);
		step1.findViewById(R.id.btn_verification).performClick();
		TestSupport.pump(1500);
		return step1;
	}

	@Test
	public void forgotPasswordInThreeSteps() throws Exception {
		Accounts.register("13900000021", "oldpass21");
		BackPassStep1Activity step1 = askForCode("13900000021");
		// Once a code was asked for, the button's label ends in "s", which is the sign checked
		// that the request went through.
		assertTrue(((android.widget.TextView) step1.findViewById(R.id.btn_verification)).getText().toString().endsWith("s"));
		// The code is read back from the test server for this phone, so the test types the one
		// actually sent.
		type(step1, R.id.txt_verificationCode, TestSupport.server().lastCode("13900000021"));
		step1.findViewById(R.id.btn_confirmRegister).performClick();
		TestSupport.pump(1500);
		// A plain registered account, with no verified member, skips step 2 and goes straight to
		// step 3.
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(BackPassStep3Activity.class.getName(), next.getComponent().getClassName());

		BackPassStep3Activity step3 = Robolectric.buildActivity(BackPassStep3Activity.class, next).setup().get();
		type(step3, R.id.backpass_password, "newpass21");
		type(step3, R.id.backpass_password2, "newpass21");
		step3.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		Intent login = shadowOf(step3).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		// Logging in with the new password reaches MainActivity, which shows the change took
		// effect.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		type(screen, R.id.login_phone, "13900000021");
		type(screen, R.id.login_password, "newpass21");
		screen.findViewById(R.id.login_btn).performClick();
		TestSupport.pump(1500);
		assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void realNamedAccountConfirmsItsNameInStep2() throws Exception {
		Accounts.signedIn("13900000023", "oldpass23");
		// Verifying the added member (relation 本人) with an ID number makes the account real-named,
		// and step 1 then starts step 2.
		TestSupport.verifyMember(TestSupport.addMember("王小明", "本人", "").getString("id"), "110101199001011234");
		BackPassStep1Activity step1 = askForCode("13900000023");
		type(step1, R.id.txt_verificationCode, TestSupport.server().lastCode("13900000023"));
		step1.findViewById(R.id.btn_confirmRegister).performClick();
		TestSupport.pump(1500);
		Intent next = shadowOf(step1).getNextStartedActivity();
		assertEquals(BackPassStep2Activity.class.getName(), next.getComponent().getClassName());

		BackPassStep2Activity step2 = Robolectric.buildActivity(BackPassStep2Activity.class, next).setup().get();
		// A name that differs from the verified member's is refused with a toast, and step 2 stays
		// open for another try.
		type(step2, R.id.et_realName, "王小红");
		step2.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertTrue(ShadowToast.showedToast("姓名与账号实名信息不符"));
		type(step2, R.id.et_realName, "王小明");
		step2.findViewById(R.id.btn_confirm).performClick();
		TestSupport.pump(1500);
		assertEquals(BackPassStep3Activity.class.getName(), shadowOf(step2).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unregisteredPhoneIsSentToRegister() {
		// No account was made for this phone, so asking for a code ends in a toast and a start of
		// RegisterActivity.
		BackPassStep1Activity step1 = askForCode("13900000022");
		assertTrue(ShadowToast.showedToast("该手机号未注册，请先注册"));
		assertEquals(RegisterActivity.class.getName(), shadowOf(step1).getNextStartedActivity().getComponent().getClassName());
	}
}
