/*
 * Checks the user's drawn gesture against one stored in default shared preferences under a key
 * built from the first state-0 user's name. It reports RESULT_OK to its caller on a match, or
 * RESULT_CANCELED on back. With no stored gesture it opens GestureSetUpActivity instead; otherwise
 * the stored string is decoded into cells that onPatternDetected compares against. Five wrong
 * tries disable input and save a per-user reset flag, so a later launch opens straight into the
 * reset prompt. The continue button goes to password verification, and its result becomes this
 * activity's result.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.dao.UserDao;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.LockPatternView;

import crypto.codec.util.ByteEncoder;

import java.util.List;

/**
 * description:密码锁
 * 
 */
public class GestureLockActivity extends BaseActivity implements View.OnClickListener,
	LockPatternView.OnPatternListener {
	private static final String TAG = "GestureLockActivity";
	/**
	 * Shares the value 0x65 with REQUEST_CODE_RESET, so onActivityResult cannot tell the two
	 * apart.
	 */
	protected static final int REQUEST_CODE_VERIFY = 0x65;
	private Button backButton;
	private TextView tipView;
	private LockPatternView lockPatternView;
	private List<LockPatternView.Cell> correctPattern;
	private static final int MAX_ERROR_COUNT = 5;// 最多尝试次数
	/**
	 * Counts wrong attempts in this instance only; it starts at zero on each creation, while the
	 * saved reset flag outlives it.
	 */
	private int errorCount = 0;// 已经尝试次数
	private Button goOnButton;
	private Button modifyButton;
	private static final int REQUEST_CODE_RESET = 0x65;
	private static final int REQUEST_CODE_FINISH = 1002;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gesturesetup);
		goOnButton = (Button) findViewById(R.id.btn_go_on);
		modifyButton = (Button) findViewById(R.id.btn_modify_gesture);
		backButton = (Button) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		goOnButton.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		this.tipView = (TextView) findViewById(R.id.tv_gesture);
		// Null means no gesture has been saved for the current user.
		String pattern = readSavedPattern();
		Log.v("", "");
		if (pattern == null) {
			startGestureSetup();
		} else {
			goOnButton.setVisibility(View.VISIBLE);
			modifyButton.setVisibility(View.VISIBLE);
			// correctPattern is set only in this branch; on the setup branch it and
			// lockPatternView stay null.
			correctPattern = LockPatternView.stringToPattern(decodePattern(pattern));
			lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);
			// A flag left from five earlier failures locks input as soon as the screen opens.
			if (isResetFlagSet()) {
				showResetPrompt();
			}
		}
	}

	/**
	 * 读取保存的密码
	 */
	public String readSavedPattern() {
		String pattern = null;
		// The key is "gesture_lock" plus the user name, e.g. user "u1" reads "gesture_locku1"; it
		// must match the key GestureSetUpActivity.saveGesture writes.
		String userName = UserDao.findFirstByState0(this).getUserName();
		pattern = PreferenceManager.getDefaultSharedPreferences(this).getString("gesture_lock"
			+ userName, null);
		Log.v("", "77777");
		return pattern;
	}

	/**
	 * 解码
	 */
	public String decodePattern(String encryptedPattern) {
		String pattern = "";
		try {
			// Any exception is printed and the empty string is returned, so callers never receive
			// null from here.
			pattern = ByteEncoder.decode(encryptedPattern);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pattern;
	}

	/** 如果没有密码设置，则开始设置密码 **/
	private void startGestureSetup() {
		Intent intent = new Intent(this, GestureSetUpActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, REQUEST_CODE_VERIFY);
	}

	/** 显示密码手势错误5次后进行重置的提示 **/
	private void showResetPrompt() {
		this.tipView.setText(R.string.lock_tilte_tip_click);
		// Disabling input stops further attempts until the user verifies a password or modifies
		// the gesture.
		this.lockPatternView.disableInput();
		goOnButton.setVisibility(View.VISIBLE);
		modifyButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新重置标签
	 */
	private void setResetFlag(boolean flag) {
		String userName = UserDao.findFirstByState0(this).getUserName();
		// commit writes synchronously, so the flag is on disk before this call returns.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
			"gesture_reset_password" + userName, flag).commit();
	}

	/**
	 * 检测重置标签
	 */
	private boolean isResetFlagSet() {
		String userName = UserDao.findFirstByState0(this).getUserName();
		return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(
			"gesture_reset_password" + userName, false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_go_on) {
			Intent intent = new Intent(this, VerdityPassword.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_CODE_RESET);
		} else if (v.getId() == R.id.backBtn) {
			setResult(Activity.RESULT_CANCELED);
			finish();
		} else if (v.getId() == R.id.btn_modify_gesture) {
			Intent intent = new Intent(this, ModifyUserGestureActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivityForResult(intent, REQUEST_CODE_VERIFY);
		}
	}

	@Override
	public void onPatternStart() {
	}

	@Override
	public void onPatternCleared() {
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		// List equality compares cell by cell in order, so the same cells drawn in a different
		// order do not match.
		if (pattern.equals(this.correctPattern)) {
			this.lockPatternView.disableInput();
			setResult(Activity.RESULT_OK);
			finish();
		} else {
			this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			this.errorCount++;
			// Example: on the third miss the tip shows 5 - 3 = 2 tries left; on the fifth miss the
			// reset prompt replaces the tip and the flag is saved.
			if (this.errorCount >= MAX_ERROR_COUNT) {
				showResetPrompt();
				setResetFlag(true);
			} else {
				this.tipView.setText(String.format(
					getString(R.string.lock_tile_tip_desc), (MAX_ERROR_COUNT - this.errorCount)));
			}
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the result is set here; the superclass call decides what else the key does.
			setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Because 0x65 is also REQUEST_CODE_VERIFY, results from the setup and modify screens land
		// here too, and any result other than RESULT_CANCELED finishes with RESULT_OK.
		if (requestCode == REQUEST_CODE_RESET) {
			if (resultCode == Activity.RESULT_CANCELED) {
				setResult(Activity.RESULT_CANCELED);
			} else {
				setResult(Activity.RESULT_OK);
			}
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
