/*
 * Shows the registration detail layout and keeps the MyRegisterHospitalEntity passed in the
 * "myRegisterHospitalEntity" extra.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;

import com.jalvirix.R;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 挂号详情页面
 */
public class RegistrationDetailsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Null when the starting intent has no such extra, since getSerializableExtra then returns
	 * null.
	 */
	private MyRegisterHospitalEntity registerHospital;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		setContentView(R.layout.activity_register_detail);
		readIntentExtras();
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 传值
	 */
	public void readIntentExtras() {
		//挂号实体类传值
		registerHospital = (MyRegisterHospitalEntity) getIntent().getSerializableExtra("myRegisterHospitalEntity");
		
	}

	
	@Override
	public void onClick(View v) {
	
	}
	
}
