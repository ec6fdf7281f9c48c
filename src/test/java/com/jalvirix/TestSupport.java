package com.jalvirix;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import server.StandInServer;

/** One stand-in server per test JVM (the app reads its base URL once), screen helpers and the shared sign-in steps. */
public final class TestSupport {

	private static StandInServer server;

	private TestSupport() {
	}

	/**
	 * Also forgets the event listeners that an earlier test's screens registered with the app's
	 * one EventBus (in the app, one process is one run; here the tests share it).
	 */
	public static synchronized StandInServer server() {
		try {
			Field listeners = EventBus.class.getDeclaredField("listeners");
			listeners.setAccessible(true);
			((Map<?, ?>) listeners.get(EventBus.getInstance())).clear();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (server == null) {
			try {
				server = StandInServer.start();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("jalvirix.server", server.baseUrl());
		}
		return server;
	}

	/** Runs the main looper while the app's requests come back from the server. */
	public static void pump(long millis) {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		} while (System.currentTimeMillis() < end);
	}

	/** The texts a person sees on the screen (laid out within the window), one per line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), sb);
			}
		}
	}

	/** Waits for an answer the way a screen's callback receives it. */
	public static final class Answer implements ApiCallbacks.ResponseCallback {
		private final CountDownLatch done = new CountDownLatch(1);
		private String body;

		@Override
		public void onFailure(Call call, IOException e) {
			done.countDown();
		}

		@Override
		public void onResponse(Call call, Response response) throws IOException {
			body = response.body().string();
			done.countDown();
		}

		/** The answer as it came (null when the request failed). */
		public String body() throws InterruptedException {
			assertTrue(done.await(10, TimeUnit.SECONDS));
			return body;
		}

		/** The answer, which must be a success. */
		public JSONObject await() throws Exception {
			String answer = body();
			assertTrue(answer, JsonUtils.isSuccess(answer));
			return new JSONObject(answer);
		}
	}

	public static UserService users() {
		return (UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER);
	}

	public static FamilyService family() {
		return (FamilyService) new RequestBuilder<>().create(RequestBuilder.RequestType.FAMILY);
	}

	/** Has a verify code sent to the phone, then registers it with that code; the registration's answer. */
	public static Answer register(String phone, String password, String recommendCode) throws Exception {
		Answer sent = new Answer();
		users().requestVerifyCode(PasswordEncryptor.encrypt(phone), sent);
		sent.await();
		String code = server().lastCode(phone);
		assertNotNull(code);
		Answer registered = new Answer();
		users().register(phone, code, PasswordEncryptor.encrypt(password), recommendCode, registered);
		return registered;
	}

	public static Answer login(String phone, String password) {
		Answer answer = new Answer();
		users().login(phone, PasswordEncryptor.encrypt(password), answer);
		return answer;
	}

	/**
	 * Keeps the user of a register or log-in answer as the signed-in one: the local row with state 0,
	 * with the account and password (when given) as the log-in screen keeps them.
	 */
	public static UserInfo signIn(JSONObject answer, String account, String password) throws Exception {
		UserInfo user = JsonUtils.toUserInfo(answer.getJSONObject("data"));
		user.state = 0;
		user.account = account;
		user.setPassword(password == null ? null : PasswordEncryptor.encrypt(password));
		UserDao.save(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/** Adds a family member of the signed-in user on the server; the answer's data. */
	public static JSONObject addMember(String name, String relation, String idCard) throws Exception {
		Answer added = new Answer();
		family().addFamilyMember(RuntimeEnvironment.getApplication(), name, relation, idCard, added);
		return added.await().getJSONObject("data");
	}

	/** Has the server check a family member's real name; the answer's data. */
	public static JSONObject verifyMember(String id, String idCard) throws Exception {
		Answer verified = new Answer();
		family().verify(RuntimeEnvironment.getApplication(), id, idCard, verified);
		return verified.await().getJSONObject("data");
	}

	/** Adds the user's father on the server and keeps him locally, as the family list does. */
	public static FamilyMember member(UserInfo user, String name) throws Exception {
		FamilyMember member = JsonUtils.parseFamilyMember(addMember(name, "父亲", ""));
		member.userId = Integer.parseInt(user.uid);
		FamilyDao.save(RuntimeEnvironment.getApplication(), member);
		return member;
	}

	/** The hospital choice that the home's booking button opens, with its answers in. */
	public static ChooseHospitalActivity hospitalChoice() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseHospitalActivity.class)
				.putExtra("label", RuntimeEnvironment.getApplication().getString(R.string.order_registration)).putExtra("extra", "");
		ChooseHospitalActivity picker = Robolectric.buildActivity(ChooseHospitalActivity.class, intent).setup().get();
		pump(1000);
		return picker;
	}

	/** Picks the hospital on the hospital choice (it stays the current one). */
	public static void pickHospital(String name) {
		ChooseHospitalActivity picker = hospitalChoice();
		ListView list = (ListView) picker.findViewById(R.id.hospital_listview);
		for (int i = 0; i < list.getCount(); i++) {
			if (name.equals(((Hospital) list.getItemAtPosition(i)).name)) {
				list.performItemClick(null, i, i);
				shadowOf(picker).getNextStartedActivity(); // the departments, which the user leaves
				return;
			}
		}
		throw new AssertionError("no hospital " + name);
	}
}
