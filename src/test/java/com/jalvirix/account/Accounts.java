package com.jalvirix.account;

import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import d.ay;
import d.k;

/** Accounts made on the stand-in server through the app's net layer (the way AccountRequestsTest does). */
final class Accounts {

	private Accounts() {
	}

	private static final class Answer implements ApiCallbacks.ResponseCallback {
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

		JSONObject await() throws Exception {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertTrue(body, JsonUtils.isSuccess(body));
			return new JSONObject(body);
		}
	}

	private static UserService users() {
		return (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
	}

	static void register(String phone, String password) throws Exception {
		Answer sent = new Answer();
		users().requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
		sent.await();
		Answer registered = new Answer();
		users().register(phone, TestSupport.server().lastCode(phone), PasswordEncryptor.encrypt(password), "", registered);
		registered.await();
	}

	/** Adds a family member (not yet real-named) of the signed-in user on the server; its id. */
	static int addMember(String name, String relation) throws Exception {
		Answer added = new Answer();
		((FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY))
				.addFamilyMember(RuntimeEnvironment.getApplication(), name, relation, "", added);
		JSONObject data = added.await().getJSONObject("data");
		return data.getInt("id");
	}

	/** Real-name verifies a family member of the signed-in user with this ID number. */
	static void verifyMember(int id, String idCard) throws Exception {
		Answer verified = new Answer();
		((FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY))
				.verify(RuntimeEnvironment.getApplication(), String.valueOf(id), idCard, verified);
		verified.await();
	}

	/** Whether the server takes this phone and password. */
	static boolean canLogIn(String phone, String password) throws Exception {
		Answer answer = new Answer();
		users().login(phone, PasswordEncryptor.encrypt(password), answer);
		assertTrue(answer.done.await(10, TimeUnit.SECONDS));
		return JsonUtils.isSuccess(answer.body);
	}

	/** Registers and signs in: the user is saved as the local row with state 0. */
	static UserInfo signedIn(String phone, String password) throws Exception {
		register(phone, password);
		Answer answer = new Answer();
		users().login(phone, PasswordEncryptor.encrypt(password), answer);
		UserInfo user = JsonUtils.toUserInfo(answer.await().getJSONObject("data"));
		user.state = 0;
		user.account = phone;
		user.setPassword(PasswordEncryptor.encrypt(password));
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}
}
