/*
 * Lists the visit records of one family member for the current user. The list shows local rows
 * matched on user.mid and the "faimyName" extra, and is then refreshed from the server with page 1
 * of type "8". Pulling down reloads from page 1 through TreatmentRecordsLoadCallback, and pulling
 * up asks for the next page through PullRefreshCallback. While registered with EventBus,
 * onDataChanged re-reads the local rows into the adapter. Tapping a row opens
 * MyRegisterDetailActivity with that entity's fields. initViews must run before loadLocalRecords,
 * because it sets user and listView.
 */
package com.jalvirix.ui.activity.records;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.dao.RegisterHospitalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.RefreshCallback;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.MyRegisterHospitalEntity;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.RegisterHospitalAdapter;
import com.jalvirix.ui.activity.user.MyRegisterDetailActivity;
import com.jalvirix.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * 就诊记录页面
 *
 */
public class TreatmentRecordsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, RefreshCallback {

    private static final String TAG = "TreatmentRecordsActivity";
    ListView listView;
    PullToRefreshListView refreshListView;
    RegisterHospitalAdapter adapter;

    /**
     * data
     */
    List<MyRegisterHospitalEntity> records;
    List<MyRegisterHospitalEntity> pendingRecords;
    /**
     * 分页参数
     */
    private int pageNo = 1;

    /**
     * The first user with state 0, loaded in initViews; its mid filters every local query.
     */
    UserInfo user;
    /**
     * The latest server call; cancelRequest cancels it before each first-page request and in
     * onDestroy.
     */
    private Call request;
    private ApiClient registerHospitalRequest =
            (ApiClient) new RequestBuilder<>().create(RequestBuilder.RequestType.NONE);

    /**
     * Read from the "faimyName" extra and matched against realname in local queries.
     */
    String familyName = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_medicalhistory);
        CommonUtils.bindBackButton(this);

        Bundle bundle  = getIntent().getExtras();
        // The intent must carry extras, because the bundle is dereferenced without a check.
        familyName = bundle.getString("faimyName");
        initViews();
        loadLocalRecords();
        EventBus.getInstance().register(this);
    }


    /**
     * Mode.BOTH enables both pull directions; the custom labels are set only on the pull-up
     * loading layout.
     */
    public void initViews() {
        user = UserDao.findFirstByState0(this);
        refreshListView = (PullToRefreshListView) findViewById(R.id.registerhospital_listview);
        /**
         * 初始化数据
         */
        records = new ArrayList<>();
        pendingRecords = new ArrayList<>();
        refreshListView.setOnRefreshListener(this);
        refreshListView.setScrollingWhileRefreshingEnabled(true);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        listView = refreshListView.getRefreshableView();
        refreshListView.setOnItemClickListener(this);
    }

    /**
     * Builds a filter such as mid='12' AND realname='A'. The adapter is created only when local
     * rows exist, but the server request goes out in both branches, and the loading dialog is
     * shown after that.
     */
    public void loadLocalRecords() {
        StringBuffer where = new StringBuffer("mid=");
        String familyId = user.mid;
        where.append(DatabaseUtils.sqlEscapeString(String.valueOf(familyId)));
        //put familyName
        where.append(" AND realname=");
        where.append(DatabaseUtils.sqlEscapeString(String.valueOf(familyName)));

        records = RegisterHospitalDao.findAllWhere(this, where.toString(), null, false);

        if (records.size() != 0) {
            adapter = new RegisterHospitalAdapter(this, records);
            listView.setAdapter(adapter);
            updateEmptyState(records);
            requestRecords(pageNo, "8");
        } else {
            requestRecords(pageNo, "8");
        }
        showLoadingDialog(this);
    }

    void updateEmptyState(List<MyRegisterHospitalEntity> list) {
        // Despite its name, isNull is true when the list has items; a null or empty list shows the
        // layout_unsurpport panel.
        boolean isNull = list != null && !list.isEmpty();
        if (isNull) {
            findViewById(R.id.registerhospital_listview_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
        } else {
            findViewById(R.id.registerhospital_listview_layout).setVisibility(View.GONE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 请求记录
     */
    public void requestRecords(int pageNo, String type) {
        // Cancels the previous call first, so a superseded load cannot deliver its results.
        cancelRequest();
        request = registerHospitalRequest.queryRegisterRecords(this, pageNo, type, new TreatmentRecordsLoadCallback(this));
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    /**
     * Both checks run on every call; the first branch resets pageNo to 1 and reloads, the second
     * increments it (2 becomes 3) and loads more, and each branch not taken calls
     * onRefreshComplete.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //下拉刷新
        if (refreshListView.h()) {
            pageNo = 1;
            requestRecords(pageNo, "8");
        } else {
            refreshListView.onRefreshComplete();
        }

        //上拉加载
        if (refreshListView.i()) {
            pageNo += 1;
            loadMore(pageNo, "8");
        } else {
            refreshListView.onRefreshComplete();
        }
    }

    public void loadMore(int pageNo, String type) {
        // Unlike requestRecords, it replaces request without cancelling it, so an earlier call
        // keeps running untracked.
        request = registerHospitalRequest.queryRegisterRecords(this, pageNo, type, new PullRefreshCallback(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Logger.log(TAG,  "每条就医记录的parent＝" + parent);
        Logger.log(TAG,  "每条就医记录的view＝" + view);
        Logger.log(TAG,  "-----点击了-----" + "就医记录的item" + " ----position:" + position + "----id----" + id);
        // List positions are one ahead of adapter indexes, so position 1 reads item 0.
        MyRegisterHospitalEntity entity = (MyRegisterHospitalEntity) adapter.getItem(position-1);
        Intent intent = new Intent(this, MyRegisterDetailActivity.class);
        //传 reserveid,realname,password,hospitalname,departmentname,
        Bundle bundle = new Bundle();
        bundle.putString("reserveid",entity.reserveid);
        bundle.putString("realname",entity.realname);
        bundle.putString("password",entity.password);
        bundle.putString("hospitalid",entity.hospitalid);
        bundle.putString("hospitalname",entity.hospitalname);
        bundle.putString("departmentname",entity.departmentname);
        bundle.putString("regdate",entity.regdate);
        bundle.putString("regtime",entity.regtime);
        bundle.putString("doctorname",entity.doctorname);
        bundle.putString("doctorrank",entity.doctorrank);
        bundle.putString("isexpert",entity.isexpert);
        // The status is turned into a string by concatenation, so 2 becomes "2".
        bundle.putString("status",""+entity.status);
        bundle.putString("treatmentnotice",entity.treatmentnotice);
        bundle.putString("reghistoryid",entity.reghistoryid);

        intent.putExtras(bundle);
        // SINGLE_TOP reuses a MyRegisterDetailActivity already at the top of the stack instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }


    /**
     * 消息通知，重新查询记录
     */
    @Override
    public void onDataChanged() {
        // Runs the same filter as loadLocalRecords, but pushes rows to the adapter only when some
        // are found; an empty result leaves the adapter's old entities showing.
        records.clear();
        pendingRecords.clear();

        StringBuffer where = new StringBuffer("mid=");
        // This filter uses user.mid, as loadLocalRecords does.
        String familyId = user.mid;
        where.append(DatabaseUtils.sqlEscapeString(String.valueOf(familyId)));
        //put familyName
        where.append(" AND realname=");
        where.append(DatabaseUtils.sqlEscapeString(String.valueOf(familyName)));

        List<MyRegisterHospitalEntity> list = RegisterHospitalDao.findAllWhere(this, where.toString(), null, false);

        if (list.size() != 0) {
            adapter.setEntities(list);
        }
    }
}
