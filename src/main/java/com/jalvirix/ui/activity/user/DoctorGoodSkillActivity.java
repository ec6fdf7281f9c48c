/*
 * Displays the doctor specialty text passed in the "doctorspecailty" intent extra in a single
 * TextView, with the shared back-button binding. The views are looked up before initData, which
 * needs skillView to be set.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

public class DoctorGoodSkillActivity extends BaseActivity {
	private static String TAG = "DoctorGoodSkillActivity";
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_doctorgoodskill);
		CommonUtils.bindBackButton(this);
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}
	                  
	private String skill;
	private TextView skillView;
	public void initViews() {
		skillView = (TextView) findViewById(R.id.doctorgoodskill);
	}
	private void initData() {
		// A missing extra yields null, which the TextView shows as empty text.
		skill = getIntent().getStringExtra("doctorspecailty");
		Logger.debug(TAG,"-----doctorspecailty----"+skill);
		skillView.setText(skill);
	}
	                
}
