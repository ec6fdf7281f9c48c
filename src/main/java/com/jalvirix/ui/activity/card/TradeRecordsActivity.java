/*
 * Shows a patient's card trade records or outpatient records as a paged list, choosing the kind
 * from the EXTRA_TYPE intent extra. The activity requests one page at a time; pulling down reloads
 * page 1 and pulling up asks for the next page. Card responses are regrouped into section header
 * rows, each followed by its own trade rows. Outpatient pages are written to a local table, and
 * the rows shown are read back from it. Network callbacks hand their results to a main-thread
 * handler, and the page counters, the refreshing flag and the accumulated lists are shared between
 * the code that starts a request and the callbacks.
 */
package com.jalvirix.ui.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.parser.RecordParser;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.TradeRecordDb;
import com.jalvirix.entities.AppContext;
import com.jalvirix.entities.TradeRecordInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;
import com.jalvirix.ui.activity.user.PayRegisterActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity listens for its own back click, row taps and both pull gestures, and also receives
 * every network response it requests.
 */
public class TradeRecordsActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>,
        ApiCallbacks.ResponseCallback {

    /**
     * These are the values of EXTRA_TYPE; loadData, the adapter and the tap handling branch on
     * them.
     */
    public static final int TYPE_CARD_PAYMENT = 1;
    public static final int TYPE_OTHER_RECORD = 2;
    public static final int TYPE_OUTPATIENT = 3;
    public static final int TYPE_CARD_HISTORY = 4;

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_TYPE = "type";
    public static final String EXTRA_CARD_NO = "extra_card_no";
    public static final String EXTRA_FAMILY_ID = "extra_family_id";
    /**
     * The handler is created as the activity is constructed on the main thread, so anything posted
     * to it from a network callback runs on the UI thread.
     */
    Handler uiHandler = new Handler();

    private static final String TAG = "TradeRecordsActivity";
    private static final int PAGE_SIZE = 10;
    /**
     * Card payment and card history requests share this tag, so starting either one cancels a
     * pending request of the other.
     */
    public static final String TAG_CARD_RECORDS = ApiConstants.TRADE_RECORDS;

    public static final String TAG_OUTPATIENT_RECORDS = ApiConstants.OUTPATIENT_RECORDS;

    private PullToRefreshListView refreshListView;
    private ListView listView;
    private TradeRecordAdapter adapter;

    private boolean refreshing;
    /**
     * This is the same list object the adapter displays, so clearing it here also empties the
     * adapter's data.
     */
    private List<TradeRecordInfo> records = new ArrayList<TradeRecordInfo>();
    /**
     * Holds the section headers from the latest card response and is replaced on each parse.
     */
    private List<TradeRecordInfo> sectionList = new ArrayList<TradeRecordInfo>();
    /**
     * Accumulates the card trade rows of every page loaded since the last pull-down, so each
     * response can rebuild the whole grouped list.
     */
    private List<TradeRecordInfo> allRecords = new ArrayList<TradeRecordInfo>();
    /**
     * A 1-based page number that advances before a pull-up request is sent and is rolled back if
     * that request fails.
     */
    private int pageIndex = 1;

    private int previousPage = pageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the user is not logged in, the activity closes before any layout is set, and the
        // return keeps the rest of onCreate from running.
        if (!isLoggedIn()) {
            finish();
            return;
        }
        setContentView(R.layout.activity_trade_records);
        loadLocalRecords();
        initViews();
        showLoadingDialog(this);
        loadData();
    }

    public String getExtraTitle() {
        return getIntent().getStringExtra(EXTRA_TITLE);
    }

    private int getRecordType() {
        // Falls back to -1 when no type extra is given, and -1 matches no branch in loadData, so
        // no request is sent.
        return getIntent().getIntExtra(EXTRA_TYPE, -1);
    }

    private String getCardNo() {
        String cardNo = getIntent().getStringExtra(EXTRA_CARD_NO);
        // A missing card number becomes an empty string, so the request never receives null.
        return TextUtils.isEmpty(cardNo) ? "" : cardNo;
    }

    private int getFamilyId() {
        // Defaults to -1, and loadData sends it as the string "-1" in the outpatient request.
        return getIntent().getIntExtra(EXTRA_FAMILY_ID, -1);
    }

    private void initViews() {
        refreshListView = (PullToRefreshListView) findViewById(R.id.list);
        listView = refreshListView.getRefreshableView();
        listView.setDivider(null);
        // The adapter is given the records list itself rather than a copy, so every later change
        // goes through that one shared list.
        adapter = new TradeRecordAdapter(this, records, getRecordType());
        listView.setAdapter(adapter);
        // BOTH allows pull-down and pull-up; the refresh handlers narrow this while a request
        // runs, and refreshComplete sets it back.
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getExtraTitle());
        findViewById(R.id.backBtn).setOnClickListener(this);
    }

    private void showEmptyView(boolean isEmpty) {
        if (isEmpty) {
            findViewById(R.id.list).setVisibility(View.GONE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.list).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
        }
    }

    @SuppressWarnings("unchecked")
    protected void loadData() {
        int type = getRecordType();
        if (type == TYPE_CARD_PAYMENT) {
            // The dialog is shown only while nothing is on screen, so loading a later page does
            // not cover rows already shown.
            if (records.isEmpty()) {
                showLoadingDialog(this);
            }

            // Any earlier call under this tag is cancelled before the new one is registered with
            // addRequest, so two card requests do not stay pending at once.
            cancelCalls(TAG_CARD_RECORDS);
            String cardNo = getCardNo();
            ApiRequest apiRequest = (ApiRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.PATIENTCARD);
            Call call = apiRequest.getCardTradeRecords(
                    this, AppContext.getInstance().hospital.pkregHospitalId,
                    pageIndex, PAGE_SIZE, cardNo, this);
            addRequest(TAG_CARD_RECORDS, call);
        } else if (type == TYPE_OUTPATIENT) {
            ApiRequest apiRequest = (ApiRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.PATIENTCARD);
                // Sends the family id, card number, page, hospital id and page size, in that
                // order, and registers the call under the outpatient tag.
                cancelCalls(TAG_OUTPATIENT_RECORDS);
                Call call = apiRequest.getOutpatientRecords(
                        this, String.valueOf(getFamilyId()), getCardNo(),
                        pageIndex, AppContext.getInstance().hospital.pkregHospitalId,
                        PAGE_SIZE, this);
                addRequest(TAG_OUTPATIENT_RECORDS, call);
        } else if (type == TYPE_CARD_HISTORY) {
            cancelCalls(TAG_CARD_RECORDS);
            ApiRequest apiRequest = (ApiRequest) new RequestBuilder<>().create(RequestBuilder.RequestType.PATIENTCARD);
            // Card history uses the same endpoint as card payment but passes an empty card number
            // instead of the one from the intent.
            Call call = apiRequest.getCardTradeRecords(
                    this, AppContext.getInstance().hospital.pkregHospitalId,
                    pageIndex, PAGE_SIZE, "", this);
            addRequest(TAG_CARD_RECORDS, call);
        }
    }

    protected List<TradeRecordInfo> loadLocalRecords() {
        int type = getRecordType();
        // With pageIndex 3 this gives offset 20 and passes 30 as the limit argument to
        // queryRecords.
        int offset = (pageIndex - 1) * PAGE_SIZE;
        List<TradeRecordInfo> results = queryRecords(type, pageIndex * PAGE_SIZE, offset);
        List<TradeRecordInfo> recordInfos = new ArrayList<TradeRecordInfo>();
        for (int i = 0; i < results.size(); ++i) {
            recordInfos.add(results.get(i));
        }
        return recordInfos;
    }

    private TradeRecordInfo createSection(String sectionName, double totalAmount) {
        return TradeRecordInfo.buideSection(sectionName, totalAmount);
    }

    private void updateList(final List<TradeRecordInfo> newRecords) {
        // Network callbacks call this, so the body is posted to run on the main thread.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                List<TradeRecordInfo> recordInfoList = newRecords;
                // For outpatient, the list passed in is ignored and the rows are read back from
                // the table written by markTypeAndSave. On a first load that failed, records is
                // empty, so the cached rows from an earlier visit are shown.
                if (getRecordType() == TYPE_OUTPATIENT) {
                    // A failed later page adds no rows to those already shown.
                    recordInfoList = newRecords == null && !refreshing && !records.isEmpty()
                            ? new ArrayList<TradeRecordInfo>() : loadLocalRecords();
                }

                // The empty view appears only when nothing is on screen and the update brings no
                // rows.
                if (records.isEmpty() && (recordInfoList == null || recordInfoList.isEmpty())) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }

                // Both calls post further runnables, so they run after this one finishes, in this
                // order.
                refreshComplete();
                applyRecordsToAdapter(recordInfoList);
            }
        });
    }

    private void refreshComplete() {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (refreshListView != null) {
                    refreshListView.onRefreshComplete();
                    refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
        });
    }

    private void applyRecordsToAdapter(final List<TradeRecordInfo> items) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A pull-down clears the shared list first. setRecords then refills it, unless
                // items is null.
                if (refreshing) {
                    records.clear();
                    adapter.setRecords(items);
                } else {
                    int type = getRecordType();
                    // Card types replace the whole list because parseRecordResponse rebuilds it
                    // from every page kept in allRecords, while outpatient appends only the rows
                    // for the new page.
                    if (type == TYPE_CARD_PAYMENT || type == TYPE_CARD_HISTORY) {
                        adapter.setRecords(items);
                    } else if (type == TYPE_OUTPATIENT) {
                        adapter.appendRecords(items);
                    }
                }
            }
        });
    }

    protected List<TradeRecordInfo> parseLocalRecords(String json) {
        return RecordParser.parseTradeRecords(json);
    }

    protected List<TradeRecordInfo> parseRecordResponse(String json) {
        // optString returns the "data" value as text even when it is a nested object, and the
        // second parse turns that text into the payload object.
        JSONObject data = JsonUtils.parse(JsonUtils.parse(json).optString("data"));
        JSONArray recordArray = data.optJSONArray("recordList");
        JSONArray sectionArray = data.optJSONArray("infoList");
        final Gson gson = new Gson();
        Logger.debug(TAG, "recordArray: " + recordArray.toString());
        Logger.debug(TAG, "sectionArray: " + sectionArray.toString());
        Type type = new TypeToken<ArrayList<TradeRecordInfo>>(){}.getType();
        ArrayList<TradeRecordInfo> recordInfoList = gson.fromJson(recordArray.toString(), type);
        // The page's rows are added to the rows already loaded, while sectionList below keeps only
        // this response's headers.
        allRecords.addAll(recordInfoList);

        sectionList = gson.fromJson(sectionArray.toString(), type);
        List<TradeRecordInfo> modifiedRecordList = new ArrayList<TradeRecordInfo>();
        //进行一层转换
        for (int i = 0; i < sectionList.size(); ++i) {
            TradeRecordInfo recordInfo = sectionList.get(i);
            recordInfo.isSection = 1;
            modifiedRecordList.add(recordInfo);
            // This is the number of trade rows already placed, because the list so far holds i + 1
            // headers. For example, with section A of 3 rows, section B of 5 and 6 rows loaded, A
            // gives start 0 and takes rows 0 to 2, and B gives start 5 - 2 = 3.
            int start = modifiedRecordList.size() - (i + 1);
            if (allRecords.size() - start >= recordInfo.totalNumber) {
                modifiedRecordList.addAll(allRecords.subList(start,
                        start + recordInfo.totalNumber));
                continue;
            }

            // When fewer rows remain than the section's totalNumber, the section takes every
            // remaining row. For B in the example, rows 3 to 5 are taken. When recordInfoList is
            // at least as long as allRecords, as on the first page after a clear, the page list is
            // used as the source.
            if (recordInfoList.size() >= allRecords.size()) {
                modifiedRecordList.addAll(recordInfoList.subList(start, recordInfoList.size()));
            } else {
                modifiedRecordList.addAll(allRecords.subList(start, allRecords.size()));
            }
            // The loop stops here, so any section after the first one that lacks rows gets no
            // header.
            break;
        }

        // Every entry, headers included, has its id copied into tid, which getItemId reads, and
        // its id then set to 0.
        for (int i = 0; i < modifiedRecordList.size(); ++i) {
            TradeRecordInfo recordInfo = modifiedRecordList.get(i);
            recordInfo.tid = recordInfo.id == null ? 0 : recordInfo.id.intValue();
            recordInfo.id = 0;
        }
        return modifiedRecordList;
    }

    private void clearCachedRecords() {
        // Only the card types use allRecords and sectionList, so an outpatient refresh leaves them
        // alone.
        if (getRecordType() == TYPE_CARD_PAYMENT || getRecordType() == TYPE_CARD_HISTORY) {
            allRecords.clear();
            sectionList.clear();
        }
    }

    protected void markTypeAndSave(List<TradeRecordInfo> recordInfoList) {
        int type = getRecordType();
        for (TradeRecordInfo recordInfo : recordInfoList) {
            // Each row is stamped with the current type, and queryRecords later filters on that
            // type.
            recordInfo.type = type;
        }

        // Every outpatient page is stored, and the first page replaces all earlier rows of that type.
        if (type == TYPE_OUTPATIENT) {
            // On page 1 the stored outpatient rows are deleted first, so a reload does not keep
            // rows from the earlier listing.
            if (pageIndex == 1) {
                String whereCause = "type='" + type + "'";
                TradeRecordDb.deleteRecords(this, whereCause);
            }
            TradeRecordDb.saveRecords(this, recordInfoList);
        }
    }

    protected List<TradeRecordInfo> queryRecords(int type, int limit, int offset) {
        // The filter is built by joining the numeric type into the where text.
        String whereCause = "type='" + type + "'";
        List<TradeRecordInfo> results = new ArrayList<TradeRecordInfo>();
        if (type == TYPE_CARD_PAYMENT) {
            results = TradeRecordDb.queryRecords(this, whereCause, null, true, limit, offset);
        } else if (type == TYPE_OUTPATIENT) {
            // Outpatient rows are ordered by completeTime, while card payment rows are queried
            // with no ordering column.
            results = TradeRecordDb.queryRecords(this, whereCause, "completeTime", true, limit, offset);
        }

        // Types that match neither branch, or a null result from the table, give an empty list, so
        // callers can rely on a non-null result.
        if (results == null) {
            results = new ArrayList<TradeRecordInfo>();
        }
        return results;
    }

    private void openPayRegister(String rid, String remarks) {
        Intent intent = new Intent(this, PayRegisterActivity.class);
        // SINGLE_TOP reuses the pay screen if it is already on top instead of stacking a second
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("orderNo", rid);
        intent.putExtra("notice", remarks);
        startActivity(intent);
    }

    private void openOrderDetail(String orderId) {
        Intent intent = new Intent(this, InquiryPatientDetailActivity.class);
        intent.putExtra(InquiryPatientDetailActivity.EXTRA_OUTPATIENT_ID, orderId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Outstanding requests are cancelled before the base class tears the activity down.
        cancelCalls();
        super.onDestroy();
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The refreshing flag tells the callbacks to replace the list rather than add to it, and
        // tells onResponse to clear the card caches.
        refreshing = true;
        pageIndex = 1;
        loadData();
        // previousPage changes only here, so a failed pull-up never goes below the page of the
        // last pull-down.
        previousPage = pageIndex;
        // While the reload runs, only pulling from the start is allowed; refreshComplete sets the
        // mode back to BOTH.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        refreshing = false;
        // The page number is advanced before the request is sent; onFailure or an error response
        // winds it back.
        pageIndex++;
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        loadData();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        hideLoadingDialog();
        // A null list leaves the card types unchanged, because setRecords ignores null. Outpatient
        // replaces it with the local rows on a pull-down or when nothing is shown yet.
        updateList(null);
        Logger.info(TAG, " onFailure : " + call.request().url().toString());

        // During a pull-down pageIndex is already 1, so the guard keeps it from going to 0.
        if (refreshing) {
            if (pageIndex > 1) {
                pageIndex--;
            }
        } else {
            // For example, a pull-up from page 3 sets pageIndex to 4; if it fails,
            // max(previousPage, 3) moves it back to 3.
            pageIndex = Math.max(previousPage, pageIndex - 1);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        // The body is read once into a string, and that single copy is used for the success check,
        // the parsing and the error message.
        String jsondata = response.body().string();
        Logger.info(TAG, " onResponse : " + jsondata);
        if (response.isSuccessful() && JsonUtils.isSuccess(jsondata)) {
            int type = getRecordType();
            if (refreshing) {
                // Clearing before the parse makes page 1 of a reload regroup from scratch instead
                // of joining the old rows.
                clearCachedRecords();
            }
            List<TradeRecordInfo> recordInfoList = new ArrayList<TradeRecordInfo>();
            if (type == TYPE_CARD_PAYMENT || type == TYPE_CARD_HISTORY) {
                recordInfoList = parseRecordResponse(jsondata);
            } else if (type == TYPE_OUTPATIENT) {
                // Outpatient responses go through RecordParser, while the card types go through
                // the section regrouping in parseRecordResponse.
                recordInfoList = parseLocalRecords(jsondata);
            }
            markTypeAndSave(recordInfoList);
            updateList(recordInfoList);
        } else {
            if (!refreshing) {
                // A rejected pull-up winds back the page number the same way as onFailure.
                pageIndex = Math.max(previousPage, pageIndex - 1);
            }
            // If handleErrorResponse reports that it has handled the response, the list update and
            // the message below are both skipped.
            if (handleErrorResponse(jsondata))
                return;

            updateList(null);

            JSONObject responseObj = JsonUtils.parse(jsondata);
            String message = "";
            if (responseObj != null) {
                message = responseObj.optString("msg");
            }

            // When the response has no "msg" text, a fixed error toast is shown instead.
            if (TextUtils.isEmpty(message)) {
                ToastUtils.show(this, R.string.toast_trade_record_error, 0);
            } else {
                showMessage(this, message, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = getRecordType();
        // The item is read through the AdapterView passed in, so the position is matched against
        // that view's own adapter.
        TradeRecordInfo recordInfo = (TradeRecordInfo) parent.getAdapter().getItem(position);

        if (type == TYPE_CARD_PAYMENT || type == TYPE_CARD_HISTORY) {
            // For card rows, bizType 1 opens the pay screen with the order number and an empty
            // notice, and bizType 2 opens the detail screen with bizId. Other values, including 3,
            // do nothing.
            if (recordInfo.bizType == 1) {
                openPayRegister(recordInfo.orderNo, "");
            } else if (recordInfo.bizType == 2) {
                openOrderDetail(recordInfo.bizId);
            } else if (recordInfo.bizType == 3) {

            }
        } else if (type == TYPE_OUTPATIENT) {
            // Outpatient rows open the detail screen keyed by the record's outpatient id.
            openOrderDetail(recordInfo.outpatientId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Draws two kinds of rows from one list: section headers, where isSection is not 0, and normal
     * record rows. The fields each row shows depend on the record type it was created with.
     */
    static class TradeRecordAdapter extends BaseAdapter {
        /**
         * This is the activity's records list, shared by reference, so changes made through this
         * adapter are seen by the activity and the other way round.
         */
        List<TradeRecordInfo> records;
        LayoutInflater inflater;
        int recordType;

        String successText;
        String failText;
        String toPayText;
        String paySuccessText;
        String payFailText;

        public TradeRecordAdapter(Context context, List<TradeRecordInfo> records, int recordType) {
            this.records = records;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            successText = context.getString(R.string.success);
            failText = context.getString(R.string.failuer);

            toPayText = context.getString(R.string.to_pay_cost);
            paySuccessText = context.getString(R.string.pay_cost_success);
            payFailText = context.getString(R.string.pay_cost_fail);

            this.recordType = recordType;
        }

        /**
         * A null list is ignored, leaving the current rows and sending no change notice.
         */
        public void setRecords(List<TradeRecordInfo> items) {
            if (items != null) {
                records.clear();
                records.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Adds rows after the current ones. The caller must pass a list, and for outpatient
         * updateList always gives one.
         */
        public void appendRecords(List<TradeRecordInfo> items) {
            records.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Status "1" maps to the paid text and "2" to the failed text, while "0" or any other
         * value shows the to-pay text. The status must not be null, because equals is called on
         * it.
         */
        private String getStatusText(String status) {
            //0：未支付、 1：支付成功; 2: 支付失败
            if (status.equals("0")) {
                return toPayText;
            } else {
                return status.equals("1") ? paySuccessText :
                    status.equals("2") ? payFailText : toPayText;
            }
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returns the tid set during parsing, converted to int.
            return records.get(position).tid.intValue();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TradeRecordInfo recordInfo = records.get(position);
            ViewHolder holder;
            // Rows are inflated once and their child views are cached in a ViewHolder tag, so
            // recycled rows skip the lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_trade_record, null);
                holder = new ViewHolder();
                holder.headerLayout = (ViewGroup) convertView.findViewById(R.id.layout_header);
                holder.contentLayout = (ViewGroup) convertView.findViewById(R.id.layout_content);
                holder.checkTimeView = (TextView) convertView.findViewById(R.id.tv_chek_time);
                holder.allCountView = (TextView) convertView.findViewById(R.id.tv_all_count);

                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.amountView = (TextView) convertView.findViewById(R.id.tv_amount);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each branch sets both layouts' visibility, because a recycled view may have been a
            // header row before.
            if (recordInfo.isSection == 0) {
                if (recordType == TYPE_OUTPATIENT) {
                    holder.headerLayout.setVisibility(View.GONE);
                    holder.contentLayout.setVisibility(View.VISIBLE);
                    holder.nameView.setText(recordInfo.departName);
                    holder.statusView.setText(recordInfo.status);
                    holder.timeView.setText(recordInfo.completeTime);
                    // For outpatient rows, the amount column shows totalCount rather than an
                    // amount.
                    holder.amountView.setText(String.valueOf(recordInfo.totalCount));
                } else {
                    if (recordType == TYPE_CARD_PAYMENT || recordType == TYPE_CARD_HISTORY) {
                        holder.headerLayout.setVisibility(View.GONE);
                        holder.contentLayout.setVisibility(View.VISIBLE);
                        holder.nameView.setText(recordInfo.departName);
                        holder.statusView.setText(getStatusText(recordInfo.status));
                        holder.timeView.setText(recordInfo.bastTime);
                        holder.amountView.setText(String.valueOf(recordInfo.amount));
                    }
                }
            } else {
                // Card headers show payMonth and totalAmount, while outpatient headers reuse
                // completeTime and totalCount.
                if (recordType == TYPE_CARD_PAYMENT || recordType == TYPE_CARD_HISTORY) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.checkTimeView.setText(recordInfo.payMonth);
                    holder.allCountView.setText(String.valueOf(recordInfo.totalAmount));
                } else if (recordType == TYPE_OUTPATIENT) {
                    holder.headerLayout.setVisibility(View.VISIBLE);
                    holder.contentLayout.setVisibility(View.GONE);
                    holder.checkTimeView.setText(recordInfo.completeTime);
                    holder.allCountView.setText(String.valueOf(recordInfo.totalCount));
                }
            }
            return convertView;
        }

        /**
         * Holds the child views looked up for one inflated row, so getView can rebind a recycled
         * row without searching again.
         */
        class ViewHolder {
            ViewGroup headerLayout;
            ViewGroup contentLayout;
            TextView checkTimeView;
            TextView allCountView;

            TextView nameView;
            TextView statusView;
            TextView timeView;
            TextView amountView;
        }
    }
}
