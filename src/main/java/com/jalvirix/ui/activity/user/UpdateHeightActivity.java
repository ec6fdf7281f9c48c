/*
 * Gives InputFieldActivity the height screen's title, numeric keyboard, validation pattern and
 * error text.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.R;

/**
 * 修改身高（厘米），结果返回 FriendInfoActivity。
 */
public class UpdateHeightActivity extends InputFieldActivity {

    @Override
    int titleRes() {
        return R.string.a2_input_title_height;
    }

    @Override
    int inputType() {
        return NUMBER;
    }

    @Override
    String pattern() {
        // Two or three whole digits with up to two decimals: "175" and "175.55" match, while "5",
        // "1750" and "175." do not.
        return "^\\d{2,3}(\\.\\d{1,2})?$";
    }

    @Override
    String errorText() {
        return "请输入正确的身高（厘米）";
    }
}
