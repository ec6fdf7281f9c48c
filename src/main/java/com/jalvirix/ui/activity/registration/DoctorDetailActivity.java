/*
 * Shows one doctor's detail screen. The doctor id from the launching intent drives a detail
 * request, parseDoctorDetail fills the fields from its JSON, and DoctorDetailUpdateTask then
 * pushes them into the views. Network results arrive through onResponse and onFailure, which route
 * by comparing the request URL with three URL constants; pendingCalls keeps one stored Call per
 * constant, so a new request cancels the earlier one of the same kind. Picking a schedule date
 * fetches time slots into drawerItems and opens a right-hand drawer, and picking a slot that still
 * has capacity launches booking with a 15-element parameter array. View work triggered by
 * callbacks is posted through handler as small Runnable task classes.
 */
package com.jalvirix.ui.activity.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.Comment;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.Schedule;
import com.jalvirix.entities.TimeSlot;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.CommentAdapter;
import com.jalvirix.ui.adapter.ScheduleAdapter;
import com.jalvirix.ui.activity.user.BookingRegisterOkActivity;
import com.jalvirix.ui.activity.user.DoctorGoodSkillActivity;
import com.jalvirix.ui.activity.user.DoctorIntroductionActivity;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 专家详情页
 */
public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<ScrollView>, ApiCallbacks.ResponseCallback,
        ScheduleAdapter.OnScheduleSelectedListener {
    private static final String TAG = "DoctorDetailActivity";

    /**
     * Result code set whenever the attention state flips, carrying the new state in the "attented"
     * extra; a later back press replaces it with RESULT_OK and the count extras.
     */
    private static final int RESULT_ATTENTION_CHANGED = 0x3e9;

    /**
     * The three URL constants are the keys of pendingCalls and the values that onResponse and
     * onFailure compare, by exact string equality, with the Call's full request URL.
     */
    private static final String DOCTOR_DETAIL_REQUEST = AppConstants.URL_DOCTOR_DETAIL;
    private static final String ATTENTION_REQUEST = AppConstants.URL_DOCTOR_ATTENTION;
    /**
     * Used as the key for the schedule time-slot request in loadSchedule, whose result fills the
     * drawer.
     */
    private static final String COMMENT_LIST_REQUEST = AppConstants.URL_DOCTOR_SCHEDULE_TIME;

    /** 时间 **/
    private String selectedDate;

    /**
     * Read from the "doctorId" extra, and -1 when that extra is absent.
     */
    private long doctorId;
    /**
     * Set from "hospitalid" in parseDoctorDetail and also by getHospitalName; sent as booking
     * parameter 0.
     */
    private String hospitalId;
    /**
     * Sent as booking parameter 1; parseDoctorDetail does not assign it, only getDepartmentName
     * does.
     */
    private long departmentId;
    private String doctorName;
    private String doctorRank;
    private String doctorPhoto;
    private String doctorSpecialty;
    private String doctorIntro;
    private int commentCount;
    /**
     * Package-private so DoctorDetailUpdateTask can read it; any nonzero "iscollected" sets it,
     * and updateAttention flips it.
     */
    boolean attented;
    private int orderCount;
    private int attentionCount;
    /**
     * The three fees come from optDouble, so a missing key yields NaN, which String.valueOf turns
     * into "NaN" in the booking parameters.
     */
    private double registerFee;
    private double clinicFee;
    private double expertFee;
    /**
     * True only when "isexpert" equals exactly 1; it travels as "true" or "false" in booking
     * parameter 8.
     */
    private boolean isExpert;
    private String hospitalName;
    private String departmentName;

    private String hospitalNotice;
    private String treatmentNotice;

    private DisplayImageOptions imageOptions;

    private ImageView iconImage;
    private TextView nameText;
    private TextView gradeText;
    private TextView orderCountText;
    private TextView attentionCountText;
    /**
     * Package-private so the posted tasks can change it; its selected flag is what
     * AttentionStateTask passes as the state before the toggle.
     */
    TextView attentionButton;
    private TextView hospitalDepartmentText;
    private TextView specialtyText;
    private TextView departmentText;
    private TextView introText;
    private TextView valueCountText;
    private ListView commentList;
    private ListView scheduleList2;

    /**
     * Package-private so RefreshDoneTask can end the refresh animation.
     */
    PullToRefreshScrollView scrollView;

    /**
     * One stored Call per request URL. cancelRequest removes and cancels the old entry before a
     * new one is stored, and onDestroy cancels every entry still held.
     */
    private Map<String, Call> pendingCalls = new HashMap<String, Call>();

    /**
     * Replaced on each detail parse, then cut to the first five entries by bindLists.
     */
    private List<Comment> reviewList = new ArrayList<Comment>();
    private List<Schedule> scheduleList = new ArrayList<Schedule>();
    /**
     * Time slots shown in the drawer. A successful slot response replaces the list, a failed one
     * clears it, and DrawerOpenTask builds its adapter from whatever the field holds when it runs.
     */
    List<TimeSlot> drawerItems = new ArrayList<TimeSlot>();
    DrawerLayout drawerLayout;

    /**
     * Created once per activity for the registration request type; all three requests go through
     * it with this activity as the callback.
     */
    private ApiCall apiCall = new RequestBuilder<ApiCall>().create(RequestBuilder.RequestType.REGISTRATION);

    /**
     * Views are bound before the request is sent, because the response path posts tasks that touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_detail);

        doctorId = getDoctorId();

        initViews();

        // Dismissed by hideLoadingDialog at the start of both onResponse and onFailure.
        showLoadingDialog(this);
        loadDoctorDetail(doctorId);
    }

    @SuppressWarnings("unused")
    private String[] getParamsExtra() {
        return getIntent().getStringArrayExtra("params");
    }

    /**
     * Returns -1 when the intent has no "doctorId" long extra, and the request is then sent with
     * "-1".
     */
    private long getDoctorId() {
        return getIntent().getLongExtra("doctorId", -1);
    }

    /**
     * Caches view references and registers this activity as the click and refresh listener. The
     * drawer is locked closed, so it opens only from code, through DrawerOpenTask.
     */
    private void initViews() {
        scrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);

        iconImage = (ImageView) findViewById(R.id.img_icon);
        nameText = (TextView) findViewById(R.id.tv_name);
        gradeText = (TextView) findViewById(R.id.tv_grade);
        orderCountText = (TextView) findViewById(R.id.tv_order_count);
        attentionCountText = (TextView) findViewById(R.id.tv_attention_count);
        attentionButton = (TextView) findViewById(R.id.tv_attention);
        hospitalDepartmentText = (TextView) findViewById(R.id.tv_hospital_department);
        specialtyText = (TextView) findViewById(R.id.tv_specialty_desc);
        departmentText = (TextView) findViewById(R.id.tv_department);
        introText = (TextView) findViewById(R.id.tv_intro_desc);
        valueCountText = (TextView) findViewById(R.id.tv_value_count);

        commentList = (ListView) findViewById(R.id.list_comment);
        scheduleList2 = (ListView) findViewById(R.id.list_schedule);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        // 关闭滑动
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        attentionButton.setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_intro_more).setOnClickListener(this);
        findViewById(R.id.tv_value_more).setOnClickListener(this);
        specialtyText.setOnClickListener(this);

        scrollView.setOnRefreshListener(this);

        scrollView.getRefreshableView().setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Shows or hides the header and the content together; DoctorDetailUpdateTask calls it with
     * true once the data has been parsed.
     */
    void setHeaderVisible(boolean visible) {
        if (visible) {
            findViewById(R.id.layout_header).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_header).setVisibility(View.GONE);
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }
    }

    /**
     * Copies the parsed fields into the views and must run on the UI thread, so it is called from
     * DoctorDetailUpdateTask. The count texts are formatted resources: an attentionCount of 12
     * fills the attention_count placeholder with 12.
     */
    final void updateViews() {
        // Builds a new DisplayImageOptions on every call; an empty or failing photo URL shows the
        // default personage drawable.
        ImageLoaderHelper.displayImage(doctorPhoto, iconImage, buildImageOptions());

        nameText.setText(doctorName);
        gradeText.setText(doctorRank);
        orderCountText.setText(getString(R.string.order_count, orderCount));
        attentionCountText.setText(getString(R.string.attention_count, attentionCount));

        // A null part is joined as the text "null": a null hospitalName with departmentName
        // "Cardiology" gives "null,Cardiology".
        String hd = hospitalName + "," + departmentName;
        hospitalDepartmentText.setText(hd);

        specialtyText.setText(doctorSpecialty);
        departmentText.setText(departmentName);
        introText.setText(doctorIntro);
        valueCountText.setText(getString(R.string.valu_count, commentCount));
    }

    /**
     * Binds the schedule and review adapters, showing at most five reviews, then calls
     * ListViewUtils.setListViewHeight on both lists, which sit inside the pull-to-refresh
     * ScrollView.
     */
    final void bindLists() {
        List<Comment> list = new ArrayList<Comment>(5);
        List<Comment> src = reviewList;
        // Copies at most five items: with 8 reviews i runs 0 to 4, and with 3 reviews it stops
        // after index 2.
        for (int i = 0; i < src.size() && i < 5; i++) {
            list.add(src.get(i));
        }

        // Overwrites the field, so parsed reviews beyond the fifth are gone until the next detail
        // response.
        reviewList = list;

        // The activity is passed as the OnScheduleSelectedListener, so a tap on a date comes back
        // to onScheduleSelected.
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this, scheduleList, this);
        scheduleList2.setAdapter(scheduleAdapter);

        CommentAdapter rateAdapter = new CommentAdapter(this, reviewList);
        commentList.setAdapter(rateAdapter);

        ListViewUtils.setListViewHeight(scheduleList2, 0, 0);
        ListViewUtils.setListViewHeight(commentList, 0, 0);
    }

    /**
     * Receives the state as it was before the toggle. True means the doctor was followed and is
     * now cancelled; false means the doctor is now followed. The local count changes by one, and
     * the button disabled in onClick is enabled again.
     */
    void updateAttention(boolean attended) {
        attentionButton.setEnabled(true);

        if (attended) {
            showToast(this, R.string.toast_collect_cancel, true);
            EventBus.getInstance().notifyAttentionCanceled();

            // Pre-decrement, so the shown value is already the new count: 12 becomes 11.
            attentionCountText.setText(getString(R.string.attention_count, --attentionCount));
            attented = false;

            Drawable leftDrawable = getResources().getDrawable(R.drawable.ic_focus_icon);
            // Bounds are required because setCompoundDrawables, unlike
            // setCompoundDrawablesWithIntrinsicBounds, draws nothing for a drawable that has none.
            if (leftDrawable != null) {
                leftDrawable.setBounds(0, 0, leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
            }
            attentionButton.setCompoundDrawables(leftDrawable, null, null, null);
            attentionButton.setText(R.string.attention);
            attentionButton.setSelected(false);
        } else {
            showToast(this, R.string.toast_collect_susseccfully, true);

            attentionCountText.setText(getString(R.string.attention_count, ++attentionCount));
            attented = true;

            attentionButton.setSelected(true);
            attentionButton.setText(R.string.attented);
            attentionButton.setCompoundDrawables(null, null, null, null);
        }

        setResult(RESULT_ATTENTION_CHANGED, new Intent().putExtra("attented", attented));
    }

    /**
     * Posted to the handler so the drawer is touched on the handler's thread, even when this is
     * called from a network callback.
     */
    private void showDrawer() {
        handler.post(new DrawerOpenTask(this));
    }

    private void closeDrawer() {
        handler.post(new DrawerCloseTask(this));
    }

    /**
     * Looks up the hospital by "hid" in the local database and returns "" when no row matches; it
     * also stores the id in the field.
     */
    private String getHospitalName(Context context, String hospitalId) {
        this.hospitalId = hospitalId;
        Hospital hospital = HospitalDao.findOne(context, "hid='" + hospitalId + "'", null, false);

        return hospital != null ? hospital.name : "";
    }

    /**
     * Prefers departmentName and falls back to name when that is empty; returns "" when no
     * department row exists.
     */
    private String getDepartmentName(Context context, long departmentId) {
        this.departmentId = departmentId;
        Department department = DepartmentDao.queryFirst(context, "did='" + departmentId + "'", null, false);

        return department != null ? !TextUtils.isEmpty(department.departmentName) ? department.departmentName : department.name : "";
    }

    private DisplayImageOptions buildImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_personage)
                .showImageOnFail(R.drawable.ic_personage).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new FadeInBitmapDisplayer(300)).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        return imageOptions;
    }

    /**
     * Cancels any detail request still in flight first, so a pull-to-refresh during loading leaves
     * only the newest call in pendingCalls.
     */
    private void loadDoctorDetail(long doctorId) {
        cancelRequest(DOCTOR_DETAIL_REQUEST);
        Call call = apiCall.getDoctorDetail(this, String.valueOf(doctorId), this);
        pendingCalls.put(DOCTOR_DETAIL_REQUEST, call);
    }

    /**
     * Calls toggleAttention, so each call asks the server to flip the followed state; on success
     * the local state is flipped through AttentionStateTask.
     */
    private void loadAttentionState(long doctorId) {
        cancelRequest(ATTENTION_REQUEST);
        Call call = apiCall.toggleAttention(this, String.valueOf(doctorId), this);
        pendingCalls.put(ATTENTION_REQUEST, call);
    }
    
    /**
     * Fetches the time slots for one date; the response fills drawerItems and opens the drawer.
     */
    private void loadSchedule(long doctorId,String date) {
        cancelRequest(COMMENT_LIST_REQUEST);
        Call call = apiCall.getScheduleTimes(this, String.valueOf(doctorId),date, this);
        pendingCalls.put(COMMENT_LIST_REQUEST, call);
    }

    /**
     * Cancels every stored call that is not already cancelled; the map itself is left as is.
     */
    private void cancelRequests() {
        for (Call call : pendingCalls.values()) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Removes the entry even if it was already cancelled, so the map holds only the latest call
     * for each key.
     */
    private void cancelRequest(String requestId) {
        if (pendingCalls.containsKey(requestId)) {
            Call call = pendingCalls.remove(requestId);
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * "data" is read as a string and parsed again, which works whether the server sends a nested
     * object or an encoded string. Missing keys fall back to optString's "" and optInt's 0.
     */
    private void parseDoctorDetail(String content) {
        JSONObject json = JsonUtils.parse(JsonUtils.parse(content).optString("data"));

        doctorName = json.optString("doctorname");
        doctorRank = json.optString("doctorrank");
        doctorSpecialty = json.optString("doctorspecialty");
        doctorIntro = json.optString("doctorintro");
        doctorPhoto = json.optString("doctorphoto");
        hospitalName = json.optString("hospitalname");
        departmentName = json.optString("departmentname");
        registerFee = json.optDouble("registerfee");
        clinicFee = json.optDouble("clinicfee");
        expertFee = json.optDouble("expertfee");
        // Any nonzero value counts as followed, so 1 and 2 both give true.
        attented = json.optInt("iscollected") != 0;
        isExpert = json.optInt("isexpert") == 1;
        hospitalId = json.optString("hospitalid");
        hospitalNotice = json.optString("hospitalnotice");
        treatmentNotice = json.optString("treatmentnotice");

        commentCount = json.optInt("countofreview");
        attentionCount = json.optInt("countofcollection");
        orderCount = json.optInt("countofreghistory");

        // Replaces both lists as a whole; bindLists later cuts the reviews to five.
        reviewList = JsonUtils.parseReviews(json.optJSONArray("reviewlist"));
        scheduleList = JsonUtils.parseSchedules(json.optJSONArray("schedulelist"));
    }
    
     /**
      * Parses the time slots shown in the drawer from the slot response's "data" array.
      */
     private List<TimeSlot> parseComments(JSONArray array) {
          return JsonUtils.parseTimeSlots(array);
     }

    /**
     * Cancels the calls still held once the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        cancelRequests();
    };

    /**
     * Back closes an open drawer first. Only when the drawer is closed does back return RESULT_OK
     * with the order count, attention count and doctor id, the same as the back button in onClick.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                closeDrawer();
            } else {
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra("order_count", orderCount).putExtra("attention_count", attentionCount).putExtra("doctor_id", doctorId));
                finish();
            }
        } else {
            ret = super.onKeyUp(keyCode, event);
        }

        return ret;
    };

    /**
     * Ends the pull-to-refresh animation through RefreshDoneTask; it is called on every response
     * and failure, even when no refresh was running.
     */
    private void stopRefresh() {
        handler.post(new RefreshDoneTask(this));
    }

    /**
     * Packs the booking inputs into a fixed 15-slot array where each index always holds the same
     * field. Null notices become "", and numbers and flags are turned into text: a registerFee of
     * 5.0 gives "5.0", and isExpert gives "true" or "false".
     */
    private String[] buildBookingParams(String timeSection) {
        String[] params = new String[15];

        params[0] = hospitalId;
        params[1] = String.valueOf(departmentId);
        params[2] = String.valueOf(doctorId);
        params[3] = String.valueOf(registerFee);
        params[4] = String.valueOf(clinicFee);
        params[5] = String.valueOf(expertFee);
        // selectedDate is set in onScheduleSelected before the slot request, so it names the date
        // of the slot that was tapped.
        params[6] = selectedDate;
        params[7] = timeSection;
        params[8] = String.valueOf(isExpert);
        params[9] = hospitalNotice == null ? "" : hospitalNotice;
        params[10] = treatmentNotice == null ? "" : treatmentNotice;
        Logger.debug(TAG,"params[10]=" + treatmentNotice);
        params[11] = doctorName;
        params[12] = doctorRank;
        params[13] = hospitalName;
        params[14] = departmentName;

        return params;
    }

    /**
     * Request code 0x65 is shared with openCommentList, and onActivityResult finishes this screen
     * when either one returns RESULT_OK.
     */
    private void openBooking(String timeSection) {
        Intent intent = new Intent(this, BookingRegisterOkActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("params", buildBookingParams(timeSection));
        startActivityForResult(intent, 0x65);
    }

    private void openCommentList() {
        Intent intent = new Intent(this, CommentListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("doctorId", doctorId);
        intent.putExtra("comment_count", commentCount);
        startActivityForResult(intent, 0x65);
    }

    /**
     * A RESULT_OK from booking or the comment list is passed up by finishing this activity with
     * RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0x65 && resultCode == Activity.RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    // ===========================================================
    // callbacks
    // ===========================================================
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(Activity.RESULT_OK,
                        new Intent().putExtra("order_count", orderCount).putExtra("attention_count", attentionCount).putExtra("doctor_id", doctorId));
                finish();
                break;
            // The button stays disabled until updateAttention enables it again.
            case R.id.tv_attention:
                v.setEnabled(false);
                showLoadingDialog(this);
                loadAttentionState(doctorId);
                break;
            case R.id.tv_value_more:
                openCommentList();
                break;
            case R.id.tv_specialty_desc:
                Intent intent = new Intent();
                // 条转到专业擅长页面
                intent.setClass(this, DoctorGoodSkillActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("doctorspecailty", doctorSpecialty);
                startActivity(intent);
                break;
            case R.id.tv_intro_more:// 个人简介
                Intent intentDoctorAdvantage = new Intent();
                // 条转到简介页面
                intentDoctorAdvantage.setClass(this, DoctorIntroductionActivity.class);
                intentDoctorAdvantage.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentDoctorAdvantage.putExtra("intro", doctorIntro);
                startActivity(intentDoctorAdvantage);
                break;
            default:
        }
    }

    /**
     * Pull-to-refresh sends the detail request again; a pending earlier one is cancelled by
     * loadDetail's cancelRequest.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
        loadDoctorDetail(doctorId);
    }

    /**
     * Hides the dialog and the refresh spinner for any failed request. For the schedule request it
     * clears the slot list and still opens the drawer, which then shows no slots.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug(TAG, "onFailure !!" + e.getMessage());

        hideLoadingDialog();
        stopRefresh();
        if (call.request().url().toString().equals(COMMENT_LIST_REQUEST)) {
            drawerItems.clear();
            showDrawer();
        }
    }

    /**
     * Reads the body once, then routes by request URL. Success needs both a 2xx status and
     * JsonUtils.isSuccess; otherwise handleErrorResponse is tried first, and if it returns false
     * the "msg" field is shown.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        stopRefresh();
        // body().string() consumes the body, so the text is read once here and reused by every
        // branch below.
        String content = response.body().string();

        Logger.debug(TAG, " onResponse : " + content);

        if (response.isSuccessful() && JsonUtils.isSuccess(content)) {
            if (response.request().url().toString().equals(DOCTOR_DETAIL_REQUEST)) {
                parseDoctorDetail(content);
                // Parsing happens on the callback thread, and only the view updates are posted to
                // the handler.
                handler.post(new DoctorDetailUpdateTask(this));
            } else if (response.request().url().toString().equals(ATTENTION_REQUEST)) {
                handler.post(new AttentionStateTask(this));
                EventBus.getInstance().notifyAttentionChanged(true, doctorId);
            } else if (response.request().url().toString().equals(COMMENT_LIST_REQUEST)) {
                // Assigns a new list object; DrawerOpenTask reads the field when it runs, so it
                // picks up this list.
                drawerItems = parseComments(JsonUtils.parse(content).optJSONArray("data"));
                showDrawer();
            }
        } else {
            if (!handleErrorResponse(content)) {
                JSONObject jsonObject = JsonUtils.parse(content);
                showMessage(this, jsonObject != null ? jsonObject.optString("msg") : "", true);
            }
        }
    }

    /**
     * Records the tapped date before the request, because buildBookingParams reads selectedDate
     * when a slot is later chosen.
     */
    @Override
    public void onScheduleSelected(View v, long pos, String date) {
        Logger.debug(TAG, "onItemClick : id " + pos);
        showLoadingDialog(this);
        selectedDate = date;
        loadSchedule(doctorId,date);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only drawer items act; a slot with remaining 0 shows a "full" toast instead of opening
        // booking.
        if (parent.getId() == R.id.list_drawer) {
            TimeSlot item = (TimeSlot) parent.getAdapter().getItem(position);
            if (item.remaining == 0) {
                showToast(this, R.string.toast_order_full, true);
            } else {
                closeDrawer();
                // The time section is period and time joined with no separator: "morning" and
                // "9:00" give "morning9:00".
                openBooking(item.period+item.time);
            }
        } else if (parent.getId() == R.id.list_comment) {

        }
    }
}
