/*
 * Checks the feedback screen for a signed-in user. The counter beside the text box drops as text
 * is typed, and a sent message shows the success toast, then empties the box and resets the
 * counter.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.ui.activity.user.UserCommitActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Feedback (a signed-in user). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

	@Before
	public void setUp() {
		TestSupport.server();
	}

	@Test
	public void sendFeedback() throws Exception {
		Accounts.signedIn("13900000061", "secret61");
		UserCommitActivity screen = Robolectric.buildActivity(UserCommitActivity.class, new Intent()).setup().get();
		TextView count = (TextView) screen.findViewById(R.id.feedback_count);
		// The counter starts at 500 with an empty box; typing the five characters below brings it
		// to 500 − 5 = 495.
		assertEquals("500", count.getText().toString());
		EditText edit = (EditText) screen.findViewById(R.id.feedback_edit);
		edit.setText("挂号很方便");
		TestSupport.pump(200);
		assertEquals("495", count.getText().toString());
		screen.findViewById(R.id.feedback_commit).performClick();
		TestSupport.pump(1500);
		assertTrue(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.feedback_success)));
		// Success also resets the form: the box is empty again and the counter is back at 500.
		assertEquals("", edit.getText().toString());
		assertEquals("500", count.getText().toString());
	}
}
