package com.jalvirix.records;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.jalvirix.TestSupport;
import com.jalvirix.TestSupport.Answer;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps the records tests share: a signed-in user with a family member, records on the server. */
public final class Records {
	private static int phones;

	private Records() {
	}

	/** Registers a new account on the stand-in server and keeps it as the signed-in user. */
	static UserInfo signIn() throws Exception {
		TestSupport.server();
		String phone = String.format("1370000%04d", ++phones);
		return TestSupport.signIn(TestSupport.register(phone, "secret", "").await(), null, null);
	}

	/** A "photo" on the device; its text is what the stand-in's report reader sees in it. */
	public static String photo(String name, String text) throws IOException {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		return file.getAbsolutePath();
	}

	/** Uploads one photo of a visit, as the background uploader sends it; answers the record id. */
	public static String upload(UserInfo user, FamilyMember member, String hospital, String date, String path) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", user.uid);
		params.put("ticket", user.ticket);
		params.put("riid", String.valueOf(member.id));
		params.put("hospitalname", hospital);
		params.put("department", "内科");
		params.put("checktime", date);
		Answer answer = new Answer();
		ApiCallbacks.uploadFile(AppConstants.UPLOAD_FILE_URL, params, new File(path), new File(path).getName(), answer);
		return answer.await().getString("data");
	}

	/** Has every photo of the member's records interpreted (as the record detail's "interpret" does). */
	public static void interpretAll(FamilyMember member) throws Exception {
		MedicalRecordRequest request = (MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL);
		Answer records = new Answer();
		request.getMedicalRecords(RuntimeEnvironment.getApplication(), records, String.valueOf(member.id));
		JSONArray list = records.await().getJSONArray("data");
		List<String> mraids = new ArrayList<String>();
		for (int i = 0; i < list.length(); i++) {
			JSONArray attachments = list.getJSONObject(i).getJSONArray("attachlist");
			for (int a = 0; a < attachments.length(); a++) {
				mraids.add(attachments.getJSONObject(a).getString("mid"));
			}
		}
		Answer analyzed = new Answer();
		request.analyzeReports(RuntimeEnvironment.getApplication(), analyzed, String.valueOf(member.id), mraids.toArray(new String[0]));
		analyzed.await();
	}

	/** Deletes one photo of a member's record on the server (as another phone of the user would). */
	static void deletePhoto(FamilyMember member, String mraid) throws Exception {
		MedicalRecordRequest request = (MedicalRecordRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.MEDICAL);
		Answer deleted = new Answer();
		request.deleteAttachment(RuntimeEnvironment.getApplication(), deleted, String.valueOf(member.id), mraid);
		deleted.await();
	}

	/** Starts the screen the given one just opened, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The first view of this type on the screen (depth first). */
	static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root) && root.isShown()) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static String screen(Activity activity) {
		return TestSupport.screenText(activity.getWindow().getDecorView());
	}
}
