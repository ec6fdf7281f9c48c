/*
 * Displays the doctor introduction passed in the "intro" intent extra in a single TextView, with
 * the shared back-button binding. The views are looked up before initData, which needs introView
 * to be set.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

public class DoctorIntroductionActivity extends BaseActivity {
	private static String TAG = "DoctorIntroductionActivity";
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctor_introduction);
		CommonUtils.bindBackButton(this);
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}

	private String introduction;
	private TextView introView;
	public void initViews() {
		introView = (TextView) findViewById(R.id.doctorIntroduction);
	}
	private void initData() {
		// A missing extra yields null, which the TextView shows as empty text.
		introduction = getIntent().getStringExtra("intro");
		Logger.debug(TAG,"-----doctorIntroduction----"+introduction);
		introView.setText(introduction);
	}
	                
}
