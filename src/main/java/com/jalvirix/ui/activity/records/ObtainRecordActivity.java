/*
 * Hosts an ObtainRecordBaseFragment built from the intent extras "label", "extra", "from" and
 * "hid", shows the label as the title, and closes on the back button.
 */
package com.jalvirix.ui.activity.records;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.ui.base.BaseActivity2;

public class ObtainRecordActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_obtain);
        initViews();
    }

    private String getLabelExtra() {
        return getIntent().getStringExtra("label");
    }

    private String getExtraValue() {
        return getIntent().getStringExtra("extra");
    }

    private String getFromExtra() {
        return getIntent().getStringExtra("from");
    }

    private int getHidExtra() {
        // Defaults to -1 when the intent has no "hid".
        return getIntent().getIntExtra("hid", -1);
    }

    private void initViews() {
        String label = getLabelExtra();
        String extra = getExtraValue();
        String source = getFromExtra();
        int hid = getHidExtra();

        findViewById(R.id.btn_back).setOnClickListener(this);
        Fragment fragment = ObtainRecordBaseFragment.newInstance(label, extra, source, hid);

        // After recreation the fragment manager already holds the restored fragment, so a new one
        // is added only while the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.layout_fragment) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.layout_fragment, fragment).commit();
        }
        ((TextView) findViewById(R.id.title)).setText(label);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
