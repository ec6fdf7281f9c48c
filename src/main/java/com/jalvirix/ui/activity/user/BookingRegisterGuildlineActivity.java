/*
 * Shows a single text page with a fixed title and the notice from the opener's extra, and
 * CommonUtils wires the back button.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * The hospital's booking notice, given by its opener in the "hospitalnotice" extra.
 */
public class BookingRegisterGuildlineActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DepartmentInfo uses the same a4_text_page layout; only the title and the text differ.
        setContentView(R.layout.a4_text_page);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.tv_a4_title)).setText(R.string.a4_title_booking_notice);
        ((TextView) findViewById(R.id.tv_a4_text)).setText(getIntent().getStringExtra("hospitalnotice"));
    }
}
