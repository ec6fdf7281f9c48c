/*
 * Shows a paged list of order items for one outpatient, with the total amount from the launching
 * intent shown above it. onCreate builds the list, registers this activity for API callbacks and
 * requests page 1 of PAGE_SIZE rows. onResponse parses the "data" array and posts it to the
 * handler, which appends the rows to the adapter and turns on pull-from-end. Each pull-up raises
 * pageIndex and requests the next page, and a failure lowers it again so the same page is retried.
 * The adapter and the activity share one orders list, so rows only accumulate.
 */
package com.jalvirix.ui.activity.card;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.R;
import com.jalvirix.common.config.ApiConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 门诊患者明细
 */
public class InquiryPatientDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, ApiCallbacks.ResponseCallback {
    private static final String TAG = "InquiryPatientDetailActivity";
    /**
     * Key under which loadData registers each order query with addRequest.
     */
    private static final String REQUEST_TAG = ApiConstants.INQUIRY_ORDERS;
    public static final String KEY_AMOUNT = "amount";  //   总金额
    public static final String KEY_DATA = "data";
    public static final String EXTRA_OUTPATIENT_ID = "extra_outpatient_id";
    /**
     * Rows asked for per query, sent together with pageIndex.
     */
    private static final int PAGE_SIZE = 5;
    /**
     * The same list instance is handed to the adapter, so adding rows through the adapter also
     * grows this field.
     */
    private List<OrderItem> orders = new ArrayList<>();
    private OrderDetailAdapter adapter;
    private PullToRefreshListView listView;
    /**
     * Page number sent with the next query, starting at 1. onPullUpToRefresh raises it and
     * onFailure lowers it.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inquriy_patient_detail);
        initViews();
        // Registers this activity as the callback before loadData sends the first query.
        attachCallback(this);
        loadData();
    }

    private String getOutpatientId() {
        String id = getIntent().getStringExtra(EXTRA_OUTPATIENT_ID);
        // A missing or empty extra becomes "", so the query never receives null.
        return TextUtils.isEmpty(id) ? "" : id;
    }

    private String getAmount() {
        String amount = getIntent().getStringExtra(KEY_AMOUNT);
        // A missing or empty extra becomes "", so the header shows blank instead of null.
        return TextUtils.isEmpty(amount) ? "" : amount;
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        ListView mListView = listView.getRefreshableView();
        mListView.setDivider(null);
        adapter = new OrderDetailAdapter(this, orders);
        mListView.setAdapter(adapter);
        listView.setOnRefreshListener(this);
        // Pulling stays off until the first response or failure. finishRefresh then switches to
        // PULL_FROM_END, so page 2 cannot be requested while page 1 is still loading.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        //显示 总金额
        TextView amount = (TextView) findViewById(R.id.tv_status);
        // The caller's amount string is shown exactly as passed.
        amount.setText(getAmount());

        findViewById(R.id.btn_back).setOnClickListener(this);
    }


    private void loadData() {
        showLoadingDialog(this);
        // The builder returns a general type that is cast to ApiRequest to reach queryOrders.
        ApiRequest request = (ApiRequest) new RequestBuilder().build(RequestBuilder.RequestType.PATIENTCARD);
        // Passes this activity as both the context and the response callback.
        Call call = request.queryOrders(this, getOutpatientId(), pageIndex, PAGE_SIZE, this);
        addRequest(REQUEST_TAG, call);
    }

    private void postOrders(final List<OrderItem> items) {
        // The Runnable runs on handler's thread, so the refresh widget and the adapter are changed
        // there rather than inside the network callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                finishRefresh();
                appendOrders(items);
            }
        });
    }

    private void finishRefresh() {
        if (listView != null) {
            // Turns on pull-up paging and ends any running refresh animation. The null check
            // covers calls made when the view was never bound.
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listView.onRefreshComplete();
        }
    }

    private void appendOrders(List<OrderItem> items) {
        // Appends rather than replaces, so pages stack. After pages 1 and 2 the list holds up to
        // 10 rows.
        adapter.addOrders(items);
    }

    private List<OrderItem> parseOrders(String json) {
        // Reads the "data" field as a string and hands it to Gson as a JSON array of OrderItem.
        List<OrderItem> items = parseOrderList(JsonUtils.parse(json).optString(KEY_DATA));
        // A null from Gson becomes an empty list, so addAll still runs and the refresh still
        // finishes.
        return items == null ? new ArrayList<OrderItem>() : items;
    }


    /**
     * Gson target for one order row. Each field is bound from the key in its SerializedName.
     * Prices, quantities and amounts arrive as strings and are shown without formatting.
     */
    public static class OrderItem {

        @SerializedName("id")
        public int id;

        @SerializedName("pkRegistrationSyncConfig")
        public String registrationSyncConfig;

        @SerializedName("bsClientId")
        public String clientId;

        @SerializedName("bsCardNo")
        public String cardNo;

        @SerializedName("pkRegHospital")
        public String regHospital;

        @SerializedName("riid")
        public String riid;

        @SerializedName("bsPatientName")
        public String patientName;

        @SerializedName("pkOutPatient")
        public String outPatientId;

        @SerializedName("uid")
        public String uid;

        @SerializedName("bsState")
        public String state;

        @SerializedName("bsItemId")
        public String itemId;


        @SerializedName("bsItemName")
        public String itemName;

        @SerializedName("bsItemSpec")
        public String itemSpec; //规格

        @SerializedName("bsUnit")
        public String unit;  //单位

        @SerializedName("bsItemPrice")
        public String itemPrice;

        @SerializedName("bsQuantity")
        public String quantity;

        @SerializedName("bsRepetition")
        public String repetition;

        @SerializedName("bsAmount")
        public String amount;  // 总金额

        @SerializedName("bsPerformedName")
        public String performedName; // 科室名称

        @SerializedName("bsClassRecept")
        public String classRecept;

        @SerializedName("bsCreateTime")
        public String createTime;

        @SerializedName("bsModifiedTime")
        public String modifiedTime;

        /**
         * Bound from the JSON key "new".
         */
        @SerializedName("new")
        public boolean isNew;
    }

    /**
     * Holds the activity's orders list by reference. Caches two strings from resources when it is
     * constructed.
     */
    class OrderDetailAdapter extends BaseAdapter {

        List<OrderItem> orders;
        LayoutInflater inflater;
        String successText;
        String failureText;

        public OrderDetailAdapter(Context context, List<OrderItem> orders) {
            this.orders = orders;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            successText = context.getString(R.string.success);
            failureText = context.getString(R.string.failuer);
        }

        /**
         * Adds to the shared list, then notifies the ListView so it rebinds. An empty page only
         * triggers a redraw.
         */
        public void addOrders(List<OrderItem> items) {
            orders.addAll(items);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return orders.size();
        }

        @Override
        public Object getItem(int position) {
            return orders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The order's int id, widened to long, serves as the row id.
            return orders.get(position).id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OrderItem item = orders.get(position);
            ViewHolder holder;
            if (convertView == null) {
                // The item layout is inflated with a null root, so its root layout attributes are
                // not resolved against the list.
                convertView = inflater.inflate(R.layout.item_inquiry_patient_order_detail, null);
                holder = new ViewHolder();

                holder.unit = (TextView) convertView.findViewById(R.id.tv_unit);  // 单位
                holder.standard = (TextView) convertView.findViewById(R.id.tv_standard);  // 规格
                holder.projectName = (TextView) convertView.findViewById(R.id.tv_projectName);  // 项目名称
                holder.department = (TextView) convertView.findViewById(R.id.tv_department);  // 科室
                holder.price = (TextView) convertView.findViewById(R.id.tv_price);  // 单价
                holder.status = (TextView) convertView.findViewById(R.id.tv_status);  // 数量
                holder.payNum = (TextView) convertView.findViewById(R.id.tv_pay_num);  // 次数
                holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);  // 金额
                // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            //设置控件
            holder.projectName.setText(TextUtils.isEmpty(item.itemName) ? "" : item.itemName);
            holder.department.setText(TextUtils.isEmpty(item.performedName) ? "" : item.performedName);
            holder.unit.setText(TextUtils.isEmpty(item.unit) ? "" : item.unit);
            holder.standard.setText(TextUtils.isEmpty(item.itemSpec) ? "" : item.itemSpec);
            holder.price.setText(TextUtils.isEmpty(item.itemPrice) ? "" : item.itemPrice);
            // The quantity goes into the view held under the name status.
            holder.status.setText(TextUtils.isEmpty(item.quantity) ? "" : item.quantity);
            holder.payNum.setText(TextUtils.isEmpty(item.repetition) ? "" : item.repetition);
            holder.amount.setText(TextUtils.isEmpty(item.amount) ? "" : item.amount);
            return convertView;
        }

        class ViewHolder {
            TextView projectName;
            TextView department;
            TextView unit;
            TextView standard;
            TextView price;
            TextView status;
            TextView payNum;
            TextView amount;
        }
    }

    private List<OrderItem> parseOrderList(String json) {
        Gson gson = new Gson();
        // The TypeToken keeps the generic ArrayList<OrderItem> type, which a plain class literal
        // would lose to erasure.
        return (List<OrderItem>) gson.fromJson(json, new TypeToken<ArrayList<OrderItem>>() {
        }.getType());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancels outstanding calls before the base class tears down.
        cancelCalls();
        super.onDestroy();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        hideLoadingDialog();
        // Logs the request URL and the exception message.
        Logger.log(TAG, " onFailure : " + call.request().url().toString() + " msg : " + e.getMessage());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Undoes the increment made in onPullUpToRefresh, so the next pull retries the
                // same page. A failed first page drops to 0, so the next pull requests page 1 again.
                if (pageIndex > 0) {
                    pageIndex -= 1;
                }
                // finishRefresh also turns on pull-up, so after a failed first page the user can
                // still pull to retry.
                finishRefresh();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        // The body can be read only once, so it is kept as a string for both the success check and
        // the error message.
        String raw = response.body().string();
        Logger.log(TAG, " onResponse : " + raw);
        // Needs both an HTTP success and the JSON success flag. Otherwise the base error handler
        // gets the first chance.
        if (response.isSuccessful() && JsonUtils.isSuccess(raw)) {
            postOrders(parseOrders(raw));
        } else if (!handleErrorResponse(raw)) {
            // Reached only when handleErrorResponse returns false. The server's "msg" is shown if
            // present; without one, nothing is shown.
            JSONObject jo = JsonUtils.parse(raw);
            String msg = jo != null ? jo.optString("msg") : "";
            if (!TextUtils.isEmpty(msg)) {
                showMessage(this, msg, true);
            }
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Raises the page before loadData reads it. From page 1, the query asks for page 2.
        pageIndex += 1;
        loadData();
    }
}
