/*
 * Three-step flow for changing a gesture lock pattern: confirm the stored pattern, draw a new one,
 * then draw it again. The field mode holds the step; onPatternDetected checks each drawn pattern
 * against the current step and moves mode forward or back, and updateUi resets the pattern view
 * and per-step state after each change. The stored pattern is read from default shared preferences
 * under a key built from the first state-0 user's name. If nothing is stored, the screen opens the
 * setup screen and closes. On a matching confirmation it writes the encoded new pattern, sets a
 * per-user flag and finishes with RESULT_OK.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.view.LockPatternView;
import com.jalvirix.ui.view.LockPatternView.Cell;
import com.jalvirix.ui.view.LockPatternView.DisplayMode;

import crypto.codec.util.ByteEncoder;

import java.util.ArrayList;
import java.util.List;

/**
 * 手势密码修改
 */
public class ModifyUserGestureActivity extends Activity implements
		View.OnClickListener, LockPatternView.OnPatternListener {
	private static final String TAG = "ModifyUserGestureActivity";
	private TextView tipText;
	private Button goOnButton;
	private Button modifyButton;
	private Button backButton;
	/**
	 * Step values for mode; every transition assigns one of these and then calls updateUi, except
	 * failed checks, which stay in the same step.
	 */
	private static final int MODE_VERIFY_OLD = 1;
	private static final int MODE_ENTER_NEW = 2;
	private static final int MODE_CONFIRM_NEW = 3;
	private int mode;

	/**
	 * Pattern drawn in the enter-new step, kept so the confirm step can compare against it.
	 */
	private List<Cell> newPattern;
	/**
	 * Cells decoded from the saved preference, compared against the drawn pattern in the verify
	 * step.
	 */
	private List<Cell> storedPattern;
	public GestureLockActivity gestureLock;
	private LockPatternView lockPatternView;

	protected static final int REQUEST_SET_GESTURE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modifygesture);
		lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern1);
		lockPatternView.setOnPatternListener(this);
		goOnButton = (Button) findViewById(R.id.btn_go_on1);
		modifyButton = (Button) findViewById(R.id.btn_modify_gesture);

		tipText = (TextView) findViewById(R.id.tv_gesture1);
		gestureLock = new GestureLockActivity();
		// 返回键
		backButton = (Button) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		goOnButton.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		mode = MODE_VERIFY_OLD;
		updateUi();
	}

	/**
	 * Returns the encoded pattern string, or null when none was saved for this user name; updateUi
	 * treats null as "no gesture set yet".
	 */
	public String getSavedGesture() {
		String sid = UserDao.findFirstByState0(this).getUserName();
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String saveData = sharedPreferences.getString(
				"gesture_lock" + sid, null);
		Log.v("", "77777");
		return saveData;
	}

	/**
	 * 提供用户跳转到手势密码设置界面
	 */
	public void openGestureSetUp() {

		Intent intent = new Intent();
		intent.setClass(this, GestureSetUpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQUEST_SET_GESTURE);

	}

	private void updateUi() {
		switch (mode) {
		case MODE_VERIFY_OLD:
			goOnButton.setEnabled(true);
			modifyButton.setEnabled(true);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			Log.v("-------->>>", "33333");
			// Each time the verify step is entered, including after a failed confirmation, the
			// stored pattern is reloaded from preferences.
			String savedGesture = getSavedGesture();
			if (savedGesture == null) {
				openGestureSetUp();
				finish();
			} else {
				// The saved string is decoded by GestureLockActivity.decodePattern and then turned
				// back into cells so it can be compared with the List<Cell> the view reports.
				storedPattern = LockPatternView.stringToPattern(gestureLock
						.decodePattern(savedGesture));

			}

			break;
		case MODE_ENTER_NEW:
			// Clearing here is what lets the enter-new branch of onPatternDetected accept the next
			// drawing, because that branch only records a pattern while newPattern is null.
			newPattern = null;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case MODE_CONFIRM_NEW:
			goOnButton.setEnabled(true);
			modifyButton.setEnabled(true);
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		default:
			;
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// Forgotten pattern: hands over to VerdityPassword with FLAG_ACTIVITY_CLEAR_TOP and closes
		// this screen without setting a result.
		case R.id.btn_go_on1:// 忘记密码，根据登陆密码重新验证登陆
			Intent intent = new Intent(this, VerdityPassword.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onPatternStart() {

	}

	@Override
	public void onPatternCleared() {

	}

	@Override
	public void onPatternCellAdded(List<Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<Cell> pattern) {

		if (mode == MODE_VERIFY_OLD) {

			// The same minimum of four cells applies in every step; a shorter pattern only shows
			// the error and leaves mode unchanged.
			if (pattern.size() < 4) {
				Toast.makeText(
						ModifyUserGestureActivity.this,
						R.string.lockpattern_recording_incorrect_too_short,
						Toast.LENGTH_LONG).show();
				lockPatternView.setDisplayMode(DisplayMode.Wrong);

			} else {
				// The copy made into newPattern here is discarded by updateUi for MODE_ENTER_NEW,
				// which sets it back to null, so the old pattern is never kept as the new one.
				if (pattern.equals(storedPattern)) {
					tipText.setText(R.string.lock_new_gesture);
					newPattern = null;
					newPattern = new ArrayList<Cell>(pattern);
					mode = MODE_ENTER_NEW;
					updateUi();
					return;
				}
				mode = MODE_VERIFY_OLD;
				tipText.setText(R.string.lock_old_gesture_sure);
			}

		} else if (mode == MODE_ENTER_NEW) {
			if (pattern.size() < 4) {
				Toast.makeText(
						ModifyUserGestureActivity.this,
						R.string.lockpattern_recording_incorrect_too_short,
						Toast.LENGTH_LONG).show();
				lockPatternView.setDisplayMode(DisplayMode.Wrong);

			} else {

				if (newPattern == null) {
					newPattern = new ArrayList<Cell>(pattern);
					mode = MODE_CONFIRM_NEW;
					updateUi();
					tipText.setText(R.string.lock_new_gesture_sure);
				}
			}
		} else if (mode == MODE_CONFIRM_NEW) {
			Log.v("", " " + newPattern.size());
			if (pattern.size() < 4) {
				Toast.makeText(
						ModifyUserGestureActivity.this,
						R.string.lockpattern_recording_incorrect_too_short,
						Toast.LENGTH_LONG).show();
				lockPatternView.setDisplayMode(DisplayMode.Wrong);

			} else {
				// Only an exact cell-by-cell match saves. Input is disabled first so no further
				// drawing can arrive while saving and finishing.
				if (newPattern.equals(pattern)) {
					// 禁止继续输入手势
					lockPatternView.disableInput();
					saveGesture();
					markGestureFlag();
					setResult(RESULT_OK);
					finish();
				} else {
					Toast.makeText(ModifyUserGestureActivity.this,
							R.string.lock_not_martch, Toast.LENGTH_SHORT)
							.show();
					lockPatternView.setDisplayMode(DisplayMode.Wrong);
					// A mismatch restarts the whole flow from verifying the old pattern, not just
					// the confirmation.
					mode = MODE_VERIFY_OLD;
					tipText.setText(R.string.lock_old_gesture_again);
					updateUi();
				}
			}

		}
	}

	/**
	 * 标记用户已经设置过手势
	 */
	private void markGestureFlag() {
		// The flag key uses the user's uid, while the pattern key in saveGesture uses the user
		// name, so both lookups must resolve to the same state-0 user.
		UserInfo currentUser = UserDao.findOne(this, "state=0", null, false);
		if (currentUser != null) {
			String userid = currentUser.uid;
			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("gesture_lock_FLAG" + userid, true)
					.commit();
		}

	}

	/**
	 * 保存手势密码
	 */
	private void saveGesture() {
		try {
			// Stores the new pattern encoded with ByteEncoder and resets the
			// "gesture_reset_password" flag to false in a single commit. If anything here throws,
			// the exception is only printed, and the caller still goes on to set the flag and
			// finish with RESULT_OK.
			String sid = UserDao.findFirstByState0(this).getUserName();
			PreferenceManager
					.getDefaultSharedPreferences(this)
					.edit()
					.putString(
							"gesture_lock" + sid,
							ByteEncoder.encode(LockPatternView
									.patternToString(newPattern)))
					.putBoolean("gesture_reset_password" + sid,
							false).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled setup screen is passed on to this screen's own caller as RESULT_CANCELED.
		if (requestCode == REQUEST_SET_GESTURE && resultCode == RESULT_CANCELED) {
			setResult(RESULT_CANCELED);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Setting the result before the default back handling runs means the caller sees
		// RESULT_CANCELED whenever back closes the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
			setResult(RESULT_CANCELED);
		}
		return super.onKeyUp(keyCode, event);
	}

}
