package com.jalvirix.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.TestSupport;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test steps the report tests share: a signed-in user with a family member, screens opened next. */
final class Reports {
	private static int phones;

	private Reports() {
	}

	/** Registers a new account on the stand-in server and keeps it as the signed-in user. */
	static UserInfo signIn() throws Exception {
		TestSupport.server();
		String phone = String.format("1360000%04d", ++phones);
		return TestSupport.signIn(TestSupport.register(phone, "secret", "").await(), null, null);
	}

	/** Adds a member on the server (real-named when an id card is given) and keeps it locally. */
	static FamilyMember member(String name, String relation, String idCard) throws Exception {
		JSONObject data = TestSupport.addMember(name, relation, "");
		if (idCard != null) {
			data = TestSupport.verifyMember(data.getString("id"), idCard);
		}
		FamilyMember member = JsonUtils.parseFamilyMember(data);
		FamilyDao.save(RuntimeEnvironment.getApplication(), member);
		return member;
	}

	/** Starts the screen the given one just opened, as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(String.valueOf(intent), intent != null && intent.getComponent().getClassName().equals(cls.getName()));
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Hands the result a finished screen set back to the screen that opened it for a result. */
	static void giveResult(Activity from, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(from).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Clicks the row of the list that shows text. */
	static void clickRow(Activity screen, int listId, String text) {
		ListView list = (ListView) screen.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (rowText(row).contains(text)) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no row " + text + " in " + screen.getClass().getSimpleName());
	}

	static String rowText(View view) {
		if (view instanceof TextView) return ((TextView) view).getText() + "\n";
		StringBuilder sb = new StringBuilder();
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(rowText(((ViewGroup) view).getChildAt(i)));
		return sb.toString();
	}
}
