package com.jalvirix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import d.ay;
import d.k;

/** Accounts through the real net layer against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountRequestsTest {

	/** Waits for the answer the way a screen's callback receives it. */
	static final class Answer implements ApiCallbacks.ResponseCallback {
		final CountDownLatch done = new CountDownLatch(1);
		String body;

		@Override
		public void onFailure(k call, IOException e) {
			done.countDown();
		}

		@Override
		public void onResponse(k call, ay response) throws IOException {
			body = response.h().g();
			done.countDown();
		}

		String await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return body;
		}
	}

	private final UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);

	private String register(String phone, String password) throws Exception {
		TestSupport.server();
		Answer sent = new Answer();
		users.requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
		assertTrue(JsonUtils.isSuccess(sent.await()));
		String code = TestSupport.server().lastCode(phone);
		assertNotNull(code);
		Answer registered = new Answer();
		users.register(phone, code, PasswordEncryptor.encrypt(password), "", registered);
		return registered.await();
	}

	private String login(String phone, String password) throws Exception {
		Answer answer = new Answer();
		users.login(phone, PasswordEncryptor.encrypt(password), answer);
		return answer.await();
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
		assertFalse(JsonUtils.isLoginExpired(answer));
		Answer wrongCode = new Answer();
		users.register("13800000009", "000000", PasswordEncryptor.encrypt("x"), "", wrongCode);
		assertFalse(JsonUtils.isSuccess(wrongCode.await()));
	}

	@Test
	public void olderSessionIsAnsweredAsLoggedInElsewhere() throws Exception {
		register("13800000003", "secret3");
		JSONObject first = new JSONObject(login("13800000003", "secret3")).getJSONObject("data");
		UserInfo user = new UserInfo();
		user.uid = first.optString("uid");
		user.ticket = first.optString("token");
		user.state = 0;
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		String password = PasswordEncryptor.encrypt("secret3");
		Answer stillValid = new Answer();
		users.changePassword(RuntimeEnvironment.getApplication(), password, password, stillValid);
		assertTrue(JsonUtils.isSuccess(stillValid.await()));

		login("13800000003", "secret3");
		Answer elsewhere = new Answer();
		users.changePassword(RuntimeEnvironment.getApplication(), password, password, elsewhere);
		assertTrue(JsonUtils.isLoginExpired(elsewhere.await()));
		assertEquals(user.uid, UserDao.findFirstByState0(RuntimeEnvironment.getApplication()).uid);
	}
}
