/*
 * Shows one family member's medical records in three pager tabs (all, type "0" and type "1"),
 * backed by local DAO tables and refreshed from the server. onCreate reads launch extras, resolves
 * the member from the "rid" extra, and finishes at once if no member matches. A pull-down or a
 * detail-refresh event calls fetchRemoteRecords. A successful response deletes the member's local
 * records, saves the server's records, and schedules a reload through the handler.
 * loadLocalRecords pairs each record with its attachments and pushes the groups to every live page
 * through updateRecordLists. The same handler, the EventBus listeners and UploaderHelper state
 * keep an animated upload icon and count badge in step with uploads for this member.
 */
package com.jalvirix.ui.activity.records;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.MedicalRecordGroup;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.DetailChangeListener;
import com.jalvirix.listener.FamilyRefreshListener;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.user.FriendInfoActivity;
import com.jalvirix.ui.adapter.MedicalListItemAdapter;
import com.jalvirix.ui.base.BaseActivity2;
import com.jalvirix.ui.gallery.activity.GalleryActivity;
import com.jalvirix.ui.view.HorizontalListView;
import com.jalvirix.ui.view.NoScrollViewPager;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Response;

/**
 * @Des 体检报告、化验结果、 所有报告
 */
@SuppressWarnings("deprecation")
public class MedicalActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener, View.OnClickListener
        , PullToRefreshBase.OnRefreshListener<ListView>, FamilyRefreshListener, DetailChangeListener, ApiCallbacks.ResponseCallback {
    private static final String TAG = "MedicalActivity";

    /**
     * A RESULT_OK for this request code makes onActivityResult close the activity.
     */
    private static final int REQUEST_CODE_UPLOAD = 1002;
    /**
     * The picker started with this code returns its chosen paths under "datas", and
     * onActivityResult forwards them to openUploadActivity.
     */
    private static final int REQUEST_CODE_GALLERY = 1;

    /**
     * Values 0 to 2 equal page positions in MedicalPagerAdapter.titleResIds; TAB_QUICK_QUERY has
     * no page of its own, and selectTab shows the all-records page for it.
     */
    private static final int TAB_ALL = 0;
    private static final int TAB_MEDICAL = 1;
    private static final int TAB_PHYSICAL = 2;
    private static final int TAB_QUICK_QUERY = 3;

    /**
     * Message codes for the handler. Every send is preceded by removeMessages for the same code,
     * so a burst of triggers collapses into one pending message.
     */
    private static final int MSG_WHAT_UPLOADING = 2;
    private static final int MSG_WHAT_RESUME = 3;
    private static final int MSG_WHAT_LOAD_MEDICAL = 4;

    private ViewPager viewPager;
    MedicalPagerAdapter pagerAdapter;


    /**
     * Set only by loadRecordInfo. onCreate finishes when it is still null, and the methods reached
     * after that read familyMember.id without a null check.
     */
    private FamilyMember familyMember;
    private TextView titleView;
    private RelativeLayout contentLayout;
    private LinearLayout emptyLayout;

    BadgeView uploadBadge;
    ImageView uploadProgressIcon;

    private static final String RECORD_KEY = AppConstants.RECORD_ID;

    /**
     * Launch-mode flags from the intent. When any of fromRecord, fromPhysical or fromQuickQuery is
     * set, the screen is read-only: the upload-report button is hidden, remote fetching is
     * skipped, pull-down is disabled, and the "data" extra may replace the database list.
     */
    private boolean fromRecord;
    private boolean fromPhysical;
    private boolean fromUpload;
    private boolean fromQuickQuery;
    /**
     * Read from the "mCount" extra. Zero turns off replacing local records with the "data" extra
     * in loadLocalRecords.
     */
    private int expectedCount;

    /**
     * The one tracked in-flight fetch; it is cancelled before a new fetch starts and again in
     * onDestroy.
     */
    private Call recordCall;
    private PagerSlidingTabStrip tabStrip;
    private int currentTab = 3;
    private MedicalRecordRequest recordRequester = (MedicalRecordRequest) new RequestBuilder<>()
            .create(RequestBuilder.RequestType.MEDICAL);
    /**
     * Receives the MSG_WHAT_* codes and the runnables posted below; each runnable is built with
     * this activity.
     */
    private Handler handler = new UploadProgressHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The view lookups and extra parsing run before super.onCreate. readIntentExtras must come
        // before initViews, which reads the launch flags, and initViews must come before
        // loadRecordInfo, which writes into titleView.
        setContentView(R.layout.activity_medical_main);
        readIntentExtras();
        initViews();
        loadRecordInfo();
        // With no matching member the activity is unusable. super.onCreate is still called before
        // finish because Android requires it on every onCreate path.
        if (familyMember == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        initTabs();
        selectTab(getTabIndex(fromRecord, fromPhysical, fromQuickQuery));
        updateUploadIcon();
        registerDetailListener();
        registerUploadListener();
        super.onCreate(savedInstanceState);
        // The first reload is posted 100 ms later, so it runs after the setup in this method has
        // finished.
        handler.postDelayed(new ReloadRunnable(this), 100);
    }

    @Override
    protected void onResume() {
        updateUploadIcon();
        // Removing any pending resume message first means fast repeated resumes produce one
        // message 200 ms after the last one.
        handler.removeMessages(MSG_WHAT_RESUME);
        handler.sendEmptyMessageDelayed(MSG_WHAT_RESUME, 200);
        if (checkSessionTimeout()) {
        }
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets later getIntent calls, such as the "rid" lookup and the
        // "data" extra, see the new extras; the launch flags are not re-read here.
        setIntent(intent);
        Logger.log(TAG, "onNewIntent");
    }

    @SuppressWarnings("deprecation")
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        findViewById(R.id.tv_upload).setOnClickListener(this);
        // Only normal mode wires the upload-report button. INVISIBLE, unlike GONE, keeps its space
        // in the layout.
        if (!fromPhysical && !fromRecord && !fromQuickQuery) {
            findViewById(R.id.tv_upload_report).setOnClickListener(this);
        } else {
            findViewById(R.id.tv_upload_report).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.tv_obtain).setOnClickListener(this);
        uploadProgressIcon = (ImageView) findViewById(R.id.img_upload_progress);
        TextView countView = (TextView) findViewById(R.id.uoload_number_text);
        // The badge attaches to the count text view; updateUploadBadge sets its text and
        // visibility.
        uploadBadge = new BadgeView(this, countView);
        uploadBadge.setBadgeBackgroundColor(getResources().getColor(R.color.red_ff6d5e));
        uploadProgressIcon.setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    private void initTabs() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_list);
        // With three pages, a limit of 3 keeps every page instantiated, so pageViews holds a view
        // for each position when updateRecordLists runs.
        viewPager.setOffscreenPageLimit(3);
        pagerAdapter = new MedicalPagerAdapter();

        ((NoScrollViewPager)viewPager).setNoScroll(true);

        viewPager.setAdapter(pagerAdapter);
        tabStrip.setShouldExpand(true);
        tabStrip.setDividerColor(Color.TRANSPARENT);
        tabStrip.setIndicatorHeight(6);
        tabStrip.setIndicatorColorResource(R.color.main_theme_color);
        tabStrip.setTextColorResource(R.color.app_tab_color);
        tabStrip.setTextSize(14);
        // The strip has to be bound to the pager before it can forward page changes to this
        // activity.
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(this);
        // The same call runs in onPageSelected with the selected position; here it marks page 0 at
        // startup.
        tabStrip.a(0, getResources().getColor(R.color.main_theme_color));
    }

    /**
     * Counts queued plus failed uploads; for example, 2 queued and 1 failed gives 3.
     */
    final int getUploadCount() {
        return UploaderHelper.getInstance().getUploadQueue().size()
                + UploaderHelper.getInstance().getFailedFiles().size();
    }

    /**
     * Has no effect unless the uploader's current file id is this member's id. A size of 0 clears
     * and hides the badge; any other size shows it in white text.
     */
    void updateUploadBadge(int size) {
        if (UploaderHelper.getInstance().getFileId() == familyMember.id) {
            if (size == 0) {
                uploadBadge.setText("");
                uploadBadge.hide();
            } else {
                findViewById(R.id.img_upload_progress).setVisibility(View.VISIBLE);
                uploadBadge.setText(String.valueOf(size));
                uploadBadge.setTextColor(Color.parseColor("#FFFFFF"));
                uploadBadge.show();
            }
        }

    }


    /**
     * The icon animates only while the uploader targets this member and has pending or failed
     * files. The else branch casts the current drawable as well, so the image view must already
     * hold an AnimationDrawable.
     */
    private void updateUploadIcon() {
        if (UploaderHelper.getInstance().getFileId() == familyMember.id
                && (UploaderHelper.getInstance().hasPending() || !UploaderHelper.getInstance().getFailedFiles().isEmpty())) {
            uploadProgressIcon.setVisibility(View.VISIBLE);
            uploadProgressIcon.setImageResource(R.drawable.anim_uploading);
            AnimationDrawable anim = (AnimationDrawable) uploadProgressIcon.getDrawable();
            anim.start();
            findViewById(R.id.uoload_number_text).setVisibility(View.VISIBLE);
        } else {
            AnimationDrawable anim = (AnimationDrawable) uploadProgressIcon.getDrawable();
            anim.stop();
            uploadProgressIcon.setVisibility(View.GONE);
            findViewById(R.id.uoload_number_text).setVisibility(View.GONE);

        }
    }

    /**
     * Maps a tab index to a page position; TAB_QUICK_QUERY and any unknown value both open the
     * all-records page.
     */
    private void selectTab(int tabIndex) {
        //更新索引 !
        if (tabIndex == TAB_PHYSICAL) {
            viewPager.setCurrentItem(TAB_PHYSICAL);
        } else if (tabIndex == TAB_MEDICAL) {
            viewPager.setCurrentItem(TAB_MEDICAL);
        } else if (tabIndex == TAB_QUICK_QUERY) {
            viewPager.setCurrentItem(TAB_ALL);
        } else {
            viewPager.setCurrentItem(TAB_ALL);
        }
    }

    /**
     * The first flag that is set wins, in the order record, physical, quick query. For example,
     * fromRecord and fromPhysical both true gives TAB_MEDICAL.
     */
    private int getTabIndex(boolean fromRecord, boolean fromPhysical, boolean fromQuickQuery) {
        int tabIndex = TAB_ALL;
        if (fromRecord) {
            tabIndex = TAB_MEDICAL;
        } else if (fromPhysical) {
            tabIndex = TAB_PHYSICAL;
        }else if (fromQuickQuery) {
            tabIndex = TAB_QUICK_QUERY;
        }
        return tabIndex;
    }

    /**
     * If the lookup finds nothing, familyMember and the title keep their previous values.
     */
    final void loadRecordInfo() {
        FamilyMember member = getFamilyMemberFromIntent();
        if (member != null) {
            titleView.setText(member.name);
            familyMember = member;
        }
    }

   
    private void updateEmptyView(String rid) {
        if (MedicalRecordDao.query(this, "rid=" + rid, null, false) != null) {
            emptyLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Missing extras default to false and 0.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        fromRecord = intent.getBooleanExtra("from_record", false);
        fromUpload = intent.getBooleanExtra("from_upload", false);
        fromPhysical = intent.getBooleanExtra("from_physical", false);
        fromQuickQuery = intent.getBooleanExtra("from_quick_query", false);
        expectedCount = intent.getIntExtra("mCount", 0);
    }


    /**
     * Treats the user row with state=0 as the logged-in user and returns "" when there is no such
     * row.
     */
    private String getLoginUserId() {
        UserInfo ui = UserDao.findOne(this, "state=0", null, false);
        return ui != null ? ui.getUserId() : "";
    }

    /**
     * The "rid" extra is matched against familyid inside quotes after escaping; the user id is
     * placed unquoted. Returns null when there is no intent or no "rid" extra.
     */
    private FamilyMember getFamilyMemberFromIntent() {
        FamilyMember member = null;
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getStringExtra("rid") != null) {
                String rid = intent.getStringExtra("rid");
                member = FamilyDao.query(this, "userID=" + getLoginUserId() + " AND familyid='" + escapeSqlValue(rid) + "'", null, false);
            }
        }
        return member;
    }

    /**
     * Doubles every single quote so the value can sit inside a quoted SQL literal, turning a'b
     * into a''b. String.valueOf turns a null argument into the text "null".
     */
    private static String escapeSqlValue(Object value) {
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Reads this member's records sorted by checktime and groups each with its attachments.
     * Records whose attachment query returns nothing are dropped. Pages are updated only when the
     * record query returns a list, and updateEmptyView runs either way.
     */
    final void loadLocalRecords() {
        Logger.log(TAG, " init data");
        List<MedicalLRecord> records = null;
        records = MedicalRecordDao.queryList(this, "rid=" + familyMember.id, "checktime", true);
        List<MedicalRecordGroup> items = new ArrayList<MedicalRecordGroup>();
        if (records != null) {
            int size = records.size();
            // The replacement happens only in read-only mode, with a non-zero expectedCount and at
            // least that many local rows. For example, with mCount 3 and 5 local rows, the values
            // of the "data" map are shown instead.
            if ((fromPhysical || fromRecord || fromQuickQuery) && expectedCount != 0 && records.size() >= expectedCount) {
                Intent intent = getIntent();
                // In this branch the "data" extra must be a non-null HashMap of records. The order
                // of its values follows the HashMap and not checktime.
                HashMap<String, MedicalLRecord> data = (HashMap<String, MedicalLRecord>) intent.getSerializableExtra("data");
                records.clear();

                records.addAll(data.values());
                size = records.size();
            }
            // The loop bound is size and not records.size(), because size is reassigned after a
            // replacement.
            for (int i = 0; i < size; i++) {
                MedicalLRecord medical = records.get(i);
                // The attachment lookup uses the same seven keys that saveRecordsFromJson stores
                // on each attachment, so saved attachments match their records here.
                List<MedicalRecordAttach> attaches = MedicalRecordAttachDao.query(this,
                        "checktime='" + escapeSqlValue(medical.checkTime) + "' AND checkhospitalname='" + escapeSqlValue(medical.checkhospitalname)
                        + "' AND departmentname='" + escapeSqlValue(medical.departmentname) + "' AND raid='" + escapeSqlValue(medical.rid)
                        + "' AND reportId='" + escapeSqlValue(medical.mid) + "' AND reportType='" + escapeSqlValue(medical.type)
                        + "' AND uploadType='" + escapeSqlValue(medical.uploadType) + "'", null, false);
                Logger.log(TAG, medical.toString());
                if (attaches != null && !attaches.isEmpty()) {
                    items.add(new MedicalRecordGroup(medical, attaches));
                }
            }
            Logger.log(TAG, " init data  medicals size : " + items.size());
            updateRecordLists(items);
        }

        updateEmptyView("" + familyMember.id);
    }


    //从服务器获取最新数据
    final void fetchRemoteRecords() {
        // Read-only launches never fetch. Any earlier call is cancelled first, so only the newest
        // response is tracked. The activity is passed as both the context and the response
        // callback.
        if (!fromRecord && !fromPhysical && !fromQuickQuery) {
            if (familyMember != null) {
                if (recordCall != null) {
                    if (!recordCall.isCanceled()) {
                        recordCall.cancel();
                    }
                }
                recordCall = recordRequester.getMedicalRecords(this, this, "" + familyMember.id);
            }
        }
    }
    private boolean isValidResponse(String response) {
        return JsonUtils.isSuccess(response);
    }


    /**
     * Each element of the "data" array becomes a record tagged with this member's id. Its
     * "attachlist" entries are saved with the record's keys. The "data" array must be present,
     * while a missing "attachlist" just skips the attachments.
     */
    private void saveRecordsFromJson(JSONObject json) {
        JSONArray array = json.optJSONArray("data");
        String userFamilyId = "" + familyMember.id;
        for (int i = 0; i < array.length(); i++) {
            JSONObject recordJSON = array.optJSONObject(i);
            MedicalLRecord record = JsonUtils.parseMedicalRecord(recordJSON, userFamilyId);
            MedicalRecordDao.save(this, record);
            JSONArray attachArray = recordJSON.optJSONArray("attachlist");
            Logger.log(TAG, record.toString());
            for (int a = 0; attachArray != null && a < attachArray.length(); a++) {
                MedicalRecordAttach attach = JsonUtils.parseAttach(attachArray.optJSONObject(a)
                        , record.checkTime, record.checkhospitalname, record.departmentname, "" + record.rid, record.mid, record.type, record.uploadType);
                MedicalRecordAttachDao.save(this, attach);
                Logger.log(TAG, attach.toString());
            }
        }
    }

    private void deleteLocalRecords() {
        List<MedicalLRecord> records = null;
        // Attachments are matched on five keys, leaving out reportType and uploadType, so each
        // record's delete also catches attachments that differ only in those two fields. Records
        // are deleted after their attachments.
        records = MedicalRecordDao.queryList(this, "rid=" + familyMember.id, "createtime", true);
        for (MedicalLRecord record : records) {
            List<MedicalRecordAttach> attachs = MedicalRecordAttachDao.query(this,
                    "checktime='" + escapeSqlValue(record.checkTime) + "' AND checkhospitalname='" + escapeSqlValue(record.checkhospitalname)
                    + "' AND departmentname='" + escapeSqlValue(record.departmentname) + "' AND raid='" + escapeSqlValue(record.rid)
                    + "' AND reportId='" + escapeSqlValue(record.mid) + "'"
                    , null, true);
            MedicalRecordAttachDao.delete(this, attachs);
        }
        MedicalRecordDao.delete(this, records);
    }

    private void openUploadProgress() {
        Intent intent = new Intent(this, UploadProgressActivity.class);
        // SINGLE_TOP reuses the progress screen when it is already at the top instead of stacking
        // a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Serializes the member to JSON and brings MainActivity forward on item 0 with the JSON under
     * "data", then closes this screen.
     */
    private void backToMain() {
        String json = JsonUtils.toKeyString(familyMember, null);
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("current_item", 0);
        intent.putExtra("data", json);
        startActivity(intent);
        finish();
    }

    private void openRecordDetail(MedicalLRecord record) {
        Intent intent = new Intent(this, MedicalDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The record is wrapped in a HashMap under "data", the same shape loadLocalRecords reads
        // from its own "data" extra. "uploading" tells the detail screen whether the uploader is
        // working on this exact record.
        HashMap<String, MedicalLRecord> map = new HashMap<String, MedicalLRecord>();
        map.put("data", record);
        intent.putExtra("data", map);
        intent.putExtra("uploading", isSameRecord(familyMember.id, record.checkTime, record.checkhospitalname, record.departmentname));
        startActivity(intent);
    }

    private void openFriendInfo(String userFamilyId) {
        Intent intent = new Intent(this, FriendInfoActivity.class);
        // Integer.parseInt throws NumberFormatException for a non-numeric id.
        intent.putExtra("id", Integer.parseInt(userFamilyId));
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    protected void startActivityWithFlags(Class cls, int requestCode) {
        Intent intent = new Intent(this, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
    }

    /**
     * True only when the uploader's family id, check time, department and hospital all match.
     * equals is called on the uploader's strings, so they must be non-null.
     */
    private boolean isSameRecord(int familyId, String checkTime, String hospitalName, String department) {
        UploaderHelper helper = UploaderHelper.getInstance();
        int recordFamilyId = helper.getFileId();
        String recordCheckTime = helper.getCheckTime();
        String recordHospital = helper.getHospitalName();
        String recordDepartment = helper.getDepartment();
        return familyId == recordFamilyId &&
                recordCheckTime.equals(checkTime) &&
                recordDepartment.equals(department) &&
                recordHospital.equals(hospitalName);
    }

    private void registerDetailListener() {
        // The casts pick which listener interface is registered. Each registration has a matching
        // unregister in onDestroy.
        EventBus.getInstance().register((DetailChangeListener) MedicalActivity.this);
    }

    private void registerUploadListener() {
        EventBus.getInstance().register((FamilyRefreshListener) MedicalActivity.this);
    }

    private void unregisterDetailListener() {
        EventBus.getInstance().unregister((DetailChangeListener) this);
    }

    private void unregisterRecordListener() {
        EventBus.getInstance().unregister((FamilyRefreshListener) MedicalActivity.this);
    }

    /**
     * Asks ActivityManager for the single most recent task and checks whether the name of its top
     * activity contains MedicalDetailActivity's simple name. A null or empty list gives false.
     */
    protected boolean isTopTask() {
        boolean result;
        String targetActivity = MedicalDetailActivity.class.getSimpleName();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);

        if (runningTaskInfos != null && runningTaskInfos.size() > 0) {
            result = runningTaskInfos.get(0).topActivity.toString().contains(targetActivity);
        } else {
            result = false;
        }
        Logger.log(TAG, "isTopTask : " + result);
        return result;
    }

    private void openMainRecordTab() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Item 1 is the tab chosen here, while backToMain uses item 0.
        intent.putExtra("current_item", 1);
        startActivity(intent);
    }

    /**
     * Every page gets its own copy of the groups: type "0" under the medical title, type "1" under
     * the physical title, and all groups otherwise. Pages are matched by title text, so a change
     * to the string resources changes the filtering.
     */
    private void updateRecordLists(List<MedicalRecordGroup> items) {
        if (pagerAdapter != null) {
            Map<Integer, PullToRefreshListView> views = pagerAdapter.getPageViews();
            int count = pagerAdapter.getCount();
            int i = 0;
            while (i < count) {
                CharSequence title = pagerAdapter.getPageTitle(i);
                List<MedicalRecordGroup> list = null;
                if (title.equals(getString(R.string.report_medical))) {
                    list = new ArrayList<MedicalRecordGroup>(filterRecordsByType(items, "0"));
                } else if (title.equals(getString(R.string.report_physical))) {
                    list = new ArrayList<MedicalRecordGroup>(filterRecordsByType(items, "1"));
                } else {
                    list = new ArrayList<MedicalRecordGroup>(items);
                }
                PullToRefreshListView pageView = views.get(i);
                if (pageView != null) {
                    // Each live page's pull-down spinner is stopped whether or not its data
                    // changed.
                    pageView.onRefreshComplete();
                    ListView view = pageView.getRefreshableView();
                    ListAdapter adapter = view.getAdapter();
                    // An existing plain adapter is refilled in place. When there is no adapter, or
                    // the list wraps it in a HeaderViewListAdapter, a new adapter is created and
                    // also set as the item-click listener.
                    if (adapter != null && !(adapter instanceof HeaderViewListAdapter)) {
                        MedicalRecordAdapter recAdapter = (MedicalRecordAdapter) adapter;
                        recAdapter.updateItems(list);
                    } else {
                        MedicalRecordAdapter adpterX = new MedicalRecordAdapter(this, list);
                        view.setAdapter(adpterX);
                        view.setOnItemClickListener(adpterX);
                    }
                } else {
                    // A page that is not instantiated has no view to fill, so its copy is dropped.
                    list.clear();
                }
                i++;
            }
        }
    }

    /**
     * Hands the refresh to the handler instead of touching views from the network callback thread.
     */
    private void postRefresh() {
        handler.post(new RefreshAllListsRunnable(this));
    }

    private List<MedicalRecordGroup> filterRecordsByType(List<MedicalRecordGroup> records, String type) {
        List<MedicalRecordGroup> filtered = new ArrayList<MedicalRecordGroup>();
        for (MedicalRecordGroup item : records) {
            // Compares type as a string, so a record with a null type throws here.
            if (item.record.type.equals(type)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    private void openUploadActivity(ArrayList<String> path) {
        Intent intent = new Intent(this, UpLoadMedicaRecordActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putStringArrayListExtra("data", path);
        // Passes the chosen paths, a flag of 1 and the member id to the upload screen.
        intent.putExtra("flag", 1);
        intent.putExtra("familyId", familyMember.id);
        startActivity(intent);
    }

    @Override
    public void finish() {
        if (fromUpload) {
        }
        super.finish();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure still posts a refresh, just like a response.
        postRefresh();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The response body can be read only once, so it is kept as a string for logging,
        // validation and parsing.
        String rsp = response.body().string();
        Logger.log(TAG, " onResponse : " + rsp);
        postRefresh();
        //成功返回并且数据正常返回
        if (response.isSuccessful() && isValidResponse(rsp)) {
            JSONObject json = JsonUtils.parse(rsp);
            deleteLocalRecords();
            saveRecordsFromJson(json);
            EventBus.getInstance().notifyRecordsChanged(true);
            handler.removeMessages(MSG_WHAT_LOAD_MEDICAL);
            handler.sendEmptyMessageDelayed(MSG_WHAT_LOAD_MEDICAL, 500);
        } else {
            //否则直接刷新页面
            postRefresh();
            // If handleErrorResponse does not handle the body, the server's "msg" is shown, or a
            // generic error string when "msg" is empty or the body does not parse.
            if (!handleErrorResponse(rsp)) {
                JSONObject json = JsonUtils.parse(rsp);
                String msg = "";
                if (json != null) {
                    msg = json.optString("msg");
                }
                if(TextUtils.isEmpty(msg)){
                    showToast(this , R.string.toast_get_medical_error , true);
                }else{
                    showMessage(this , msg , true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back reports RESULT_CANCELED. tv_obtain and tv_upload both return to the main screen;
        // tv_upload falls through into default, which does nothing more.
        switch (v.getId()) {
            case R.id.btn_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.img_upload_progress:
                openUploadProgress();
                break;
            case R.id.tv_upload_report:
                startActivityWithFlags(GalleryActivity.class, REQUEST_CODE_GALLERY);
                break;
            case R.id.tv_obtain:
                backToMain();
                break;
            case R.id.tv_upload:
                backToMain();
            default:
                break;
        }
    }


    @Override
    public void onDetailItemAdd() {
        // Ignored unless the uploader targets this member. Repeated adds within 2 s are merged
        // into one update.
        if (UploaderHelper.getInstance().getFileId() == familyMember.id) {
            Logger.log(TAG, " onDetailItemAdd !! ");

            handler.removeMessages(MSG_WHAT_UPLOADING);
            handler.sendEmptyMessageDelayed(MSG_WHAT_UPLOADING, 2000);//delay 2s update record Info
        }
    }

    @Override
    public void onDetailItemRemove() {
        Logger.log(TAG, "onDetailItemRemove");
        // Removal reloads at once and drops any pending delayed reload.
        handler.removeMessages(MSG_WHAT_LOAD_MEDICAL);
        handler.sendEmptyMessage(MSG_WHAT_LOAD_MEDICAL);
    }

    @Override
    public void onDetailItemUpdate() {

    }

    @Override
    public void onDetailRefreshRequested() {
        // Same path as a pull-down: no effect in read-only mode.
        fetchRemoteRecords();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log(TAG, "onActivityResult -- data is null ? " + (data == null));
        // For request 101, a cancel closes the screen, while RESULT_OK clears
        // AppConfig.cameraOpened and deletes the file named by the "path" extra, which must be
        // non-null when data is present.
        if (requestCode == 101 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            AppConfig.cameraOpened = false;
            if (data != null) {
                String path = data.getStringExtra("path");
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
        } else if (requestCode == REQUEST_CODE_UPLOAD && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == REQUEST_CODE_GALLERY && resultCode == RESULT_OK && data != null) {
            openUploadActivity(data.getStringArrayListExtra("datas"));
        }

    }

    @Override
    protected void onDestroy() {
        if (recordCall != null && !recordCall.isCanceled()) {
            recordCall.cancel();
        }
        unregisterDetailListener();
        unregisterRecordListener();
        // A null token removes every pending message and runnable, so nothing posted earlier runs
        // against a destroyed activity.
        handler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onFamilyAdded(FamilyMember selected) {
        // Family events are posted to the handler rather than run inline.
        handler.post(new LoadMedicalRunnable(this));

    }

    @Override
    public void onFamilyDeleted(FamilyMember selected) {
        handler.post(new ReloadMedicalRunnable(this));
    }


    @Override
    public void onRefresh(PullToRefreshBase<ListView> base) {
        fetchRemoteRecords();
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int arg0) {
        tabStrip.a(arg0, getResources().getColor(R.color.main_theme_color));
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Keeps the list it is given. updateItems clears and refills that same list, which is why
     * updateRecordLists gives each page its own copy.
     */
    class MedicalRecordAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        List<MedicalRecordGroup> items = new ArrayList<MedicalRecordGroup>();
        Context context;

        public MedicalRecordAdapter(Context context, List<MedicalRecordGroup> items) {
            this.context = context;
            this.items = items;
        }

        public void updateItems(List<MedicalRecordGroup> items) {
            this.items.clear();
            this.items.addAll(items);
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Logger.log(TAG, " get view position : " + position);
            // For a position outside the list, convertView is returned unchanged, which may be
            // null.
            if (items != null && !items.isEmpty() && items.size() > position) {
                if (convertView == null) {
                    convertView = View.inflate(context, R.layout.medical_list_item, null);
                }
                TextView timeView = (TextView) convertView.findViewById(R.id.tv_chek_time);
                TextView hsptlView = (TextView) convertView.findViewById(R.id.tv_hospital);
                TextView departView = (TextView) convertView.findViewById(R.id.tv_department);
                HorizontalListView listview = (HorizontalListView) convertView.findViewById(R.id.hlist);
                MedicalLRecord record = items.get(position).record;
                // A recycled row keeps its horizontal list adapter and gets new attachments
                // through setAttachments instead of a new adapter.
                if (listview.getAdapter() == null) {
                    MedicalListItemAdapter adpter = new MedicalListItemAdapter(context, items.get(position).attaches);
                    listview.setAdapter(adpter);
                    listview.setOnItemClickListener(adpter);
                } else {
                    ((MedicalListItemAdapter) listview.getAdapter()).setAttachments(items.get(position).attaches);
                }
                //不显示年份
                String checkTime = record.checkTime;
                // Drops everything up to and including the first dash, so a value shaped
                // year-month-day keeps month-day. With no dash, indexOf gives -1 and the whole
                // string is kept.
                checkTime = checkTime.substring(checkTime.indexOf("-") + 1, checkTime.length());
                timeView.setText(checkTime);
                hsptlView.setText(record.checkhospitalname);
                departView.setText(record.departmentname);
            }
            return convertView;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Logger.log(TAG, " onItemClick : " + position);
            // Subtracts one for a header row ahead of the items, so click position 1 opens
            // items[0].
            MedicalActivity.this.openRecordDetail(items.get(position - 1).record);
        }
    }

    class MedicalPagerAdapter extends PagerAdapter {
        public final int[] titleResIds = {R.string.report_all, R.string.report_medical, R.string.report_physical};
        /**
         * Holds the live list view for each position. createPage adds an entry and destroyItem
         * removes it, so a missing key means that page is not instantiated.
         */
        private Map<Integer, PullToRefreshListView> pageViews = new HashMap<Integer, PullToRefreshListView>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        public View createPage(ViewGroup container, int position) {
            Context context = container.getContext();
            // Inflated without attaching, then added to the container explicitly with full width
            // and height.
            PullToRefreshListView listView = (PullToRefreshListView) LayoutInflater.from(context).inflate(R.layout.layout_listview_in_viewpager, container, false);
            listView.getRefreshableView().setDivider(null);
            listView.setEmptyView(View.inflate(context, R.layout.list_empty_tab, null));
            listView.setOnRefreshListener(MedicalActivity.this);
            //下拉刷新第一个
            if ((!fromRecord && !fromPhysical && !fromQuickQuery && position == TAB_ALL)) {
                handler.postDelayed(new StopRefreshRunnable(this,listView), 500);
            }else if(fromRecord || fromPhysical || fromQuickQuery){
                listView.setMode(PullToRefreshBase.Mode.DISABLED);
            }

            container.addView(listView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageViews.remove(position);
            pageViews.put(position, listView);
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            pageViews.remove(position);
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // createPage returns the view itself as the page key, so the key is compared by
            // identity.
            return view == object;
        }

        @Override
        public int getCount() {
            return titleResIds.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Also used by updateRecordLists to choose which records each page shows.
            return getString(titleResIds[position]);
        }

        public Map<Integer, PullToRefreshListView> getPageViews() {
            return pageViews;
        }
    }
}
