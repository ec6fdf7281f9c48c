/*
 * Lets the user choose how to look up a record for one hospital: by scan, by search or by medical
 * card. On create it loads the hospital from HospitalDao, disables each mode the hospital marks
 * "0", and requests the department list, which this activity receives as its own callback and
 * shows as a comma-separated line. The scan mode first asks for camera permission, then starts the
 * scanner and passes its result on. All three modes end in ObtainRecordActivity, and a RESULT_OK
 * from there is passed back to this screen's caller.
 */
package com.jalvirix.ui.activity.user;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.CaptureActivity;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.misc.ResponseParser;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.entities.Department;
import com.jalvirix.entities.Hospital;
import com.jalvirix.net.ApiCallbacks;
import com.jalvirix.net.ApiCall;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.records.ObtainRecordActivity;
import com.jalvirix.ui.adapter.QueryTypeAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 【查询结果】报告类别选择
 */
public class QueryTypeActivity extends BaseActivity implements View.OnClickListener, ApiCallbacks.ResponseCallback {
    private static final String TAG = "QueryTypeActivity";

    /**
     * Request codes that onActivityResult uses to tell the scanner's result from the record
     * screen's result.
     */
    protected static final int REQUEST_SCAN_CODE = 100;
    protected static final int REQUEST_OBTAIN_RECORD = 101;

    QueryTypeAdapter adapter;
    List<String> departmentNames = new ArrayList<>();

    /**
     * Key sent with the department request.
     */
    private static final String sourceKey = AppConstants.QUERY_REPORT_TYPE;
    /**
     * Kept so onDestroy can cancel the department request.
     */
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_type);
        CommonUtils.bindBackButton(this);
        bindClickListeners();
        setupSkipButton();
        // loadHospital and requestDepartments each query the hospital separately.
        loadHospital();
        requestDepartments();
    }

    private void bindClickListeners() {
        findViewById(R.id.layout_scan).setOnClickListener(this);
        findViewById(R.id.layout_search).setOnClickListener(this);
        findViewById(R.id.layout_medical).setOnClickListener(this);
    }

    private String getFromExtra() {
        return getIntent().getStringExtra("from");
    }

    private void setupSkipButton() {
        String from = getFromExtra();
        if (from == null) {
            return;
        }
        // The skip button appears only when the caller passed from = "AddPersonActivity"; a
        // missing extra leaves it hidden.
        if (from.equals("AddPersonActivity")) {
            TextView skipButton = (TextView) findViewById(R.id.tv_skip);
            skipButton.setOnClickListener(this);
            skipButton.setVisibility(View.VISIBLE);
        }
    }

    private void disableUnsupportedModes(Hospital h) {
        // 1=true 表示开启了该功能
        if ("0".equals(h.isbarcode)) {
            ViewGroup scanTab = (ViewGroup) findViewById(R.id.layout_scan);
            ViewGroup scanTabContent = (ViewGroup) scanTab.findViewById(R.id.layout_scan_content);
            disableGroup(scanTabContent);
            // Both the tab and its content group are disabled, so neither the row nor its children
            // react.
            scanTab.setEnabled(false);
            disableGroup(scanTab);
        }
        if ("0".equals(h.ismedicalcard)) {
            ViewGroup medicalTab = (ViewGroup) findViewById(R.id.layout_medical);
            ViewGroup medicalTabContent = (ViewGroup) medicalTab.findViewById(R.id.layout_medical_content);
            disableGroup(medicalTabContent);
            medicalTab.setEnabled(false);
            disableGroup(medicalTab);
        }
        if ("0".equals(h.isMobile)) {
            ViewGroup searchTab = (ViewGroup) findViewById(R.id.layout_search);
            ViewGroup searchTabContent = (ViewGroup) searchTab.findViewById(R.id.layout_search_content);
            disableGroup(searchTabContent);
            searchTab.setEnabled(false);
            disableGroup(searchTab);
        }
    }

    private void disableGroup(ViewGroup scanTab) {
        // Every group passed in must contain img_indicator, tv_indicator and layout_content,
        // because their lookups are used without null checks. The indicator swap and the
        // layout_content pass repeat for each child, with the same result each time.
        for (int i = 0, count = scanTab.getChildCount(); i < count; i++) {
            scanTab.getChildAt(i).setEnabled(false);
            scanTab.findViewById(R.id.img_indicator).setVisibility(View.GONE);
            scanTab.findViewById(R.id.tv_indicator).setVisibility(View.VISIBLE);
            ViewGroup scanTabChild = (ViewGroup) scanTab.findViewById(R.id.layout_content);
            for (int j = 0; j < scanTabChild.getChildCount(); j++) {
                scanTabChild.getChildAt(j).setEnabled(false);
            }
        }
    }

    private void loadHospital() {
        Hospital h = queryHospital();
        disableUnsupportedModes(h);
    }

    /**
     * 根据医院ID查询其支持的功能
     */
    private Hospital queryHospital() {
        // A missing hospital_id extra falls back to 0 here.
        int hospitalId = getIntent().getIntExtra("hospital_id", 0);
        return HospitalDao.findOne(this, "" + hospitalId + "'", null, false);
    }

    private void requestDepartments() {
        showLoadingDialog(this);
        ApiCall service = (ApiCall) new RequestBuilder<>().setType(RequestBuilder.RequestType.REGISTRATION);
        Hospital hospital = queryHospital();
        // This activity is passed as the callback, so onResponse and onFailure below receive the
        // reply.
        this.request = service.request(this, sourceKey, "" + hospital.hid, this);
    }

    private void cancelRequest() {
        if (this.request != null && !this.request.isCanceled()) {
            request.cancel();
        }
    }

    private void showDepartments(final List<String> departments) {
        handler2.post(new Runnable() {
            @Override
            public void run() {
                TextView departmentTv = (TextView) findViewById(R.id.tv_departments);
                // An empty list disables the scan tab and hides the department text.
                if (departments.isEmpty()) {
                    findViewById(R.id.layout_scan).setEnabled(false);
                    departmentTv.setVisibility(View.GONE);
                } else {
                    // Example: a list of Surgery and Pediatrics prints as "[Surgery, Pediatrics]",
                    // which becomes "Surgery, Pediatrics".
                    String text = departments.toString().replace("[", "").replace("]", "");
                    departmentTv.setText(text);
                    departmentTv.setTag("PrintReferrealRecordRegisterInfoActivity");
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.layout_scan:
                Logger.info(TAG, "start scan activity");
                // The scanner starts only from onPermissionGranted, once the camera permission is
                // granted.
                requestPermission(Manifest.permission.CAMERA);
                break;
            case R.id.layout_search:
                Logger.info(TAG, "start search activity");
                // Search sends an empty extra.
                startTargetActivityWithExtras(ObtainRecordActivity.class,
                        REQUEST_OBTAIN_RECORD,
                        getString(R.string.report_phone_scan),
                        "");
                break;
            case R.id.layout_medical:
                Class theClass = ObtainRecordActivity.class;
                String label = getString(R.string.report_medical_card);
                // A missing hospital_id extra becomes -1 here. Example: id 12 is sent as the extra
                // "12".
                int hospitalId = getIntent().getIntExtra("hospital_id", -1);
                startTargetActivityWithExtras(theClass,
                        REQUEST_OBTAIN_RECORD,
                        label,
                        "" + hospitalId);
                break;
        }
    }

    protected void startTargetActivity(Class<?> theClass, int requestCode) {
        Intent intent = new Intent(this, theClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, requestCode);
    }

    protected void startTargetActivityWithExtras(Class<?> theClass, int requestCode, String label, String extra) {
        Intent intent = new Intent(this, theClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", label);
        intent.putExtra("extra", extra);
        // Forwards the caller's from extra, so the next screen sees the same origin.
        intent.putExtra("from", getFromExtra());

        int hospitalId = getIntent().getIntExtra("hospital_id", 0);
        intent.putExtra("", hospitalId);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished record lookup closes this screen with RESULT_OK, passing the success up to
        // its caller.
        if (requestCode == REQUEST_OBTAIN_RECORD && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (requestCode == REQUEST_SCAN_CODE && resultCode == Activity.RESULT_OK) {
            // The scanned text becomes the extra, under the report_scan label; a null data intent
            // starts nothing.
            if (data != null) {
                Class theClass = ObtainRecordActivity.class;
                String label = getString(R.string.report_scan);
                String extra = data.getStringExtra("result");
                startTargetActivityWithExtras(theClass,
                        REQUEST_OBTAIN_RECORD,
                        label,
                        extra);
            }
        }
    }

    @Override
    protected void onPermissionGranted(final String permission) {
        // The permission argument is not checked, so any grant that reaches here starts the
        // scanner.
        startTargetActivity(CaptureActivity.class, REQUEST_SCAN_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first result is checked; a denial or an empty array leaves the screen
                // as it is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String permission = permissions[0];
                    onPermissionGranted(permission);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onFailure(Call call, IOException e) {
        hideLoadingDialog();
        Logger.error(TAG, "error");
        e.printStackTrace();
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        hideLoadingDialog();
        String content = response.body().string();
        Logger.info(TAG, " onResponse : " + content);
        // Needs both an HTTP success status and a JSON success flag; otherwise only the dialog
        // closes.
        if (response.isSuccessful() && JsonUtils.isSuccess(content)) {
            ArrayList<Department> departmentList = ResponseParser.parseDepartmentList(content);
            List<String> departments = new ArrayList<>();
            // Only each department's name is kept for display.
            for (Department department : departmentList) {
                departments.add(department.name);
            }
            showDepartments(departments);
        }
    }
}
