/*
 * Tests account requests through the app's own UserService, built by RequestBuilder, against the
 * test server. TestSupport's register and login helpers return an Answer whose body is the raw
 * JSON reply, and JsonUtils sorts that reply into success or login-expired. The last test saves a
 * session through UserDao and then logs in again. It shows that the earlier token's requests are
 * then answered as expired while the stored user stays in place.
 */
package com.jalvirix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.TestSupport.Answer;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Accounts through the real net layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	/**
	 * JUnit makes a new test object for each test method, so each test gets its own service
	 * instance.
	 */
	private final UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);

	private String register(String phone, String password) throws Exception {
		// Only register starts a fresh server, so each test must call it before login.
		TestSupport.server();
		return TestSupport.register(phone, password, "").body();
	}

	private String login(String phone, String password) throws Exception {
		return TestSupport.login(phone, password).body();
	}

	@Test
	public void registerWithVerifyCodeThenLogIn() throws Exception {
		assertTrue(JsonUtils.isSuccess(register("13800000001", "secret1")));
		String answer = login("13800000001", "secret1");
		assertTrue(JsonUtils.isSuccess(answer));
		assertFalse(new JSONObject(answer).getJSONObject("data").optString("token").isEmpty());
	}

	@Test
	public void wrongPasswordAndWrongCodeAreRefused() throws Exception {
		register("13800000002", "secret2");
		String answer = login("13800000002", "other");
		assertFalse(JsonUtils.isSuccess(answer));
		// A wrong password must come back as a plain failure, not be read as an expired session.
		assertFalse(JsonUtils.isLoginExpired(answer));
		Answer wrongCode = new Answer();
		// Goes straight to the service with a fixed code instead of through the helper, so this
		// phone has no code of its own and the request must fail.
		users.register("13800000009", "000000", PasswordEncryptor.encrypt("x"), "", wrongCode);
		assertFalse(JsonUtils.isSuccess(wrongCode.body()));
	}

	@Test
	public void olderSessionIsAnsweredAsLoggedInElsewhere() throws Exception {
		register("13800000003", "secret3");
		JSONObject first = new JSONObject(login("13800000003", "secret3")).getJSONObject("data");
		UserInfo user = new UserInfo();
		user.uid = first.optString("uid");
		user.ticket = first.optString("token");
		// State 0 marks the signed-in row that findFirstByState0 reads back on the last line.
		user.state = 0;
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		String password = PasswordEncryptor.encrypt("secret3");
		Answer stillValid = new Answer();
		// Changing the password to the same value serves as a request that needs a live session;
		// only the context is passed, so the session comes from the user just saved.
		users.changePassword(RuntimeEnvironment.getApplication(), password, password, stillValid);
		assertTrue(JsonUtils.isSuccess(stillValid.body()));

		// The second login issues a new token, while the saved user still holds the first.
		login("13800000003", "secret3");
		Answer elsewhere = new Answer();
		users.changePassword(RuntimeEnvironment.getApplication(), password, password, elsewhere);
		assertTrue(JsonUtils.isLoginExpired(elsewhere.body()));
		// An expired answer leaves the stored user in the database.
		assertEquals(user.uid, UserDao.findFirstByState0(RuntimeEnvironment.getApplication()).uid);
	}
}
