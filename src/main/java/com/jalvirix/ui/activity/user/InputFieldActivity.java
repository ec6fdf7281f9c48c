package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

/**
 * One-field edit screen: the "extra" string fills the field; 完成 returns the checked value as
 * "result" with RESULT_OK. The Update*Activity / InputSFZNumActivity screens differ only in
 * title, keyboard and check.
 */
abstract class InputFieldActivity extends BaseActivity implements View.OnClickListener {

    private EditText input;

    /** title string */
    abstract int titleRes();

    /** android.text.InputType flags */
    abstract int inputType();

    /** the value must match this */
    abstract String pattern();

    /** shown when it does not */
    abstract String errorText();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_input_field);
        ((TextView) findViewById(R.id.input_title)).setText(titleRes());
        input = (EditText) findViewById(R.id.input_value);
        input.setInputType(inputType());
        String extra = getIntent().getStringExtra("extra");
        if (!CommonUtils.isBlank(extra)) {
            input.setText(extra);
            input.setSelection(extra.length());
        }
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_complete).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            finish();
        } else if (v.getId() == R.id.tv_complete) {
            String value = input.getText().toString().trim();
            if (!CommonUtils.matchesRegex(value, pattern())) {
                ToastUtils.show(this, errorText(), Toast.LENGTH_SHORT);
                return;
            }
            Intent data = new Intent();
            data.putExtra("result", value);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    static final int NUMBER = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
}
