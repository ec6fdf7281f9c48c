package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

/**
 * The paid registration's order, given by its opener in the "info" extra (14 texts: doctor rank,
 * patient, doctor, time, order no., reserve id, date, hospital, department, queue no., doctor
 * photo, speciality, hospital notice, doctor notice). "Done" closes it with RESULT_OK, which also
 * closes the payment screen; back leaves the payment screen open.
 */
public class TodayOrderDetailActivity extends BaseActivity implements View.OnClickListener {

    /** Indexes of "info" shown, in this order, under the labels of R.array.a4_order_labels. */
    private static final int[] SHOWN = {7, 8, 2, 0, 1, 6, 3, 9, 4, 5, 12, 13};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a4_order_detail);
        CommonUtils.bindBackButton(this);
        ((TextView) findViewById(R.id.tv_a4_title)).setText(R.string.a4_title_order_detail);

        String[] info = getIntent().getStringArrayExtra("info");
        String[] labels = getResources().getStringArray(R.array.a4_order_labels);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < SHOWN.length; i++) {
            String value = info != null && SHOWN[i] < info.length && info[SHOWN[i]] != null ? info[SHOWN[i]] : "";
            text.append(labels[i]).append("：").append(value).append('\n');
        }
        ((TextView) findViewById(R.id.tv_a4_text)).setText(text.toString().trim());
        findViewById(R.id.btn_a4_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
