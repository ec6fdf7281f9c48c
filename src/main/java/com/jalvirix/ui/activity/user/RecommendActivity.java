/*
 * Shows a monthly recommendation ranking: a ViewPager with one page per month, from a stored
 * minimum month up to the current month, above a pull-to-refresh list of ranks for the selected
 * month. On start it asks the server for the minimum month while the stored value is still the
 * default "201512"; otherwise it loads the selected month's figures. The activity is the callback
 * for every request, and onResponse tells them apart by comparing the request URL with
 * AppConstants values, handing UI updates to handler2 runnables. pendingCalls keeps the live Call
 * per key so a repeated request can cancel the previous one.
 */
package com.jalvirix.ui.activity.user;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.entities.MonthInfo;
import com.jalvirix.entities.RankInfo;
import com.jalvirix.entities.RecMonthInfo;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.RankService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 推荐排行榜界面类
 */
public class RecommendActivity extends BaseActivity
        implements ViewPager.OnPageChangeListener, View.OnClickListener, ApiCallbacks.ResponseCallback {
    private static final String TAG = "RecommendActivity";
    private static final int PAGE_SIZE = 10;
    ViewPager pager;
    PullToRefreshListView listRefresh;
    private ListView listView;
    private RelativeLayout titleLayout;
    BaseAdapter adapter;
    MonthPagerAdapter pagerAdapter;

    /**
     * Keyed by the same AppConstants values that onResponse compares as URLs. Month-rank keys add
     * the month string, e.g. MONTH_INFO_REQUEST + "201603", so calls for different months sit
     * under different keys.
     */
    private Map<String, Call> pendingCalls = new HashMap<>();
    private RankService rankService;
    /**
     * The same list instance is handed to RankingAdapter, so the adapter's replaceAll, appendAll
     * and clearAll change this list.
     */
    private List<RankInfo> rankList;

    int currentPage = 0;
    /**
     * Set back to false on a page change, on a rank-list failure and on any unsuccessful response.
     */
    boolean loading = false;

    /**
     * The service and the empty rankList both exist before onCreate, which hands rankList to the
     * adapter.
     */
    public RecommendActivity() {
        rankService = (RankService) new RequestBuilder<>().build(RequestBuilder.ServiceType.RECOMMEND);
        rankList = new ArrayList<>();
    }

    /**
     * 初始化UI界面函数
     *
     * @param savedInstanceState 用来进行bundle传值
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);//设置界面
        CommonUtils.bindBackButton(this);//顶部返回按钮监听事件

        pager = (ViewPager) findViewById(R.id.pager);
        titleLayout = (RelativeLayout) findViewById(R.id.title_family_layout);
        // Must run before the adapter is set, since it assigns listView.
        initRefresh();

        adapter = new RankingAdapter(this, rankList);
        listView.setAdapter(adapter);
        findViewById(R.id.img_more).setOnClickListener(this);

        // Runs before the month check below, whose else branch reads pagerAdapter and the current
        // item.
        setupPager();//初始化页面滚动条

        // 从后台请求月份信息
        if (getMinMonth().equals("201512")) {
            // A successful reply saves the month and posts ReloadRecommendRunnable.
            requestMinMonth();
        } else {
            loadMonthRank(pagerAdapter.getMonthKey(pager.getCurrentItem()));
        }
        // The dialog is shown after the request is sent; the response and failure paths hide it.
        showLoadingDialog(this);
    }

    /**
     * 初始化listview控件函数
     */
    private void initRefresh() {
        listRefresh = (PullToRefreshListView) findViewById(R.id.lv_ranking);
        listRefresh.setScrollingWhileRefreshingEnabled(true);
        listRefresh.setOnRefreshListener(new RecommendRefreshListener(this));
        listRefresh.setOnLastItemVisibleListener(new RecommendLoadMoreListener(this));
        listView = listRefresh.getRefreshableView();
    }

    /**
     * 初始化滑动加载界面函数
     */
    final void setupPager() {
        List<MonthInfo> months = buildMonths();
        pagerAdapter = new MonthPagerAdapter(this, months);
        pager.setAdapter(pagerAdapter);
        // Passing getCount(), one past the last index, makes ViewPager clamp to the last page,
        // which is the current month. The listener is not attached yet, so no onPageSelected fires
        // for this.
        pager.setCurrentItem(pagerAdapter.getCount());
        // Removing first keeps the activity from being registered twice if setupPager runs again.
        pager.removeOnPageChangeListener(this);
        pager.addOnPageChangeListener(this);
    }

    /**
     * 发送获得最小月份的请求
     */
    private void requestMinMonth() {
        // At most one minimum-month call is kept: an earlier one is cancelled and replaced.
        cancelCall(AppConstants.MIN_MONTH_REQUEST);
        Call call = rankService.getMinMonth(this, this);
        pendingCalls.put(AppConstants.MIN_MONTH_REQUEST, call);
    }

    /**
     * 发送获取月份排名的请求
     *
     * @param monthStr 获得的月份信息
     */
    void loadMonthRank(@NonNull String monthStr) {
        // Earlier calls are not cancelled here; a new call for the same month replaces the map
        // entry.
        Call call = rankService.getMonthRank(this, monthStr, this);
        pendingCalls.put(AppConstants.MONTH_INFO_REQUEST + monthStr, call);
    }

    /**
     * 发送获取排行榜列表的请求
     *
     * @param monthKey 月份
     * @param page     页码
     * @param pageSize 每页多少行
     */
    void loadRankPage(@NonNull String monthKey, int page, int pageSize) {
        // Cancels the previous rank-list call so only the latest page request is tracked.
        cancelCall(AppConstants.RANK_LIST_REQUEST);
        Call call = rankService.getRankPage(this, monthKey, page, pageSize, this);
        pendingCalls.put(AppConstants.RANK_LIST_REQUEST, call);
    }

    /**
     * 构建从最小月份到当前月份的月份列表
     */
    private List<MonthInfo> buildMonths() {
        List<MonthInfo> months = new ArrayList<>();

        Calendar calendar = Calendar.getInstance(TimeZone.getDefault());
        int tmpcurDate = calendar.get(Calendar.YEAR);
        // Calendar months are 0-based, so 1 is added.
        int tmpcurMonth = calendar.get(Calendar.MONTH) + 1;  //真实月份

        String tmpdate = getMinMonth();
        Logger.log(TAG, " tmpdate : " + tmpdate);
        // Expects the stored value in yyyyMM form: "201512" gives year 2015 and month 12.
        // Non-digit text makes parseInt throw NumberFormatException.
        int tmpyear = Integer.parseInt(tmpdate.substring(0, 4));
        int tmpmonth = Integer.parseInt(tmpdate.substring(4, tmpdate.length()));
        // Counts months inclusively. Minimum 201512 and current March 2016 give (2016-2015+1)*12 -
        // 12 - (12-3) + 1 = 4, namely 12/2015 and 01, 02, 03/2016.
        int monthCount = (tmpcurDate - tmpyear + 1) * 12 - tmpmonth - (12 - tmpcurMonth) + 1;//最小月份到当前月份的月数
        for (int i = 0; i < monthCount; i++) {
            int tmpi = tmpmonth + i;
            // On passing December the year advances and counting restarts at January, with
            // monthCount cut by i. In the 4-month example, at i=1 tmpi is 13, so year becomes
            // 2016, monthCount 3 and i 0. That entry still uses tmpi 13, giving month 1, and the
            // next iterations (i=1, 2) give 02 and 03.
            if (tmpmonth + i > 12) {
                tmpyear += 1;
                monthCount = monthCount - i;
                tmpmonth = 1;
                i = 0;
            }
            Logger.log(TAG, " tmpyear : " + tmpyear + " monthCount : " + monthCount + " i : " + i);
            MonthInfo monthInfo = new MonthInfo();
            monthInfo.year = tmpyear + "";
            // tmpi % 12 maps 12 to 12 and 13 to 1; months below 10 get a leading zero so
            // getMonthKey yields the yyyyMM form.
            int newMonth = tmpi % 12 == 0 ? 12 : tmpi % 12;
            monthInfo.month = newMonth < 10 ? "0" + newMonth : newMonth + "";
            Logger.log(TAG, " date to string : " + monthInfo.toString());
            months.add(monthInfo);
        }
        return months;
    }

    /**
     * 取消指定的请求
     *
     * @param callKey 请求对应的key
     */
    private void cancelCall(@NonNull String callKey) {
        // The entry is removed before cancelling, so the key is free for the next call.
        if (pendingCalls.containsKey(callKey)) {
            Call call = pendingCalls.remove(callKey);
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * 如果请求未被取消，将所有请求设为被取消状态
     */
    protected void cancelAllCalls() {
        // Cancels without removing entries, so the map keeps holding the cancelled calls.
        for (Call c : pendingCalls.values()) {
            if (!c.isCanceled()) {
                c.cancel();
            }
        }
    }

    /**
     * 设置推荐界面弹出窗显示的界面内容（使用蒙版遮罩层，体现POP UP）
     */
    private void showPopup() {
        Rect win = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(win);//获取整个window的rect
        // Places the popup just below the title bar: the visible frame's top plus the title
        // height, moved up by dimension c6. x is dimension c8 measured from the right edge because
        // of Gravity.RIGHT.
        int popupY = win.top + titleLayout.getHeight() - (int) getResources().getDimension(R.dimen.c6);
        int popupX = (int) getResources().getDimension(R.dimen.c8);
        View anchor = titleLayout.findViewById(R.id.img_more);

        View popup = getLayoutInflater().inflate(R.layout.pup_dialog_recommned, null);

        WindowManager.LayoutParams lp = getWindow().getAttributes();//获取当前window的LayoutParams（布局参数）
        // Dims the activity window to half opacity before the popup appears.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);//修改布局中属性

        final PopupWindow window = new PopupWindow(popup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even one with no bitmap, is what lets PopupWindow close on
        // outside touches.
        window.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));//设置弹出窗背景为空
        window.setOutsideTouchable(true);//点击外围可关闭
        window.setAnimationStyle(android.R.style.Animation_Dialog);
        // The dismiss listener is given this activity.
        window.setOnDismissListener(new RecommendPopupDismissListener(this));
        window.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, popupX, popupY);
        // One listener instance serves both buttons and is given the popup window.
        RecommendPopupClickListener listener = new RecommendPopupClickListener(this, window);
        window.getContentView().findViewById(R.id.btn_query).setOnClickListener(listener);
        window.getContentView().findViewById(R.id.btn_know).setOnClickListener(listener);
    }

    /**
     * 获取最小月份
     *
     * @return 保存的最小月份，默认为201512
     */
    private String getMinMonth() {
        // The default "201512" doubles as the signal in onCreate that the minimum month has not
        // been fetched yet.
        return PreferenceManager.getDefaultSharedPreferences(this).getString("minmonth", "201512");
    }

    /**
     * 将获得的月份保存到xml文件
     *
     * @param month key：minmonth  value：month
     */
    private void saveMinMonth(@NonNull String month) {
        // commit writes synchronously, so the saved month is in place before
        // ReloadRecommendRunnable is posted.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("minmonth", month).commit();
    }

    /**
     * 解析排行榜列表
     *
     * @param response 返回排行榜列表
     * @return 排行榜列表
     */
    private List<RankInfo> parseRankList(@NonNull String response) {
        List<RankInfo> tempList = new ArrayList<>();
        JSONObject obj = JsonUtils.parse(response);
        // Entries come from the "data" field read as a JSON array; an empty array yields an empty
        // list.
        JSONArray array = JsonUtils.parseArray(obj.optString("data"));
        for (int i = 0; i < array.length(); i++) {
            RankInfo rankInfo = JsonUtils.parseRankInfo(array.optJSONObject(i));
            Logger.log(TAG, rankInfo.toString());
            tempList.add(rankInfo);
        }
        return tempList;
    }

    /**
     * 重写父类onDestroy()方法，释放监听对象
     */
    @Override
    protected void onDestroy() {
        // The page listener is detached first, and pending calls are cancelled after the base
        // class's onDestroy.
        pager.removeOnPageChangeListener(this);
        super.onDestroy();
        cancelAllCalls();
    }

    /**
     * ViewPager滑动监听方法
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    /**
     * ViewPager页面选择监听方法
     */
    @Override
    public void onPageSelected(int position) {
        // Drops the previous month's in-flight page request so its rows cannot land in the new
        // month's list. It then loads the new month's figures, stops any pull-to-refresh indicator
        // and empties the list.
        cancelCall(AppConstants.RANK_LIST_REQUEST);
        loading = false;
        showLoadingDialog(this);
        loadMonthRank(pagerAdapter.getMonthKey(position));
        listRefresh.onRefreshComplete();
        ((RankingAdapter) adapter).clearAll();
    }

    /**
     * ViewPager页面滑动状态发生改变监听方法
     */
    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_more:
                showPopup();
                break;
            default:
                break;
        }
    }

    /**
     * 网络请求获取信息失败处理方法
     *
     * @param call 网络请求
     * @param e    异常
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Logger.log(TAG, e.toString());
        String errorMsg = e.getMessage();
        // OkHttp reports a cancelled call as an IOException with the message "Canceled"; those
        // errors, and errors with no message, end here without UI changes.
        if (errorMsg == null || errorMsg.equals("Canceled")) {
            return;
        }

        // The full request URL is compared with the constants; a URL matching none of them is
        // ignored.
        String requestUrl = call.request().url().toString();
        if (requestUrl.equals(AppConstants.MIN_MONTH_REQUEST)) {
            hideLoadingDialog();
        } else if (requestUrl.equals(AppConstants.MONTH_INFO_REQUEST)) {
            hideLoadingDialog();
        } else if (requestUrl.equals(AppConstants.RANK_LIST_REQUEST)) {
            hideLoadingDialog();
            loading = false;
            // Only a rank-list failure resets loading and stops the refresh indicator, the latter
            // through handler2.
            handler2.post(new StopRefreshRunnable(this));
        }
    }

    /**
     * 网络请求获取信息响应后处理方法
     *
     * @param call     网络请求
     * @param response 响应
     * @throws IOException 读取响应内容失败
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.log(TAG, " onResponse : " + response.toString());
        // A response body can be read only once, so it is kept in body for logging, the success
        // check and parsing.
        String body = response.body().string();
        Logger.log(TAG, " onResponse : " + body);

        String requestUrl = response.request().url().toString();
        // Success needs both an HTTP 2xx status and JsonUtils.isSuccess on the body.
        if (response.isSuccessful() && JsonUtils.isSuccess(body)) {
            if (requestUrl.equals(AppConstants.MIN_MONTH_REQUEST)) {
                JSONObject object = JsonUtils.parse(body);
                String minMonth = object.optString("data");
                saveMinMonth(minMonth);
                handler2.post(new ReloadRecommendRunnable(this));
            } else if (requestUrl.equals(AppConstants.MONTH_INFO_REQUEST)) {
                RecMonthInfo monthInfo = JsonUtils.parseMonthInfo(JsonUtils.parse(body));
                // Parsing happens in the callback; the view update is posted through handler2.
                handler2.post(new ApplyMonthInfoRunnable(this, monthInfo));

            } else if (requestUrl.equals(AppConstants.RANK_LIST_REQUEST)) {
                hideLoadingDialog();

                List<RankInfo> tempList = parseRankList(body);
                // The parsed rows go to ShowRecommendListRunnable via handler2 instead of changing
                // the adapter here.
                handler2.post(new ShowRecommendListRunnable(this, tempList));
            }
        } else {
            loading = false;
            hideLoadingDialog();
            // handleErrorResponse gets the first chance. When it returns false, the body's "msg"
            // is shown, or a check-network toast appears when msg is empty or the body does not
            // parse.
            if (!handleErrorResponse(body)) {
                JSONObject object = JsonUtils.parse(body);
                String msg = object != null ? object.optString("msg") : "";
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                } else {
                    showMessage(this, msg, true);
                }
            }
        }
    }

    /**
     * 自定义排行榜listView适配器
     */
    static class RankingAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<RankInfo> rankList;

        /**
         * Stores the passed list reference. replaceAll, appendAll and clearAll each change that
         * list and call notifyDataSetChanged, and they do nothing when it is null.
         */
        public RankingAdapter(Context context, List<RankInfo> rankList) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.rankList = rankList;
        }

        public void replaceAll(List<RankInfo> list) {
            if (rankList != null) {
                rankList.clear();
                rankList.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void appendAll(List<RankInfo> list) {
            if (rankList != null) {
                rankList.addAll(list);
                notifyDataSetChanged();
            }
        }

        public void clearAll() {
            if (rankList != null) {
                rankList.clear();
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return rankList.size();
        }

        @Override
        public Object getItem(int position) {
            return rankList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are inflated only when there is no recycled view to reuse; the child views
                // are looked up again on every call.
                convertView = inflater.inflate(R.layout.item_ranking, null);
            }
            ImageView imgRank = (ImageView) convertView.findViewById(R.id.img_rank);
            TextView tvRanking = (TextView) convertView.findViewById(R.id.tv_ranking);
            TextView tvRecommend = (TextView) convertView.findViewById(R.id.tv_recommend);
            TextView tvNum = (TextView) convertView.findViewById(R.id.tv_num);

            // 显示排名图标
            showRankIcon(position, imgRank);

            RankInfo rankInfo = rankList.get(position);
            tvRanking.setText(rankInfo.ranking);
            tvRecommend.setText(rankInfo.referrerNum);
            tvNum.setText(context.getString(R.string.recommend_num_pe, rankInfo.recommendNum));

            return convertView;
        }

        /**
         * 显示排名图标（前三名显示图标）
         *
         * @param pos  列表位置
         * @param icon 显示图标
         */
        private void showRankIcon(int pos, ImageView icon) {
            // Each branch sets visibility explicitly because a recycled row may still show an icon
            // from a top-three position. Rows from index 3 on use INVISIBLE, which keeps the
            // icon's space.
            if (pos == 0) {
                icon.setImageResource(R.drawable.ic_first_icon);
                icon.setVisibility(View.VISIBLE);
            } else if (pos == 1) {
                icon.setImageResource(R.drawable.ic_second_icon);
                icon.setVisibility(View.VISIBLE);
            } else if (pos == 2) {
                icon.setImageResource(R.drawable.ic_third_icon);
                icon.setVisibility(View.VISIBLE);
            } else {
                icon.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 自定义ViewPager适配器
     */
    static class MonthPagerAdapter extends PagerAdapter {
        private Context context;
        private LayoutInflater inflater;
        private List<MonthInfo> months;
        // 网络请求集合
        private Map<String, Call> callMap = new HashMap<>();
        // 缓存页面视图
        private Map<Integer, View> viewMap = new HashMap<>();

        public MonthPagerAdapter(Context context, List<MonthInfo> months) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.months = months;
        }

        @Override
        public int getCount() {
            return months.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key object, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Logger.log(TAG, "instantiateItem");
            View view = inflater.inflate(R.layout.recommend_mounth, null);
            TextView tvMonth = (TextView) view.findViewById(R.id.tv_month);
            // Each page's view is cached by position so setMonthRank can update it later.
            container.addView(view);
            // 缓存页面
            viewMap.put(position, view);

            MonthInfo month = months.get(position);
            // The page title shows only the month part, formatted through the month string
            // resource.
            tvMonth.setText(context.getString(R.string.month, month.month));

            Logger.log(TAG, "instantiateItem : " + view.toString());
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            cancelCall(position + "");
            cancelCall(position + "");

            // Dropping the cache entry makes setMonthRank skip pages that are no longer
            // instantiated.
            viewMap.remove(position);
            container.removeView((View) object);
        }

        public String getMonthKey(int pos) {
            MonthInfo month = months.get(pos);
            // Concatenates year and zero-padded month, e.g. "2016" and "03" give "201603", the
            // same form as the stored minimum month.
            String key = "" + month.year + month.month;
            Logger.log(TAG, " getCurMonth : " + key);
            return key;
        }

        public View getMonthView(int pos) {
            // Returns null for a position that is not currently instantiated.
            return viewMap.get(pos);
        }

        /**
         * 设置月份排行
         *
         * @param pos       当前显示的页面位置
         * @param monthInfo 月份信息
         */
        public void setMonthRank(int pos, RecMonthInfo monthInfo) {
            // Only a cached page is updated; otherwise the data is dropped.
            if (viewMap.containsKey(pos)) {
                View monthView = viewMap.get(pos);
                TextView tvRanking = (TextView) monthView.findViewById(R.id.tv_ranking);
                TextView tvNum = (TextView) monthView.findViewById(R.id.tv_num);
                TextView tvMonthTip = (TextView) monthView.findViewById(R.id.tv_month_tip);

                tvRanking.setText(context.getString(R.string.month_rank, monthInfo.ranking));
                tvNum.setText(monthInfo.count);
                // Order matters: ranking "1" wins even when count is "0". Only a non-first rank
                // with count "0" gets the last-place tip, and any other rank gets the tip built
                // from rangeNum.
                if (monthInfo.ranking.equals("1")) {
                    tvMonthTip.setText(R.string.month_rank_tip_first);
                } else if (monthInfo.count.equals("0")) {
                    tvMonthTip.setText(R.string.month_rank_tip_last);
                } else {
                    tvMonthTip.setText(context.getString(R.string.month_rank_tip_num, monthInfo.rangeNum));
                }
            }
        }

        /**
         * Cancels every call in callMap without removing the entries.
         */
        public void cancelAllCalls() {
            for (Call call : callMap.values()) {
                if (!call.isCanceled()) {
                    call.cancel();
                }
            }
        }

        /**
         * Removes the key before cancelling, and skips null or already-cancelled calls.
         */
        private void cancelCall(String callKey) {
            if (callMap.containsKey(callKey)) {
                Call call = callMap.remove(callKey);
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }
}
