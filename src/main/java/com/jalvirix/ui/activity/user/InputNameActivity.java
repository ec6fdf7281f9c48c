/*
 * Lets the user edit a real name and returns it under the "result" extra with RESULT_OK. The field
 * is prefilled from the "extra" extra. As a TextWatcher, the activity undoes any insertion that
 * leaves the whole text not matching namePattern, restoring the text and cursor captured in
 * beforeTextChanged. The selfChanging flag marks that restoring setText so its own callbacks are
 * ignored. Completing requires a non-blank name of 2 to 20 characters.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.regex.Pattern;

/**
 * Description: 输入用户姓名
 */
public class InputNameActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private static final String TAG = "InputNameActivity";
	private TextView cancelView;
	private TextView completeView;
	private EditText nameEdit;
	private ImageButton clearButton;
	/**
	 * True only between a reverting setText and the nested onTextChanged it triggers.
	 */
	private boolean selfChanging;
	private String lastText;
	private int lastCursor;
	private Pattern namePattern = Pattern.compile("");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_realname);
		initViews();
	}

	private void initViews() {
		this.cancelView = (TextView) findViewById(R.id.tv_cancel);
		this.completeView = (TextView) findViewById(R.id.tv_complete);
		this.cancelView.setOnClickListener(this);
		this.completeView.setOnClickListener(this);
		this.nameEdit = (EditText) findViewById(R.id.edit_name);
		String name = getIntent().getStringExtra("extra");
		Logger.debug(TAG, "name=" + name);
		// The prefill happens before the watcher is attached, so the initial name is not checked
		// against namePattern and does not change the clear button's visibility.
		if (!CommonUtils.isBlank(name)) {
			this.nameEdit.setText(name);
			this.nameEdit.setSelection(name.length());
		}
		this.nameEdit.addTextChangedListener(this);
		this.clearButton = (ImageButton) findViewById(R.id.ib_clear);
		this.clearButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.ib_clear:
			this.nameEdit.setText("");
			break;
		case R.id.tv_complete:
			String realname = this.nameEdit.getText().toString();
			// Blank names are rejected first, then lengths outside 2 to 20; e.g. "A" fails with
			// length 1 and a 21-character name fails, while "AB" is returned.
			if (CommonUtils.isBlank(realname)) {
				// 姓名不能为空
				ToastUtils.show(this, "", Toast.LENGTH_SHORT);
			} else if (realname.length() < 2 || realname.length() > 20) {
				ToastUtils.show(this, "", Toast.LENGTH_SHORT);
			} else {
				Intent intent = new Intent();
				intent.putExtra("result", realname);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// During a revert the saved state is left alone, so lastText still holds the text from
		// before the rejected insertion.
		if (!this.selfChanging) {
			this.lastCursor = this.nameEdit.getSelectionEnd();
			this.lastText = s.toString();
		}
		Logger.debug(TAG, "beforeTextChanged :  s : " + s + " start : " + start + " before :  count : " + count
			+ " cur pos : " + lastCursor);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Logger.debug(TAG, "onTextChanged :  s : " + s + " start : " + start + " before : " + before + " count : " + count);

		if (!this.selfChanging) {
			// count is the number of characters inserted; pure deletions (count 0) are never
			// checked.
			if (count >= 1) {
				boolean matches = this.namePattern.matcher(s.toString()).matches();
				if (!matches) {
					// The flag is set before setText because setText fires this watcher again
					// synchronously; the nested onTextChanged sees the flag and clears it.
					this.selfChanging = true;
					this.nameEdit.setText(this.lastText);
					// Example: with "ab" and the cursor at 2, typing a rejected character makes
					// the text three long; the revert restores "ab" and puts the cursor back at 2.
					this.nameEdit.setSelection(this.lastCursor);
					this.nameEdit.invalidate();
				}
			}
		} else {
			this.selfChanging = false;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The clear button shows only while the field holds non-blank text, and this is checked
		// again after every edit, including reverts.
		if (CommonUtils.isBlank(nameEdit.getText())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}
		Logger.debug(TAG, "afterTextChanged :  s length : " + s.length() + "  to string ");
	}

}
