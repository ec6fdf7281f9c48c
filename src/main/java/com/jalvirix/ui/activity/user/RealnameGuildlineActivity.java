/*
 * Shows the static real-name guideline layout with its back button bound; onClick is empty, so the
 * screen reacts to nothing else.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

public class RealnameGuildlineActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.realname_guildlines);
        CommonUtils.bindBackButton(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onClick(View view) {

    }

}
