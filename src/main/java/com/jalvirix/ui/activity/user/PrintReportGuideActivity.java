/*
 * Shows the print-guide layout and binds the shared back button before super.onCreate; its click
 * handler is empty.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 【打印指南】页面
 */
public class PrintReportGuideActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.printre_port_guide);
		CommonUtils.bindBackButton(this);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
	}
}
