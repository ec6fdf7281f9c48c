package com.jalvirix.card;

import static org.junit.Assert.assertTrue;

import com.jalvirix.TestSupport;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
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

/** A signed-in user with a family member, made on the stand-in server through the app's net layer. */
final class Cards {

	private Cards() {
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

	/** Registers and signs in: the user is saved as the local row with state 0. */
	static UserInfo signedIn(String phone) throws Exception {
		UserService users = (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
		String password = PasswordEncryptor.encrypt("secret");
		Answer sent = new Answer();
		users.requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
		sent.await();
		Answer registered = new Answer();
		users.register(phone, TestSupport.server().lastCode(phone), password, "", registered);
		registered.await();
		Answer login = new Answer();
		users.login(phone, password, login);
		UserInfo user = JsonUtils.toUserInfo(login.await().getJSONObject("data"));
		user.state = 0;
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Adds a member on the server and keeps it locally, as the family screens do. */
	static FamilyMember member(UserInfo user, String name) throws Exception {
		FamilyService family = (FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY);
		Answer added = new Answer();
		family.addFamilyMember(RuntimeEnvironment.getApplication(), name, "父亲", "", added);
		FamilyMember member = JsonUtils.parseFamilyMember(added.await().getJSONObject("data"));
		member.userId = Integer.parseInt(user.uid);
		FamilyDao.save(RuntimeEnvironment.getApplication(), member);
		return member;
	}

	/** The hospital list as the app keeps it after loading it: the one that issues medical cards. */
	static void cacheHospital() {
		HospitalDao.deleteAll(RuntimeEnvironment.getApplication());
		Hospital hospital = new Hospital();
		hospital.hid = 1;
		hospital.code = "GZ001";
		hospital.pkregHospitalId = "GZ001";
		hospital.name = "广州市第一人民医院";
		hospital.ismedicalcard = "1";
		HospitalDao.insert(RuntimeEnvironment.getApplication(), hospital);
	}

	/** The hospital chosen in this run (what the hospital choice leaves in AppContext). */
	static Hospital chooseHospital(String code, String name) {
		Hospital hospital = new Hospital();
		hospital.code = code;
		hospital.pkregHospitalId = code;
		hospital.name = name;
		hospital.ismedicalcard = "1";
		AppContext.getInstance().hospital = hospital;
		return hospital;
	}
}
