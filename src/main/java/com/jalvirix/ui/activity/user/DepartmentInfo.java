/*
 * Shows a department's introduction on the shared single-text page under a fixed title, and
 * CommonUtils wires the back button.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * A department's introduction, given by its opener in the "bsDepartIntro" extra.
 */
public class DepartmentInfo extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same a4_text_page layout as the booking notice screen; only the title and the extra it
        // reads differ.
        setContentView(R.layout.a4_text_page);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.tv_a4_title)).setText(R.string.a4_title_department_info);
        ((TextView) findViewById(R.id.tv_a4_text)).setText(getIntent().getStringExtra("bsDepartIntro"));
    }
}
