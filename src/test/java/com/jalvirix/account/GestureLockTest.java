/*
 * Exercises the gesture lock by feeding real touch events to the pattern grid. A gesture is set up
 * by drawing it twice, and the lock screen then finishes with RESULT_OK for that shape. Without a
 * saved gesture the lock first starts the set-up screen for a result and finishes when that result
 * is handed back. Changing the gesture takes the old shape and then the new one twice. The forgot
 * path checks the login password before it starts a fresh set-up.
 */
package com.jalvirix.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.jalvirix.R;
import com.jalvirix.TestSupport;
import com.jalvirix.ui.activity.user.GestureLockActivity;
import com.jalvirix.ui.activity.user.GestureSetUpActivity;
import com.jalvirix.ui.activity.user.ModifyUserGestureActivity;
import com.jalvirix.ui.activity.user.VerdityPassword;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Gesture lock: set it up, unlock, change it, forgot the gesture (check the login password). */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	/**
	 * Cells are (row, column) pairs on the 3x3 grid; the L shape covers four cells and the Z shape
	 * five, so one never matches the other.
	 */
	private static final int[][] L_SHAPE = {{0, 0}, {1, 0}, {2, 0}, {2, 1}};
	private static final int[][] Z_SHAPE = {{0, 0}, {0, 1}, {0, 2}, {1, 1}, {2, 0}};

	@Before
	public void setUp() {
		TestSupport.server();
	}

	/** Drags a finger over the cells (row, column) of the 3x3 grid. */
	private static void draw(Activity screen, int[][] cells) {
		// Screens use one of two grid ids, so the second is tried when the first finds nothing.
		View grid = screen.findViewById(R.id.lock_pattern);
		if (grid == null) {
			grid = screen.findViewById(R.id.lock_pattern1);
		}
		// Cells are squares sized from the shorter side. A 300x300 grid gives 100 per cell, and
		// cell (2, 1) is touched at its centre, x = 100*1 + 50 = 150, y = 100*2 + 50 = 250.
		float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3f;
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// The first cell starts the stroke with DOWN and the rest extend it with MOVE, each
			// event one millisecond later.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, cell * cells[i][1] + cell / 2, cell * cells[i][0] + cell / 2, 0));
		}
		// UP at (0, 0) closes the stroke one millisecond after the last MOVE.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	private static void setUpGesture() {
		GestureSetUpActivity setup = Robolectric.buildActivity(GestureSetUpActivity.class, new Intent()).setup().get();
		// Drawing the same shape twice, once to enter it and once to confirm it, is what makes the
		// set-up finish with RESULT_OK.
		draw(setup, L_SHAPE);
		draw(setup, L_SHAPE);
		assertTrue(setup.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(setup).getResultCode());
	}

	@Test
	public void gestureLock() throws Exception {
		Accounts.signedIn("13900000091", "secret91");
		setUpGesture();
		GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, new Intent()).setup().get();
		draw(lock, Z_SHAPE);
		// A wrong shape keeps the lock open and shows the tip string formatted with 4.
		assertEquals(lock.getString(R.string.lock_tile_tip_desc, 4), TestSupport.screenText(lock.findViewById(R.id.tv_gesture)).trim());
		draw(lock, L_SHAPE);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	@Test
	public void lockWithoutAGestureHandsOnTheSetUpsResult() throws Exception {
		Accounts.signedIn("13900000094", "secret94");
		GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, new Intent()).setup().get();
		ShadowActivity.IntentForResult started = shadowOf(lock).getNextStartedActivityForResult();
		assertEquals(GestureSetUpActivity.class.getName(), started.intent.getComponent().getClassName());
		assertFalse(lock.isFinishing());
		GestureSetUpActivity setup = Robolectric.buildActivity(GestureSetUpActivity.class, started.intent).setup().get();
		draw(setup, L_SHAPE);
		draw(setup, L_SHAPE);
		// The set-up's own result code is handed back to the lock with no data, as happens when a
		// started screen returns.
		shadowOf(lock).receiveResult(started.intent, shadowOf(setup).getResultCode(), null);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	@Test
	public void modifiedGestureUnlocks() throws Exception {
		Accounts.signedIn("13900000093", "secret93");
		setUpGesture();
		GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, new Intent()).setup().get();
		lock.findViewById(R.id.btn_modify_gesture).performClick();
		Intent next = shadowOf(lock).getNextStartedActivity();
		ModifyUserGestureActivity modify = Robolectric.buildActivity(ModifyUserGestureActivity.class, next).setup().get();
		// The old L shape comes first, then the new Z shape twice.
		draw(modify, L_SHAPE);
		draw(modify, Z_SHAPE);
		draw(modify, Z_SHAPE);
		assertTrue(modify.isFinishing());
		lock = Robolectric.buildActivity(GestureLockActivity.class, new Intent()).setup().get();
		draw(lock, Z_SHAPE);
		assertTrue(lock.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(lock).getResultCode());
	}

	@Test
	public void forgotGestureChecksTheLoginPassword() throws Exception {
		Accounts.signedIn("13900000092", "secret92");
		setUpGesture();
		GestureLockActivity lock = Robolectric.buildActivity(GestureLockActivity.class, new Intent()).setup().get();
		// Five wrong draws in a row come before the forgot button is used.
		for (int i = 0; i < 5; i++) {
			draw(lock, Z_SHAPE);
		}
		lock.findViewById(R.id.btn_go_on).performClick();
		Intent next = shadowOf(lock).getNextStartedActivity();
		VerdityPassword verify = Robolectric.buildActivity(VerdityPassword.class, next).setup().get();
		((EditText) verify.findViewById(R.id.verify_password)).setText("wrong92");
		verify.findViewById(R.id.btn_confirm).performClick();
		// A wrong password only shows a toast; the right one starts a new set-up and closes the
		// check screen.
		assertTrue(ShadowToast.showedToast("密码错误，请重新输入"));
		((EditText) verify.findViewById(R.id.verify_password)).setText("secret92");
		verify.findViewById(R.id.btn_confirm).performClick();
		assertEquals(GestureSetUpActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
		assertTrue(verify.isFinishing());
	}
}
