package com.jalvirix.family;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalvirix.TestSupport;
import com.jalvirix.TestSupport.Answer;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps the family tests share: a signed-in user, and the next screen a screen opens. */
final class Family {
	private static int phones;

	private Family() {
	}

	/** Registers a new account on the stand-in server and keeps it as the signed-in user. */
	static UserInfo signIn() throws Exception {
		TestSupport.server();
		String phone = String.format("1351000%04d", ++phones);
		return TestSupport.signIn(TestSupport.register(phone, "secret", "").await(), null, null);
	}

	/** Adds a member on the server and keeps it, as the add screen does (for tests of the later jobs). */
	static FamilyMember addMember(String name, String relation, String idCard) throws Exception {
		FamilyMember member = JsonUtils.parseFamilyMember(TestSupport.addMember(name, relation, idCard));
		FamilyDao.save(RuntimeEnvironment.getApplication(), member);
		return member;
	}

	/** Has the server check the member's real name (as the real-name screens do) and keeps the answer. */
	static FamilyMember verify(FamilyMember member, String idCard) throws Exception {
		FamilyMember answer = JsonUtils.parseFamilyMember(TestSupport.verifyMember(String.valueOf(member.id), idCard));
		FamilyDao.update(RuntimeEnvironment.getApplication(), answer);
		return answer;
	}

	/**
	 * Uploads a report photo for the member (the stand-in server reads it as "<item> <value>" lines)
	 * and has it interpreted, as the upload and interpret screens do.
	 */
	static void uploadReport(FamilyMember member, String lines, File dir) throws Exception {
		File photo = new File(dir, "report.jpg");
		Files.write(photo.toPath(), lines.getBytes(StandardCharsets.UTF_8));
		Map<String, String> fields = new HashMap<String, String>();
		fields.put("riid", String.valueOf(member.id));
		fields.put("checktime", "2026-12-01");
		fields.put("hospitalname", "第一人民医院");
		fields.put("department", "检验科");
		Answer uploaded = new Answer();
		ApiCallbacks.uploadFile(AppConstants.UPLOAD_FILE_URL, fields, photo, "report", uploaded);
		uploaded.await();
		MedicalRecordRequest records = (MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL);
		Answer listed = new Answer();
		records.getMedicalRecords(RuntimeEnvironment.getApplication(), listed, String.valueOf(member.id));
		String mraid = new JSONObject(listed.body()).getJSONArray("data").getJSONObject(0)
				.getJSONArray("attachlist").getJSONObject(0).getString("mid");
		Answer analyzed = new Answer();
		records.analyzeReports(RuntimeEnvironment.getApplication(), analyzed, String.valueOf(member.id), new String[] {mraid});
		analyzed.await();
	}

	/** Deletes the member on the server only (as another device signed in to the account would). */
	static void deleteOnServer(FamilyMember member) throws Exception {
		Answer deleted = new Answer();
		TestSupport.family().delete(RuntimeEnvironment.getApplication(), String.valueOf(member.id), deleted);
		deleted.await();
	}

	/** Starts the screen the given one just opened, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result a finished screen set back to the screen that opened it for a result. */
	static void giveResult(Activity from, Activity finished) {
		assertTrue(String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()), finished.isFinishing());
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}
