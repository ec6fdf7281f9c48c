/*
 * Lets the user pick a family member as patient. The list is reloaded every time the screen
 * resumes, by posting LoadFamilyRunnable to handler2. A tap on a member who is not real-named
 * opens RealName2Activity and leaves this screen open, so coming back from there reloads the list.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.BaseDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.FamilyAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.List;

/**
 * 选择就诊人（须已实名）：列出本账号的家庭成员（LoadFamilyRunnable）。已实名的成员以 "result"、
 * "position"、"fid" 返回；未实名的先去 RealName2Activity 实名认证。
 */
public class SelectiPatientToRealName2Activity extends BaseActivity implements AdapterView.OnItemClickListener {

    ListView listView;
    FamilyAdapter adapter;
    List<FamilyMember> familyList;
    UserInfo userSession;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_select_patient);
        CommonUtils.bindBackButton(this);
        listView = (ListView) findViewById(R.id.select_patient_list);
        emptyView = findViewById(R.id.select_patient_empty);
        findViewById(R.id.select_patient_add).setOnClickListener(new AddPersonClickListener(this));
        // With no state-0 user an empty UserInfo stands in, so later reads of userSession never
        // meet null.
        userSession = UserDao.findFirstByState0(this);
        if (userSession == null) {
            userSession = new UserInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posting from onResume rather than onCreate refreshes the list after any screen opened
        // from here returns.
        handler2.post(new LoadFamilyRunnable(this));
    }

    /** Reads every row of the Family query (and closes the cursor). */
    List<FamilyMember> buildFamilyList(Cursor cursor) {
        return new BaseDao<FamilyMember>(this, FamilyMember.class).readAll(cursor);
    }

    void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    void showFamilyList(List<FamilyMember> list) {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * Hooks item clicks to this activity.
     */
    static void setupListView(SelectiPatientToRealName2Activity activity, ListView listView, FamilyAdapter adapter, int count) {
        listView.setOnItemClickListener(activity);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FamilyMember member = familyList.get(position);
        // isRealName 0 sends the member's name and id to RealName2Activity; no result is set and
        // the screen stays.
        if (member.isRealName == 0) {
            Intent intent = new Intent(this, RealName2Activity.class);
            intent.putExtra("name", member.name);
            intent.putExtra("fid", member.id);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            return;
        }
        Intent data = new Intent();
        data.putExtra("result", member.name);
        // position goes back as a string, e.g. the third row as "2".
        data.putExtra("position", position + "");
        data.putExtra("fid", member.id);
        setResult(RESULT_OK, data);
        finish();
    }
}
