/*
 * Shows one category of messages in a pull-to-refresh list, fetching pages from the server but
 * displaying only what queryMessages reads back from the local database. A list reply has each row
 * tagged with the category, is merged with the rows already shown, and is written over the
 * category's stored rows before that re-query, so pageIndex and loadedCount tie the request side
 * to the query side. A failed list request shows the stored rows instead. Item clicks send read
 * requests chosen by category and mtype and open the matching screen; clicks made offline store a
 * suspend flag, which is resent after the next list reply. Calls are kept in pendingRequests under
 * their URL tag, replies are routed by comparing the request URL to those tags, and UI work is
 * posted to handler2 through the small Runnable classes of this package.
 */
package com.jalvirix.ui.activity.message;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jalvirix.MainActivity;
import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.InfoMessageDao;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.listener.PushMessageListener;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.ActivityManager2;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.utils.DateUtils2;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.MessageApi;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.AppLocation;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.InfoMessage;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.activity.user.ChooseHospitalActivity;
import com.jalvirix.ui.activity.user.InfoMessageDetailActivity;
import com.jalvirix.ui.activity.user.ReportDetailsActivity;
import com.jalvirix.ui.base.BaseActivity;

import okhttp3.Call;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own click, item-click, refresh, push and response listener, so one
 * onResponse/onFailure pair serves the list and read requests, while report details go to
 * ReportDetailCallback.
 */
public class MessageBaseActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
                                                    PullToRefreshBase.OnRefreshListener<ListView>,PushMessageListener,ApiCallbacks.ResponseCallback {

    private static final String TAG = "MessageBaseActivity";
    private static final String TAG_REMIND_CATEGORY = "REMIND";
    /**
     * The list and read tags are the request URLs themselves; a reply is routed to a branch only
     * when its URL string equals one of them exactly.
     */
    private static final String TAG_NEWS_LIST = AppConstants.MESSAGE_LIST_URL;
    private static final String TAG_REMIND_LIST = AppConstants.REMIND_LIST_URL;
    private static final String TAG_FAMILY_READ = AppConstants.REMIND_READ_URL;
    private static final String TAG_MESSAGE_READ = AppConstants.MESSAGE_READ_URL;
    private static final String TAG_FAMILY_DETAIL = AppConstants.REPORT_DETAIL_URL;

    /**
     * listView and adapter are package-visible so the Runnable classes can reach them; adapter
     * stays null until the first LoadMessagesRunnable runs.
     */
    PullToRefreshListView listView;
    MessageAdapter adapter;
    private long categoryId;
    /**
     * category comes from the categoryCode extra, with NEWS as the default; REMIND changes the
     * ordering column, the click handling and the kind of read request.
     */
    String category;
    /**
     * Holds at most one call per tag (per tag and message for the read requests), because starting
     * a request first cancels and removes the entry for the same key.
     */
    private Map<String,Call> pendingRequests = new HashMap<>();
    /**
     * pageIndex starts at 1 and rises by one after each query that returns a list; the next
     * refresh sends it as the page number, and queryMessages multiplies it by pageSize.
     */
    private int pageIndex = 1;
    private int pageSize = 8;
    /**
     * loadedCount only grows, by pageSize per successful query; onResponse merges the shown rows
     * into a new reply only while it is non-zero.
     */
    private int loadedCount;
    /**
     * True between onStop and the next onResume; read from outside through isStopped.
     */
    private boolean stopped;
    /**
     * A snapshot of the suspended rows, taken once in onCreate; resendSuspendedMessages walks only
     * this list.
     */
    private List<InfoMessage> suspendedMessages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_base);
        // readIntentExtras must run before requestMessages and loadSuspendedMessages, because both
        // depend on category.
        readIntentExtras();
        initViews();

        showLoadingDialog(this);
        // The request uses pageIndex 1. The query just below leaves pageIndex and loadedCount as
        // they were; showing the answer advances them.
        requestMessages(category,pageSize,pageIndex);
        suspendedMessages = loadSuspendedMessages();
        registerPushListener();
    }

    @Override
    protected void onResume() {
        // Every app notification is cancelled each time the list comes to the front.
        stopped = false;
        MyApplication.cancelAllNotifications();
        super.onResume();
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // A new intent restarts paging at page 1 and drops the adapter, so the next
        // LoadMessagesRunnable builds a fresh one whose mode fits the new category; loadedCount
        // keeps its value.
        pageIndex = 1;
        pageSize = 8;
        adapter = null;
        readIntentExtras();
        showLoadingDialog(this);
        requestMessages(category,pageSize,pageIndex);
    }

    @Override
    protected void onDestroy() {
        cancelAllRequests();
        unregisterPushListener();
        super.onDestroy();
    }

    @Override
    public void finish() {
        // When ActivityManager2 has no MainActivity on record, MainActivity is started in a new
        // task before this screen closes, so leaving the list leads back to it.
        if(ActivityManager2.findActivity(MainActivity.class.getSimpleName()) == null){
            openMainActivity();
        }
        super.finish();
    }

    private void readIntentExtras() {
        // A missing categoryCode falls back to NEWS, which gives adapter mode 0 and non-REMIND
        // click handling.
        categoryId = getIntent().getLongExtra("categoryId",-1);
        category = getIntent().getStringExtra("categoryCode");
        if(category == null){
            category =  "NEWS";
        }
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        String lable = getIntent().getStringExtra("lable");
        titleView.setText(lable);

        listView = (PullToRefreshListView) findViewById(R.id.listView);
        // A pull calls onRefresh, which asks the server for the next page; item taps are handled
        // on the inner ListView.
        listView.setOnRefreshListener(this);
        ListView refreshableView = listView.getRefreshableView();
        refreshableView.setOnItemClickListener(this);
    }

    /**
     * Posts a redraw of the current adapter; ReportDetailCallback calls it after marking a message
     * read.
     */
    void notifyAdapterChanged() {
        handler2.post(new NotifyAdapterRunnable(this));
    }

    /**
     * zid is the numeric id taken from a read reply's data field; the adapter compares it with
     * each row's zid parsed as an int.
     */
    private void markReadInAdapter(int zid) {
        handler2.post(new MarkReadRunnable(this, zid));
    }

    /**
     * The database query runs on the calling thread, and only the finished list is posted to
     * handler2.
     */
    private void loadMessagesAndShow() {
        List<InfoMessage> messages = queryMessages(loadedCount, pageIndex);
        handler2.post(new LoadMessagesRunnable(this, messages));
    }

    /**
     * Reads the category's stored rows and then advances the paging fields, not the parameters,
     * after any non-null result, even an empty one; a null result leaves paging unchanged and is
     * returned as an empty list.
     */
    private List<InfoMessage> queryMessages(int loadedCount,int pageIndex) {
        List<InfoMessage> messages;
        int limit = pageSize;
        // findPage gets 0 and pageSize × pageIndex; e.g. with pageSize 8, pageIndex 1 gives 8, and
        // after that query advances it, pageIndex 2 gives 16.
        int offset = pageSize * pageIndex;
        String selection = "category="+sqlLiteral(category);

        // REMIND rows are ordered by sendtime and all others by bsPublishTime, the same fields the
        // adapter formats as the row time.
        if(category.equals(TAG_REMIND_CATEGORY)){
            messages = InfoMessageDao.findPage(getApplicationContext(),selection,"sendtime",false,0,offset);
        }else{
            messages = InfoMessageDao.findPage(getApplicationContext(),selection,"bsPublishTime",false,0,offset);
        }

        if(messages != null){
            this.loadedCount += limit;
            this.pageIndex ++;
        }else{
            messages = new ArrayList<>();
        }
        return messages;
    }

    /**
     * Turns any value into a quoted SQL string literal through String.valueOf, doubling embedded
     * single quotes, e.g. O'Neil becomes 'O''Neil'; a null value becomes the quoted text null.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Replaces the category's stored rows wholesale: every row with this category is deleted
     * before the given list is saved, so any row missing from the list is gone afterwards.
     */
    private void saveMessages(List<InfoMessage> messages) {
        String selection = "category="+sqlLiteral(category);
        InfoMessageDao.deleteWhere(getApplicationContext(),selection);

        InfoMessageDao.saveAll(getApplicationContext(),messages);
    }

    /**
     * Both branches send the same getMessages call with this activity as the callback; REMIND only
     * changes the tag the call is kept under, which is also the URL that onResponse matches.
     */
    private void requestMessages(String category,int pageSize,int pageIndex) {
        MessageApi messageApi = new RequestBuilder<MessageApi>().create(RequestBuilder.RequestType.MESSAGE);
        Call call;
        if(category.equals(TAG_REMIND_CATEGORY)){
            cancelRequest(TAG_REMIND_LIST);
            call = messageApi.getMessages(this,category,String.valueOf(pageIndex),String.valueOf(pageSize),this);
            pendingRequests.put(TAG_REMIND_LIST, call);
        }else{
            cancelRequest(TAG_NEWS_LIST);
            call = messageApi.getMessages(this,category,String.valueOf(pageIndex),String.valueOf(pageSize),this);
            pendingRequests.put(TAG_NEWS_LIST,call);
        }
    }

    /**
     * This is called from inside LoadMessagesRunnable.run, and posting again makes the refresh
     * indicator end only after that run has returned.
     */
    void finishRefresh() {
        handler2.post(new RefreshCompleteRunnable(this));
    }

    /**
     * Sends the report request with the message's riid and mriid; the reply goes to a
     * ReportDetailCallback holding this message, not to onResponse.
     */
    private void loadReportDetail(InfoMessage infoMessage) {
        showLoadingDialog(this);
        FamilyService familyService = new RequestBuilder<FamilyService>().create(RequestBuilder.RequestType.FAMILY);
        cancelRequest(TAG_FAMILY_DETAIL);

        Call call = familyService.getReportDetail(this, String.valueOf(infoMessage.riid),
                String.valueOf(infoMessage.mriid), new ReportDetailCallback(this, infoMessage));

        pendingRequests.put(TAG_FAMILY_DETAIL,call);
    }

    /**
     * Package-visible so ReportDetailCallback can call it; because the key includes zid, a repeat
     * read of one message replaces its earlier call while reads of other messages stay pending.
     */
    void requestMessageRead(InfoMessage infoMessage) {
        FamilyService familyService = new RequestBuilder<FamilyService>().create(RequestBuilder.RequestType.FAMILY);
        cancelRequest(TAG_FAMILY_READ + infoMessage.zid);
        Call call = familyService.readRemindMessage(this,infoMessage.zid+"", this);
        pendingRequests.put(TAG_FAMILY_READ + infoMessage.zid,call);
    }

    /**
     * Sends readMessage for a non-REMIND message; the screen itself is opened separately by
     * openDetailActivity.
     */
    private void requestMessageDetail(InfoMessage infoMessage) {
        MessageApi messageApi = new RequestBuilder<MessageApi>().create(RequestBuilder.RequestType.MESSAGE);
        cancelRequest(TAG_MESSAGE_READ + infoMessage.zid);
        Call call = messageApi.readMessage(this,infoMessage.zid,this);
        pendingRequests.put(TAG_MESSAGE_READ + infoMessage.zid,call);
    }

    /**
     * The call is removed from the map before it is cancelled, so no key keeps a cancelled call; a
     * call that is already cancelled is just dropped.
     */
    private void cancelRequest(String tag) {
        if(pendingRequests.containsKey(tag)){
            Call call = pendingRequests.remove(tag);
            if(call != null && !call.isCanceled()){
                call.cancel();
            }
        }
    }

    /**
     * Runs on destroy and cancels each call still in the map, leaving the entries in place.
     */
    private void cancelAllRequests() {
        Collection<Call> calls = pendingRequests.values();
        for (Call call : calls){
            if(!call.isCanceled()){
                call.cancel();
            }
        }
    }

    /**
     * Passes the message's zid, page file name and agree and share counts; SINGLE_TOP reuses the
     * detail screen if it is already on top.
     */
    private void openDetailActivity(InfoMessage msg){
        Intent intent = new Intent(this, InfoMessageDetailActivity.class);
        intent.putExtra("infoid",msg.zid);
        intent.putExtra("h5path",msg.bsFileName);
        intent.putExtra("agreecount",msg.bsCountOfAgree);
        intent.putExtra("sharecount",msg.bsCountOfShare);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Starts any screen with label and extra strings; the hospital choice uses it with the user id
     * as extra.
     */
    protected void startActivityWithExtras(Class activity,String label,String extra){
        Intent intent = new Intent(this,activity);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label",label);
        intent.putExtra("extra",extra);
        startActivity(intent);
    }

    private void openReportDetails(String mraid,String personId){
        Intent intent = new Intent(this, ReportDetailsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mraid",mraid);
        intent.putExtra("personId", personId);
        startActivity(intent);
    }

    private boolean isValidResponse(String responseBody) {
        return JsonUtils.isSuccess(responseBody);
    }

    private List<InfoMessage> parseMessages(String responseBody) {
        return ResponseParser.parseInfoMessageList(responseBody);
    }

    /**
     * Builds the one record from the reply's data object, deletes stored records that match it,
     * saves it, and returns a one-element list.
     */
    List<MedicalLRecord> parseMedicalRecords(JSONObject responseBody,String riid,String mriid) {
        List<MedicalLRecord> medicalLRecords = new ArrayList<>();
        JSONObject dataJson = responseBody.optJSONObject("data");
        MedicalLRecord medicalLRecord = JsonUtils.parseMedicalRecord(dataJson,riid);
        // The defaults are set before saveMedicalRecord because its selection uses uploadType and
        // mid; e.g. a record that arrives with no mid is matched and stored under mriid.
        if(TextUtils.isEmpty(medicalLRecord.uploadType)){
            medicalLRecord.uploadType = "0";
        }
        if(TextUtils.isEmpty(medicalLRecord.mid)){
            medicalLRecord.mid = mriid;
        }
        saveMedicalRecord(medicalLRecord);
        MedicalRecordDao.save(this,medicalLRecord);
        medicalLRecords.add(medicalLRecord);
        return medicalLRecords;
    }

    /**
     * Replaces a record's stored attachments: every attachment whose reportId equals the record's
     * mid is deleted first, then each attachlist entry is parsed with the record's check time,
     * hospital, department, rid, mid, type and uploadType and then saved.
     */
    List<MedicalRecordAttach> parseAttachments(JSONObject responseBody,
                                                       MedicalLRecord medicalLRecord) {
        List<MedicalRecordAttach> attachments = new ArrayList<>();
        JSONObject dataJson = responseBody.optJSONObject("data");
        JSONArray attachmentList = dataJson.optJSONArray("attachlist");
        Logger.log(TAG,medicalLRecord.toString());
        String selection = "reportId="+sqlLiteral(medicalLRecord.mid);
        MedicalRecordAttachDao.delete(getApplicationContext(),selection);
        // A missing attachlist skips the loop, which leaves the record with no stored attachments
        // and returns an empty list.
        for(int i = 0 ; attachmentList != null && i < attachmentList.length(); i++){
            JSONObject object = attachmentList.optJSONObject(i);
            MedicalRecordAttach attach = JsonUtils.parseAttach(object,
                    medicalLRecord.checkTime,medicalLRecord.checkhospitalname,medicalLRecord.departmentname,
                    medicalLRecord.rid+"",medicalLRecord.mid,medicalLRecord.type,medicalLRecord.uploadType);

            MedicalRecordAttachDao.save(getApplicationContext(),attach);
            attachments.add(attach);
            Logger.log(TAG,attach.toString());
        }
        return attachments;
    }

    /**
     * Deletes the stored records that describe the same check before a new copy is saved; they
     * match on time, hospital, department, rid, type and uploadType, plus mid unless type is 0.
     */
    public void saveMedicalRecord(MedicalLRecord record) {
        String timeFirstExp = "checktime="+ sqlLiteral(record.checkTime)
                +" AND checkhospitalname="+sqlLiteral(record.checkhospitalname)
                +" AND departmentname="+sqlLiteral(record.departmentname)
                +" AND rid="+ sqlLiteral(record.rid)
                +" AND type="+ sqlLiteral(record.type)
                +" AND mid="+sqlLiteral(record.mid)
                +" AND uploadType="+sqlLiteral(record.uploadType);
        String timeSecondExp = "checktime="+ sqlLiteral(record.checkTime)
                +" AND checkhospitalname="+sqlLiteral(record.checkhospitalname)
                +" AND departmentname="+sqlLiteral(record.departmentname)
                +" AND rid="+ sqlLiteral(record.rid)
                +" AND type="+ sqlLiteral(record.type)
                +" AND uploadType="+sqlLiteral(record.uploadType);

        String selection = timeFirstExp;
        // For type 0, mid is left out, so every stored type 0 record of the same check is removed
        // whatever its mid.
        if(record.type.equals("0")){
            selection = timeSecondExp;
        }
        List<MedicalLRecord> records = MedicalRecordDao.queryList(getApplicationContext(),selection,null,false);
        Logger.log(TAG," deleteMedicaRecord size : "+records.size());
        MedicalRecordDao.delete(getApplicationContext(),records);
    }

    void notifyRecordReady(String attachmentId, MedicalLRecord medicalLRecord){
        handler2.post(new OpenMedicalDetailTask(this, medicalLRecord));
    }

    /**
     * Each pull asks for the page after the last one loaded, because the previous query advanced
     * pageIndex.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        requestMessages(category,pageSize,pageIndex);
    }

    /**
     * A failed list request still shows the stored rows, and the refresh then ends through
     * LoadMessagesRunnable; any other failure only hides the dialog.
     */
    @Override
    public void onFailure(Call httpCall, IOException e) {
        Logger.log(TAG," get message category error !");
        hideLoadingDialog();
        if(httpCall.request().url().toString().equals(TAG_NEWS_LIST)
                || httpCall.request().url().toString().equals(TAG_REMIND_LIST)){
            loadMessagesAndShow();
        }else if(httpCall.request().url().toString().equals(TAG_FAMILY_DETAIL)){
            hideLoadingDialog();
        }
    }

    /**
     * The loading dialog is hidden first whatever the outcome; the reply is then routed by its
     * request URL.
     */
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        // A response body can be read only once, so it is kept in a string for the checks and
        // parsing below.
        String responseBody = response.body().string();
        Logger.log(TAG, " onResponse : " + responseBody);
        if(response.isSuccessful() && isValidResponse(responseBody)){
            if(response.request().url().toString().equals(TAG_NEWS_LIST)
                    || response.request().url().toString().equals(TAG_REMIND_LIST)){
                List<InfoMessage> messages = parseMessages(responseBody);
                Iterator<InfoMessage> infoMessageIterator = messages.iterator();
                while(infoMessageIterator.hasNext()){
                    // Each parsed row gets the current category, so saveMessages stores it under
                    // the selection that queryMessages later reads.
                    infoMessageIterator.next().category = category;
                }
                // Once a page has been shown, the adapter's rows are appended to the reply,
                // because saveMessages deletes all of the category's stored rows; on the first
                // reply loadedCount is still 0 and nothing is merged.
                if(pageSize != 0 && loadedCount != 0 && adapter != null){
                    messages.addAll(adapter.getMessages());
                }
                saveMessages(messages);
                // The list shown is re-read from the store, and only then are reads made offline
                // sent again.
                loadMessagesAndShow();
                resendSuspendedMessages();
            }else if(response.request().url().toString().equals(TAG_FAMILY_DETAIL)){
                hideLoadingDialog();
            }else if(response.request().url().toString().equals(TAG_FAMILY_READ)
                        || response.request().url().toString().equals(TAG_MESSAGE_READ)){
                // A read reply carries the message zid as its integer data, and the matching row
                // is redrawn as read.
                JSONObject jsonObject = JsonUtils.parse(responseBody);
                int zid = jsonObject.optInt("data");
                markReadInAdapter(zid);
            }else if(response.request().url().toString().equals(TAG_MESSAGE_READ)){
            }
        }else if(!handleErrorResponse(responseBody)){
            // Errors that handleErrorResponse does not take show the server's msg, or a default
            // toast when msg is empty or JsonUtils.parse gives null.
            String errorMessage;
            JSONObject jsonObject = JsonUtils.parse(responseBody);
            if(jsonObject != null){
                errorMessage = jsonObject.optString("msg");
            }else {
                errorMessage = "";
            }
            if(TextUtils.isEmpty(errorMessage)){
                showToast(this, R.string.toast_obtain_info_message_error, true);
            }else {
                showMessage(this,errorMessage,true);
            }
        }
    }

    /**
     * Rows come from the adapter, so the suspend change below acts on the object that is shown.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        InfoMessage msg = (InfoMessage) adapterView.getAdapter().getItem(i);
        if(category.equals(TAG_REMIND_CATEGORY)){
            // A deleted report only shows a toast and returns before the offline check, so no
            // suspend flag is stored for it.
            if(msg.isDelete == 1){
                showToast(this, R.string.toast_report_deleted, true);
                return;
            }else if(msg.mtype == 0){
                // Nothing opens here; the read request and the later steps come from
                // ReportDetailCallback once the report arrives.
                loadReportDetail(msg);
            }else if(msg.mtype == 1){
                // riid must equal the id of a stored family member; otherwise only a toast is
                // shown, though the offline check below still runs.
                if(hasRelation(msg.riid)){
                    requestMessageRead(msg);
                    openReportDetails(msg.mraid+"",msg.riid+"");
                }else{
                    showToast(this,R.string.toast_not_exsist_relation,true);
                }
            }else if(msg.mtype == 2){
                // Sends the read, then opens the hospital choice with the user's uid, or -1 when
                // no user is set; any mtype other than 0, 1 or 2 reaches only the offline check.
                requestMessageRead(msg);
                String personId;
                if(AppLocation.getInstance().user == null){
                    personId = "-1";
                }else{
                    personId = String.valueOf(AppLocation.getInstance().user.uid);
                }
                startActivityWithExtras(ChooseHospitalActivity.class,getString(R.string.report_scan),personId);
            }
        }else{
            requestMessageDetail(msg);
            openDetailActivity(msg);
        }

        // Without a connection the read request is kept as suspended and resent later
        if(!NetworkUtils.isNetworkAvailable(this)){
            msg.suspend = 1;
            InfoMessageDao.update(this,msg,"suspend");
        }
    }

    /**
     * Push callbacks are only logged; they do not reload the list.
     */
    @Override
    public void onRemindMessage(String msg) {
        Logger.log(TAG,"onRemaindMessage : "+msg);
    }

    @Override
    public void onActivityMessage(String msg) {
        Logger.log(TAG,"onActivityMessage : "+msg);
    }

    @Override
    public void onNoticeMessage(String msg) {
        Logger.log(TAG, "onNoticeMessage : " + msg);
    }

    @Override
    public void onNewsMessage(String msg) {
        Logger.log(TAG,"onNewsInfoMessage : "+msg);
    }

    private void registerPushListener() {
        EventBus.getInstance().register(this);
    }

    private void unregisterPushListener() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Runs the same paged query as the list, then puts paging back, so the list's first refresh
     * still asks for page 2. It keeps only rows whose suspend is 1.
     */
    private List<InfoMessage> loadSuspendedMessages(){
        int shownPage = pageIndex, shownCount = loadedCount;
        List<InfoMessage> preMessages = queryMessages(loadedCount, pageIndex);
        pageIndex = shownPage;
        loadedCount = shownCount;
        List<InfoMessage> suMessages = new ArrayList<>();
        for(InfoMessage msg : preMessages){
            if(msg.suspend == 1){
                suMessages.add(msg);
            }
        }
        return suMessages;
    }

    /**
     * Resends a read, chosen by category, for each snapshot entry still flagged; the stored flag
     * is cleared by zid only while a network is available.
     */
    private void resendSuspendedMessages(){
        for(InfoMessage message : suspendedMessages){
            if(message.suspend == 1){
                if(category.equals(TAG_REMIND_CATEGORY)){
                    requestMessageRead(message);
                }else{
                    requestMessageDetail(message);
                }
                // The request is sent before this check, and only the stored row is reset to 0;
                // the snapshot entry keeps suspend 1, so it is sent again after each later list
                // reply.
                if(NetworkUtils.isNetworkAvailable(this)){
                    String selection = "zid="+sqlLiteral(message.zid);
                    InfoMessageDao.update(this,message,"suspend");
                    InfoMessageDao.updateField(this,selection,"suspend", String.valueOf(0));
                }
            }
        }
    }

    /**
     * Compares riid with the id of each stored family member; an empty store gives false.
     */
    private boolean hasRelation(int riid) {
        List<FamilyMember> members = FamilyDao.queryAll(this);
        for(FamilyMember member : members){
            if(member.id == riid){
                return true;
            }
        }
        return false;
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
        }
    }

    /**
     * Holds a list that it mutates in place; mode 1 shows remind rows (send time, msgcontent, no
     * title or content area), and any other mode shows news-style rows.
     */
    static class MessageAdapter extends BaseAdapter{

        private static final int TYPE_REMIND = 1;
        List<InfoMessage> messages;
        LayoutInflater inflater;
        DisplayImageOptions imageOptions;
        int mode;
        Context context;

        public MessageAdapter(Context context,List<InfoMessage> messages,int mode) {
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.messages = messages;
            this.mode = mode;
            imageOptions = buildImageOptions();
        }

        /**
         * Clears its own list and then copies the new rows in, so the argument must be a different
         * list object; passing the adapter's own list would empty it before the copy.
         */
        public void replaceMessages(List<InfoMessage> messages1) {
            List<InfoMessage> messageList;
            messageList = new ArrayList<>();
            messages.clear();
            messages.addAll(messages1);
            notifyDataSetChanged();
        }

        /**
         * Updates only the first row whose zid parses to the given int, setting state in remind
         * mode and bsIsRead otherwise; a zid that is not a number throws NumberFormatException.
         * The copy holds the same objects, so the change lands on the shown rows before the list
         * is refilled and redrawn.
         */
        public void markRead(int zid) {
            InfoMessage message;
            List<InfoMessage> messages1 = new ArrayList<>();
            messages1.addAll(messages);
            Iterator<InfoMessage> infoMessageIterator = messages1.iterator();

            do{
                if(!infoMessageIterator.hasNext()){
                    break;
                }
                message = infoMessageIterator.next();
                if(Integer.parseInt(message.zid) == zid){
                    if(isRemindMode(mode)){
                        message.state = 1;
                    }else {
                        message.bsIsRead = 1;
                    }
                    break;
                }
            }while(true);

            messages.clear();
            messages.addAll(messages1);
            notifyDataSetChanged();
        }

        /**
         * Returns the adapter's own list, which onResponse appends to a new reply before saving.
         */
        public List<InfoMessage> getMessages(){
            return messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int i) {
            return messages.get(i);
        }

        /**
         * The id is zid parsed as a long, so a non-numeric zid throws here.
         */
        @Override
        public long getItemId(int i) {
            return Long.parseLong(messages.get(i).zid);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Row views are recycled with a ViewHolder kept in the view's tag; new rows are
            // inflated without a parent.
            if(convertView == null){
                convertView = inflater.inflate(R.layout.item_message,null,false);
                viewHolder = new ViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.tv_content_desc);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ic_content);
                convertView.setTag(viewHolder);

            }else{
                viewHolder = (ViewHolder) convertView.getTag();
            }

            InfoMessage message = messages.get(position);
            // The mode is fixed for each adapter, so a recycled view always stays in the same
            // branch, and the title hidden in the remind branch needs no reset.
            if(!isRemindMode(mode)){
                viewHolder.timeView.setText(formatTime(message.bsPublishTime));
                viewHolder.titleView.setText(message.bsTitle);
                viewHolder.contentView.setText(message.bsDescription);
                // The default icon is set before loading, so a recycled view does not keep the
                // previous row's picture; empty or failed URLs also fall back to it.
                viewHolder.iconView.setImageResource(R.drawable.ic_msg_bg);
                convertView.findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
                ImageLoaderHelper.displayImage(message.bsPicUrl,viewHolder.iconView,imageOptions);
            }else{
                viewHolder.timeView.setText(formatTime(message.sendtime));
                viewHolder.titleView.setVisibility(View.GONE);
                viewHolder.contentView.setText(message.msgcontent);
                convertView.findViewById(R.id.layout_content).setVisibility(View.GONE);
            }

            // Either read flag dims the text, so a row counts as read whichever mode set the flag.
            if(message.state == 1 || message.bsIsRead == 1){
                viewHolder.contentView.setTextColor(android.graphics.Color.parseColor("#999999"));
            }else{
                viewHolder.contentView.setTextColor(android.graphics.Color.parseColor("#666666"));
            }
            return convertView;
        }

        private boolean isRemindMode(int mode) {
            return mode == TYPE_REMIND;
        }

        /**
         * Takes milliseconds and passes seconds (value / 1000) to DateUtils2. The same day gives
         * the today string with the time and the day before gives the yesterday string; a date
         * whose part before the first '-' matches today's gets the month-day form, and any other
         * date the full form.
         */
        private String formatTime(long sendtime) {
            String date;
            String today = DateUtils2.getToday();
            String yesterday = DateUtils2.getYesterday();
            String time = DateUtils2.formatDate(sendtime/1000);
            if(time.equals(today)){
                date = DateUtils2.formatTime(sendtime/1000);
                return context.getString(R.string.today, date);
            }
            if(time.equals(yesterday)){
                date = DateUtils2.formatTime(sendtime/1000);
                return context.getString(R.string.yesterday, date);
            }

            if(time.split("-")[0].equals(today.split("-")[0])){
                return DateUtils2.formatMonthDay(sendtime/1000);
            }else{
                return DateUtils2.formatFullDate(sendtime/1000);
            }
        }

        /**
         * Shared by all rows: ic_msg_bg for empty or failed URLs, memory and disk caching, a 300
         * ms fade-in and RGB_565 bitmaps, which use 2 bytes per pixel and have no alpha.
         */
        private DisplayImageOptions buildImageOptions() {
            return new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_msg_bg)
                    .showImageOnFail(R.drawable.ic_msg_bg)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }

        class ViewHolder{
            TextView timeView;
            TextView titleView;
            ImageView iconView;
            TextView contentView;
        }
    }

    /**
     * Orders two messages by time, earliest first; the first message's category picks the field,
     * sendtime for REMIND and bsPublishTime otherwise.
     */
    private static class MessageTimeComparator implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareByTime((InfoMessage)lhs, (InfoMessage)rhs);
        }

        public int compareByTime(InfoMessage lhs, InfoMessage rhs) {
            int result;
            if(lhs.category.equals(TAG_REMIND_CATEGORY)){
                Logger.log(TAG,""+(lhs.sendtime - rhs.sendtime));
                result = (int)(lhs.sendtime - rhs.sendtime);
            }else{
                result = (int)(lhs.bsPublishTime - rhs.bsPublishTime);
            }
            return result;
        }
    }
}
