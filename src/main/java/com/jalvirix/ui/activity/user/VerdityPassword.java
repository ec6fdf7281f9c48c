/*
 * Checks a typed login password by encrypting it with PasswordEncryptor and comparing the result,
 * as a string, with the stored user's password field. A match opens GestureSetUpActivity, reports
 * RESULT_OK and closes this screen; back reports RESULT_CANCELED.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

/**
 * 忘记手势密码：输入登录密码验证（与本地保存的加密密码比较），通过后重新设置手势密码。
 */
public class VerdityPassword extends BaseActivity implements View.OnClickListener {

    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_verify_password);
        passwordInput = (EditText) findViewById(R.id.verify_password);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than backBtn is treated as confirm, so only backBtn needs an id check.
        if (v.getId() == R.id.backBtn) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The entry is not trimmed, so spaces count as part of the password when it is compared.
        String password = passwordInput.getText().toString();
        if (CommonUtils.isBlank(password)) {
            ToastUtils.show(this, "请输入登录密码", Toast.LENGTH_SHORT);
            return;
        }
        UserInfo user = UserDao.findFirstByState0(this);
        // No stored user, no stored password and a mismatch all give the same "wrong password"
        // message.
        if (user == null || user.password == null || !user.password.equals(PasswordEncryptor.encrypt(password))) {
            ToastUtils.show(this, "密码错误，请重新输入", Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent(this, GestureSetUpActivity.class);
        // SINGLE_TOP avoids a second setup screen if one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        // RESULT_OK is set before finish so that the opener receives it, while the setup screen
        // has already been started.
        setResult(RESULT_OK);
        finish();
    }
}
