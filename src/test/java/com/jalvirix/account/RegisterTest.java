/*
 * Registers a new phone number through the register screen. The flow asks for an SMS code, opens
 * the agreement and scans a recommend code with the capture screen. It then types the code read
 * from the test server and a password. Success stores the user, marked as recommended, and starts
 * the add-person and main screens; a wrong code or an already registered phone stops the flow with
 * a toast.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.AddPersonActivity;
import com.jalvirix.ui.activity.user.RegisterActivity;
import com.jalvirix.ui.activity.user.UserAgreementActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS verify code (recommend code scanned), the agreement. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Opens a fresh register screen, types the phone and asks for a code, pumping so the reply is
	 * handled before the caller checks.
	 */
	private RegisterActivity askForCode(String phone) {
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
		type(register, R.id.txt_phonenum, phone);
		register.findViewById(R.id.btn_getPhoneCode).performClick();
		TestSupport.pump(1500);
		return register;
	}

	@Test
	public void registerWithSmsVerifyCode() {
		RegisterActivity register = askForCode("13900000011");
		TextView codeButton = (TextView) register.findViewById(R.id.btn_getPhoneCode);
		// While a code is pending the button is disabled and its label ends in "s"; the
		// registered-phone test shows it stays enabled when no code is sent.
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().endsWith("s"));

		register.findViewById(R.id.tv_agreementLabel).performClick();
		Intent agreement = shadowOf(register).getNextStartedActivity();
		assertEquals(UserAgreementActivity.class.getName(), agreement.getComponent().getClassName());
		Robolectric.buildActivity(UserAgreementActivity.class, agreement).setup();

		// The camera permission is granted first so that the tap starts the scanner.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		register.findViewById(R.id.iv_twocode).performClick();
		ShadowActivity.IntentForResult scan = shadowOf(register).getNextStartedActivityForResult();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
		// The scanner's content holds a form whose first child is the text box and whose second
		// child is the button that returns what was typed.
		ViewGroup form = (ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(0)).setText("R1234");
		form.getChildAt(1).performClick();
		// Passing the scanner's result back fills the recommend code box with R1234.
		shadowOf(register).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		assertEquals("R1234", ((EditText) register.findViewById(R.id.txt_RecommendCode)).getText().toString());

		type(register, R.id.txt_verificationCode, TestSupport.server().lastCode("13900000011"));
		type(register, R.id.txt_setPassword, "secret11");
		register.findViewById(R.id.btn_confirmRegister).performClick();
		TestSupport.pump(1500);
		// one stack: AddPersonActivity on top of MainActivity
		Intent addPerson = shadowOf(register).getNextStartedActivity();
		// The first intent taken carries the from extra set to RegisterActivity, and the second
		// opens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
		assertEquals("RegisterActivity", addPerson.getStringExtra("from"));
		assertTrue(register.isFinishing());
		UserInfo user = UserDao.findFirstByState0(RuntimeEnvironment.getApplication());
		assertEquals("13900000011", user.phone);
		// Registering with a recommend code sets isRecommend to "1" on the stored user.
		assertEquals("1", user.getIsRecommend());
		Robolectric.buildActivity(AddPersonActivity.class, addPerson).setup();
	}

	@Test
	public void wrongVerifyCodeIsRefused() {
		RegisterActivity register = askForCode("13900000012");
		// "0000" is not the code the server sent, so registering is refused: nothing starts, a
		// toast shows and no user is stored.
		type(register, R.id.txt_verificationCode, "0000");
		type(register, R.id.txt_setPassword, "secret12");
		register.findViewById(R.id.btn_confirmRegister).performClick();
		TestSupport.pump(1500);
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNotNull(ShadowToast.getTextOfLatestToast());
		assertNull(UserDao.findFirstByState0(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void registeredPhoneGetsNoCode() throws Exception {
		Accounts.register("13900000013", "secret13");
		RegisterActivity register = askForCode("13900000013");
		assertTrue(register.findViewById(R.id.btn_getPhoneCode).isEnabled());
		assertTrue(ShadowToast.showedToast("该手机号已注册"));
	}
}
