package com.jalvirix.booking;

import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.FamilyService;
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

/** A signed-in user for the booking tests: registered and logged in through the server. */
final class Booking {
	private Booking() {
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

		String await() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return body;
		}
	}

	/** Registers the phone if new, logs in, and saves the user as the signed-in one. */
	static UserInfo signIn(String phone) throws Exception {
		UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
		String password = PasswordEncryptor.encrypt("secret");
		Answer login = new Answer();
		users.login(phone, password, login);
		String answer = login.await();
		if (!JsonUtils.isSuccess(answer)) {
			Answer sent = new Answer();
			users.requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
			sent.await();
			Answer registered = new Answer();
			users.register(phone, TestSupport.server().lastCode(phone), password, "", registered);
			answer = registered.await();
		}
		JSONObject data = new JSONObject(answer).getJSONObject("data");
		UserInfo user = JsonUtils.toUserInfo(data);
		user.state = 0;
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Adds a family member through the server, real-named when idCard is given, and keeps it locally. */
	static FamilyMember member(UserInfo user, String name, String relation, String idCard) throws Exception {
		FamilyService family = (FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY);
		Answer added = new Answer();
		family.addFamilyMember(RuntimeEnvironment.getApplication(), name, relation, idCard, added);
		JSONObject data = new JSONObject(added.await()).getJSONObject("data");
		FamilyMember m = new FamilyMember();
		m.id = data.getInt("id");
		m.userId = Integer.parseInt(user.uid);
		m.name = name;
		if (!idCard.isEmpty()) {
			Answer verified = new Answer();
			family.verify(RuntimeEnvironment.getApplication(), String.valueOf(m.id), idCard, verified);
			assertTrue(JsonUtils.isSuccess(verified.await()));
			m.idCard = idCard;
			m.isRealName = 1;
		}
		FamilyDao.save(RuntimeEnvironment.getApplication(), m);
		return m;
	}

	/** The places left of the doctor's morning, days from today, as the server answers them. */
	static int remaining(String doctorId, int days) throws Exception {
		ApiCall registration = (ApiCall) new RequestBuilder<>().build(RequestBuilder.RequestType.REGISTRATION);
		Answer answer = new Answer();
		registration.getScheduleTimes(RuntimeEnvironment.getApplication(), doctorId, day(days), answer);
		return new JSONObject(answer.await()).getJSONArray("data").getJSONObject(0).getInt("remaining");
	}

	/** Books the doctor's morning, days from today, for the member through the net layer. */
	static String book(FamilyMember member, String doctorId, int days) throws Exception {
		return book(member, doctorId, days, "1");
	}

	/** The same for the half day period: "1" morning, "2" afternoon. */
	static String book(FamilyMember member, String doctorId, int days, String period) throws Exception {
		ApiClient client = (ApiClient) new RequestBuilder<>().build(RequestBuilder.RequestType.NONE);
		Answer answer = new Answer();
		client.confirmBooking(RuntimeEnvironment.getApplication(), String.valueOf(member.id), doctorId, period, day(days), "", answer);
		return answer.await();
	}

	static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(c.getTime());
	}
}
