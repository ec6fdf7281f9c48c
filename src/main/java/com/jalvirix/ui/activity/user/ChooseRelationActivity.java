/*
 * Shows the relationship choices used when adding a family member, read through RelationDao and
 * seeded from the RelationShip string-array resource when the table is empty. If the Family table
 * already holds a member with isregbyself='1' for the state-0 user, the list is reloaded without
 * the entry named "本人". The cancel view simply finishes the activity.
 */
package com.jalvirix.ui.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.RelationDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.entities.RelationShip;
import com.jalvirix.ui.adapter.RelationAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ChooseRelationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ChooseRelationActivity";
    private ListView listView;

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case  R.id.tv_cancel:
                finish();
                break;
        }
    }

    // 定义adapter
    private RelationAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_selectperson);

        // 初始化控件
        listView = (ListView) this.findViewById(R.id.list_departments);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        // 加载信息
        List<RelationShip> list = RelationDao.findAll(this);
        // When the table is empty, it is seeded from resources and read again, so the adapter
        // always gets stored rows.
        if (list == null || list.isEmpty()) {
            loadRelations();
            list = RelationDao.findAll(this);
        }
        Logger.debug(TAG, "StaticGlobalVariable.flag="+GlobalState.flag);
        // The adapter is built only after this check, so it gets the filtered list whenever a
        // self-registered member exists.
        if(null != FamilyDao.query(this, "isregbyself='1' AND userID=" + UserDao.findFirstByState0(ChooseRelationActivity.this).getUid(),null,false))
        {
            list = RelationDao.findAllWhere(this, "name!='" + "本人" + "'", null,false);
        }
        // 初始化adapter
        adapter = new RelationAdapter(ChooseRelationActivity.this, list);
        listView.setAdapter(adapter);
    }

    private void loadRelations() {
        String[] relations = getResources().getStringArray(R.array.RelationShip);
        List<RelationShip> list = new ArrayList<RelationShip>();
        for(String relation : relations) {
            list.add(new RelationShip(relation));
        }
        // Clearing the table before saving stops reseeding from duplicating rows; saved rows
        // follow the resource array order.
        RelationDao.deleteAll(this);
        RelationDao.saveAll(this, list);
    }
}
