/*
 * Shows blood types in a list for the user to pick from. onCreate reads every stored BloodType
 * row. When none are stored, it builds the defaults in memory without saving them. Either list
 * goes straight to BloodTypeAdapter.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.BaseDao;
import com.jalvirix.entities.BloodType;
import com.jalvirix.ui.adapter.BloodTypeAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择血型：列表来自 MainActivity 保存的血型字典（为空时用 A/B/AB/O）；点击一行由
 * BloodTypeClickListener 以 "result" 返回。
 */
public class BloodTypeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_bloodtype);
        CommonUtils.bindBackButton(this);
        List<BloodType> types = new BaseDao<BloodType>(this, BloodType.class).findAll();
        // The defaults are used only when the table has no rows at all.
        if (types.isEmpty()) {
            types = new ArrayList<BloodType>();
            for (String name : new String[]{"A", "B", "AB", "O"}) {
                types.add(new BloodType(name));
            }
        }
        ((ListView) findViewById(R.id.bloodtype_list)).setAdapter(new BloodTypeAdapter(this, types));
    }
}
