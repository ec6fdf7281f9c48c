/*
 * Gives InputFieldActivity the real-name screen's title, text keyboard, validation pattern and
 * error text.
 */
package com.jalvirix.ui.activity.user;

import android.text.InputType;

import com.jalvirix.R;

/**
 * 修改真实姓名（中文），结果返回 FriendInfoActivity。
 */
public class UpdateRealNameActivity extends InputFieldActivity {

    @Override
    int titleRes() {
        return R.string.a2_input_title_realname;
    }

    @Override
    int inputType() {
        return InputType.TYPE_CLASS_TEXT;
    }

    @Override
    String pattern() {
        // One group of two to five CJK characters, optionally followed by more such groups, each
        // after a middle dot (U+00B7); Latin letters, a single character or a trailing dot fail.
        return "^[\\u4E00-\\u9FA5]{2,5}(?:\\u00b7[\\u4E00-\\u9FA5]{2,5})*$";
    }

    @Override
    String errorText() {
        return "请输入正确的姓名";
    }
}
