/*
 * Lists the current user's family members whose isrealname column is '0', with any member whose
 * relation is "本人" moved to the front, then asks the server for unverified families through
 * FamilyService. onCreate must load the user before the family list, because the database query is
 * built from userInfo. Tapping a row opens RealName2Activity with request code 1007. A RESULT_OK
 * reply marks that member verified in the local database, stores the returned ID card, refreshes
 * the list and signals EventBus.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.MemberListAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * Acts as its own click listener and list-item listener; both are registered in initViews.
 */
public class RealNameActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "RealNameActivity";
    private FamilyService familyService;
    private Intent intent;
    private TextView tvRealName;
    ListView listView;
    private Call call;
    List<FamilyMember> familyList;
    MemberListAdapter adapter;
    private UserInfo userInfo;
    List<FamilyMember> selectedList = new ArrayList<FamilyMember>();
    private String familyId, idCard;

    public RealNameActivity() {
        // Built in the constructor so fetchData can use it as soon as onCreate runs.
        familyService = (FamilyService) new RequestBuilder<>().build(RequestBuilder.ServiceType.FAMILY);
    }

    /**
     * 初始化函数，此函数设置了实名认证界面上各个控件的交互事件并加载实名认证清单
     *
     * @param savedInstanceState 用来进行Bundle传值
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout has to be inflated before bindBackButton and initViews look up views in it.
        setContentView(R.layout.real_name);
        CommonUtils.bindBackButton(this);
        initViews();
//        动态显示实名认证清单
        loadUserInfo();
        // Runs after loadUserInfo because the query reads userInfo.getUserId().
        loadFamilyList();
        super.onCreate(savedInstanceState);
    }

    /**
     * 初始化实名认证界面的控件及其点击事件
     */
    public void initViews() {
        tvRealName = (TextView) findViewById(R.id.tv_realname);
        listView = (ListView) findViewById(R.id.realname_listview);
        familyList = new ArrayList<FamilyMember>();
        tvRealName.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    private UserInfo loadUserInfo() {
        userInfo = UserDao.findFirstByState0(this);
        return userInfo;
    }

    public void loadFamilyList() {
        List list3 = new ArrayList();
        // Selects this user's rows with isrealname='0', ordered on familyid; the loop then moves
        // the self entry ahead, e.g. rows A, 本人, B become 本人, A, B.
        familyList = FamilyDao.queryList(this, "userID=" + userInfo.getUserId() + " AND isrealname='0'", "familyid", true);
        for (int i = 0; i < familyList.size(); i++) {
            FamilyMember member = familyList.get(i);
            if (member.relation.equals("本人")) {
                list3.add(0, member);
                continue;
            }
            list3.add(member);
        }
        Logger.log("RealNameActivity", "--------------list3---1-----------" + list3);
        // The adapter is only created when at least one member was found; the server fetch starts
        // in both branches.
        if (list3.size() != 0) {
            adapter = new MemberListAdapter(this, list3);
            listView.setAdapter(adapter);
            fetchData();
        } else {
            fetchData();
        }
    }

    public void fetchData() {
        // The loading dialog goes up before the request is sent, and the callback is given this
        // activity.
        showLoadingDialog(this);
        familyService.fetchUnverifiedFamilies(this, new FetchUnverifiedFamilyCallback(this));
    }

    /**
     * 该函数重写并定型了父亲接口内onClick()回调函数，它将按钮的id值一一与之匹配，并指定当按下每个按钮时执行其下对应的具体操作
     *
     * @param view 用来获取按钮的id值
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_realname:
                intent = new Intent(this, RealnameGuildlineActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP stops a second guideline screen from being created if
                // one is already at the top of the task.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
        }
    }

    /**
     * 列表项点击事件，跳转到对应成员的实名认证界面
     *
     * @param parent   被点击的listview
     * @param view     被点击的列表项
     * @param position 列表项位置
     * @param id       列表项id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(TAG, "-------listview点击了-----" + id);
        // The item is fetched by the row id cast to int, and that same value travels as the "id"
        // extra; the member's name and id go as "name" and "fid".
        FamilyMember familymember = (FamilyMember) parent.getAdapter().getItem((int) id);
        Intent intent = new Intent(this, RealName2Activity.class);
        intent.putExtra("name", familymember.name);
        intent.putExtra("fid", familymember.id);
        intent.putExtra("id", (int) id);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // 1007 is the request code that onActivityResult matches.
        startActivityForResult(intent, 1007);
    }

    @Override
    protected void onDestroy() {
        // Cancels the call field if it is set and not already cancelled, then closes any loading
        // dialog before the base class tears down.
        cancelCall();
        hideLoadingDialog();
        super.onDestroy();
    }

    private void cancelCall() {
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to request 1007 is handled; every other result goes straight to
        // the base class.
        if (requestCode == 1007 && resultCode == Activity.RESULT_OK) {
            // position falls back to 10000 when the reply has no "position" extra.
            int position = data.getIntExtra("position", 10000);
            familyId = data.getStringExtra("fid");
            idCard = data.getStringExtra("shenfenzhengid");
            // Reloads the member by the returned fid, sets the returned ID card and isRealName 1,
            // and passes the column names cid and isrealname to FamilyDao.update.
            FamilyMember member = FamilyDao.query(this, "familyid='" + familyId + "'", null, false);
            member.idCard = idCard;
            member.isRealName = 1;
            FamilyDao.update(this, member, "cid", "isrealname");
            selectedList.remove(position);
            adapter.notifyDataSetChanged();
            // The EventBus refresh lets other screens reload after the change.
            EventBus.getInstance().refresh();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
