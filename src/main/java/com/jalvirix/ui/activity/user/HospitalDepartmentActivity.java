/*
 * Shows the current hospital's departments, grouped by catalog, and opens either a department's
 * detail or the hospital's detail. onCreate checks the login, looks up the locally stored hospital
 * by the code of AppContext's current hospital, and passes its pkregHospitalId to loadDepartments.
 * The response is parsed inside a runnable posted to the base handler. For each catalog, a title
 * TextView, a TagLayout whose view id is the catalog index, and a divider are appended to
 * introduceLayout, and showTagGroup later finds that TagLayout by id to attach its adapter. The
 * hospital fields parsed from the response are shared with showHospitalInfo and onClick, and a
 * tapped department's detail request stores departIntro for openDepartmentInfo.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.StatusBarUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.Hospital;
import com.jalvirix.ui.adapter.DepartmentAdapter;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.TagLayout;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医院科室信息 TagLayout 方式
 */
public class HospitalDepartmentActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HospitalDepartmentActivity";
    /**
     * The RequestBuilder result is cast to ApiClient, and both requests made by this screen, the
     * department list and the department detail, go through this one instance.
     */
    private ApiClient httpClient = (ApiClient) new RequestBuilder<>().setType(RequestType.NONE);
    private DepartmentAdapter adapter;
    private List<String> departmentNames = new ArrayList<>();
    private TextView levelView;
    private TextView professionView;
    private TextView detailInfoView;
    private TextView hospitalNameView;
    private LinearLayout introduceLayout;
    private ImageView userIconView;

    private String hospitalId;
    private String departIntro;
    /**
     * These fields are filled only when the department response is parsed, and showHospitalInfo
     * and onClick read them. Until then they are null, so tapping the detail area early passes
     * null extras to HospitalDetailActivity.
     */
    private String hospitalName;
    private String hospitalLevel;
    private String telephone;
    private String hospitalIntro;
    private String hospitalPhoto;
    /**
     * Holds the name of catalog i at index i while the catalogs are walked.
     */
    private String[] catalogNames = new String[30];
    /**
     * Shared by every catalog and overwritten from index 0 each time. When a catalog has more
     * departments than the current length, it is grown to that catalog's count, for example from
     * 30 to 45 when j reaches 30. Slots past the current catalog's count keep names from earlier
     * catalogs.
     */
    private String[] departNames = new String[30];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView means a user who is not logged in gets no views and no
        // network request.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_hospitaldepartment);
        initViews();
        StatusBarUtils.initStatusBar(HospitalDepartmentActivity.this);

        // The query condition is built as the string code='<code>' from AppContext's current
        // hospital. If no row matches, loadDepartments is never called and the screen keeps its
        // layout defaults.
        Hospital hospital = HospitalDao.findOne(HospitalDepartmentActivity.this, "code='" + AppContext.getInstance().hospital.code + "'", null, false);
        if (hospital != null) {
            hospitalId = hospital.pkregHospitalId;
            loadDepartments(hospitalId);
        }
    }

    private void initViews() {
        findViewById(R.id.hospital_more).setOnClickListener(this);
        detailInfoView = (TextView) findViewById(R.id.detail_info);
        detailInfoView.setOnClickListener(this);

        introduceLayout = (LinearLayout) findViewById(R.id.department_introduce);
        userIconView = (ImageView) findViewById(R.id.btn_usercenter_usericon);
        hospitalNameView = (TextView) findViewById(R.id.yuyuehospitalname);
        levelView = (TextView) findViewById(R.id.hospital_level);
        professionView = (TextView) findViewById(R.id.profession_sp);

        // A vertical orientation makes each catalog title, its tag block and its divider stack in
        // the order they are added.
        introduceLayout.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 获得科室信息
     * 解析科室目录信息
     */
    private void loadDepartments(String hospitalId) {
        // Both the failure and the response callbacks hide this dialog, so it closes whatever the
        // outcome.
        showLoadingDialog(HospitalDepartmentActivity.this);
        // 请求服务器获取医院科室信息
        httpClient.requestHospitalDepartments(HospitalDepartmentActivity.this, hospitalId, new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoadingDialog();
                Logger.debug(TAG, "请求医院科室信息失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoadingDialog();
                // The body can be read only once, so it is kept as a final string for the posted
                // runnable to parse.
                final String responseBody = response.body().string();
                Logger.debug(TAG, "请求医院科室信息成功" + responseBody);

                // If the HTTP status or JsonUtils.isSuccess fails, nothing is posted, so neither
                // the departments nor the hospital header are shown.
                if (response.isSuccessful() && JsonUtils.isSuccess(responseBody)) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            // Any exception while parsing or building views, such as a missing
                            // bsCatalogList or bsDeptlist array, stops the loop. Views already
                            // added stay on screen, and showHospitalInfo still runs afterwards.
                            try {
                                // 解析返回的JSON数据
                                JSONObject json = new JSONObject(responseBody);
                                // Only status "0" builds the catalog views. For any other status
                                // the loop is skipped, but showHospitalInfo still runs with
                                // whatever the fields hold.
                                if (json.optString("status").equals("0")) {
                                    JSONObject data = json.optJSONObject("data");
                                    String id = data.optString("id");
                                    String bsWebsite = data.optString("bsWebsite");
                                    String bsHospitalId = data.optString("bsHospitalId");
                                    hospitalName = data.optString("bsHospitalName");
                                    String bsAddress = data.optString("bsAddress");
                                    hospitalLevel = data.optString("bsLevel");
                                    String bsDoctorNotice = data.optString("bsDoctorNotice");
                                    String bsHospitalNotice = data.optString("bsHospitalNotice");
                                    telephone = data.optString("bsTelephone");
                                    hospitalPhoto = data.optString("bsPhoto");
                                    hospitalIntro = data.optString("bsHospitalIntro");
                                    String pkRegSyncCfg = data.optString("pkRegSyncCfg");
                                    String bsNature = data.optString("bsNature");
                                    // 科室目录信息
                                    JSONArray catalogs = data.optJSONArray("bsCatalogList");
                                    // Each catalog adds three views in order: a title, a
                                    // TagLayout, and a one-pixel divider.
                                    for (int i = 0; i < catalogs.length(); i++) {
                                        JSONObject catalog = catalogs.optJSONObject(i);
                                        String bsCatalogId = catalog.optString("bsCatalogId");
                                        String bsCatalogCode = catalog.optString("bsCatalogCode");
                                        String bsCatalogName = catalog.optString("bsCatalogName");
                                        catalogNames[i] = bsCatalogName;    //保存catalog名称
                                        JSONArray depts = catalog.optJSONArray("bsDeptlist");
                                        List<String> departNameList = new ArrayList<>();
                                        // 科室信息
                                        List<Map<String, String>> list = new ArrayList<>();
                                        departNameList.clear();
                                        for (int j = 0; j < depts.length(); j++) {
                                            JSONObject depart = depts.optJSONObject(j);
                                            // Each department becomes a map with "kid" set to the
                                            // department's "id" and "bsDepartName" set to its
                                            // name. The click handler later reads "kid" from the
                                            // adapter item.
                                            Map<String, String> map = new HashMap<>();
                                            String id2 = depart.optString("id");
                                            String bsDepartId = depart.optString("bsDepartId");
                                            String bsDepartName = depart.optString("bsDepartName");
                                            String bsDepartPhoto = depart.optString("bsDepartPhoto");
                                            map.put("kid", id2);
                                            map.put("bsDepartName", bsDepartName);
                                            list.add(map);
                                            if (j >= departNames.length) {
                                                departNames = Arrays.copyOf(departNames, depts.length());
                                            }
                                            departNames[j] = bsDepartName;
                                            departNameList.add(departNames[j]);
                                        }
                                        // Margins are in pixels and setTextSize(16) is in sp, so
                                        // the spacing and the text scale differently across screen
                                        // densities.
                                        TextView departmentCatalog = new TextView(HospitalDepartmentActivity.this);
                                        LinearLayout.LayoutParams introduceCatalog = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        introduceCatalog.gravity = Gravity.CENTER_VERTICAL;
                                        introduceCatalog.leftMargin = 30;
                                        introduceCatalog.rightMargin = 30;
                                        introduceCatalog.topMargin = 25;
                                        departmentCatalog.setLayoutParams(introduceCatalog);

                                        departmentCatalog.setTextSize(16);
                                        departmentCatalog.setTextColor(getResources().getColor(R.color.department_notice));
                                        departmentCatalog.setText(catalogNames[i]);
                                        introduceLayout.addView(departmentCatalog, introduceCatalog);
                                        // 每个catalog存放一个id为 i 的TagLayout
                                        TagLayout layout = new TagLayout(HospitalDepartmentActivity.this);
                                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                        layoutParams.topMargin = 13;
                                        layoutParams.leftMargin = 16;
                                        layoutParams.rightMargin = 16;
                                        layout.setLayoutParams(layoutParams);
                                        // The catalog index becomes the view id, which is 0, 1, 2
                                        // and so on, and showTagGroup relies on it to find this
                                        // layout again with findViewById(i).
                                        layout.setId(i);

                                        // 设置标签文本
                                        showTagGroup(list, i);
                                        layout.setBackgroundResource(R.color.white);
                                        // The layout is added here, after the call to
                                        // showTagGroup, which works only because showTagGroup
                                        // posts its lookup and that lookup runs after this
                                        // runnable has added every catalog's layout.
                                        introduceLayout.addView(layout, layoutParams);
                                        // 设置分割线
                                        View diviver = new View(HospitalDepartmentActivity.this);
                                        // A height of 1 makes the divider a one-pixel line,
                                        // indented 25 pixels on the left.
                                        LinearLayout.LayoutParams diviverParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                                        diviverParams.topMargin = 8;
                                        diviver.setBackgroundResource(R.color.list_diviver_color);
                                        diviverParams.leftMargin = 25;
                                        introduceLayout.addView(diviver, diviverParams);
                                        Logger.debug(TAG, "list:-----" + list.toString() + "-----i:" + i);
                                    }
                                }
                            } catch (Exception e) {
                                // The exception is only printed, and control then falls through to
                                // showHospitalInfo below.
                                e.printStackTrace();
                            }
                            // 显示医院信息
                            showHospitalInfo(hospitalPhoto, hospitalName, hospitalLevel, telephone);
                        }
                    });
                }
            }
        });
    }

    // 用标签+图片显示医院信息
    public void showHospitalInfo(String photoUrl, String name, String rank, String profession) {
        // The telephone value arrives as the profession argument and goes into professionView. The
        // detail text comes from the hospitalIntro field rather than from a parameter.
        ImageLoaderHelper.displayImage(photoUrl, userIconView);
        hospitalNameView.setText(name);
        levelView.setText(rank);
        professionView.setText(profession);
        detailInfoView.setText(hospitalIntro);
    }

    /**
     * 设置标签Data并显示, 设置监听函数
     */
    private void showTagGroup(final List<Map<String, String>> list, final int i) {

        // This is posted from inside the runnable that builds the catalogs, so it runs only after
        // that runnable finishes, when the TagLayout with id i is already attached.
        handler.post(new Runnable() {
            @Override
            public void run() {

                Logger.debug(TAG, "list:---ddddddd--" + departmentNames.toString() + "------i:--" + i);
                // The adapter field is replaced for every catalog, but each TagLayout keeps its
                // own adapter, and the click handler reads from the layout's adapter, not from
                // this field.
                adapter = new DepartmentAdapter(HospitalDepartmentActivity.this, list, R.layout.item_department, android.R.id.text1);
                TagLayout tagLayout = (TagLayout) findViewById(i);
                tagLayout.setAdapter(adapter);

                tagLayout.setItemClickListener(new TagLayout.OnItemClickListener() {
                    @Override
                    public void onItemClick(ViewGroup parent, int position) {
                        TagLayout layout = (TagLayout) parent;
                        Logger.debug(TAG, "点击了" + layout.getAdapter().getItem(position) + " ---- " + layout.getId());
                        // The value passed on is the "kid" entry, which is the department's "id"
                        // from the list response, not its bsDepartId.
                        String bsDepartId = (String) ((Map) ((DepartmentAdapter) layout.getAdapter()).getItem(position)).get("kid");
                        loadDepartmentDetail(bsDepartId);
                    }
                });
            }
        });
    }

    /**
     * 获取某科室详情
     */
    public void loadDepartmentDetail(String bsDepartId) {
        // Both callbacks hide this dialog. A failure is only logged, so the user stays on the
        // department list.
        showLoadingDialog(HospitalDepartmentActivity.this);
        // 调用请求服务器方法
        httpClient.requestDepartmentDetail(HospitalDepartmentActivity.this, bsDepartId, new ApiCallbacks.ResponseCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideLoadingDialog();
                Logger.debug(TAG, "查询科室详情失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                hideLoadingDialog();
                final String response1 = response.body().string();
                Logger.debug(TAG, "请求查询科室详情成功" + response1);
                // The detail screen opens only when the HTTP status, JsonUtils.isSuccess and
                // status "0" all pass. Otherwise the tap has no visible effect beyond the dialog.
                if (response.isSuccessful() && JsonUtils.isSuccess(response1)) {
                    try {
                        JSONObject json = new JSONObject(response1);
                        if (json.optString("status").equals("0")) {
                            JSONObject data = json.optJSONObject("data");
                            // The intro is kept in a field because openDepartmentInfo takes no
                            // argument and reads it from here.
                            departIntro = data.optString("bsDepartIntro");
                            String id = data.optString("id");
                            String bsDepartId = data.optString("bsDepartId");
                            String bsDepartName = data.optString("bsDepartName");
                            String bsDepartPhoto = data.optString("bsDepartPhoto");

                            // 跳转到科室信息页
                            openDepartmentInfo();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * 开启科室信息activity
     */
    public void openDepartmentInfo() {
        Intent intent = new Intent(HospitalDepartmentActivity.this, DepartmentInfo.class);
        // With FLAG_ACTIVITY_SINGLE_TOP, a DepartmentInfo already at the top of the task is reused
        // instead of being stacked again by repeated taps.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("bsDepartIntro", departIntro);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Both the more button and the intro text open the same screen. The extra keys
        // "bsHospitalIntro" and "hospitalphoto" must match what HospitalDetailActivity reads.
        switch (v.getId()) {
            case R.id.hospital_more:
            case R.id.detail_info:
                Intent intent = new Intent(HospitalDepartmentActivity.this, HospitalDetailActivity.class);
                intent.putExtra("bsHospitalIntro", hospitalIntro);
                intent.putExtra("hospitalphoto", hospitalPhoto);
                startActivity(intent);
                break;
        }
    }
}
