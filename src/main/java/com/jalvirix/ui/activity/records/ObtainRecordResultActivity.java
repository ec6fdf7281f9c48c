/*
 * Fetches the medical records of the family member whose id arrives as the "familyId" extra, shows
 * progress while it waits, and then hands the parsed records to the next screen. Results come in
 * two ways: through onObtainRecordResult, and through the onResponse and onFailure callbacks of
 * the request that requestRecords starts. A successful JSON body goes to handleRecords, which
 * calls parseRecords. For each record, parseRecords clears matching local rows with saveRecord,
 * then stores the new record and its attachments. handleRecords then posts a detail runnable or a
 * list runnable, depending on how many records were parsed. UI changes are posted through handler8
 * and handler2 instead of being made directly in the callbacks.
 */
package com.jalvirix.ui.activity.records;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.RecordResultListener;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request records of a family member and show the result
 *
 */
public class ObtainRecordResultActivity extends BaseActivity
                           implements View.OnClickListener, RecordResultListener, ApiCallbacks.ResponseCallback {
    private static final String TAG5 = "ObtainRecordResultActivity";

    /**
     * The resultFlag value that onObtainRecordResult treats as success; any other value is passed
     * to SwitchPanelRunnable to choose a panel.
     */
    private static final int OBTAIN_SUCCESS = 1;
    private static final String CONFIG_VALUE = AppConstants.CONFIG_VALUE;
    ProgressBar progressBar;

    LinearLayout successLayout, failureLayout, errorLayout;
    /**
     * Progress counter; the retry button resets it to 0 together with the progress bar.
     */
    int progress;
    /**
     * Gets message 0 from onCreate and from the retry button, message 1 about 100 ms after
     * handleRecords starts, and the panel runnables; onDestroy clears its queue so nothing pending
     * runs after the activity is gone.
     */
    Handler handler8 = new ProgressHandler(this);

    /**
     * Built once for each activity instance by RequestBuilder with the MEDICAL type and cast to
     * MedicalRecordRequest; requestRecords sends every record query through it.
     */
    private MedicalRecordRequest recordRequest = (MedicalRecordRequest) new RequestBuilder<>()
                                                            .create(RequestBuilder.RequestType.MEDICAL);
    /**
     * The latest request; requestRecords cancels it before replacing it, and onDestroy cancels it.
     */
    private Call call;

    /**
     * Kept in a field because the call intent is built on the phone click but started only later,
     * in onPermissionGranted.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        setContentView(R.layout.activity_obtain_result);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        successLayout = (LinearLayout) findViewById(R.id.layout_sucess_desc);
        failureLayout = (LinearLayout) findViewById(R.id.layout_failure_desc);
        errorLayout = (LinearLayout) findViewById(R.id.layout_error);

        TextView phone = (TextView)findViewById(R.id.phone);
        phone.setOnClickListener(this);
        phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
        findViewById(R.id.btn_obtain).setOnClickListener(this);
        findViewById(R.id.backBtn).setOnClickListener(this);
        // Starts the progress sequence on handler8; the retry button sends the same message after
        // resetting progress.
        handler8.sendEmptyMessage(0);
        // Must be set before any request goes out, because requestRecords and parseRecords both
        // read familyId.
        familyId = getFamilyId();
        Logger.log(TAG5, " onCreate : " + familyId);
        registerBus();
        super.onCreate(savedInstanceState);
    }

    private int getFamilyId() {
        // Returns -1 when the extra is missing; that value is then sent as "-1" and stamped on
        // parsed records.
        return getIntent().getIntExtra("familyId", -1);
    }

    final boolean isPhysical() {
        return getIntent().getBooleanExtra("isphysical", false);
    }

    final boolean isQuickQuery() {
        return getIntent().getBooleanExtra("quick_query", false);
    }

    private void registerBus() {
        EventBus.getInstance().register(this);
    }

    private void unregisterBus() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * Used for zero or several records; for an empty result handleRecords passes size 0 with an
     * empty list.
     */
    private void postRecordList(int size, List<MedicalLRecord> deletedRecords) {
        handler2.post(new StartMedicalRunnable(this, deletedRecords, size));
    }

    private void postRecord(MedicalLRecord medicaRecord) {
        handler2.post(new StartMedicalDetailRunnable(this, medicaRecord));
    }

    /**
     * request medical records
     */
    private void requestRecords() {
        // Cancels an earlier request that is still pending, so that only the newest one can report
        // back; the family id is sent as a string, so 42 becomes "42".
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        call = recordRequest.obtainRecords(this, this, "" + familyId);
    }

    /**
     * Takes uid and ticket from the first user row with state 0 and dereferences it directly, so
     * such a user must exist; riid 7 becomes "7".
     */
    private Map<String, String> buildRequestParams(int riid) {
        Map <String, String> params = new HashMap<>();
        UserInfo user = UserDao.findFirstByState0(this);
        String uid = user.getUid();
        String ticket = user.getTicket();
        params.put("uid",uid);
        params.put("ticket",ticket);
        params.put("riid",""+riid);
        return params;
    }


    @Override
    protected void onDestroy() {
        unregisterBus();
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
        // Removes the delayed message 1 and any queued runnables, so none of them touch the
        // destroyed activity.
        handler8.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onObtainRecordResult(int resultFlag, String response) {
        Logger.log(TAG5, " onObtainRecordResult : ");
        // RESULT_OK is set for every flag, failures included, so the caller always sees OK once
        // this callback has run.
        setResult(RESULT_OK);
        if (resultFlag == OBTAIN_SUCCESS) {
            // A success flag with no body means the records still have to be fetched from the
            // server, so requestRecords starts the query instead of parsing.
            if (response == null) {
                requestRecords();
            }else{
                handleRecords(response);

                /**
                 * 绑定就诊号成功，发布消息
                 */
                EventBus.getInstance().notifyFamilyChanged(true,null);
            }
         } else {
             handler8.post(new SwitchPanelRunnable(this, resultFlag));
         }
    }

    /**
     * Read from the intent in onCreate; -1 if the extra was absent.
     */
    int familyId;


    /**
     * 解析根据就诊号请求的检查记录
     */
    private List<MedicalLRecord> parseRecords(JSONObject responseJson) {
        //主表
        List<MedicalLRecord> MedicalLRecords = new ArrayList<MedicalLRecord>();
        // A missing "data" array gives an empty list, which handleRecords then posts as a list of
        // size 0.
        JSONArray dataArray = responseJson.optJSONArray("data");
        // The family id as a string, passed to every parsed record; for example 42 becomes "42".
        String safeId = familyId + "";
        if (dataArray == null) {
            MedicalLRecords = new ArrayList<MedicalLRecord>();
        } else {

            Logger.log(TAG5," parse data json array is " + dataArray.length() );
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject jsonRecord = dataArray.optJSONObject(i);
                MedicalLRecord medicaRecord = JsonUtils.parseMedicalRecord(jsonRecord, safeId);
                // Old rows are deleted before the save; in the other order, the new row would
                // match the same where clause and be deleted too.
                saveRecord(medicaRecord);
                MedicalRecordDao.save(this, medicaRecord);
                MedicalLRecords.add(medicaRecord);
                Logger.log(TAG5, medicaRecord.toString());
                // Each attachment is stamped with its parent's time, hospital, department, rid,
                // mid, type and uploadType; a missing "attachlist" means the null check ends the
                // inner loop at once.
                JSONArray attachjsonArray = jsonRecord.optJSONArray("attachlist");

                for (int j = 0; attachjsonArray != null && j < attachjsonArray.length(); j++) {
                    JSONObject attachjson = attachjsonArray.optJSONObject(j);
                    MedicalRecordAttach attach = JsonUtils.parseAttach(attachjson, medicaRecord.checkTime, medicaRecord.checkhospitalname, medicaRecord.departmentname, medicaRecord.rid + "", medicaRecord.mid, medicaRecord.type, medicaRecord.uploadType);
                    MedicalRecordAttachDao.save(this, attach);
                    Logger.log(TAG5, attach.toString());
                }
            }

        }
        return MedicalLRecords;
    }

    /**
     * 删除本地已存在的相同记录及其附件
     *
     * @param medicaRecord
     */
    public void saveRecord(MedicalLRecord medicaRecord) {
        StringBuffer where = new StringBuffer("checktime=");
        where.append(sqlLiteral(medicaRecord.checkTime));
        where.append(" AND checkhospitalname=");
        where.append(sqlLiteral(medicaRecord.checkhospitalname));
        where.append(" AND departmentname=");
        where.append(sqlLiteral(medicaRecord.departmentname));
        where.append(" AND raid=");
        where.append(medicaRecord.rid);
        where.append(" AND reportId=");
        where.append(sqlLiteral(medicaRecord.mid));
        where.append(" AND reportType=");
        where.append(sqlLiteral(medicaRecord.type));
        where.append(" AND uploadType=");
        where.append(sqlLiteral(medicaRecord.uploadType));
        // The attachment table uses other column names (raid, reportId, reportType) for the
        // record's rid, mid and type; rid is appended without quoting here.
        List<MedicalRecordAttach> attachRecordList = MedicalRecordAttachDao.query(this, where.toString(), null, true);
        Logger.log(TAG5, " deleteMedicaRecord size : " + attachRecordList.size());
        MedicalRecordAttachDao.delete(this, attachRecordList);

        StringBuffer where1 = new StringBuffer("checktime=");
        where1.append(sqlLiteral(medicaRecord.checkTime));
        where1.append(" AND checkhospitalname=");
        where1.append(sqlLiteral(medicaRecord.checkhospitalname));
        where1.append(" AND departmentname=");
        where1.append(sqlLiteral(medicaRecord.departmentname));
        where1.append(" AND rid=");
        where1.append(sqlLiteral(medicaRecord.rid));
        where1.append(" AND type=");
        where1.append(sqlLiteral(medicaRecord.type));
        where1.append(" AND mid=");
        where1.append(sqlLiteral(medicaRecord.mid));
        where1.append(" AND uploadType=");
        where1.append(sqlLiteral(medicaRecord.uploadType));

        // The same filter as where1 but without mid.
        StringBuffer where2 = new StringBuffer("checktime=");
        where2.append(sqlLiteral(medicaRecord.checkTime));
        where2.append(" AND checkhospitalname=");
        where2.append(sqlLiteral(medicaRecord.checkhospitalname));
        where2.append(" AND departmentname=");
        where2.append(sqlLiteral(medicaRecord.departmentname));
        where2.append(" AND rid=");
        where2.append(sqlLiteral(medicaRecord.rid));
        where2.append(" AND type=");
        where2.append(sqlLiteral(medicaRecord.type));
        where2.append(" AND uploadType=");
        where2.append(sqlLiteral(medicaRecord.uploadType));
        // For type "0", records match regardless of mid, so every row with the same time,
        // hospital, department, rid and uploadType is removed; other types must also match mid.
        List<MedicalLRecord> records = MedicalRecordDao.queryList(this, medicaRecord.type.equals("0") ? where2.toString(): where1.toString(), null, false);

        Logger.log(TAG5, " deleteMedicaRecord size : " + records.size());
        MedicalRecordDao.delete(this, records);

    }

    /**
     * Converts with String.valueOf and then quotes for SQLite, so O'Neil becomes 'O''Neil' and a
     * null becomes the text 'null'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    //失败回调
    @Override
    public void onFailure(Call request, IOException e) {
        // A transport failure shows the failure panel, posted through handler8.
        handler8.post(new ShowFailurePanelRunnable(this));
    }

    //成功回调
    @Override
    public void onResponse(Call request, Response response) throws IOException {
        Logger.log(TAG5, " onResponse : " + response.toString());
        hideLoadingDialog();
        // The body can be read only once, so it is kept in json for both parsing and error
        // messages.
        String json = response.body().string();
        Logger.log(TAG5, " onResponse : " + json);
        // Success needs both an HTTP 2xx status and JsonUtils.isSuccess; otherwise
        // handleErrorResponse gets the first chance, and a false return falls through to a
        // message.
        if (response.isSuccessful() && JsonUtils.isSuccess(json)) {
            handleRecords(json);

            /**
             * 绑定就诊号成功，发布消息
             */
            EventBus.getInstance().notifyFamilyChanged(true,null);
        } else if (!handleErrorResponse(json)) {
            JSONObject responseJson = JsonUtils.parse(json);
            // An unparsable body or a missing "msg" both give "", which shows the generic network
            // toast.
            String msg = responseJson != null ? responseJson.optString("msg") : "";
            if (TextUtils.isEmpty(msg)) {
                ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
            } else {
                showMessage(this, msg, true);
            }
        }
    }

    /**
     * Queues message 1 to arrive 100 ms later, parses and stores synchronously, then branches on
     * the count: 1 record opens the detail, and 3 records call postRecordList(3, list).
     */
    private void handleRecords(String json) {
        handler8.sendEmptyMessageDelayed(1, 100);
        List<MedicalLRecord> medicalLRecords = parseRecords(JsonUtils.parse(json));
        Logger.log(TAG5, " medicalLRecord size : " + medicalLRecords.size());
        if (medicalLRecords.size() == 1){
            postRecord(medicalLRecords.get(0));
        }else if (medicalLRecords.size() > 1){
            postRecordList(medicalLRecords.size(), medicalLRecords);
        }else{
            postRecordList(0, medicalLRecords);
        }
    }

    @Override
    public void onClick(View v) {
        // Retry hides the failure panel, resets the bar and the counter, resets EventBus, and
        // sends message 0 again, as onCreate does.
        if (v.getId() == R.id.btn_obtain) {
            failureLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(0);
            progress = 0;
            EventBus.getInstance().reset();
            handler8.sendEmptyMessage(0);
        } else if (v.getId() == R.id.backBtn) {
            finish();
        }else if (v.getId() == R.id.phone){
            intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
            requestPermission(Manifest.permission.CALL_PHONE);

        }
    }

    @Override
    protected void onPermissionGranted(String permission) {
        startActivity(intent);
    }

    /**
     * Only PERMISSION_REQUEST_CODE is handled here, and only the first result is checked; a denial
     * does nothing, and other codes go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
