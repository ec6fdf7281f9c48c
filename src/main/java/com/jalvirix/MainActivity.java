/*
 * MainActivity hosts a five-page pager that cannot be swiped, a bottom tab bar that selects its
 * pages, and a title bar whose buttons change with the page. onCreate starts a series of one-shot
 * jobs: restoring upload state, a version check, departments fetched only when none are stored
 * locally, blood types, an area lookup, push registration and the push service, and a
 * coarse-location permission request. Network replies come back through onResponse and onFailure,
 * which dispatch by exact request URL and either replace a local table or update the shared
 * AppLocation area. In-flight calls are kept in pendingRequests keyed by URL, so a new request for
 * a URL cancels the older one, and onDestroy cancels them all. A city change, whether from a
 * location fix, the area lookup or the ChooseArea screen, is broadcast through
 * EventBus.notifyCityChanged.
 */
package com.jalvirix;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.config.GlobalState;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.PushHelper;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.UpdateHelper;
import com.jalvirix.dao.BloodTypeDao;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.MessageDao;
import com.jalvirix.dao.MsgRemindStore;
import com.jalvirix.dao.RelationDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.AppLocation;
import com.jalvirix.entities.Area;
import com.jalvirix.entities.BloodType;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Message;
import com.jalvirix.entities.MsgRemind;
import com.jalvirix.entities.RelationShip;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.CanUpdateCity;
import com.jalvirix.listener.CategoryRefreshListener;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.HttpHelper;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.activity.records.ObtainRecordActivity;
import com.jalvirix.ui.activity.records.UpLoadMedicaRecordActivity;
import com.jalvirix.dao.ZiXunTypeDao;
import com.jalvirix.entities.ZiXunType;
import com.jalvirix.ui.activity.user.ChooseArea;
import com.jalvirix.ui.activity.user.MessageCentreActivity;
import com.jalvirix.ui.adapter.HomePagerAdapter;
import com.jalvirix.ui.base.BaseActivity2;
import com.jalvirix.ui.view.ConfirmDialog;
import com.jalvirix.ui.view.NoScrollViewPager;
import com.jalvirix.ui.view.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.service.XGPushService;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener,
        View.OnClickListener, CanUpdateCity, CategoryRefreshListener, com.jalvirix.net.ApiCallbacks.ResponseCallback {

    private static final String TAG2 = "MainActivity";

    /**
     * Request code for ChooseArea, started by chooseCity; onActivityResult matches it to read the
     * chosen area id and city name.
     */
    private static final int chooseCityRequestCode = 1111;
    /**
     * 最大重试次数
     */
    private static final int MAX_RETRY = 5;

    /**
     * Indexed by pager position in onPageSelected, so the order must match the pages: 0 obtain, 1
     * message, 2 family, 3 discover, 4 person center. Its five entries limit positions to 0-4.
     */
    private static final int[] TITLE_RES_IDS = {R.string.title_main, R.string.title_message,
            R.string.title_family_record, R.string.title_discover_record, R.string.title_person_center2};
    /**
     * locationClient定位
     */
    private LocationClient locationClient;
    /**
     * LocationClientOption.LocationMode.Battery_Saving 低功耗
     */
    private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Battery_Saving;
    private LinearLayout bottomLayout;
    private NoScrollViewPager viewPager;
    private TextView titleView;
    private TextView locationView;
    /**
     * Warn dot in the title bar, hidden on every page by updateTabVisibility and again when the
     * bell is clicked.
     */
    private ImageView warnIcon;
    /**
     * Warn dot on the bottom bar, hidden together with warnIcon when the bell is clicked.
     */
    private ImageView bottomWarnIcon;

    /**
     * Request code for a scan screen; on RESULT_OK its "result" extra is handed to
     * ObtainRecordActivity.
     */
    protected static final int scanRequestCode = 100;

    private int locateFailures;// 定位尝试次数
    /**
     * Counts retryFetchCity calls. It is only ever incremented, so each activity instance makes at
     * most MAX_RETRY (5) extra area fetches.
     */
    private int cityFetchRetries;
    int selectedTab;

    /**
     * 主定位地区id
     */
    private int currentAreaId = -1;

    /**
     * Bottom warn dot of the person tab, hidden when that tab is clicked.
     */
    ImageView myWarnBottomIcon;

    /**
     * 请求队列
     */
    Map<String, Call> pendingRequests = new HashMap<>();

    /**
     * Client used by startAreaLocate; its reply goes to a ZiXunTypeCallback rather than to this
     * activity's onResponse.
     */
    private ApiClient areaLocator = (ApiClient) new RequestBuilder<>().create(RequestBuilder.RequestType.NONE);
    ConfirmDialog updateDialog;// 更新弹出对话框

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        // Width in physical pixels of the current display metrics, not density-independent units.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Uses the application context so the started service is not bound to the lifetime of the
     * calling activity.
     */
    public static void startPushService(Context mContext) {
        // 开启信鸽推送
        Context ctx = mContext.getApplicationContext();
        Intent service = new Intent(ctx, XGPushService.class);
        ctx.startService(service);
    }

    /**
     * The order matters: initViews must run first because updateTabVisibility, setLocationText and
     * the click handlers all use the fields it sets, and initLocation must run before onDestroy
     * can unregister locationReceiver.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        Logger.d(TAG2, " oncreate !");
        super.onCreate(icicle);
        setContentView(R.layout.activity_main);
        initViews();
        updateTabVisibility(0);
        // Marks in the shared app config that the main screen has been created.
        AppConfig.isMainStarted = true;
        initLocation();
        // Schedules an AreaLoadTask with the default city string 500 ms later. A real location fix
        // later schedules another one with the located city.
        showCityLater(getString(R.string.main_city));
        loadCommonData();
        requestUserInfo();
        // 请求科室列表
        loadDepartments();
        // 注册城市监听
        registerCityListener();
        // The push helper is initialised before requestLocation, which registers this user with
        // it.
        PushHelper.init(this, true);
        requestLocation();
        // 开启推送服务
        startPushService(getApplicationContext());
        // Clears the first-launch flag on every start after the first.
        markFirstLaunchDone();
        loadBloodTypes();
        startAreaLocate();
        registerListener();
        // When the user grants the permission, onRequestPermissionsResult routes it to
        // onPermissionGranted.
        requestPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so a fix without a city keeps the previous label
     * instead of blanking it.
     */
    public void setLocationText(String location) {
        if (!TextUtils.isEmpty(location)) {
            locationView.setText(location);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    /**
     * The pager has swiping switched off, so pages change only through setCurrentItem from tab
     * clicks or onNewIntent, and each change reaches onPageSelected.
     */
    private void initViews() {
        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager = (NoScrollViewPager) findViewById(R.id.pager);
        viewPager.setNoScroll(true);
        viewPager.setAdapter(adapter);
        // With five pages and a limit of 4, every page stays alive whichever page is current. For
        // example, from page 0 pages 1 to 4 are all within distance 4.
        viewPager.setOffscreenPageLimit(4);
        viewPager.addOnPageChangeListener(this);
        // selectTab reads bottomLayout, so it must follow the lookup on the first line.
        selectTab(0);
        titleView = (TextView) findViewById(R.id.title);
        findViewById(R.id.btn_more).setOnClickListener(this);
        findViewById(R.id.btn_bell).setOnClickListener(this);
        locationView = (TextView) findViewById(R.id.main_location);
        findViewById(R.id.main_logo).setOnClickListener(this);
        findViewById(R.id.tab_obtain).setOnClickListener(this);
        findViewById(R.id.tab_family).setOnClickListener(this);
        findViewById(R.id.tab_message).setOnClickListener(this);
        findViewById(R.id.tab_person).setOnClickListener(this);
        findViewById(R.id.tab_discover).setOnClickListener(this);
        warnIcon = (ImageView) findViewById(R.id.iv_ic_warn);
        bottomWarnIcon = (ImageView) findViewById(R.id.iv_ic_warn_bottom);
        myWarnBottomIcon = (ImageView) findViewById(R.id.my_ic_warn_bottom);
        myWarnBottomIcon.setOnClickListener(this);
        locationView.setOnClickListener(this);
    }

    /**
     * The receiver is kept in a field so onDestroy can unregister the same instance.
     */
    private void initLocation() {
        locationClient = new LocationClient(getApplicationContext());
        locationReceiver = new LocationReceiver();
        locationClient.registerLocationListener(locationReceiver);
    }

    /**
     * The dialog is 75% of the screen width. For example, a 1080 px screen gives Math.round(810.0)
     * = 810 px, and the height wraps the content.
     */
    private void showUpdateLog() {
        Dialog dialog = new Dialog(this, R.style.upload_dialog);
        Logger.d(TAG2, " 进来了updatelog()。。。。。。。");
        int w = Math.round(getScreenWidth(this) * 0.75F);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(this, R.layout.dialog_updatelog, null);
        dialog.addContentView(view, params);
        // The button's listener receives the dialog so it can dismiss it.
        view.findViewById(R.id.btn_updatelog).setOnClickListener(new SecondIntoDismissListener(this, dialog));
        dialog.show();
    }

    /**
     * Builds the location options. A scan span of 0 asks for a single fix, and address, location
     * description and POI list are requested so LocationReceiver can read the city and street.
     */
    private void setLocationOption() {
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(locationMode);
        option.setCoorType("gcj02"); // 国测局坐标
        option.setScanSpan(0);
        option.setIsNeedAddress(true); // 返回的定位结果包含地址信息
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIgnoreKillProcess(true);
        option.setEnableSimulateGps(false);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);
    }

    private void retryLocate() {
        if (locateFailures < MAX_RETRY) {
            // do nothing
        }
    }

    private void stopLocating() {
    }

    /**
     * The default is true, so only the first run finds no stored value and writes false. apply()
     * saves asynchronously.
     */
    private void markFirstLaunchDone() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        if (pref.getBoolean("secondinto", true)) {
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("secondinto", false).apply();
        }
    }

    /**
     * The delay runs through the base class handler. The task receives the city name and a
     * reference to this activity.
     */
    private void showCityLater(final String cityname) {
        handler.postDelayed(new AreaLoadTask(this, cityname), 500L);
    }

    /**
     * Every retry uses the default city string, not the located one. The sixth failure and any
     * later ones do nothing, because cityFetchRetries has reached 5.
     */
    private void retryFetchCity() {
        if (cityFetchRetries < MAX_RETRY) {
            cityFetchRetries++;
            showCityLater(getString(R.string.main_city));
        }
    }

    /**
     * Departments are fetched only when the local table is null or empty. Any earlier call for the
     * same URL is cancelled first, so pendingRequests holds at most one call per URL.
     */
    private void loadDepartments() {
        List<Department> departments = DepartmentDao.queryAll(this);
        if (departments == null || departments.isEmpty()) {
            cancelRequest(AppConstants.URL_DEPARTMENTS);
            Call call = ((ApiClient) new RequestBuilder<>().create(RequestBuilder.RequestType.NONE))
                    .request(this, AppConstants.URL_DEPARTMENTS, this);
            pendingRequests.put(AppConstants.URL_DEPARTMENTS, call);
        }
    }

    private void loadCommonData() {
        // 重新加载上次上传的状态
        UploaderHelper.getInstance().restoreUploadState();
    }

    private void releaseUserSession() {
        UpdateHelper.getInstance().checkUpdate();
    }

    /**
     * Sends the installed version name to the user service's version check. The reply comes back
     * to this activity's callback methods.
     */
    private void requestUserInfo() {
        String versionName = CommonUtils.getAppVersionName(this);
        ((UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER)).checkVersion(versionName, this);
    }

    String getCachedCity(Context context) {
        return UpdateHelper.getInstance().getSavedVersionCode(context);
    }

    /**
     * The analytics session is opened here and closed in onPause, so the two calls must stay
     * paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop().
        stopLocating();
        super.onStop();
    }

    /**
     * A position at or beyond the number of bottom children changes nothing, so the previous
     * selection stays. Otherwise exactly one child is marked selected.
     */
    private void selectTab(int position) {
        int childCount = bottomLayout.getChildCount();
        if (position < childCount) {
            for (int i = 0; i < childCount; i++) {
                View view = bottomLayout.getChildAt(i);
                if (i == position) {
                    view.setSelected(true);
                } else {
                    view.setSelected(false);
                }
            }
        }
    }

    private void setTitleRes(int resid) {
        titleView.setText(resid);
    }

    /**
     * Only page 0 shows the location label and logo, only page 2 shows btn_more, and the bell and
     * warnIcon are hidden on every page. An index outside 0-4 changes nothing.
     */
    private void updateTabVisibility(int currentIndex) {
        if (currentIndex == 0) {
            findViewById(R.id.btn_more).setVisibility(View.GONE);
            findViewById(R.id.btn_bell).setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            findViewById(R.id.main_location).setVisibility(View.VISIBLE);
            findViewById(R.id.main_logo).setVisibility(View.VISIBLE);
        } else if (currentIndex == 1) {
            findViewById(R.id.btn_more).setVisibility(View.GONE);
            findViewById(R.id.btn_bell).setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            findViewById(R.id.main_location).setVisibility(View.GONE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
        } else if (currentIndex == 2) {
            findViewById(R.id.btn_more).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_bell).setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            findViewById(R.id.main_location).setVisibility(View.GONE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
        } else if (currentIndex == 3) {
            findViewById(R.id.btn_more).setVisibility(View.GONE);
            findViewById(R.id.btn_bell).setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            findViewById(R.id.main_location).setVisibility(View.GONE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
        } else if (currentIndex == 4) {
            findViewById(R.id.btn_more).setVisibility(View.GONE);
            findViewById(R.id.btn_bell).setVisibility(View.GONE);
            warnIcon.setVisibility(View.GONE);
            findViewById(R.id.main_location).setVisibility(View.GONE);
            findViewById(R.id.main_logo).setVisibility(View.GONE);
        }
    }

    /**
     * On page 2 the tip is shown once per install, because the "tips" flag is stored the first
     * time. Leaving page 2 always hides it.
     */
    private void updateTipLayout(int index) {
        if (index == 2) {
            if (!areTipsShown()) {
                findViewById(R.id.layout_tip).setVisibility(View.VISIBLE);
                findViewById(R.id.layout_tip).setOnClickListener(this);
                markTipsShown();
            }
        } else {
            findViewById(R.id.layout_tip).setVisibility(View.GONE);
        }
    }

    /**
     * SINGLE_TOP reuses the target if it is already on top. The target reads the "label" and
     * "extra" string extras.
     */
    protected void startActivityWithExtras(Class<?> targetClass, String label, String extra) {
        Intent intent = new Intent(this, targetClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", label);
        intent.putExtra("extra", extra);
        startActivity(intent);
    }

    private void startUploadActivity(ArrayList<String> filenames) {
        Intent intent = new Intent(this, UpLoadMedicaRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("data", filenames);
        startActivity(intent);
    }

    private void markTipsShown() {
        // commit() writes synchronously, so areTipsShown sees true straight away.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("tips", true).commit();
    }

    /**
     * false until markTipsShown has run once.
     */
    private boolean areTipsShown() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("tips", false);
    }

    /**
     * Registers for push under the current user's account, or "*" when no user with state 0
     * exists. The outcome goes to PushRegisterCallback.
     */
    public void requestLocation() {
        PushHelper.register(this, getUserKey(), new PushRegisterCallback(this));
    }

    public void stopLocation() {
        // Unregisters this device from push.
        PushHelper.unregister(this);
    }

    @Override
    protected void onDestroy() {
        Logger.d(TAG2, "onDestroy");
        // Cancels every stored call, then releases the location listener, the pager listener,
        // image loading and uploads.
        cancelAllRequests();
        locationClient.unRegisterLocationListener(locationReceiver);
        viewPager.removeOnPageChangeListener(this);
        ImageLoaderHelper.stop();
        ImageLoaderHelper.clearMemoryCache();
        UploaderHelper.getInstance().stopUpload();
        // The shared area is cleared. onActivityResult creates a new Area when it finds null.
        AppLocation.getInstance().area = null;
        // Read from the launching intent, because onNewIntent never calls setIntent. Unless that
        // intent carried isDestroy=false, every activity tracked by ActivityManager2 is finished
        // too.
        boolean cancel = getIntent().getBooleanExtra("isDestroy", true);
        if (cancel) {
            ActivityManager2.finishAll(this);
        }
        unregisterCityListener();
        unregisterListener();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == scanRequestCode) {
            if (resultCode == RESULT_OK) {
                // Only reached on RESULT_OK, where the scan screen is expected to return data.
                String result = data.getStringExtra("result");
                startActivityWithExtras(ObtainRecordActivity.class, getString(R.string.report_scan), result);
            }
        } else if (requestCode == chooseCityRequestCode) {
            if (resultCode == RESULT_OK) {
                // -1 when the extra is missing. That value still becomes currentAreaId and is
                // broadcast.
                int city_id = data.getIntExtra("areaid", -1);
                String city = data.getStringExtra("choosecity");
                Logger.i(TAG2, "******主界面手动选择城市后返回的城市id****" + city_id);
                currentAreaId = city_id;
                //更新自己的请求城市为当前城市id
                if (AppLocation.getInstance().area == null) {
                    // Created on demand, since onDestroy and failed location fixes set the area to
                    // null.
                    AppLocation.getInstance().area = new Area();
                }
                AppLocation.getInstance().area.uid = currentAreaId;
                locationView.setText(city);
                // The id is broadcast as a string, e.g. area 42 becomes "42".
                EventBus.getInstance().notifyCityChanged(currentAreaId + "");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d(TAG2, " on New Intent ");
        // Only 0 and 1 switch pages. The default -1 and any other value leave the current page as
        // it is.
        int current_item = intent.getIntExtra("current_item", -1);
        String data = intent.getStringExtra("data");
        if (current_item == 0) {
            viewPager.setCurrentItem(0, false);
        } else if (current_item == 1) {
            viewPager.setCurrentItem(1, false);
        }
        if (!TextUtils.isEmpty(data)) {
            // Non-empty "data" is forwarded to EventBus listeners whether or not the page changed.
            EventBus.getInstance().notifyNewData(data);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Keeps the bottom bar, title, title-bar buttons and tip layout in step with the pager.
     * position must be 0-4 to index TITLE_RES_IDS.
     */
    @Override
    public void onPageSelected(int position) {
        selectTab(position);
        setTitleRes(TITLE_RES_IDS[position]);
        updateTabVisibility(position);
        updateTipLayout(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_more:
                EventBus.getInstance().notifyMoreClicked();
                break;
            case R.id.btn_bell:
                // Opening the message centre clears both warn dots and stores isWarn 0 for the
                // current user before the screen starts.
                warnIcon.setVisibility(View.GONE);
                bottomWarnIcon.setVisibility(View.GONE);
                saveWarnState(0);
                Intent intent = new Intent(this, MessageCentreActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                break;
            // Tab ids map to pages: obtain 0, message 1, family 2, discover 3, person 4. false
            // switches pages without animation.
            case R.id.tab_obtain:
                viewPager.setCurrentItem(0, false);
                break;
            case R.id.tab_message:
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.tab_family:
                viewPager.setCurrentItem(2, false);
                break;
            case R.id.tab_discover:
                viewPager.setCurrentItem(3, false);
                break;
            case R.id.tab_person:
                myWarnBottomIcon.setVisibility(View.GONE);
                viewPager.setCurrentItem(4, false);
                break;
            case R.id.layout_tip:
                v.setVisibility(View.GONE);
                break;
            case R.id.main_location:
                chooseCity();
                break;
            default:
                break;
        }
    }

    /**
     * 选择城市
     */
    public void chooseCity() {
        Intent intent = new Intent(this, ChooseArea.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The result returns to onActivityResult under chooseCityRequestCode.
        startActivityForResult(intent, chooseCityRequestCode);
    }

    /**
     * 预警信息保存设置
     *
     * @param isWarn 是否有预警信息
     */
    private void saveWarnState(int isWarn) {
        // Upserts the reminder flag for the user with state 0: it inserts a record when none
        // exists for that uid and updates it otherwise.
        UserInfo userInfo = UserDao.findFirstByState0(this);
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.uid;
        }

        MsgRemind msgRemind = MsgRemindStore.query(this, "uid=" + uid, null, false);
        if (msgRemind == null) {
            MsgRemindStore.insert(this, new MsgRemind(uid, isWarn));
        } else {
            msgRemind.isWarn = isWarn;
            MsgRemindStore.update(this, msgRemind);
        }
    }

    /**
     * 预警信息显示设置
     *
     * @return
     */
    private int loadWarnState() {
        UserInfo userInfo = UserDao.findFirstByState0(this);
        MsgRemind msgRemind = MsgRemindStore.query(this, "uid=" + (userInfo != null ? userInfo.uid : ""), null, false);
        return msgRemind != null ? msgRemind.isWarn : 0;
    }

    /**
     * 上一次按下返回按钮的系统时间
     */
    private long lastBackPressTime;

    /**
     * Double press to exit. For example, a press at t=0 shows the toast; one at t=1500 ms is under
     * 2000 and exits; one at t=2500 ms shows the toast again. A gap of exactly 2000 ms matches
     * neither branch but is still consumed. The first press always shows the toast because
     * lastBackPressTime starts at 0.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis();
                Toast.makeText(this, R.string.again_user_out, Toast.LENGTH_LONG).show();
            } else if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                lastBackPressTime = System.currentTimeMillis();
                ImageLoader.getInstance().clearMemoryCache();
                // The global exit flag is set and any update download is cancelled before
                // finish().
                GlobalState.appExited = true;
                UpdateHelper.getInstance().cancelDownload();
                finish();
            }
            // Back is consumed in every case, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFailure(Call request, IOException e) {
        hideLoadingDialog();
        if (request.request().url().toString().equals(AppConstants.URL_AREA_ID)) {
            retryFetchCity();
        } else if (request.request().url().toString().equals(AppConstants.URL_MESSAGES)) {
            Logger.d(TAG2, "消息列表请求失败＝ request : " + request.toString());
        } else if (request.request().url().toString().equals(AppConstants.URL_DEPARTMENTS)) {
            Logger.d(TAG2, "get departments failure  request : " + request.toString());
        } else if (request.request().url().toString().equals(AppConstants.URL_BLOOD_TYPES)) {
            Logger.d(TAG2, "获取血型请求失败＝ request : " + request.toString());
        } else if (request.request().url().toString().equals(AppConstants.URL_RELATIONSHIPS)) {
            Logger.d(TAG2, "获取亲友关系请求失败＝ request : " + request.toString());
        } else if (request.request().url().toString().equals(AppConstants.URL_UPDATE)) {
            Logger.d(TAG2, "请求更新失败 ＝ request : " + request.toString());
            setUpdateChecked(false);
        }
    }

    @Override
    public void onResponse(Call request, Response response) throws IOException {
        Logger.d(TAG2, " onResponse : " + response.toString());
        hideLoadingDialog();
        // The body can be read only once, so it is read into a string before any branch parses it.
        String body = response.body().string();
        Logger.d(TAG2, " onResponse : " + body);
        String url = response.request().url().toString();
        // A reply counts as successful only when the HTTP status is successful and
        // JsonUtils.isSuccess accepts the body. Otherwise the base class handleErrorResponse gets
        // the first chance.
        if (response.isSuccessful() && JsonUtils.isSuccess(body)) {// 返回正确
            if (url.equals(AppConstants.URL_AREA_ID)) {// 定位的城市ID
                JSONObject obj = JsonUtils.parse(body);
                Area area = JsonUtils.parseArea(obj.optJSONObject("data"));
                // The parsed area replaces the shared one, and its uid is broadcast as the new
                // city.
                AppLocation.getInstance().area = area;
                currentAreaId = AppLocation.getInstance().area.uid;
                EventBus.getInstance().notifyCityChanged(currentAreaId + "");
                Logger.d(TAG2, AppLocation.getInstance().toString());
            } else if (url.equals(AppConstants.URL_MESSAGES)) {// 消息列表返回实体bean的请求
                Logger.d(TAG2, "消息列表返回实体为＝" + body);
                JSONObject object;
                List<Message> messageList = new ArrayList<>();
                try {
                    object = new JSONObject(body);
                    String success = object.getString("status");
                    // The table is replaced only when status is "0". The old rows are deleted just
                    // before the new list is inserted.
                    if (success.equals("0")) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            messageList.add(JsonUtils.parseMessage(jsonArray.optJSONObject(i)));
                        }
                        MessageDao.deleteAll(this);
                        MessageDao.insertAll(this, messageList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // The finally block runs even after a JSON error, so the unread check and the
                    // cache-clearing task run on every successful messages reply.
                    hideLoadingDialog();
                    // list中是否有未看过的消息
                    updateMessageWarning();
                    handler.post(new CacheClearTask(this));
                }
            } else if (url.equals(AppConstants.URL_DEPARTMENTS)) {
                List<Department> departments = new ArrayList<>();
                try {
                    JSONObject obj = new JSONObject(body);
                    JSONArray jsonArray = obj.optJSONArray("data");
                    // jsonArray comes from optJSONArray, so a reply without a "data" array fails
                    // here rather than clearing the stored departments.
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        departments.add(JsonUtils.parseDepartment(jsonArray.optJSONObject(i)));
                    }
                    DepartmentDao.deleteAll(this);
                    DepartmentDao.insertAll(this, departments);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.equals(AppConstants.URL_BLOOD_TYPES)) {// 获取血型成功
                Logger.d(TAG2, "获取血型返回实体为＝" + body);
                JSONObject object;
                List<BloodType> bloodtypes = new ArrayList<>();
                try {
                    object = new JSONObject(body);
                    String success = object.getString("status");
                    // Same replace-all pattern as messages: only the "name" field of each entry is
                    // kept.
                    if (success.equals("0")) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object2 = jsonArray.optJSONObject(i);
                            String name = object2.optString("name");
                            bloodtypes.add(new BloodType(name));
                        }
                        BloodTypeDao.deleteAll(this);
                        BloodTypeDao.insertAll(this, bloodtypes);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.equals(AppConstants.URL_RELATIONSHIPS)) {// 获取亲友关系成功
                Logger.d(TAG2, "获取亲友关系返回实体为＝" + body);
                JSONObject object;
                List<RelationShip> relations = new ArrayList<>();
                try {
                    object = new JSONObject(body);
                    String success = object.getString("status");
                    // Relations follow the same pattern and are written with saveAll.
                    if (success.equals("0")) {
                        JSONArray jsonArray = object.optJSONArray("data");
                        int size = jsonArray.length();
                        for (int i = 0; i < size; i++) {
                            JSONObject object2 = jsonArray.optJSONObject(i);
                            String name = object2.optString("name");
                            relations.add(new RelationShip(name));
                        }
                        RelationDao.deleteAll(this);
                        RelationDao.saveAll(this, relations);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.equals(AppConstants.URL_UPDATE)) {// 更新升级的结果onResponse
                JSONObject obj = JsonUtils.parse(body);
                JSONObject data = JsonUtils.parse(obj.optString("data"));
                // isnewversion defaults to 0 when missing. The value and the data object are
                // handed to LoadingVisibilityTask 1000 ms later.
                final int isUpdate = data.optInt("isnewversion");
                handler.postDelayed(new LoadingVisibilityTask(this, isUpdate, data), 1000L);
            }
        } else if (!handleErrorResponse(body)) {
            if (url.equals(AppConstants.URL_AREA_ID)) {
                Logger.d(TAG2, "获取定位城市ID失败");
                retryFetchCity();
            }
        }
    }

    /**
     * 有未读消息时保存提醒状态
     */
    private void updateMessageWarning() {
        // Looks for any message with state "0" for the current user. The first one found sets
        // isWarn to 1 and ends the loop. With none found the stored flag is left unchanged, not
        // cleared.
        UserInfo userInfo = UserDao.findFirstByState0(this);
        String uid = "";
        if (userInfo != null) {
            uid = userInfo.uid;
        }
        List<Message> msgs = MessageDao.query(this, "uid=" + uid, null, false);
        MsgRemind msgRemind = MsgRemindStore.query(this, "uid=" + uid, null, false);
        for (Message msg : msgs) {
            if (msg.state.equals("0")) {
                if (msgRemind == null) {
                    MsgRemindStore.insert(this, new MsgRemind(uid, 1));
                } else {
                    msgRemind.isWarn = 1;
                    MsgRemindStore.update(this, msgRemind);
                }
                break;
            }
        }
    }

    /**
     * 加载消息
     */
    private void loadMessages() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, R.string.check_net, 0);
        } else {
            cancelRequest(AppConstants.URL_MESSAGES);
            Call call = ((UserService) new RequestBuilder<>().create(RequestBuilder.RequestType.USER))
                    .request(this, AppConstants.URL_MESSAGES, this);

            pendingRequests.put(AppConstants.URL_MESSAGES, call);
            Logger.d(TAG2, "进来了1");
        }
    }

    /**
     * 取消所有请求
     */
    private void cancelAllRequests() {
        // Cancels without removing entries, so the map keeps the cancelled calls.
        for (Call request : pendingRequests.values()) {
            if (!request.isCanceled()) {
                request.cancel();
            }
        }
    }

    /**
     * 取消指定请求
     *
     * @param tag
     */
    void cancelRequest(String tag) {
        // Removes the entry and cancels the call unless it is already cancelled. An unknown tag
        // does nothing.
        if (pendingRequests.containsKey(tag)) {
            Call c = pendingRequests.remove(tag);
            if (c != null && !c.isCanceled()) {
                c.cancel();
            }
        }
    }

    /**
     * "*" stands in when no user with state 0 exists.
     */
    private String getUserKey() {
        UserInfo userInfo = UserDao.findFirstByState0(this);
        return userInfo != null ? userInfo.account : "*";
    }

    final void resetUserPrefs() {
        // Hands the package at UPDATE_APK_PATH to UpdateHelper for installation.
        UpdateHelper.getInstance().installApk(AppConstants.UPDATE_APK_PATH);
    }

    /**
     * 显示更新信息
     *
     * @param data
     */
    void showUpdateNotice(@NonNull final JSONObject data) {
        // A dialog that is already showing is dismissed before a new one is posted, so at most one
        // update dialog is visible. The "updateexplain" text and the data object go to
        // UpdateDialogTask.
        final String info = data.optString("updateexplain");
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        handler.post(new UpdateDialogTask(this, info, data));
    }

    /**
     * Writes the global flag that onFailure resets to false when the update request fails.
     */
    void setUpdateChecked(boolean updateChecked) {
        GlobalState.updateChecked = updateChecked;
    }

    private void registerCityListener() {
        // Registered under CanUpdateCity; onDestroy removes it through unregisterCityListener.
        EventBus.getInstance().register((CanUpdateCity) this);
    }

    private void registerListener() {
        // Registered under CategoryRefreshListener, which delivers onCategoryRefresh; onDestroy
        // removes it through unregisterListener.
        EventBus.getInstance().register((CategoryRefreshListener) this);
    }

    private void unregisterListener() {
        EventBus.getInstance().unregister((CategoryRefreshListener) this);
    }

    private void unregisterCityListener() {
        EventBus.getInstance().unregister((CanUpdateCity) this);
    }

    @Override
    public void onCrowdedOffline() {
        // The dialog goes on whichever activity ActivityManager2 reports as current, which may not
        // be this one. With none, nothing is shown.
        final Activity activity = ActivityManager2.getCurrentActivity();
        if (activity != null) {
            showCrowdedDialog(activity, new MainClickListener(this));
        }
    }

    /**
     * 获取血型列表
     */
    private void loadBloodTypes() {
        // Uses HttpHelper rather than a RequestBuilder client, but stores the call under its URL
        // in the same way so a repeat cancels the earlier call.
        cancelRequest(AppConstants.URL_BLOOD_TYPES);
        Call call = HttpHelper.request(AppConstants.URL_BLOOD_TYPES, null, null, this);

        pendingRequests.put(AppConstants.URL_BLOOD_TYPES, call);
    }

    /**
     * 获取亲友关系列表
     */
    private void loadRelations() {
        // Same pattern for the relationship list, whose reply replaces RelationDao's rows.
        cancelRequest(AppConstants.URL_RELATIONSHIPS);
        Call call = HttpHelper.request(AppConstants.URL_RELATIONSHIPS, null, null, this);

        pendingRequests.put(AppConstants.URL_RELATIONSHIPS, call);
    }

    public void startAreaLocate() {
        // Its reply goes to ZiXunTypeCallback, which may call refreshView.
        areaLocator.locateArea(this, new ZiXunTypeCallback(this));
    }

    final void postUiUpdate() {
        handler.post(new NoOpRunnable(this));
    }

    /**
     * The hot-info categories were saved (ZiXunTypeCallback, off the main thread); shown are the
     * ones the discover tab was built with. A new adapter rebuilds the pages without the old ones'
     * saved states (a restored discover tab would show its restored pages, not its own), and the
     * discover tab reads the new categories. A rebuild drops the work the pages have under way, so
     * it is done only when they differ.
     */
    final void refreshView(List<ZiXunType> shown) {
        List<ZiXunType> stored = ZiXunTypeDao.findAll(this);
        // Lists match only when their sizes are equal and each position has the same bsCode and
        // bsName. The same categories in a different order count as different and trigger a
        // rebuild.
        boolean same = shown.size() == stored.size();
        for (int i = 0; same && i < shown.size(); i++) {
            same = TextUtils.equals(shown.get(i).bsCode, stored.get(i).bsCode)
                    && TextUtils.equals(shown.get(i).bsName, stored.get(i).bsName);
        }
        if (same) {
            return;
        }
        // The adapter swap is posted to the activity's handler instead of running on the calling
        // thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The current page is saved before the new adapter is set and restored afterwards
                // without animation.
                int current = viewPager.getCurrentItem();
                viewPager.setAdapter(new HomePagerAdapter(getSupportFragmentManager()));
                viewPager.setCurrentItem(current, false);
            }
        });
    }

    /**
     * 定位城市
     */
    public class LocationReceiver implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Every field is copied to the shared AppLocation before the fix type is checked, so
            // even a failed fix overwrites the previous address and coordinates.
            AppLocation aLocation = AppLocation.getInstance();
            aLocation.address = location.getAddrStr();
            aLocation.province = location.getProvince();
            aLocation.city = location.getCity();
            aLocation.street = location.getStreet();
            aLocation.district = location.getDistrict();
            aLocation.latitude = location.getLatitude();
            aLocation.longitude = location.getLongitude();
            Logger.d(TAG2, aLocation.toString());
            stopLocating();
            // GPS and network fixes both update the label and schedule an AreaLoadTask with the
            // located city. An offline fix is only logged.
            if (location.getLocType() == BDLocation.TypeGpsLocation) {
                showCityLater(aLocation.city);
                setLocationText(aLocation.city);
                Logger.d(TAG2, "gps定位成功");
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {

                showCityLater(aLocation.city);
                setLocationText(aLocation.city);
                Logger.d(TAG2, "网络定位成功");
            } else if (location.getLocType() == BDLocation.TypeOffLineLocation) {
                Logger.d(TAG2, "离线定位成功，离线定位结果也是有效的");
            } else if (location.getLocType() == BDLocation.TypeServerError) {
                // Each of the three error types clears the shared area and broadcasts an empty
                // city id. Any other fix type only has its fields copied.
                retryLocate();
                aLocation.area = null;
                Logger.d(TAG2, "服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
                EventBus.getInstance().notifyCityChanged("");
            } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
                retryLocate();
                aLocation.area = null;
                showToast(MainActivity.this, R.string.toast_location_networkexception, false);
                EventBus.getInstance().notifyCityChanged("");
            } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
                retryLocate();
                aLocation.area = null;
                showToast(MainActivity.this, R.string.toast_location_criteriaexception, false);
                EventBus.getInstance().notifyCityChanged("");
            }
        }
    }

    /**
     * Set in initLocation and unregistered in onDestroy.
     */
    public LocationReceiver locationReceiver;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // Only the first permission and its result are checked. A denial, or an empty
                // result from a cancelled dialog, does nothing.
                if (permissions.length > 0 && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onPermissionGranted(String permission) {
        // Coarse location triggers retryLocate. A granted storage permission starts UpdateHelper's
        // background download.
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.d(TAG2, "doSomethingIfPermissionGranted : ACCESS_COARSE_LOCATION");
            retryLocate();
        } else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            UpdateHelper.getInstance().startBackgroundDownload();
        }
    }

    @Override
    public void onCategoryRefresh(boolean tooMuch, int countLabel, String catgory) {
        // Acts only when countLabel is 2. tooMuch makes the message warn dot INVISIBLE, which
        // keeps its space in the layout, and otherwise shows it.
        if (countLabel != 1 && countLabel == 2) {
            View messageIcon = findViewById(R.id.message_ic_warn_bottom);
            if (tooMuch) {
                messageIcon.setVisibility(View.INVISIBLE);
            } else {
                messageIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
