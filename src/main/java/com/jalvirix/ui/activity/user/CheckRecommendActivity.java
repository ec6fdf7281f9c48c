/*
 * Shows a paged list of recommendation records for a date range, fetched through RankService. The
 * range can be today, yesterday, the day before yesterday, or a custom start and end pair. Each
 * query path sets queryType and pageIndex, clears recommendList and recommendBuffer, and calls
 * requestRecords; its response replaces recommendList and installs a new RecommendAdapter. Pull-up
 * paging goes through requestMoreRecords, which appends to the same list. RecommendAdapter keeps
 * no list of its own and reads the activity's recommendList, so every change to that field shows
 * after notifyDataSetChanged. The custom range is picked with one shared DatePickerDialog, and
 * onDateSet disables the confirm button while the start is after the end.
 */
package com.jalvirix.ui.activity.user;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.entities.RecommendCheck;
import com.jalvirix.net.Api;
import com.jalvirix.net.ApiException;
import com.jalvirix.net.RankService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

public class CheckRecommendActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    public static final String TAG = "CheckRecommendActivity";

    private Button startDateBtn, endDateBtn, confirmBtn;
    private Button todayBtn, yesterdayBtn, anotherDayBtn;
    private ListView listView;

    private LinearLayout noDataLayout;
    private TextView defaultText;

    // queryType: 1 = custom range, 2 = today, 3 = yesterday, 4 = the day before yesterday
    private int pickTarget, queryType;
    /**
     * Replaced with a new RecommendAdapter after each successful first-page response; callers cast
     * it back to RecommendAdapter before notifying it.
     */
    BaseAdapter adapter;

    /**
     * Both hold midnight of the chosen day, set by initDates and applyPickedDate; they are used
     * only for the start-not-after-end check, while requests send the button texts.
     */
    private Date startDate, endDate;
    /**
     * Shows the number of loaded rows as 共N条.
     */
    TextView recommendCount;
    PullToRefreshListView pullListView;

    /**
     * The rows on screen: requestRecords replaces this list, requestMoreRecords appends to it, and
     * the quick-day, confirm and pull-down paths clear it before a new query.
     */
    List<RecommendCheck> recommendList;
    /**
     * Holds the last page returned by requestMoreRecords before it is appended; cleared together
     * with recommendList.
     */
    List<RecommendCheck> recommendBuffer;
    int pageSize;

    /**
     * The call in flight, kept so cancelRequest and onDestroy can cancel it.
     */
    private Call request;

    /**
     * Read when the field initializers run, so the picker opens on the day the activity was
     * created.
     */
    private Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
    /**
     * Year bounds handed to setYearRange: 1900 up to the current year.
     */
    private int currentYear = calendar.get(Calendar.YEAR), minYear = 1900;
    /**
     * One picker instance is reused for both the start and end buttons; it reports back through
     * onDateSet, and pickTarget tells which button opened it.
     */
    private DatePickerDialog datePicker = DatePickerDialog.newInstance(this, currentYear, calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
    /**
     * Last values from onDateSet; the month goes straight into Calendar.set, which counts months
     * from zero.
     */
    private int pickedYear, pickedMonth, pickedDay;
    /**
     * Page sent with each request: reset to 0 for a new query and raised by one on each pull-up,
     * e.g. 0, then 1, then 2 after two pulls.
     */
    private int pageIndex = 0;

    /**
     * Built for the RECOMMEND request type and cast to RankService; both request methods in this
     * class go through it.
     */
    private RankService recommendApi = (RankService) new RequestBuilder<>()
            .build(RequestBuilder.RequestType.RECOMMEND);
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkrecommend);
        CommonUtils.bindBackButton(this);
        // Order matters: initViews creates the lists and finds the buttons that initDates writes,
        // and loadDefaultData reads those button texts.
        initViews();
        initDates();
        loadDefaultData();

    }

    /**
     * Runs the first query; both buttons hold today's date from initDates, so this matches the
     * today button, with page 0 and the type string "8".
     */
    private void loadDefaultData() {
        String start = startDateBtn.getText() + "";
        String end = endDateBtn.getText() + "";

        queryType = 2;
        Logger.debug(TAG, "参数：s1日期+s2日期：" + start + "  " + end);
        requestRecords(start, end, pageIndex, "8", queryType);
    }

    /**
     * Creates both lists before the adapter, since RecommendAdapter reads recommendList as soon as
     * it is attached. It also routes every button click to onClick and pull gestures to onRefresh.
     */
    private void initViews() {
        recommendList = new ArrayList<>();
        recommendBuffer = new ArrayList<>();
        noDataLayout = (LinearLayout) findViewById(R.id.no_data_display);
        defaultText = (TextView) findViewById(R.id.default_txt);

        startDateBtn = (Button) findViewById(R.id.btn_start);
        endDateBtn = (Button) findViewById(R.id.btn_end);
        confirmBtn = (Button) findViewById(R.id.btn_sure);
        todayBtn = (Button) findViewById(R.id.today_btn);
        yesterdayBtn = (Button) findViewById(R.id.yesterday_btn);
        anotherDayBtn = (Button) findViewById(R.id.annotherday_btn);

        recommendCount = (TextView) findViewById(R.id.recommend_count);
        pullListView = (PullToRefreshListView) findViewById(R.id.listView2);
        adapter = new RecommendAdapter(this);

        startDateBtn.setOnClickListener(this);
        endDateBtn.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
        todayBtn.setOnClickListener(this);
        yesterdayBtn.setOnClickListener(this);
        anotherDayBtn.setOnClickListener(this);

        pullListView.setOnRefreshListener(this);
        pullListView.setOnLastItemVisibleListener(this);

        pullListView.setScrollingWhileRefreshingEnabled(true);
        // Mode BOTH enables pulling from the top and from the bottom of the list.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);

        // The end-side loading proxy (start false, end true) receives the labels shown for the
        // pull-up gesture.
        pullListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
        pullListView.getLoadingLayoutProxy(false, true).setRefreshingLabel("正在加载...");
        pullListView.getLoadingLayoutProxy(false, true).setReleaseLabel("松开加载更多...");
        // The inner ListView gets the adapter and is the view scrolled back to row 0 after each
        // reload.
        listView = pullListView.getRefreshableView();
        listView.setAdapter(adapter);

    }

    /**
     * Puts today's date as yyyy-MM-dd on both buttons and parses that text back, so startDate and
     * endDate hold today at 00:00 rather than the current time. A parse failure only prints the
     * trace and leaves the dates null.
     */
    private void initDates() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        startDateBtn.setText(sdf.format(cal.getTime()));
        endDateBtn.setText(sdf.format(cal.getTime()));
        try {
            startDate = sdf.parse(sdf.format(cal.getTime()));
            endDate = sdf.parse(sdf.format(cal.getTime()));

        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the given page for the start/end strings and replaces what is shown. It shows the
     * loading dialog and cancels an earlier call still running before starting this one; type is
     * passed to the API unchanged.
     */
    private void requestRecords(String start, String end, int page, String type, int qType) {

        showLoadingDialog(this);
        try {
            cancelRequest();
            request = recommendApi.getRecommendList(CheckRecommendActivity.this, start, end, page, type, new Api.RequestListener<List<RecommendCheck>>() {
                @Override
                public void onException(Exception e) {
                    // Posted to handler2 so the dialog, refresh indicator, toast and empty view
                    // are updated together; the list keeps what the caller left in it.
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            pullListView.onRefreshComplete();
                            ToastUtils.show(CheckRecommendActivity.this, ApiException.getMessage(e), 1);
                            adapter.notifyDataSetChanged();
                            updateEmptyView();
                        }
                    });
                }

                @Override
                public void onResponse(List<RecommendCheck> data) {
                    // Only a non-empty reply replaces recommendList. On null or empty the list
                    // stays as the caller left it, which is empty on every path here: each clears
                    // it first, and on the first load it is the new list from initViews.
                    if (data != null && data.size() != 0) {
                        // The adapter reads this field, so assigning the response is enough for it
                        // to be shown; e.g. 12 records set the label to 共12条.
                        recommendList = data;
                        recommendCount.setText("共" + data.size() + "条");
                        pullListView.getRefreshableView();
                        pageSize = recommendList.size();
                        // A new adapter is set on the pull view after each successful reload.
                        adapter = new RecommendAdapter(CheckRecommendActivity.this);
                        pullListView.setAdapter(adapter);
                        Logger.debug(TAG, "###################" + recommendList.size());
                    }
                    hideLoadingDialog();
                    updateEmptyView();
                    pullListView.onRefreshComplete();
                    // Posted so the redraw and the jump to row 0 run after the state above has
                    // been set.
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RecommendAdapter) adapter).notifyDataSetChanged();
                            // 回到顶部
                            listView.setSelection(0);
                        }
                    });

                }
            });
        } catch (IOException e) {
            // The exception is only printed here.
            e.printStackTrace();
        }

    }

    /**
     * Skips a null call and one that is already cancelled.
     */
    private void cancelRequest() {
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }


    /**
     * Holds no data of its own: the count, items and rows all come from the activity's current
     * recommendList, so it follows both replacement and appending of that list.
     */
    class RecommendAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;

        public RecommendAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void appendItems(List<RecommendCheck> list) {
            if (recommendList != null) {
                recommendList.addAll(list);
                notifyDataSetChanged();
            }

        }

        @Override
        public int getCount() {
            return recommendList.size();
        }

        @Override
        public Object getItem(int position) {
            return recommendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // Holder reuse: a new row inflates item_resister and caches its two TextViews in a
            // ViewHolder tag, and a recycled row reads them back from the tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_resister, null);

                holder.dayText = (TextView) convertView.findViewById(R.id.rankDay);
                holder.numText = (TextView) convertView.findViewById(R.id.rankNum);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Logger.debug(TAG, ">>--2-->>    " + recommendList.size());
            if (recommendList.size() != 0) {
                // Fills the day and count text from the record at this position.
                holder.dayText.setText(recommendList.get(position).registerDay);
                String recommendnum = recommendList.get(position).registerNum;
                holder.numText.setText(recommendnum);
            }

            return convertView;
        }
    }

    class ViewHolder {
        TextView dayText;
        TextView numText;
    }

    /**
     * While recommendList has rows, noDataLayout is shown and defaultText hidden; with no rows it
     * is the reverse. Called after every response and failure.
     */
    final void updateEmptyView() {
        if (recommendList.size() != 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            defaultText.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            defaultText.setVisibility(View.VISIBLE);
        }

    }


    @Override
    public void onClick(View v) {

        // The date buttons only open the picker. The quick-day and confirm buttons each reset the
        // page to 0, set which quick-day button is selected, clear both lists and start a new
        // query.
        switch (v.getId()) {
            case R.id.btn_start:
                // 1 means the start button and 2 the end button; applyPickedDate writes the picked
                // date to the matching one.
                pickTarget = 1;
                showDatePicker();
                break;
            case R.id.btn_end:
                pickTarget = 2;
                showDatePicker();
                break;
            case R.id.today_btn:
                queryType = 2;
                pageIndex = 0;
                todayBtn.setSelected(true);
                yesterdayBtn.setSelected(false);
                anotherDayBtn.setSelected(false);
                recommendList.clear();
                recommendBuffer.clear();

                // Start and end are the same day string, so the query covers only today.
                Calendar todayCalendar = Calendar.getInstance();
                SimpleDateFormat todayTime = new SimpleDateFormat("yyyy-MM-dd");
                String todayAfter = todayTime.format(todayCalendar.getTime());
                String todayDate = todayTime.format(todayCalendar.getTime());
                Logger.debug(TAG, "今天的日期-------》》》" + todayTime.format(todayCalendar.getTime()));
                requestRecords(todayAfter, todayDate, pageIndex, "8", queryType);
                break;
            case R.id.yesterday_btn:
                queryType = 3;
                pageIndex = 0;
                todayBtn.setSelected(false);
                yesterdayBtn.setSelected(true);
                anotherDayBtn.setSelected(false);
                recommendList.clear();
                recommendBuffer.clear();

                Calendar yesCalendar = Calendar.getInstance();
                yesCalendar.add(Calendar.DATE, -1);
                // This pattern ends with a space, so the date string sent for yesterday carries a
                // trailing space, unlike the today path.
                SimpleDateFormat yesTime = new SimpleDateFormat("yyyy-MM-dd ");
                String yes = yesTime.format(yesCalendar.getTime());
                Logger.debug(TAG, "昨天的日期-------》》》" + yesterdayBtn);
                requestRecords(yes, yes, pageIndex, "8", queryType);
                break;
            case R.id.annotherday_btn:
                queryType = 4;
                pageIndex = 0;
                todayBtn.setSelected(false);
                yesterdayBtn.setSelected(false);
                anotherDayBtn.setSelected(true);
                recommendList.clear();
                recommendBuffer.clear();

                Calendar anCalendar = Calendar.getInstance();
                // Two days back, sent as both start and end, as with yesterday.
                anCalendar.add(Calendar.DATE, -2);
                SimpleDateFormat antherTime = new SimpleDateFormat("yyyy-MM-dd ");
                String ant = antherTime.format(anCalendar.getTime());
                Logger.debug(TAG, "前天的日期-------》》》" + ant);
                requestRecords(ant, ant, pageIndex, "8", queryType);
                break;
            case R.id.btn_sure:

                // The custom range sends the button texts, which applyPickedDate keeps in
                // yyyy-MM-dd form; startDate and endDate only enable or disable this button.
                queryType = 1;
                pageIndex = 0;
                todayBtn.setSelected(false);
                yesterdayBtn.setSelected(false);
                anotherDayBtn.setSelected(false);

                recommendList.clear();
                recommendBuffer.clear();
                Logger.debug(TAG, "参数：startBtn日期+endBtn日期：" + startDateBtn.getText() + "  " + endDateBtn.getText());
                requestRecords(startDateBtn.getText() + "", endDateBtn.getText() + "", pageIndex, "8", queryType);

                break;
            default:
                break;
        }
    }

    /**
     * The same dialog instance is shown each time, with years limited to minYear through
     * currentYear.
     */
    private void showDatePicker() {
        datePicker.b(calendar);
        datePicker.setYearRange(minYear, currentYear);
        datePicker.show(getFragmentManager(), "datePicker");
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        this.pickedYear = year;
        this.pickedMonth = monthOfYear;
        this.pickedDay = dayOfMonth;
        applyPickedDate();
    }

    /**
     * Builds a Calendar from the picked values, formats it as yyyy-MM-dd and parses it back, so
     * the stored Date is midnight of that day whatever the current time. Only the button chosen by
     * pickTarget changes.
     */
    private void applyPickedDate() {
        Calendar cl = Calendar.getInstance();
        cl.set(pickedYear, pickedMonth, pickedDay);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        if (pickTarget == 1) {
            startDateBtn.setText(format.format(cl.getTime()));
            String stime = format.format(cl.getTime());
            try {
                startDate = format.parse(stime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (pickTarget == 2) {
            endDateBtn.setText(format.format(cl.getTime()));
            String stime = format.format(cl.getTime());
            try {
                endDate = format.parse(stime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // With both dates known, a start later than the end disables confirm. E.g. a start on the
        // 10th and an end on the 8th of a month give compareTo > 0, a toast and the cancel_f
        // background. Equal dates pass, since compareTo returns 0.
        if (startDate != null && endDate != null) {
            if (startDate.compareTo(endDate) > 0) {
                ToastUtils.show(CheckRecommendActivity.this, "请选择正确的日期", 1);
                confirmBtn.setClickable(false);
                confirmBtn.setBackgroundResource(R.drawable.cancel_f);
            } else {
                confirmBtn.setClickable(true);
                confirmBtn.setBackgroundResource(R.drawable.btn_nor);
            }
        }
    }

    /**
     * PullToRefresh刷新回调（下拉刷新、上拉加载）
     */
    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        // The two checks run independently. The first clears both lists and reloads page 0 of the
        // current queryType; the second raises pageIndex and appends the next page through
        // requestMoreRecords. When a check is false, onRefreshComplete ends the refresh indicator.
        if (pullListView.h()) {
            recommendList.clear();
            recommendBuffer.clear();
            // Each queryType rebuilds its dates the way onClick does, so a reload of today after
            // midnight asks for the new day.
            if (queryType == 1) {
                pageIndex = 0;

                requestRecords(startDateBtn.getText() + "", endDateBtn.getText() + "", pageIndex, "8", 1);
                Logger.debug(TAG, "***onRefresh2:mPage的值： *****" + pageIndex);
            }
            if (queryType == 2) {
                pageIndex = 0;

                Calendar todayCalenda = Calendar.getInstance();
                SimpleDateFormat todayTime = new SimpleDateFormat("yyyy-MM-dd");
                String todayDate = todayTime.format(todayCalenda.getTime());
                recommendBuffer.clear();
                requestRecords(todayDate, todayDate, pageIndex, "8", 2);

            }
            if (queryType == 3) {
                pageIndex = 0;

                Calendar yesCalenda = Calendar.getInstance();
                yesCalenda.add(Calendar.DATE, -1);
                SimpleDateFormat yesTime = new SimpleDateFormat("yyyy-MM-dd ");
                String yesDate = yesTime.format(yesCalenda.getTime());
                recommendBuffer.clear();
                requestRecords(yesDate, yesDate, pageIndex, "8", 3);

            }
            if (queryType == 4) {
                pageIndex = 0;

                Calendar anotherCalenda = Calendar.getInstance();
                anotherCalenda.add(Calendar.DATE, -2);
                SimpleDateFormat annotherTime = new SimpleDateFormat("yyyy-MM-dd ");
                String anotherDate = annotherTime.format(anotherCalenda.getTime());
                recommendBuffer.clear();
                requestRecords(anotherDate, anotherDate, pageIndex, "8", 4);
            }

        } else {
            pullListView.onRefreshComplete();
        }

        // Example: after a today query pageIndex is 0; this branch sends page 1, the next pull
        // page 2, until a new query resets it.
        if (pullListView.i()) {
            if (queryType == 1) {
                pageIndex++;

                String as1 = startDateBtn.getText() + "";
                String as2 = endDateBtn.getText() + "";
                recommendBuffer.clear();
                requestMoreRecords(as1, as2, pageIndex, "8");
                Logger.debug(TAG, "***onRefresh2:mPage的值： *****" + pageIndex);

            }
            if (queryType == 2) {
                pageIndex++;

                Calendar todayCalendar = Calendar.getInstance();
                SimpleDateFormat todayTime = new SimpleDateFormat("yyyy-MM-dd");
                String todayDate = todayTime.format(todayCalendar.getTime());
                recommendBuffer.clear();
                requestMoreRecords(todayDate, todayDate, pageIndex, "8");
            }
            if (queryType == 3) {
                pageIndex++;

                Calendar yesCalendar = Calendar.getInstance();
                yesCalendar.add(Calendar.DATE, -1);
                SimpleDateFormat yesTime = new SimpleDateFormat("yyyy-MM-dd ");
                String yesDate = yesTime.format(yesCalendar.getTime());
                recommendBuffer.clear();
                requestMoreRecords(yesDate, yesDate, pageIndex, "8");
            }
            if (queryType == 4) {
                pageIndex++;

                Calendar anotherCalendar = Calendar.getInstance();
                anotherCalendar.add(Calendar.DATE, -2);
                SimpleDateFormat anotherTime = new SimpleDateFormat("yyyy-MM-dd ");
                String anotherDate = anotherTime.format(anotherCalendar.getTime());
                recommendBuffer.clear();
                requestMoreRecords(anotherDate, anotherDate, pageIndex, "8");
            }

        } else {
            pullListView.onRefreshComplete();

        }

    }

    /**
     * listview上拉到底部
     */
    @Override
    public void onLastItemVisible() {

    }

    /**
     * Loads the given page and appends it to recommendList. Unlike requestRecords it does not
     * cancel an earlier call; it only overwrites request, so onDestroy cancels just the latest
     * one.
     */
    public void requestMoreRecords(String s1, String s2, int page, String rankType) {
        showLoadingDialog(this);
        Logger.debug(TAG, "*里面的**onRefresh:mPage的值： *****" + pageIndex);
        try {
            request = recommendApi.getRecommendList(CheckRecommendActivity.this, s1, s2, page, rankType, new Api.RequestListener<List<RecommendCheck>>() {
                @Override
                public void onException(Exception e) {
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            pullListView.onRefreshComplete();
                            ToastUtils.show(CheckRecommendActivity.this, ApiException.getMessage(e), 1);
                            updateEmptyView();

                        }
                    });

                }

                @Override
                public void onResponse(List<RecommendCheck> data) {
                    // A non-empty page is appended and the label shows the running total, e.g. 8
                    // rows plus 8 new reads 共16条. On an empty or null page nothing is added, and
                    // pageIndex keeps its raised value.
                    if (data != null && data.size() != 0) {
                        recommendBuffer = data;
                        recommendList.addAll(recommendBuffer);
                        pageSize = recommendList.size();
                        recommendCount.setText("共" + pageSize + "条");

                    }
                    pullListView.onRefreshComplete();
                    hideLoadingDialog();
                    updateEmptyView();
                    // Notifies the adapter installed by the last requestRecords; unlike
                    // requestRecords, this does not scroll back to the top.
                    handler2.post(new Runnable() {
                        @Override
                        public void run() {
                            ((RecommendAdapter) adapter).notifyDataSetChanged();
                        }
                    });

                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending call before the activity is torn down.
        cancelRequest();
        super.onDestroy();
    }
}
