/*
 * Records a new gesture in two rounds: a first drawing of at least four cells is kept, and a
 * second drawing must equal it. Only after both match is the gesture saved for the current user
 * and RESULT_OK returned. updateStep drives the screen from the step field; STEP_SECOND is
 * transient and moves on to STEP_CONFIRM at once. A mismatch on confirmation returns to
 * STEP_FIRST, which discards the first drawing. The gesture is stored under the same preference
 * key that GestureLockActivity reads, and the reset flag is cleared in the same edit.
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
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.LockPatternView;

import crypto.codec.util.ByteEncoder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * description:创建密码锁
 * 
 */
public class GestureSetUpActivity extends BaseActivity implements View.OnClickListener,
	LockPatternView.OnPatternListener {
	private static final int REQUEST_CODE_FINISH = 1002;
	private static final String TAG = "GestureSetUpActivity";
	private LockPatternView lockPatternView;
	private List<LockPatternView.Cell> firstPattern;
	/**
	 * Holds STEP_FIRST or STEP_CONFIRM between callbacks; STEP_SECOND exists only inside
	 * updateStep.
	 */
	private int step;
	private static final int STEP_FIRST = 1;
	private static final int STEP_SECOND = 2;
	private static final int STEP_CONFIRM = 3;
	protected static final int REQUEST_CODE_SETUP = 0x65;
	private Button goOnButton;
	private Button backButton;
	private TextView tipView;
	private Button modifyButton;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.gesturesetup);
		// This screen uses the same layout as the lock screen, so the lock-only buttons are
		// hidden.
		findViewById(R.id.btn_go_on).setVisibility(View.GONE);
		findViewById(R.id.btn_modify_gesture).setVisibility(View.GONE);
		this.lockPatternView = (LockPatternView) findViewById(R.id.lock_pattern);
		this.lockPatternView.setOnPatternListener(this);
		goOnButton = (Button) findViewById(R.id.btn_go_on);
		modifyButton = (Button) findViewById(R.id.btn_modify_gesture);
		tipView = (TextView) findViewById(R.id.tv_gesture);
		backButton = (Button) findViewById(R.id.backBtn);
		backButton.setOnClickListener(this);
		goOnButton.setOnClickListener(this);
		modifyButton.setOnClickListener(this);
		this.step = STEP_FIRST;
		updateStep();
	}

	/**
	 * 根据当前步骤更新页面信息
	 */
	private void updateStep() {
		switch (this.step) {
		case STEP_FIRST:
			// step1.1 设置两个操作按钮不可操作
			goOnButton.setEnabled(false);
			modifyButton.setEnabled(false);
			// step1.2 清空第一次画出的手势密码
			this.firstPattern = null;
			// step1.3 清空已画界面
			this.lockPatternView.clearPattern();
			// step1.4 允许继续画手势
			this.lockPatternView.enableInput();
			break;
		case STEP_SECOND:
			// step2.1 设置提示文字
			tipView.setText(R.string.lock_tile_tip_again);
			// Moves on to STEP_CONFIRM by recursion, so the tip set above stays while the board is
			// cleared for the second drawing.
			step = STEP_CONFIRM;
			updateStep();
			break;
		case STEP_CONFIRM:
			// step3.1 按钮不可操作
			goOnButton.setEnabled(false);
			modifyButton.setEnabled(false);
			// step3.2 清空画面
			this.lockPatternView.clearPattern();
			// step3.3 允许继续画手势
			this.lockPatternView.enableInput();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			setResult(Activity.RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_go_on:
			setResult(Activity.RESULT_CANCELED);
			finish();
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
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		if (this.step == STEP_FIRST) {
			// Drawings of fewer than four cells are rejected and the step stays at STEP_FIRST;
			// e.g. three cells show the too-short toast and the wrong display mode.
			if (pattern.size() < 4) {
				Toast.makeText(this, R.string.lockpattern_recording_incorrect_too_short,
					Toast.LENGTH_LONG).show();
				this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			} else {
				if (this.firstPattern == null) {
					// A copy is kept, independent of the list the view passed in.
					this.firstPattern = new ArrayList<LockPatternView.Cell>(pattern);
					this.step = STEP_SECOND;
					updateStep();
				}
			}
		} else if (step == STEP_CONFIRM) {
			// firstPattern is non-null here, because STEP_CONFIRM is reached only after it is set.
			if (this.firstPattern.equals(pattern)) {
				// 成功
				this.lockPatternView.disableInput();
				// The gesture is written before the flag and before the result; apply updates the
				// in-memory preferences at once, so the caller can read it when RESULT_OK arrives.
				saveGesture();
				saveVerifiedFlag();
				setResult(Activity.RESULT_OK);
				finish();
			} else {
				// 错误
				Toast.makeText(this, R.string.lock_not_martch, Toast.LENGTH_SHORT).show();
				this.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				// Going back to STEP_FIRST through updateStep clears firstPattern, so both
				// drawings must be redone.
				this.step = STEP_FIRST;
				this.tipView.setText(R.string.lock_tile_tip_resume);
				updateStep();
			}
		}
	}

	private void saveVerifiedFlag() {
		// The flag key uses the uid of the state-0 user, e.g. uid "42" gives
		// "gesture_lock_FLAG42"; with no such user nothing is written.
		UserInfo userInfo = UserDao.findOne(this,
			"state=0", null, false);
		if (userInfo != null) {
			String identity = userInfo.uid;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
				"gesture_lock_FLAG" + identity, true).commit();
		}
	}

	/**
	 * 保存手势图形密码
	 */
	private void saveGesture() {
		try {
			String userName = UserDao.findFirstByState0(this).getUserName();
			Log.v("8888", userName);
			final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// The cell string is encoded with ByteEncoder before it is stored; GestureLockActivity
			// reverses it with ByteEncoder.decode.
			String patternToString = ByteEncoder.encode(LockPatternView.patternToString(this.firstPattern));
			// Clearing the reset flag in the same edit unlocks GestureLockActivity for this user;
			// apply writes to disk in the background.
			preferences.edit().putString("gesture_lock" + userName, patternToString).putBoolean(
				"gesture_reset_password" + userName, false).apply();
		} catch (Exception e) {
			// The exception is printed and not rethrown, so onPatternDetected still goes on to
			// return RESULT_OK.
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.debug(TAG, "onActivityResult -- data is null ? " + (data == null));
		// For 0x65, a cancel finishes this screen, and a success clears photoPending and deletes
		// the file named by the "path" extra if it exists; for 1002, a success finishes this
		// screen.
		if (requestCode == REQUEST_CODE_SETUP && resultCode == Activity.RESULT_CANCELED) {
			finish();
		} else if (requestCode == REQUEST_CODE_SETUP && resultCode == Activity.RESULT_OK) {
			AppConfig.photoPending = false;
			if (data != null) {
				String path = data.getStringExtra("path");
				File userPhoto = new File(path);
				if (userPhoto.exists()) {
					userPhoto.delete();
				}
			}
		} else if (requestCode == REQUEST_CODE_FINISH && resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The isFinishing check keeps a result set just before finish from being replaced by
		// RESULT_CANCELED.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
			setResult(Activity.RESULT_CANCELED);
		}
		return super.onKeyUp(keyCode, event);
	}
}
