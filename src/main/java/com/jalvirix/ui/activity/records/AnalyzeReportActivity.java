/*
 * Shows the server's analysis results for a set of medical report attachments. onCreate takes the
 * family id and attachment ids from the intent. When no ids are given, loadReports collects them
 * from attachments stored locally for the report id. onResponse parses the returned data array
 * into ReportItem objects, pairs each with its local attachment by mraid, and passes the lists on
 * through handler2 for display. The single live Call is kept in apiCall so a new request or
 * onDestroy can cancel it, and tapping a row with status 0 opens its detail screen.
 */
package com.jalvirix.ui.activity.records;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.net.ApiCallbacks.ResponseCallback;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyzeReportActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResponseCallback {

    private static final String TAG = "AnalyzeReportActivity";

    ListView listView;
    /**
     * onItemClick reads row data from this adapter, so it has to be set before any row is tapped.
     */
    ReportAdapter adapter;

    /**
     * Last request sent by loadReports, kept so cancelRequest can stop it before a new request and
     * when the activity is destroyed.
     */
    private Call apiCall;

    @Override           //绑定布局界面
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze_report);
        initViews();
        // Either intent value may be null; a null id array makes loadReports fall back to locally
        // stored attachments.
        loadReports(getFamilyId(), getAttachIds());
    }                   //初始化内容

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this); //返回
    }

    /**
     * Joins server items with local attachment rows. For each API item, the first local attachment
     * whose mid, parsed as an integer, equals the item's mraid is attached to it; an item with
     * mraid 42 picks up the attachment whose mid is "42". A mid that is not an integer makes
     * parseInt throw NumberFormatException. API items with no match keep a null attachment.
     */
    private void mergeAttachments(List<ReportItem> apiItems) {
        List<ReportItem> databaseItems = loadAttachments();

        // A null list skips the matching but is still passed on below.
        if (apiItems != null) {
            for (ReportItem apiItem : apiItems) {
                for (ReportItem dbItem : databaseItems) {
                    if (apiItem.mraid == Integer.parseInt(dbItem.attachment.mid)) {
                        apiItem.attachment = dbItem.attachment;                             //合并网络请求的item和本地item
                        break;
                    }
                }
            }
        }

        // The merged API list and the local list are both handed to AdapterRefresher through
        // handler2 instead of updating the list view here.
        handler2.post(new AdapterRefresher(this, apiItems, databaseItems));

    }

    /**
     * When mraids is null, the ids are rebuilt from the local attachments for the report id, in
     * query order; two stored attachments with mid "7" and "9" give {"7","9"}. The loading dialog
     * opened here is closed in onResponse or onFailure.
     */
    private void loadReports(String familyId, String[] mraids) {            //加载报告
        if (mraids == null) {
            List<ReportItem> reportAttachList = loadAttachments();
            mraids = new String[reportAttachList.size()];
            for (int i = 0; i < reportAttachList.size(); i++) {             //reportAttachList数组的长度
                mraids[i] = reportAttachList.get(i).attachment.mid;
            }

        }

        showLoadingDialog(this);
        // Any earlier request still running is cancelled so that only one response reaches the
        // callbacks.
        cancelRequest();

        RequestBuilder<MedicalRecordRequest> builder = new RequestBuilder<>();
        MedicalRecordRequest request = builder.create(RequestType.MEDICAL);

        // This activity serves as both the context and the ResponseCallback; the returned Call is
        // stored so it can be cancelled.
        apiCall = request.analyzeReports(this, this, familyId, mraids);
    }

    /**
     * Wraps each stored attachment for this screen in a ReportItem that has only its attachment
     * set, so its server fields keep their -1 or null defaults.
     */
    private List<ReportItem> loadAttachments() {

        List<ReportItem> reportList = new ArrayList<ReportItem>();

        String whereCondition = "";
        // A report id takes precedence; only when it is absent is an attachment id used, and then
        // only the first one, so any further ids play no part in the filter.
        String reportId = getReportId();
        // Single quotes are doubled because the id is placed inside a quoted SQL literal: a'b
        // becomes reportId='a''b'.
        if (reportId != null) {
            //转义单引号
            whereCondition = "reportId='" + reportId.replace("'", "''") + "'";
        } else {
            String[] mid = getAttachIds();
            if (mid != null) {
                whereCondition = "mid='" + String.valueOf(mid[0]).replace("'", "''") + "'";
            }
        }

        List<MedicalRecordAttach> attachments = MedicalRecordAttachDao.query(this, whereCondition, null, true);

        for (MedicalRecordAttach attach : attachments) {
            ReportItem item = new ReportItem();
            item.attachment = attach;
            reportList.add(item);
        }

        return reportList;
    }

    private String getReportId() {
        return getIntent().getStringExtra("reportId");
    }

    private String getFamilyId() {
        return getIntent().getStringExtra("familyId");
    }

    private String[] getAttachIds() {
        return getIntent().getStringArrayExtra("attachIds");
    }

    /**
     * Does nothing when no request was made or when it was already cancelled.
     */
    private void cancelRequest() {
        if (apiCall != null && !apiCall.isCanceled()) {
            apiCall.cancel();
        }
    }

    private boolean isValidResponse(String response) {

        return JsonUtils.isSuccess(response);

    }

    private List<ReportItem> parseReports(String apiResult) {

        JSONObject jsonObject = JsonUtils.parse(apiResult);

        JSONArray dataArray = jsonObject.optJSONArray("data");
        Gson gson = new Gson();

        Logger.info(TAG, "dataArray: " + dataArray.toString());

        Type analyzeReportListType = new AnalyzeReportListType(this).getType();

        List<ReportItem> apiItems = gson.fromJson(dataArray.toString(), analyzeReportListType);

        return apiItems;
    }

    /**
     * The ids go out as the extras "mraid" and "personId"; SINGLE_TOP reuses ReportDetailsActivity
     * if it is already on top of the task.
     */
    private void openReportDetails(String mraid, String familyId) {
        Intent intent = new Intent(this, ReportDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.putExtra("mraid", mraid);
        intent.putExtra("personId", familyId);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {

        // Cancelling before teardown keeps a pending response from reaching an activity that is
        // being destroyed.
        cancelRequest();
        super.onDestroy();
    }

    /**
     * Sends at most one report-analyzed event, because the loop stops at the first item with
     * status 0. Statuses [2, 0, 0] produce exactly one notification, and a list with no 0 produces
     * none.
     */
    private void notifyAnalysisSucceeded(List<ReportItem> apiItems) {

        for (ReportItem item : apiItems) {
            if (item.status == 0) {
                EventBus.getInstance().notifyReportAnalyzed();
                Logger.debug(TAG, "解读成功后的通知");
                break;
            }
        }

    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.debug(TAG," request  error !");
        hideLoadingDialog();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {

        // Hidden first so the dialog closes on every outcome, including when parsing below throws.
        hideLoadingDialog();

        // An OkHttp body can be read only once, so the text is kept and reused for logging,
        // checking and parsing.
        String apiResult = response.body().string();
        Logger.debug(TAG, " onResponse : " + apiResult);
        // Success needs both an HTTP 2xx status and JsonUtils accepting the payload. Otherwise
        // handleErrorResponse gets the first chance, and a message is shown here only when it
        // returns false.
        if (response.isSuccessful() && isValidResponse(apiResult)) {

            List<ReportItem> apiItems = parseReports(apiResult);

            mergeAttachments(apiItems);

            notifyAnalysisSucceeded(apiItems);      //通知用户报告是否解读成功

        } else if (!handleErrorResponse(apiResult)) {

            // The server's "msg" is shown when present; a missing, empty or unparsable body falls
            // back to a generic string resource.
            JSONObject jsonObject = JsonUtils.parse(apiResult);
            String errorMessage = "";
            if (jsonObject != null) {
                errorMessage = jsonObject.optString("msg");
            }

            if (TextUtils.isEmpty(errorMessage)) {
                showToast(this, R.string.toast_obtain_info_message_error, true);
            } else {
                showMessage(this, errorMessage, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        //相应点击事件
        if (v.getId() == R.id.backBtn) {
            finish();                                        //返回键
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only rows with status 0 that were matched to a local attachment open details. The
        // attachment's mid becomes the mraid extra and its raid becomes the personId.
        ReportItem item = adapter.getItems().get(position);
        if (item.status == 0 && item.attachment != null) {
            openReportDetails(String.valueOf(item.attachment.mid), String.valueOf(item.attachment.raid));
        }
    }


    /**
     * Binds ReportItem rows to item_analyze_report views and reuses inflated rows through
     * ViewHolder tags. The list passed to the constructor is the very list it keeps and edits.
     */
    static class ReportAdapter extends BaseAdapter {                    //自定义适配器

        private static final int STATUS_READY = 1;

        LayoutInflater inflater;
        Context context;

        List<ReportItem> items;

        DisplayImageOptions imageOptions;

        public ReportAdapter(Context context, List<ReportItem> reportList) {
            this.context = context;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.items = reportList;

            this.imageOptions = buildImageOptions();
        }

        /**
         * The held list is cleared before the copy, so the argument has to be a different list
         * object; passing the held list itself would leave the adapter empty.
         */
        public void replaceItems(List<ReportItem> list) {             //将item加入list集合
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        }

        public List<ReportItem> getItems() {
            return items;
        }            //返回item对象

        @Override
        public int getCount() {
            return items.size();
        }                    //listView中item的数目

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }         //某个位置处的item对象

        @Override
        public long getItemId(int position) {
            // Row ids are server mraids, so an item parsed without one reports -1.
            return items.get(position).mraid;
        }                //某个位置处item的Id

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // With nothing to recycle, a row is inflated and its child views are cached in a
            // ViewHolder tag; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_analyze_report, null, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);
                holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                holder.gotoView = (ImageView) convertView.findViewById(R.id.ic_goto);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ReportItem item = items.get(position);

            Logger.debug(TAG, "       get view    "+item.message);
            holder.titleView.setText(getStatusText(item.status));
            if (item.message != null) {
                holder.descView.setText(item.message);
            }
            // The placeholder color is set before the asynchronous load so that a recycled row
            // does not keep showing its previous image.
            holder.iconView.setImageResource(R.color.light_backgroud);

            // The image source is the server's smallImageUrl if present, then the local
            // attachment's smallimgurl, and otherwise null, which the display options show as the
            // placeholder color.
            String SmallImageUrl = item.smallImageUrl == null ? (item.attachment == null ? null : item.attachment.smallimgurl) : item.smallImageUrl;
            ImageLoaderHelper.displayImage(SmallImageUrl, holder.iconView, imageOptions);
            holder.descView.setTextColor(getStatusColor(item.numOfExItems, item.numOfItems));
            // INVISIBLE rather than GONE, so the row keeps the arrow's space and its layout stays
            // the same.
            if (item.status == STATUS_READY) {
                holder.gotoView.setVisibility(View.VISIBLE);
            } else {
                holder.gotoView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /**
         * Maps status codes to labels: 0 is success, 1 failure and 3 error. Every other value,
         * including the -1 default and 2, reads as still analyzing.
         */
        private String getStatusText(int status) {
            String text;
            if (status == 0) {
                text = context.getString(R.string.analyzed_successfully);
            } else if (status == 1) {
                text = context.getString(R.string.analyzed_failuer);
            } else if (status == 3) {
                text = context.getString(R.string.analyze_error);
            } else {
                text = context.getString(R.string.analyzing);
            }

            return text;
        }

        /**
         * Any abnormal item wins: an abnormalCount above zero gives red whatever riskCount is.
         * Zero abnormal with some risk gives the theme color, and both zero give edt_background.
         * Negative counts, such as the -1 defaults, match no branch and return 0, a fully
         * transparent ARGB value. For example (0, 3) gives the theme color and (2, 0) gives red.
         */
        private int getStatusColor(int abnormalCount, int riskCount) {
            int color = 0;
            if (abnormalCount == 0 && riskCount == 0) {
                color = context.getResources().getColor(R.color.edt_background);
            } else if ((abnormalCount > 0 && riskCount == 0) || (abnormalCount > 0 && riskCount > 0)) {
                color = context.getResources().getColor(R.color.red_ff7a7a);
            } else if (abnormalCount == 0 && riskCount > 0) {
                color = context.getResources().getColor(R.color.main_theme_color);
            }

            return color;
        }

        private boolean isGotoVisible(int status) {
            return status == STATUS_READY;
        }

        /**
         * Empty or failed URLs show the light background color. Images are cached in memory and on
         * disk, subsampled by powers of two, decoded as RGB_565 at 2 bytes per pixel instead of 4,
         * and faded in over 300 ms.
         */
        private DisplayImageOptions buildImageOptions() {                       //图片可选项
            return new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.color.light_backgroud)
                    .showImageOnFail(R.color.light_backgroud)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        class ViewHolder {
            TextView titleView;
            ImageView iconView;
            ImageView gotoView;
            TextView descView;
        }

    }

    /**
     * One analysis row. Gson fills the annotated fields from the "data" array, while attachment is
     * set locally in mergeAttachments or loadAttachments. The numeric fields start at -1, so a
     * value missing from the response stays -1.
     */
    static class ReportItem {
        public MedicalRecordAttach attachment;

        @SerializedName("mraid")
        public int mraid = -1;          //照片对应的id

        @SerializedName("numOfExItems")
        public int numOfExItems = -1;   //异常的项

        @SerializedName("numOfItems")
        public int numOfItems = -1;     //风险的项

        @SerializedName("message")
        public String message;          //返回的信息

        @SerializedName("status")
        public int status = -1;         //状态数值

        @SerializedName("smallImageUrl")
        public String smallImageUrl;
    }
}
