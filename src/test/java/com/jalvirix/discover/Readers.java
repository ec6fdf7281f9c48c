package com.jalvirix.discover;

import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import d.ay;
import d.k;

/** A signed-in reader: an account made and logged in on the stand-in server, saved as the local user. */
final class Readers {
	private static int next = 0;

	private Readers() {
	}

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

		JSONObject await() throws Exception {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			assertTrue(body, JsonUtils.isSuccess(body));
			return new JSONObject(body);
		}
	}

	static UserInfo signedIn() throws Exception {
		return signedIn("");
	}

	/** Registers an account giving recommendCode (a referrer's phone, or ""); answers its phone. */
	static synchronized String register(String recommendCode) throws Exception {
		String phone = String.format("1391300%04d", next++ + (int) (System.nanoTime() % 5000));
		UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
		Answer sent = new Answer();
		users.requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
		sent.await();
		Answer registered = new Answer();
		users.register(phone, TestSupport.server().lastCode(phone), PasswordEncryptor.encrypt("reader1"), recommendCode, registered);
		registered.await();
		return phone;
	}

	/** An account registered with recommendCode, signed in: saved as the local user with state 0. */
	static UserInfo signedIn(String recommendCode) throws Exception {
		String phone = register(recommendCode);
		String password = PasswordEncryptor.encrypt("reader1");
		UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
		Answer login = new Answer();
		users.login(phone, password, login);
		UserInfo user = JsonUtils.toUserInfo(login.await().getJSONObject("data"));
		user.state = 0;
		user.setPassword(password);
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}
}
