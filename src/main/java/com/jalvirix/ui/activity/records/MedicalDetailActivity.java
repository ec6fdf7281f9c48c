/*
 * Shows one medical record: a header with check time, hospital and department, a grid of
 * attachments read from the local database, and upload status for files being sent for the same
 * family. Every record field comes from the MedicalLRecord stored under "data" in the launching
 * intent's "data" HashMap, and readRecordFields rereads it on each use. queryAttachments sets
 * familyId, recordType, qrUrl and uploadType as a side effect, so code reading those fields
 * depends on it having run. Deleting an attachment goes from a long press to a confirm dialog,
 * then a server request through startRequest, then onResponse removing the local rows. The two
 * EventBus registrations made in onCreate are undone in onDestroy.
 */
package com.jalvirix.ui.activity.records;

import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.MedicalRecordDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.DetailChangeListener;
import com.jalvirix.listener.UploadListener;
import com.jalvirix.common.AppConfig;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ErrorToast;
import com.jalvirix.net.MedicalRecordRequest;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.adapter.ImageGridAdapter;
import com.jalvirix.ui.activity.user.MedicalInfoActivity;
import com.jalvirix.ui.base.BaseActivity;
import com.readystatesoftware.viewbadger.BadgeView;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MedicalDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, UploadListener, DetailChangeListener, ApiCallbacks.ResponseCallback {
    private static final String sourceTag = AppConstants.SOURCE_TAG;
    private static final String TAG = "MedicalDetailActivity";
    /**
     * Record type "0" shows upload progress and hides printing. Type "1" hides the upload views
     * and leaves printing visible. Any other value changes neither.
     */
    private static final String TYPE_DETAIL = "0";
    private static final String TYPE_UPLOADED = "1";
    /**
     * Attachments shown in the grid; deleteLocally uses its size to tell whether the one being
     * removed is the last.
     */
    List<MedicalRecordAttach> attachments = new ArrayList<>();
    GridView attachGrid;
    BadgeView uploadBadge;
    ImageView uploadProgressIcon;
    ImageGridAdapter recordAdapter;
    private MedicalRecordAttach selectedAttach;
    /**
     * Parsed from the record's rid in queryAttachments and 0 until then. It is compared with the
     * uploader's file id to decide whether upload events concern this screen.
     */
    private int familyId;
    private String recordType;

    private String qrUrl;
    /**
     * Kept so onDestroy can cancel a delete request that is still in flight.
     */
    private Call pendingCall;
    private MedicalRecordRequest recordService = new RequestBuilder<MedicalRecordRequest>().build(RequestBuilder.RequestType.MEDICAL);
    private Handler uploadProgressHandler = new DetailUploadProgressHandler(this);

    private RelativeLayout titleLayout;
    private String uploadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_medical_detail);
        loadRecordType();
        initViews();
        fillHeader();
        reloadAttachments();
        registerUploadListener();
        registerDetailListener();
        super.onCreate(savedInstanceState);

        // Message 1 is scheduled on the progress handler, 200 ms after creation, only for a record
        // of type "0" that was opened with the "uploading" extra set.
        if (isUploading()) {
            if (recordType != null && recordType.equals(TYPE_DETAIL))
                uploadProgressHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    /**
     * Counts files still queued plus those that failed; for example, 2 queued and 1 failed gives
     * 3.
     */
    final int attachCount() {
        return UploaderHelper.getInstance().getUploadQueue().size()
                + UploaderHelper.getInstance().getFailedFiles().size();
    }

    private boolean isUploading() {
        Intent i = getIntent();
        return (i != null) ? i.getBooleanExtra("uploading", false) : false;
    }

    void updateUploadCount(int count) {
        // The badge changes only while the uploader works on this family. A count of 0 empties and
        // hides it, and a count of 3 shows "3" in white.
        if (UploaderHelper.getInstance().getFileId() == familyId) {
            if (count == 0) {
                uploadBadge.setText("");
                uploadBadge.hide();
            } else {
                uploadBadge.setText(String.valueOf(count));
                uploadBadge.setTextColor(Color.parseColor("#FFFFFF"));
                uploadBadge.show();
            }
        }
    }

    @Override
    protected void onResume() {
        // Upload visibility is evaluated again against the uploader's current state each time the
        // screen returns to the front.
        updateUploadViews();
        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getIntent keeps returning the launching intent unless setIntent is called, so this
        // reload reads the same record fields as before.
        reloadAttachments();
        super.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        if (recordAdapter != null) {
            recordAdapter.clearImageCache();
        }

        if (pendingCall != null && !pendingCall.isCanceled()) {
            pendingCall.cancel();
        }

        // Drops pending progress messages so none is handled after the activity is gone.
        uploadProgressHandler.removeCallbacksAndMessages(null);
        unregisterDetailListener();
        unregisterUploadListener();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 101 cancelled passes the cancellation on to this screen's caller and closes. 101
        // OK only clears AppConfig.refreshFlag. 1001 OK, which comes from openMedicalInfo, reports
        // OK and closes.
        if (requestCode == 101
                && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            AppConfig.refreshFlag = false;
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, @NonNull KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The back key sets RESULT_OK before the default handling finishes the activity,
                // so the caller sees the same result as with the back button.
                setResult(RESULT_OK);
                break;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.img_upload_progress:
                openUploadProgress();
                break;
            case R.id.tv_print:
                openPrintReport();
                break;
            case R.id.btn_more:
                showMorePopup();
                break;
        }
    }

    @Override
    public void onUpdateMedicalRecords(MedicalLRecord medicalLRecord) {
        Logger.log(TAG, "onUpdateMedicalRecords");
    }

    private void initViews() {
        attachGrid = (GridView) findViewById(R.id.grid);

        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.img_upload_progress).setOnClickListener(this);
        findViewById(R.id.tv_print).setOnClickListener(this);
        findViewById(R.id.btn_more).setOnClickListener(this);

        TextView btn = (TextView) findViewById(R.id.uoload_number_text);
        uploadBadge = new BadgeView(this, btn);
        uploadBadge.setBadgeBackgroundColor(getResources().getColor(R.color.red_ff6d5e));
        uploadProgressIcon = (ImageView) findViewById(R.id.img_upload_progress);

        titleLayout = (RelativeLayout) findViewById(R.id.title_family_layout);
    }

    final void updateUploadViews() {
        // Type "0" always hides printing. The upload icon is shown and animated only when the
        // uploader's file id matches this family, files are pending or have failed, and
        // isCurrentRecord matches the header fields.
        if (!TextUtils.isEmpty(recordType) && recordType.equals(TYPE_DETAIL)) {
            findViewById(R.id.tv_print).setVisibility(View.GONE);
            if (UploaderHelper.getInstance().getFileId() == familyId &&
                    (UploaderHelper.getInstance().hasPending() ||
                    !UploaderHelper.getInstance().getFailedFiles().isEmpty()) &&
                    isCurrentRecord()) {
                uploadProgressIcon.setVisibility(View.VISIBLE);
                // anim_uploading must inflate to an AnimationDrawable, because the next line casts
                // it and starts it.
                uploadProgressIcon.setImageResource(R.drawable.anim_uploading);
                ((AnimationDrawable) uploadProgressIcon.getDrawable()).start();
                findViewById(R.id.uoload_number_text).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.img_upload_progress).setVisibility(View.GONE);
                findViewById(R.id.uoload_number_text).setVisibility(View.GONE);
            }
        } else if (!TextUtils.isEmpty(recordType) && recordType.equals(TYPE_UPLOADED)) {
            // Uploaded records never show upload progress.
            findViewById(R.id.img_upload_progress).setVisibility(View.GONE);
            findViewById(R.id.uoload_number_text).setVisibility(View.GONE);
        }
    }

    private void fillHeader() {
        String[] fields = readRecordFields();

        String checkTime = fields[0];
        String checkHospitalName = fields[1];
        String departmentName = fields[2];

        TextView tvCheckTime = (TextView) findViewById(R.id.tv_chek_time);
        TextView tvDepartmentName = (TextView) findViewById(R.id.tv_department);
        TextView tvCheckHospitalName = (TextView) findViewById(R.id.tv_hospital);
        // Shows the text after the first "-", so "a-b-c" becomes "b-c". With no "-", indexOf gives
        // -1, the start becomes 0 and the whole value is shown. A null check time throws here.
        tvCheckTime.setText(checkTime.substring(checkTime.indexOf("-") + 1, checkTime.length()));
        tvDepartmentName.setText(departmentName);
        tvCheckHospitalName.setText(checkHospitalName);
    }

    private void loadRecordType() {
        String[] fields = readRecordFields();
        // Sets recordType early, for the type check at the end of onCreate.
        recordType = fields[5];
    }

    private void reloadAttachments() {
        handler2.post(new SetAdapterRunnable(this));
    }

    private String[] readRecordFields() {
        // Slots: 0 check time, 1 hospital, 2 department, 3 rid, 4 mid, 5 type, 6 QR code URL, 7
        // upload type; all stay null without an intent. The "data" extra must be a HashMap holding
        // the MedicalLRecord under "data", otherwise the cast or the field reads throw.
        String[] result = new String[8];
        Intent intent = getIntent();
        if (intent != null) {
            HashMap hashMap = (HashMap) intent
                    .getSerializableExtra("data");
            MedicalLRecord medicalRecord = (MedicalLRecord) hashMap
                    .get("data");
            result[0] = medicalRecord.checkTime;
            result[1] = medicalRecord.checkhospitalname;
            result[2] = medicalRecord.departmentname;
            result[3] = medicalRecord.rid;
            result[4] = medicalRecord.mid;
            result[5] = medicalRecord.type;
            result[6] = medicalRecord.qrcodeUrl;
            result[7] = medicalRecord.uploadType;
        }
        return result;
    }

    private String getMid() {
        // Read from the intent's own "mid" extra, which is separate from the record's mid in slot
        // 4.
        return getIntent().getStringExtra("mid");
    }

    List<MedicalRecordAttach> queryAttachments(boolean recordSpecified) {
        String[] fields = readRecordFields();
        String checkTime = fields[0];
        String checkHospitalName = fields[1];
        String departmentName = fields[2];
        String familyId = fields[3];
        String reportId = fields[4];
        recordType = fields[5];
        qrUrl = fields[6];
        uploadType = fields[7];

        // Throws NumberFormatException when the rid is null or not a decimal integer.
        this.familyId = Integer.parseInt(familyId);

        // Every value goes through sqlValue, so a null field is compared with the text 'null'
        // rather than tested as SQL NULL.
        String where = "checktime=" + sqlValue(checkTime)
                + " AND checkhospitalname=" + sqlValue(checkHospitalName)
                + " AND departmentname=" + sqlValue(departmentName)
                + " AND raid=" + sqlValue(familyId)
                + " AND reportId=" + sqlValue(reportId)
                + " AND reportType=" + sqlValue(recordType)
                + " AND uploadType=" + sqlValue(uploadType);

        // Without an explicit record, the mid passed in the intent selects the attachments
        if (!recordSpecified) {
            String mid = getMid();
            // An empty or missing mid keeps the full record filter.
            if (!TextUtils.isEmpty(mid))
                where = "mid=" + sqlValue(mid);
        }

        List<MedicalRecordAttach> result = MedicalRecordAttachDao.query(this,
                where, null, true);
        return result;
    }

    private void openUploadProgress() {
        Intent intent = new Intent(this, UploadProgressActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void openPrintReport() {
        Intent intent = new Intent(this, PrintReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // qrUrl is set only by queryAttachments; before that runs, the print screen receives null.
        intent.putExtra("qr_url", qrUrl);
        startActivity(intent);
    }

    final void openMedicalInfo() {
        Intent intent = new Intent(this, MedicalInfoActivity.class);
        String[] fields = readRecordFields();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("checkTime", fields[0]);
        intent.putExtra("checkhospitalname", fields[1]);
        intent.putExtra("departmentname", fields[2]);
        intent.putExtra("familyId", fields[3]);
        intent.putExtra("reportId", fields[4]);
        // Request code 1001 is matched in onActivityResult, where an OK result closes this screen
        // as well.
        startActivityForResult(intent, 1001);
    }

    final void openAnalyzeReport() {
        Intent intent = new Intent(this, AnalyzeReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String[] fields = readRecordFields();
        intent.putExtra("reportId", fields[4]);
        intent.putExtra("familyId", fields[3]);
        startActivity(intent);
    }

    void startRequest(String url) {
        showLoadingDialog(this);
        // familyId is sent as a decimal string. The answer arrives in onResponse or onFailure, and
        // each of them hides the loading dialog.
        pendingCall = recordService.deleteAttachment(this, this, familyId + "", url);
    }

    private boolean isCurrentRecord() {
        boolean result = true;
        String[] fields = readRecordFields();
        String checkTime = fields[0];
        String checkHospitalName = fields[1];
        String departmentName = fields[2];

        String checkTime1 = UploaderHelper.getInstance().getCheckTime();
        String checkHospitalName1 = UploaderHelper.getInstance().getHospitalName();
        String departmentName1 = UploaderHelper.getInstance().getDepartment();

        // True only when check time, department and hospital all equal the uploader's values. A
        // null header field throws, while a null uploader value gives false.
        result = (checkTime.equals(checkTime1) && departmentName.equals(departmentName1) && checkHospitalName.equals(checkHospitalName1));
        return result;
    }

    private Map<String, String> buildRequestParams() {
        Map<String, String> map = new HashMap<>();

        UserInfo user = UserDao.findFirstByState0(this);
        String custmId = user.getCustomerId();
        String ticket = user.getTicket();
        map.put("uid", custmId);
        map.put("ticket", ticket);
        // riid is familyId as a decimal string, which is 0 if queryAttachments has not run.
        map.put("riid", familyId + "");

        return map;
    }

    private static String sqlValue(Object value) {
        // Quotes and escapes the text form of any value: a'b becomes 'a''b', and null becomes
        // 'null'.
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void deleteAttachRecord(MedicalRecordAttach attach) {
        // Matches the attachment row by its own record fields and mid. The report type comes from
        // this screen's recordType, not from the attachment.
        String where = "checktime=" + sqlValue(attach.checkTime)
                + " AND checkhospitalname=" + sqlValue(attach.checkhospitalname)
                + " AND departmentname=" + sqlValue(attach.departmentname)
                + " AND raid=" + sqlValue(attach.raid)
                + " AND reportType=" + sqlValue(recordType)
                + " AND uploadType=" + sqlValue(attach.uploadType)
                + " AND mid=" + sqlValue(attach.mid);
        MedicalRecordAttachDao.delete(this, where);
    }

    private void deleteAttachFromDb(MedicalRecordAttach medicalRecordAttach) {
        // Deletes the parent record in the record table, whose columns are rid and type where the
        // attachment table uses raid and reportType. mid is not part of this filter.
        String where = "checktime=" + sqlValue(medicalRecordAttach.checkTime)
                + " AND checkhospitalname=" + sqlValue(medicalRecordAttach.checkhospitalname)
                + " AND departmentname=" + sqlValue(medicalRecordAttach.departmentname)
                + " AND rid=" + sqlValue(medicalRecordAttach.raid)
                + " AND type=" + sqlValue(medicalRecordAttach.reportType)
                + " AND uploadType=" + sqlValue(medicalRecordAttach.uploadType);

        MedicalRecordDao.delete(this, where);
    }

    private void registerUploadListener() {
        // The cast picks which listener type to register, since this class implements both
        // interfaces.
        EventBus.getInstance().register((UploadListener) this);
    }

    private void unregisterUploadListener() {
        EventBus.getInstance().unregister((UploadListener) this);
    }

    private void registerDetailListener() {
        EventBus.getInstance().register((DetailChangeListener) this);
    }

    private void unregisterDetailListener() {
        EventBus.getInstance().unregister((DetailChangeListener) this);
    }

    private void showMorePopup() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        // The popup's y offset is the status bar height, taken from the visible frame top, plus
        // the title height, plus scaledToPx of 20. For example, 60 + 150 + 40 gives 250.
        int titleHeight = statusBarHeight + titleLayout.getHeight();
        // A 5 dp inset from the right edge, because the popup is placed with RIGHT gravity.
        int dx = CommonUtils.dpToPx(this, 5);

        View anchor = titleLayout.findViewById(R.id.btn_more);
        View contentView = getLayoutInflater().inflate(R.layout.pup_dialog_medicaldetail, null);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims this activity's window while the popup is open.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);

        PopupWindow popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, even an empty one, lets touches outside the popup dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.setOnDismissListener(new PopupDismissListener(this));
        popupWindow.showAtLocation(anchor, Gravity.RIGHT | Gravity.TOP, dx, titleHeight +
                CommonUtils.scaledToPx(this, 20));

        MedicalDetailClickListener listener = new MedicalDetailClickListener(this, popupWindow);

        View view = popupWindow.getContentView().findViewById(R.id.btn_unscramble);
        view.setOnClickListener(listener);
        View modifyView = popupWindow.getContentView().findViewById(R.id.btn_modify);
        // Modify is offered only for upload type "1". uploadType stays null until queryAttachments
        // runs, and this call throws while it is null.
        if (uploadType.equals("1")) {
            modifyView.setVisibility(View.VISIBLE);
            modifyView.setOnClickListener(listener);
        } else {
            modifyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // A network failure only hides the loading dialog; no rows are removed and no message is
        // shown.
        hideLoadingDialog();
    }

    public void showDeleteDialog(final String mid) {

        final Dialog dialog = new Dialog(this, R.style.upload_dialog);
        // The dialog is 75 % of the screen width, rounded, so 1080 px gives 810.
        int width = Math.round(CommonUtils.getScreenWidth(this) * 0.75F);
        LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(width,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Back can dismiss the dialog, but a tap outside cannot.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View layout = View.inflate(this, R.layout.dialog_userout, null);
        dialog.addContentView(layout, lParams);

        TextView textview = (TextView) layout.findViewById(R.id.tip);
        View tv_cancel = layout.findViewById(R.id.userout_btn_cancel);
        View tv_sure = layout.findViewById(R.id.userout_btn_sure);

        textview.setText(R.string.upload_alert_delte);

        // One listener serves both buttons and carries the mid to delete.
        DeleteConfirmListener listener = new DeleteConfirmListener(this, dialog, mid);
        tv_sure.setOnClickListener(listener);
        tv_cancel.setOnClickListener(listener);

        dialog.show();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        Logger.log(TAG, " onResponse : " + response.toString());
        hideLoadingDialog();
        // A response body can be read only once, so it is kept for both the success check and the
        // error path.
        String body = response.body().string();
        Logger.log(TAG, " onResponse : " + body);
        // Local deletion needs both an HTTP success and a success flag in the JSON body.
        if (response.isSuccessful() && JsonUtils.isSuccess(body)) {
            deleteLocally();
        } else {
            // handleErrorResponse gets the first chance; the status is read here only when it
            // returns false.
            boolean handled = handleErrorResponse(body);
            if (!handled) {
                JSONObject jsonObject = JsonUtils.parse(body);
                String code = jsonObject.optString("status");

                // Status 10004 is treated like success and the local rows are removed. Any other
                // status shows the body or the delete-failure text.
                if (code.equals("10004")) {
                    deleteLocally();
                } else {
                    ErrorToast.show(body, R.string.delele_faulure);
                }
            }
        }

    }

    /** Removes the deleted attachment locally, after a successful delete or a 10004 answer. */
    private void deleteLocally() {
        // This fresh query also refreshes the record fields. The parent record row is removed only
        // when both the shown list and the database hold exactly one attachment, which means the
        // last one is going.
        List<MedicalRecordAttach> attaches = queryAttachments(true);
        if (attachments.size() == 1 && attaches.size() == 1)
            deleteAttachFromDb(attachments.get(0));
        // selectedAttach was set by the long press that opened the dialog.
        deleteAttachRecord(selectedAttach);
        showToast(this, R.string.delele_success, true);
        EventBus.getInstance().notifyRecordsChanged(false);
        // The confirm's reload ran before the local row went; this one shows what is left.
        EventBus.getInstance().notifyRecordDeleted();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Remembered for deleteLocally. Returning true consumes the long press, so no normal item
        // click follows.
        selectedAttach = attachments.get(position);
        Logger.log(TAG, " mid : " + selectedAttach.mid + " id : " + selectedAttach.id);
        showDeleteDialog(selectedAttach.mid);
        return true;
    }

    @Override
    public void onDetailItemAdd() {
        Logger.log(TAG, "onDetailItemAdd");
        // Events for another family's uploads are ignored.
        if (UploaderHelper.getInstance().getFileId() == familyId)
            reloadAttachments();
    }

    @Override
    public void onDetailItemUpdate() {
        // Updates are handled exactly like additions.
        onDetailItemAdd();
    }

    @Override
    public void onDetailItemRemove() {
        Logger.log(TAG, "onDetailItemRemove");
        // Queried again with the intent's mid allowed to override the record filter. When no
        // attachments are left, the screen closes.
        attachments = queryAttachments(false);
        if (attachments == null || attachments.isEmpty())
            finish();
        else
            reloadAttachments();
    }

    @Override
    public void onDetailRefreshRequested() {

    }
}
