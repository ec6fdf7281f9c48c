/*
 * Screen that edits a family member's gender as free text and hands the new value back to the
 * caller instead of storing it. On creation it looks up the member whose familyid matches
 * FriendInfoActivity.currentFamily, prefills the field with that member's gender, and watches
 * later edits so the clear button is shown only while text is present. Cancel finishes with no
 * result. Complete requires non-blank text and an available network, then finishes with RESULT_OK
 * and an intent carrying the text and the member id.
 */
package com.jalvirix.ui.activity.user;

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
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

public class ModifySex extends BaseActivity implements TextWatcher,
		View.OnClickListener {
	private static final String TAG = "ModifySex";
	private EditText sexEdit;
	private ImageButton clearButton;
	private TextView cancelView;
	private TextView completeView;
	private FamilyMember familyInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_sex);

		// 初始化
		initViews();

	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		// 取消、保存
		cancelView = (TextView) findViewById(R.id.tv_cancel);
		completeView = (TextView) findViewById(R.id.tv_complete);
		cancelView.setOnClickListener(this);
		completeView.setOnClickListener(this);
		// 输入框
		sexEdit = (EditText) findViewById(R.id.edt_modifysex);
		// Reads the static currentFamily held by FriendInfoActivity, so that screen must have set
		// it before this one opens; its id becomes the familyid filter of the query.
		String currentfimaryId = FriendInfoActivity.currentFamily.id + "";
		familyInfo = FamilyDao.query(this, "familyid=" + currentfimaryId, null,
				false);
		sexEdit.setText(familyInfo.gender);
		sexEdit.addTextChangedListener(this);

		// 清空
		clearButton = (ImageButton) findViewById(R.id.ib_clear);
		clearButton.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_cancel:
			finish();
			break;
		case R.id.tv_complete:
			String value = sexEdit.getText().toString();
			// Blank text, or no network below, returns early and leaves the screen open with no
			// result set.
			if (CommonUtils.isBlank(value)) {
				ToastUtils.show(this, "", Toast.LENGTH_SHORT);
				return;
			}
			if (!NetworkUtils.isNetworkAvailable(this)) {
				ToastUtils.show(this, R.string.toast_check_network,
						Toast.LENGTH_SHORT);
				return;
			}
			// The caller gets the edited text under "result" and the member's id, as a string,
			// under "riid".
			Intent intent = new Intent();
			intent.putExtra("result", value);
			intent.putExtra("riid", "" + familyInfo.id);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.ib_clear:
			sexEdit.setText("");
			break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i2,
								  int i3) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// The watcher is attached after the prefill, so this runs only on later edits, including
		// the clear button's setText(""), which hides the button again.
		if (CommonUtils.isBlank(sexEdit.getText())) {
			clearButton.setVisibility(View.GONE);
		} else {
			clearButton.setVisibility(View.VISIBLE);
		}

	}

	private void resetInput(int start, String text) {
	}

}
