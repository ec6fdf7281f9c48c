/*
 * Gives InputFieldActivity the ID-number screen's title, text keyboard, validation pattern and
 * error text.
 */
package com.jalvirix.ui.activity.user;

import android.text.InputType;

import com.jalvirix.R;

/**
 * 修改身份证号（18位），结果返回 FriendInfoActivity。
 */
public class UpdateSFZNumActivity extends InputFieldActivity {

    @Override
    int titleRes() {
        return R.string.a2_input_title_idcard;
    }

    @Override
    int inputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    String pattern() {
        // Seventeen digits and then a digit, X or x, so 18 characters in all; a 15-digit number
        // fails. Only length and characters are checked.
        return "^\\d{17}[\\dXx]$";
    }

    @Override
    String errorText() {
        return "请输入正确的18位身份证号";
    }
}
