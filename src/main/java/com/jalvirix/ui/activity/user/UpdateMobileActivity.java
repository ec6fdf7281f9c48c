/*
 * Gives InputFieldActivity the mobile screen's title, phone keyboard, validation pattern and error
 * text.
 */
package com.jalvirix.ui.activity.user;

import android.text.InputType;

import com.jalvirix.R;

/**
 * 修改家庭成员的手机号，结果返回 FriendInfoActivity。
 */
public class UpdateMobileActivity extends InputFieldActivity {

    @Override
    int titleRes() {
        return R.string.a2_input_title_mobile;
    }

    @Override
    int inputType() {
        return InputType.TYPE_CLASS_PHONE;
    }

    @Override
    String pattern() {
        // Exactly eleven digits starting with 1 and then 3 to 9: "13000000000" matches, while
        // "12000000000" and any ten-digit entry do not.
        return "^1[3-9]\\d{9}$";
    }

    @Override
    String errorText() {
        return "手机号错误，请重新输入";
    }
}
