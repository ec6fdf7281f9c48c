/*
 * Lets the user type an insurance card number and returns it to the screen that opened this one.
 * onCreate sets the title and seeds the field from a static value on FriendInfoActivity, so that
 * value must be set before this screen starts. A save click checks the number first and returns
 * RESULT_OK only for a non-blank number.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

/**
 * Adds or changes the insurance card (社保卡) number of the member shown by FriendInfoActivity. The
 * number goes back as "result"; the caller saves it.
 */
public class AddInsurancecardActivity extends BaseActivity implements View.OnClickListener {

    private EditText cardNumberEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_insurancecard);
        CommonUtils.bindBackButton(this);
        // A missing or empty "extra" falls back to the card_add_insurance string.
        String title = getIntent().getStringExtra("extra");
        ((TextView) findViewById(R.id.tv_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.card_add_insurance) : title);
        cardNumberEdit = (EditText) findViewById(R.id.edt_card_number);
        // Changing a card starts from the current number (blank when adding).
        if (FriendInfoActivity.currentInsuranceNumber != null) {
            cardNumberEdit.setText(FriendInfoActivity.currentInsuranceNumber);
        }
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_save) {
            // Trimmed first, so input of only spaces counts as empty and is refused with a toast;
            // " 123 " is returned as "123".
            String cardNum = cardNumberEdit.getText().toString().trim();
            if (TextUtils.isEmpty(cardNum)) {
                ToastUtils.show(this, R.string.card_input_number, Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("result", cardNum);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
