/*
 * Shows one department's doctors in two tabs: an expert-ranked list and a by-date list driven by a
 * swipeable one-week calendar strip. Each network response from requestFactory is parsed, written
 * to DoctorDao with isExpertSort 0 (expert) or 1 (by date), and then read back sorted by
 * DoctorSortTask, which handler2 runs to replace the list adapter. The constructor finds today's
 * week in the month and sets the displayed year, month and week fields; onFling and
 * normalizeWeekPosition move those fields and rebuild the grid and its CalendarAdapter.
 * pendingCalls holds one Call per request tag, so a new request of a kind cancels the previous
 * one; onDestroy cancels them, clears DoctorDao and unregisters from EventBus.
 */
package com.jalvirix.ui.activity.registration;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CalendarUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.dao.DoctorDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Doctor;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.listener.OnDoctorChangedListener;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.adapter.CalendarAdapter;
import com.jalvirix.ui.adapter.DoctorListAdapter;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 医生列表
 */
public class DoctorActivity extends BaseActivity implements GestureDetector.OnGestureListener, View.OnClickListener, AdapterView.OnItemClickListener, OnDoctorChangedListener, ApiCallbacks.ResponseCallback, DoctorListAdapter.OnDoctorClickListener {
    private static final String TAG = "DoctorActivity";

    /**
     * Key fragments only: the stored key is user uid + fragment + hospitalId + "_" + departmentId,
     * so each user, hospital and department keeps its own last doctor.
     */
    private static final String LAST_DEPARTMENT_ID_KEY = "last_department_id";
    private static final String LAST_DEPARTMENT_NAME_KEY = "last_department_name";
    /**
     * The request tags are the request URLs themselves; they key pendingCalls and are compared
     * with the response's request URL in onResponse to tell the three responses apart.
     */
    private static final String REQUEST_TAG_LAST_DOCTOR = AppConstants.URL_LAST_DOCTOR;
    private static final String REQUEST_TAG_EXPERT_SORT = AppConstants.URL_EXPERT_DOCTORS;
    private static final String REQUEST_TAG_TIME_SORT = AppConstants.URL_DOCTORS_BY_DATE;


    /**
     * Also used as the weekday: column 0 of the strip is Sunday, so getWeekdayLabel turns this
     * index straight into the weekday character.
     */
    int selectedDayIndex;  //选中日期在一周中的下标 0-6
    /**
     * Kept so onFling re-marks a cell as selected only when the new week shows this same day text
     * at the same column.
     */
    private String selectedDayText;//选中的日期 eg：23
    int hospitalId;
    long departmentId;
    ListView doctorListView;  //医生列表
    private GridView calendarGrid;// 日历条格布局
    CalendarAdapter calendarAdapter; //日历条适配器


    //接口请求
    private ApiCall requestFactory = new RequestBuilder<ApiCall>().build(RequestBuilder.RequestType.REGISTRATION);
    /**
     * Holds only the latest Call per tag; older calls are overwritten, so cancelAllRequests
     * reaches only the most recent request of each kind.
     */
    private Map<String, Call> pendingCalls = new HashMap<String, Call>();


    // 绘制实现滑动翻页效果的布局
    private ViewFlipper calendarFlipper = null;
    // 添加一个手势的监听类
    GestureDetector gestureDetector = null;

    // 当前的年月日和周次
    private int currentYear = 0;
    private int currentMonth = 0;
    private int currentDay = 0;
    /**
     * 1-based row of today within the current month's Sunday-first grid, worked out in the
     * constructor.
     */
    private int currentWeekIndex = 0;
    private int currentMonthWeekCount = 0;
    /**
     * Formatted as year-month-day without zero padding; the by-date tab sends this string when it
     * opens.
     */
    private String todayDate = "";

    // 当月有几天
    private int monthDayCount = 0;
    // 当月1号是星期几（7 表示星期日）
    private int firstWeekday = 0;
    // 当月有几周
    private int weekCount = 0;

    // 日历历法计算工具类
    private CalendarUtils calendarHelper = null;
    // 当前年份是否为闰年
    private boolean isLeapYear = false;
    // 当前显示一周的日期
    String[] dayLabels = new String[7];

    private TextView dateText;

    // 当前显示的年月日和周次
    private int displayedYear;
    /**
     * The month and 1-based week row the strip shows; displayedWeekCount is the row count of
     * displayedMonth and must be updated whenever the month changes.
     */
    private int displayedMonth;
    private int displayedDay;
    private int displayedWeekCount;
    private int displayedWeek;


    //初始化月份信息
    public void initMonthInfo(int year, int month) {
        // Fills isLeapYear, monthDayCount and firstWeekday, which countCurrentMonthWeeks and
        // getEndWeekday then read; it must run before either of them.
        isLeapYear = calendarHelper.isLeapYear(year);
        monthDayCount = calendarHelper.getDaysOfMonth(isLeapYear, month);
        firstWeekday = calendarHelper.getWeekdayOfMonth(year, month);
    }

    //当月最后一天是星期几
    public int getEndWeekday(int year, int month) {
        // Weekday of the month's last day, in the numbering where 6 is Saturday and 7 is Sunday;
        // the day count uses the isLeapYear field set by initMonthInfo.
        return calendarHelper.getWeekdayOfDate(year, month, calendarHelper
                .getDaysOfMonth(isLeapYear, month));
    }


    //获得当月1号是星期几
    public int getFirstWeekday(int year, int month) {
        int firstDay = calendarHelper.getWeekdayOfMonth(year, month);
        return firstDay;
    }

    //显示的周超出当月范围时，修正显示的年月和周次
    public void normalizeWeekPosition() {
        // 超过当月最后一周，跳到下个月第一周
        if (displayedWeek > displayedWeekCount) {
            // Past the last row: advance one month, wrapping December to January of the next year,
            // and restart at row 1 with that month's row count.
            if (displayedMonth + 1 <= 12) {
                displayedMonth++;
            } else {
                displayedMonth = 1;
                displayedYear++;
            }

            displayedWeek = 1;
            displayedWeekCount = countWeeks(displayedYear, displayedMonth);
        } else // 当月最后一天不是星期六时，最后一周从下个月第一周开始显示
            if (displayedWeek == displayedWeekCount) {
                // A last row that does not end on Saturday also contains days of the next month;
                // that row is shown as the next month's row 1, so the displayed position moves
                // forward the same way.
                int endWeek = getEndWeekday(displayedYear, displayedMonth);
                if (endWeek != 6) {
                    if (displayedMonth + 1 <= 12) {
                        displayedMonth++;
                    } else {
                        displayedMonth = 1;
                        displayedYear++;
                    }

                    displayedWeek = 1;
                    displayedWeekCount = countWeeks(displayedYear, displayedMonth);
                }
            } else if (displayedWeek < 1) {
                // Before row 1: step back one month, wrapping January to December of the previous
                // year, then pick the row as explained below.
                if (displayedMonth - 1 >= 1) {
                    displayedMonth--;
                } else {
                    displayedMonth = 12;
                    displayedYear--;
                }
                displayedWeekCount = countWeeks(displayedYear, displayedMonth);
                // Stepping back lands on the previous month's second-to-last week when its last
                // week runs into this month and is shown as this month's first week; when it ends
                // on Saturday (6), its last week is shown.
                int prevEndWeek = calendarHelper.getWeekdayOfDate(displayedYear, displayedMonth,
                        calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(displayedYear), displayedMonth));
                displayedWeek = (prevEndWeek == 6) ? displayedWeekCount : displayedWeekCount - 1;
            }
    }

    //统计当月有几周
    public int countWeeks(int year, int month) {
        // Rows are Sunday-first, so the offset is the weekday of day 1 with Sunday (7) counted as
        // 0, and rows = ceil((offset + days) / 7).
        int startWeek = getFirstWeekday(year, month);
        int totalDay = calendarHelper.getDaysOfMonth(calendarHelper.isLeapYear(year), month);

        // 星期日按 0 计算
        if (startWeek == 7) {
            startWeek = 0;
        }

        // Example: a 31-day month starting on Saturday gives 6 + 31 = 37, which is not a multiple
        // of 7, so 37 / 7 + 1 = 6 rows. The result is also written into the weekCount field.
        if ((totalDay + startWeek) % 7 == 0) {
            weekCount = (startWeek + totalDay) / 7;
        } else {
            weekCount = (startWeek + totalDay) / 7 + 1;
        }
        return weekCount;
    }

    // 统计当月有几周,针对当月
    public int countCurrentMonthWeeks() {
        // Same formula as countWeeks, but it reads the current month's fields filled by
        // initMonthInfo instead of taking a year and month.
        int startWeek = 0;

        // 星期日按 0 计算
        if (firstWeekday != 7) {
            startWeek = firstWeekday;
        }

        if ((monthDayCount + startWeek) % 7 == 0) {
            weekCount = (startWeek + monthDayCount) / 7;
        } else {
            weekCount = (startWeek + monthDayCount) / 7 + 1;
        }
        return weekCount;
    }

    //构造函数
    public DoctorActivity() {

        // Today is formatted and split again to get integer year, month and day; the formatted
        // string is kept as todayDate.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");
        todayDate = sdf.format(date);

        //当前的年月日
        currentYear = Integer.parseInt(todayDate.split("-")[0]);
        currentMonth = Integer.parseInt(todayDate.split("-")[1]);
        currentDay = Integer.parseInt(todayDate.split("-")[2]);

        displayedYear = currentYear;
        displayedMonth = currentMonth;
        displayedDay = currentDay;

        calendarHelper = new CalendarUtils();

        initMonthInfo(currentYear, currentMonth);

        //统计当月有几周
        currentMonthWeekCount = countCurrentMonthWeeks();
        displayedWeekCount = currentMonthWeekCount;

        // 计算今天在本月的第几周
        int preDays = 0;
        // The first row holds 7 - firstWeekday days. Example: a month starting on Wednesday (3)
        // has days 1-4 in row 1; day 12 gives preDays = 8, 8 % 7 != 0, so the row is 8 / 7 + 2 = 3
        // (days 12-18).
        if (firstWeekday == 7) {
            currentWeekIndex = (currentDay - 1) / 7 + 1;
        } else if (currentDay <= 7 - firstWeekday) {
            currentWeekIndex = 1;
        } else {
            preDays = currentDay - (7 - firstWeekday);
            if (preDays % 7 == 0) {
                currentWeekIndex = preDays / 7 + 1;
            } else {
                currentWeekIndex = preDays / 7 + 2;
            }
        }
        displayedWeek = currentWeekIndex;
        // If today falls in a last row that spills into the next month, this shows it as the next
        // month's row 1.
        normalizeWeekPosition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor);

        // Both ids must be read first: the title lookup, the preference keys and every request use
        // them.
        hospitalId = readHospitalId();
        departmentId = readDepartmentId();

        // initViews must run before initCalendarAdapter, which needs calendarGrid and dateText.
        // The two scheduled tasks go through handler2, so they show whatever cached preference and
        // DAO data exists while the two requests are in flight.
        loadDepartmentTitle();
        initViews();
        scheduleInitialLoad();
        scheduleSortRefresh(0);
        initCalendarAdapter();
        requestLastDepartment();
        requestDoctorsByExpert();

        registerEventBus();
    }

    private long readDepartmentId() {
        // Returns -1 when the intent carries no department id.
        return getIntent().getLongExtra("department_id", -1);
    }

    private void loadDepartmentTitle() {
        // Looks up the department by did and hospitalId. The title falls back to name when
        // departmentName is empty, and stays as the layout set it when no row is found.
        Department department = DepartmentDao.queryFirst(this, "did='" + departmentId + "' AND hospitalId='" + hospitalId + "'",
                null, false);
        if (department != null) {
            String departmentName = TextUtils.isEmpty(department.departmentName) ? department.name : department.departmentName;
            ((TextView) findViewById(R.id.title)).setText(departmentName);
        }
    }

    private int readHospitalId() {
        return getIntent().getIntExtra("hospital_id", -1);
    }

    private void initViews() {
        View expertTab = findViewById(R.id.tv_expert);// 专家推荐
        doctorListView = (ListView) findViewById(R.id.list);
        doctorListView.setOnItemClickListener(this);
        gestureDetector = new GestureDetector(this, this);//添加一个手势的监听类


        createCalendarGrid();
        dateText = (TextView) findViewById(R.id.tv_date);// 时间
        calendarFlipper = (ViewFlipper) findViewById(R.id.flipper1);// 日历
        // The flipper starts with this grid at index 0; onFling adds each new grid at index 1 and
        // removes index 0, so it keeps holding one grid.
        calendarFlipper.addView(calendarGrid, 0);

        expertTab.setOnClickListener(this);
        expertTab.setSelected(true);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.tv_time).setOnClickListener(this);
        calendarGrid.setOnItemClickListener(this);
        // Replaces the DoctorOtherTouchListener set in createCalendarGrid, but only for this first
        // grid; grids built later in onFling keep DoctorOtherTouchListener.
        calendarGrid.setOnTouchListener(new DoctorViewTouchListener(this));
    }


    // 创建一个日历GRID数据
    private void createCalendarGrid() { // 填充GRID数据

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Detaches the old grid's listeners before the field points to a new one, so the old grid,
        // still in the flipper until onFling removes it, no longer calls into this activity.
        if (calendarGrid != null) {
            calendarGrid.setOnItemClickListener(null);
            calendarGrid.setOnTouchListener(null);
        }

        // 绘制日历表格主体布局
        calendarGrid = new GridView(this);
        // Seven columns, one per weekday starting with Sunday; the adapter supplies one week, so
        // the grid shows one row.
        calendarGrid.setNumColumns(7);//列数
        calendarGrid.setGravity(Gravity.CENTER_VERTICAL);
        // A transparent selector leaves the selected-day look entirely to
        // CalendarAdapter.setSelectedIndex.
        calendarGrid.setSelector(new ColorDrawable(0));
        calendarGrid.setVerticalSpacing(1); //垂直间隔
        calendarGrid.setHorizontalSpacing(1);// 水平间隔

        // 给日历表格添加触摸事件
        calendarGrid.setOnTouchListener(new DoctorOtherTouchListener(this));
        calendarGrid.setOnItemClickListener(this);
        calendarGrid.setLayoutParams(params);
    }


    /**
     * 更新头部显示
     */
    private void updateDateHeader(int position) {
        // The text reads year年month月day日 周X. Year and month come from the adapter per cell,
        // because a week can span two months or two years.
        String str = calendarAdapter.getYearOf(position) + "年" + calendarAdapter.getMonthOf(position) + "月" + dayLabels[position] + "日 周" + getWeekdayLabel(position);
        dateText.setText(str);
    }

    /**
     * 选择科室和时间
     */
    private void selectTab(boolean isLeftChecked) {
        // true selects the expert tab and false the time tab; onClick and onDoctorChanged read
        // these selection states to decide what to load.
        if (isLeftChecked) {
            findViewById(R.id.tv_expert).setSelected(true);
            findViewById(R.id.tv_time).setSelected(false);
        } else {
            findViewById(R.id.tv_expert).setSelected(false);
            findViewById(R.id.tv_time).setSelected(true);
        }
    }

    /**
     * 展示/隐藏 时间
     */
    private void setDateLayoutVisible(boolean visible) {
        // The flag works opposite to its name: false makes layout_date visible and true hides it.
        // onClick passes true for the expert tab and false for the time tab.
        if (!visible) {
            findViewById(R.id.layout_date).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_date).setVisibility(View.GONE);
        }
    }

    /**
     * 显示上次就诊的医生
     */
    private void scheduleInitialLoad() {
        // Posted through handler2 instead of run directly; it runs again after a last-doctor
        // response has been saved to preferences.
        handler2.post(new LastDepartmentTask(this));
    }

    /**
     * 请求网络上一次就诊的信息
     */
    private void requestLastDepartment() {
        showLoadingDialog(this);
        // Cancels any earlier last-doctor call before storing the new one under the same tag.
        cancelRequest(REQUEST_TAG_LAST_DOCTOR);

        Call call = requestFactory.requestLastDoctor(this, departmentId + "", (ApiCallbacks.ResponseCallback) this);
        pendingCalls.put(REQUEST_TAG_LAST_DOCTOR, call);
    }

    /**
     * ②专家推荐医生
     */
    final void requestDoctorsByExpert() {
        showLoadingDialog(DoctorActivity.this);

        // Cancels both list requests, so only the newest list request, for the tab now selected,
        // is still live.
        cancelRequest(REQUEST_TAG_EXPERT_SORT);
        cancelRequest(REQUEST_TAG_TIME_SORT);

        Call call = requestFactory.requestExpertDoctors(this, departmentId + "", hospitalId + "", this);
        pendingCalls.put(REQUEST_TAG_EXPERT_SORT, call);
    }

    /**
     * date is a year-month-day string, either todayDate or one built from a tapped calendar cell.
     */
    void requestDoctorsByDate(String date) {
        Logger.log(TAG, "requestDoctorsByDate : " + date);
        showLoadingDialog(this);

        cancelRequest(REQUEST_TAG_TIME_SORT);
        cancelRequest(REQUEST_TAG_EXPERT_SORT);

        Call call = requestFactory.requestDoctorsByDate(this, date, hospitalId + "", departmentId + "", this);
        pendingCalls.put(REQUEST_TAG_TIME_SORT, call);
    }

    /**
     * The departmentId parameter receives the doctor id from the response, while the key suffix
     * uses the activity's departmentId field. commit writes synchronously.
     */
    private void saveLastDepartment(String departmentIdKey, String departmentNameKey, long departmentId, String departmentName) {
        UserInfo info = UserDao.findFirstByState0(this);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putLong(info.uid + departmentIdKey + hospitalId + "_" + DoctorActivity.this.departmentId, departmentId)
                .putString(info.uid + departmentNameKey + hospitalId + "_" + DoctorActivity.this.departmentId, departmentName)
                .commit();
    }

    String readStoredString(String key) {
        UserInfo info = UserDao.findFirstByState0(this);
        // Defaults to "" when nothing is stored; LastDepartmentTask treats an empty name as no
        // last doctor.
        return PreferenceManager.getDefaultSharedPreferences(this).getString(info.uid + key + hospitalId + "_" + departmentId, "");
    }

    private long readStoredLong(String key) {
        UserInfo info = UserDao.findFirstByState0(this);
        // Defaults to -1 when nothing is stored, which LastDepartmentTask and the layout_last
        // click both treat as no last doctor.
        return PreferenceManager.getDefaultSharedPreferences(this).getLong(info.uid + key + hospitalId + "_" + departmentId, -1);
    }

    private void initCalendarAdapter() {
        // 日历适配器
        calendarAdapter = new CalendarAdapter(this, getResources(),
                displayedYear, displayedMonth,
                displayedWeek, displayedWeekCount, 0,
                (displayedWeek == 1) ? true : false);
        // Seven day texts, one per column; dayLabels stays aligned with the adapter currently on
        // calendarGrid.
        dayLabels = calendarAdapter.getCellTexts();
        calendarGrid.setAdapter(calendarAdapter);
        // The adapter picks the cell to select; its text is remembered so later swipes can restore
        // the highlight.
        selectedDayIndex = calendarAdapter.computeSelectedIndex();
        calendarAdapter.setSelectedIndex(selectedDayIndex);
        selectedDayText = dayLabels[selectedDayIndex];
        updateDateHeader(selectedDayIndex);
    }

    private void scheduleSortRefresh(int sortBy) {
        // sortBy 0 reloads the expert list and 1 the by-date list, both from DoctorDao.
        handler2.post(new DoctorSortTask(this, sortBy));
    }

    private void saveExpertSort(int sortBy) {
        // Removes every cached row with this flag before the new rows are inserted, so each
        // response replaces that tab's list instead of adding to it.
        DoctorDao.delete(this, "isExpertSort='" + sortBy + "'");
    }

    private void cancelRequest(String tag) {
        Call call = pendingCalls.get(tag);
        // Does nothing when no call was ever stored under the tag or the call is already
        // cancelled.
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }


    protected void cancelAllRequests() { // 清除一切网络请求
        for (Call call : pendingCalls.values()) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    private void openDoctorDetail(long doctorId) {
        Intent intent = new Intent(DoctorActivity.this, DoctorDetailActivity.class);
        intent.setFlags(0x20000000);
        intent.putExtra("doctorId", doctorId);
        // Request code 101 is matched in onActivityResult to refresh counts or close this screen.
        startActivityForResult(intent, 101);
    }

    //得到医生具体信息
    private String[] getDoctorInfo(long doctorId) {
        // Fixed order: photo, name, grade, order count, collection count, hospital id, department
        // id, comment count.
        String[] result = new String[8];

        Doctor doctor = DoctorDao.query(this, "doctorId='" + doctorId + "'", null, false);

        result[0] = doctor.photo;
        result[1] = doctor.name;
        result[2] = doctor.grade;
        result[3] = String.valueOf(doctor.orderCount);
        result[4] = String.valueOf(doctor.collectionCount);
        result[5] = String.valueOf(hospitalId);
        result[6] = String.valueOf(departmentId);
        result[7] = String.valueOf(doctor.commentCount);

        return result;
    }

    //-----------------------------消息机制--------------------------------

    private void registerEventBus() {// 注册医生信息变化监听
        EventBus.getInstance().register(this);
    }

    private void unregisterEventBus() { // 取消注册医生信息变化监听
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onDoctorChanged(boolean event, long doctorId) { // 医生信息发生变化时刷新列表
        // This reloads the list of the selected tab: by-date (flag 1) or expert (flag 0).
        if (findViewById(R.id.tv_time).isSelected()) {
            handler2.post(new DoctorSortTask(this, 1));
        } else {
            handler2.post(new ScheduleDateTask(this));
        }
    }



    //----------------------------- NetWork method--------------------------------

    @Override
    public void onFailure(Call call, IOException e) { // 网络request失败
        // Only hides the dialog; the list keeps showing whatever is cached in DoctorDao.
        hideLoadingDialog();
        Logger.log(TAG, " on failure error !! ");
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        // The body is read once into a string here and reused for logging, the success check and
        // parsing.
        String responseBody = response.body().string();
        Logger.log(TAG, " onResponse : " + responseBody);

        // Both an HTTP success status and a success result in the JSON body are required before
        // anything is cached.
        if (response.isSuccessful() && JsonUtils.isSuccess(responseBody)) {
            // The request kind is found by comparing the full request URL string with the tag
            // constants.
            if (response.request().url().toString().equals(REQUEST_TAG_LAST_DOCTOR)) {

                // resolve the data
                JSONObject json = JsonUtils.parse(responseBody);
                // The "data" field holds JSON that is parsed a second time to get doctorid and
                // doctorname.
                JSONObject dataObj = JsonUtils.parse(json.optString("data"));

                // save the data
                saveLastDepartment(LAST_DEPARTMENT_ID_KEY, LAST_DEPARTMENT_NAME_KEY, dataObj.optLong("doctorid"), dataObj.optString("doctorname"));
                scheduleInitialLoad();
            } else if (response.request().url().toString().equals(REQUEST_TAG_EXPERT_SORT)) {

                // save the data
                ArrayList<Doctor> doctors = ResponseParser.parseDoctorList(responseBody);
                // Flag 0 marks these rows as the expert list; DoctorSortTask(0) and
                // ScheduleDateTask select on it.
                for (Doctor doctor : doctors) {
                    doctor.isExpertSort = 0;
                }
                saveExpertSort(0);
                DoctorDao.insert(this, doctors);

                // refresh the view
                scheduleSortRefresh(0);
            } else if (response.request().url().toString().equals(REQUEST_TAG_TIME_SORT)) {

                // save the data
                ArrayList<Doctor> doctors = ResponseParser.parseDoctorList(responseBody);
                // Flag 1 marks the by-date rows, so they sit in the same table next to the expert
                // rows without being mixed with them.
                for (Doctor doctor : doctors) {
                    doctor.isExpertSort = 1;
                }
                saveExpertSort(1);
                DoctorDao.insert(this, doctors);

                // refresh the view
                scheduleSortRefresh(1);
            }
        } else {
            // The base class's handleErrorResponse gets the first chance; otherwise the body's
            // "msg" is shown, or an empty message when the body is not JSON.
            if (!handleErrorResponse(responseBody)) {
                JSONObject json = JsonUtils.parse(responseBody);
                showMessage(DoctorActivity.this, json != null ? json.optString("msg") : "", true);
            }
        }
    }



    @Override
    protected void onDestroy() {

        // Pending calls are cancelled before the cached doctors are cleared, then the EventBus
        // listener is removed before the base teardown.
        cancelAllRequests();
        DoctorDao.clear(this);
        unregisterEventBus();
        super.onDestroy();
    }

    //-----------------------------OverRide--------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 101 && resultCode == RESULT_OK) {
            // An OK result without data closes this screen too and passes OK back to its own
            // caller.
            if (data == null) {
                setResult(RESULT_OK);
                finish();
            } else {
                long doctorId = data.getLongExtra("doctor_id", -1);
                Doctor tmpDoctor = DoctorDao.query(this, "doctorId='" + doctorId + "'", null, false);
                // The list is refreshed only when the returned order or attention count is above
                // the cached one; a missing extra reads as -1.
                if (tmpDoctor != null && (data.getIntExtra("order_count", -1) > tmpDoctor.orderCount || data.getIntExtra("attention_count", -1) > tmpDoctor.collectionCount)) {
                    Logger.log(TAG, "onActivityResult");
                    onDoctorChanged(false, doctorId);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        Logger.log(TAG, " id : " + view.getId());
        if (view.getId() == R.id.backBtn) {
            finish();
        } else if (view.getId() == R.id.layout_last) { // 跳转到上次就诊的医生
            // Uses the stored last-doctor id, or -1 when none is stored, in which case
            // LastDepartmentTask has hidden layout_last.
            openDoctorDetail(readStoredLong(LAST_DEPARTMENT_ID_KEY));
        } else if (view.getId() == R.id.tv_expert) { // 专家推荐
            // A click on the tab that is already selected does nothing.
            if (!view.isSelected()) {
                doctorListView.setSelection(0);
                selectTab(true);
                setDateLayoutVisible(true);
                // Shows the cached expert rows at once, then requests fresh ones that replace them
                // when they arrive.
                scheduleSortRefresh(0);
                requestDoctorsByExpert();
            }
        } else if (view.getId() == R.id.tv_time) {
            if (!view.isSelected()) {
                doctorListView.setSelection(0);
                selectTab(false);
                setDateLayoutVisible(false);
                // Rebuilds the strip for the displayed week and then loads today's doctors,
                // whatever day the strip selects.
                initCalendarAdapter();
                requestDoctorsByDate(todayDate);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Rows of the doctor list pass their adapter row id as the doctor id; any other parent is
        // the calendar grid.
        if (parent.getId() == R.id.list) {
            openDoctorDetail(id);
        } else if (view != null) {
            View tv = view
                    .findViewById(R.id.tv_num);
            // Only cells whose day text is enabled react; a disabled cell is ignored.
            if (tv.isEnabled()) {
                Logger.log(
                        TAG,
                        "day:" + dayLabels[position]);
                // 重绘日历表格主体
                calendarAdapter.setSelectedIndex(position);
                selectedDayIndex = position;
                selectedDayText = dayLabels[position];
                calendarAdapter.notifyDataSetChanged();
                int year = calendarAdapter.getYearOf(position);
                int month = calendarAdapter.getMonthOf(position);
                String day = dayLabels[position];
                // 绘制标题显示
                String str = year + "年" + month + "月" + day + "日 周"
                        + getWeekdayLabel(position);
                // 设置当前日期时间
                dateText.setText(str);
                doctorListView.setSelection(0);
                // The date is built without zero padding, in the same form as todayDate.
                requestDoctorsByDate(year + "-" + month + "-" + day);
            }
        }
    }

    /**
     * Column index to weekday character, 0 for Sunday through 6 for Saturday; any other value
     * returns Sunday's character.
     */
    private String getWeekdayLabel(int day) {
        String s = "日";

        if (day == 0) {
            s = "日";
        } else if (day == 1) {
            s = "一";
        } else if (day == 2) {
            s = "二";
        } else if (day == 3) {
            s = "三";
        } else if (day == 4) {
            s = "四";
        } else if (day == 5) {
            s = "五";
        } else if (day == 6) {
            s = "六";
        }

        return s;
    }


    // ----------------------------calendar 接口---------------------
    @Override
    public boolean onDown(MotionEvent e) {
        // Only onFling reacts to gestures; the other callbacks do nothing and return false.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2,
                            float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    // 监听滑动手势
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        boolean result = false;
        // A drag of more than 80 pixels to the left moves to the next week; more than 80 to the
        // right moves to the previous week; anything shorter is not handled.
        if (e1.getX() - e2.getX() > 80) { // 向左划过
            // A fresh grid is built first, so the old one stays visible in the flipper while the
            // new week is prepared.
            createCalendarGrid();

            displayedWeek++;
            // displayedWeek may now exceed the row count; normalizing moves it into the next month
            // before the adapter reads it.
            normalizeWeekPosition();

            // 日历适配器
            calendarAdapter = new CalendarAdapter(this, getResources(),
                    displayedYear, displayedMonth,
                    displayedWeek, displayedWeekCount, 0,
                    (displayedWeek == 1) ? true : false);
            dayLabels = calendarAdapter.getCellTexts();
            calendarGrid.setAdapter(calendarAdapter);

            // Re-marks the selection only when the same column shows the same day text; otherwise
            // the new week has no marked cell and selectedDayIndex keeps its old value.
            if (dayLabels[selectedDayIndex].equals(selectedDayText)) {
                calendarAdapter.setSelectedIndex(selectedDayIndex);
            }

            // The new grid goes in at index 1, showNext animates to it, and removing index 0 drops
            // the old grid, leaving one child again.
            calendarFlipper.addView(calendarGrid, 1);
            calendarFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_in));
            calendarFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_left_out));
            calendarFlipper.showNext();
            calendarFlipper.removeViewAt(0);
            result = true;
        } else if (e1.getX() - e2.getX() < -80) { // 向右划过
            createCalendarGrid();

            displayedWeek--;
            // displayedWeek may now be 0; normalizing moves it to the right row of the previous
            // month.
            normalizeWeekPosition();

            // 日历适配器
            calendarAdapter = new CalendarAdapter(this, getResources(),
                    displayedYear, displayedMonth,
                    displayedWeek, displayedWeekCount, 0,
                    (displayedWeek == 1) ? true : false);
            dayLabels = calendarAdapter.getCellTexts();
            calendarGrid.setAdapter(calendarAdapter);

            if (dayLabels[selectedDayIndex].equals(selectedDayText)) {
                calendarAdapter.setSelectedIndex(selectedDayIndex);
            }

            calendarFlipper.addView(calendarGrid, 1);
            calendarFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_in));
            calendarFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
                    R.anim.push_right_out));
            // Mirror of the left swipe: showPrevious with the right-push animations, then the old
            // grid at index 0 is removed.
            calendarFlipper.showPrevious();
            calendarFlipper.removeViewAt(0);
            result = true;
        }
        return result;
    }

    @Override
    public void onDoctorClick(View view, Doctor doctor) {
        // Opens the same detail screen as a row click, using the doctor's own id.
        openDoctorDetail(doctor.doctorId);
    }

    /**
     * 按排序方式从数据库读取医生并刷新列表
     */
    class DoctorSortTask implements Runnable {

        /**
         * 0 selects the expert rows and ordering, any other value the by-date rows sorted by name.
         */
        private int sortBy;
        private DoctorActivity doctorActivity;

        public DoctorSortTask(DoctorActivity activity, int sortBy) {
            this.sortBy = sortBy;
            this.doctorActivity = activity;
        }

        @Override
        public void run() {
            int count = 0;

            // 排序显示专家列表
            String orderBy = (sortBy == 0 ? ("invisibleIndex ASC," +
                    "typeIndex DESC,orderCount DESC,collectionCount DESC") : "invisibleIndex ASC,name ASC");
            // Both orderings put invisibleIndex first; the expert ordering then ranks by
            // typeIndex, order count and collection count, all descending.
            ArrayList<Doctor> doctors = DoctorDao.queryList(doctorActivity, "isExpertSort='" + sortBy + "'", orderBy);

            if (doctors != null) {
                count = doctors.size();
                initDoctorBackgroundState(sortBy, doctors);
            }

            // The adapter is set even when the query returns null.
            doctorListView.setAdapter(new DoctorListAdapter(doctorActivity, doctors));

            // The not-found message is shown only for an empty by-date list; an empty expert list
            // shows no message.
            if (sortBy != 0 && count == 0) {
                showMessage(doctorActivity, "未找到该科室，请选择其他下来管", true);
            }
        }

        private void initDoctorBackgroundState(int i, ArrayList<Doctor> doctors) {
            // For the expert list, rows from index 1 get ex1 = 1 and the last row then gets 2; the
            // first row keeps its value unless it is also the last. Example: with three doctors,
            // rows 1 and 2 get 1, then row 2 becomes 2.
            if (i == 0 && !doctors.isEmpty()) {
                Doctor doctor;
                for (int j = 1; j < doctors.size(); j++) {
                    doctor = doctors.get(j);
                    doctor.ex1 = 1;
                }
                doctor = doctors.get(doctors.size() - 1);
                doctor.ex1 = 2;
            }
        }

    }

    class LastDepartmentTask implements Runnable {
        private DoctorActivity doctorActivity;

        public LastDepartmentTask(DoctorActivity activity) {
            this.doctorActivity = activity;
        }

        @Override
        public void run() {
            // Both values come from preferences written by saveLastDepartment for the current
            // user, hospital and department.
            long lastDoctorId = readStoredLong(LAST_DEPARTMENT_ID_KEY);
            String lastDoctorName = readStoredString(LAST_DEPARTMENT_NAME_KEY);
            View lastLayout = findViewById(R.id.layout_last);
            // The click listener is set on every run, even when the layout is about to be hidden.
            lastLayout.setOnClickListener(this.doctorActivity);
            // The layout is shown only when both a doctor id and a non-empty name are stored.
            if (lastDoctorId != -1 && !TextUtils.isEmpty(lastDoctorName)) {
                lastLayout.setVisibility(View.VISIBLE);
                TextView lastTextView = (TextView) lastLayout.findViewById(R.id.tv_last);
                lastTextView.setText(lastDoctorName);
                lastTextView.setTextColor(getResources().getColor(R.color.color_gray_7f7f7f));
            } else {
                lastLayout.setVisibility(View.GONE);
            }
        }
    }

    class ScheduleDateTask implements Runnable {
        private DoctorActivity doctorActivity;

        public ScheduleDateTask(DoctorActivity activity) {
            this.doctorActivity = activity;
        }

        @Override
        public void run() {
            // Always lists the flag-0 expert rows with the expert ordering, like DoctorSortTask(0)
            // but without the ex1 marking.
            int sortBy = 0;

            doctorListView.setAdapter(new DoctorListAdapter(this.doctorActivity,
                    DoctorDao.queryList(this.doctorActivity, "isExpertSort='" + sortBy + "'", "invisibleIndex ASC," + "typeIndex DESC,orderCount DESC,collectionCount DESC")));
        }
    }
}
