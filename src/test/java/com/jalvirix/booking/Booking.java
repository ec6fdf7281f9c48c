package com.jalvirix.booking;

import com.jalvirix.TestSupport;
import com.jalvirix.TestSupport.Answer;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiClient;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.RequestBuilder;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** A signed-in user for the booking tests: registered and logged in through the server. */
final class Booking {
	private Booking() {
	}

	/** Registers the phone if new, logs in, and saves the user as the signed-in one. */
	static UserInfo signIn(String phone) throws Exception {
		String answer = TestSupport.login(phone, "secret").body();
		if (!JsonUtils.isSuccess(answer)) {
			answer = TestSupport.register(phone, "secret", "").body();
		}
		return TestSupport.signIn(new JSONObject(answer), null, null);
	}

	/** Adds a family member through the server, real-named when idCard is given, and keeps it locally. */
	static FamilyMember member(UserInfo user, String name, String relation, String idCard) throws Exception {
		FamilyMember m = new FamilyMember();
		m.id = TestSupport.addMember(name, relation, idCard).getInt("id");
		m.userId = Integer.parseInt(user.uid);
		m.name = name;
		if (!idCard.isEmpty()) {
			TestSupport.verifyMember(String.valueOf(m.id), idCard);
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
		return new JSONObject(answer.body()).getJSONArray("data").getJSONObject(0).getInt("remaining");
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
		return answer.body();
	}

	static String day(int days) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, days);
		return new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(c.getTime());
	}
}
