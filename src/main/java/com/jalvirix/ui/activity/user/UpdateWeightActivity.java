/*
 * Gives InputFieldActivity the weight screen's title, numeric keyboard, validation pattern and
 * error text.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.R;

/**
 * 修改体重（公斤），结果返回 FriendInfoActivity。
 */
public class UpdateWeightActivity extends InputFieldActivity {

    @Override
    int titleRes() {
        return R.string.a2_input_title_weight;
    }

    @Override
    int inputType() {
        return NUMBER;
    }

    @Override
    String pattern() {
        // One to three whole digits with up to two decimals: "5" and "65.5" match, while "1000",
        // ".5" and "65.123" do not.
        return "^\\d{1,3}(\\.\\d{1,2})?$";
    }

    @Override
    String errorText() {
        return "请输入正确的体重（公斤）";
    }
}
