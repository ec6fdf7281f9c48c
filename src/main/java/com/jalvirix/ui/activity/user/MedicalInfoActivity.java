/*
 * Lets the user edit the patient, hospital, department and check date of a lab report, then
 * submits them with the report's stored attachment IDs. onCreate reads the report values from the
 * launching Intent, collects attachment IDs from the local attachment table and fills the text
 * views, with the person name taken from the family member table. Tapping the person, hospital or
 * department row opens a picker activity, and onActivityResult uses the request code to decide
 * which field the result updates; the date row opens a date dialog that sets checkTime. Completing
 * first writes the shown hospital, department and person to a local cache row, then sends every
 * field through requestHelper with a SubmitReportCallback.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.datetimepicker.date.DatePickerDialog;
import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.dao.CacheInfoDao2;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.CacheInfo;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.ui.activity.records.AutoPickActivity;
import com.jalvirix.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;

/**
 * 类描述: 编辑并提交检验报告的就诊人、医院、科室和日期
 */
public class MedicalInfoActivity extends BaseActivity implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener {

    private static final String LOG_TAG = "MedicalInfoActivity";

    /**
     * 医院请求码
     */
    private static final int HOSPITAL_REQUEST_CODE = 2;
    /**
     * 科室请求码
     */
    private static final int DEPARTMENT_REQUEST_CODE = 3;
    /**
     * 人请求码
     */
    private static final int PERSON_REQUEST_CODE = 4;

    /**
     * 取消 完成
     */
    private Button cancelButton;
    private TextView completeText;
    /**
     * 日期、人名、医院名称、科室
     */
    private TextView dateText, personText, hospitalText, departmentText;
    private Call submitCall;

    private String reportId;//检验报告ID
    private String hospitalCode;//医院编码
    private CharSequence hospitalName;//医院名称
    private CharSequence departmentName;//科室名称
    private String checkTime;//检验时间
    /**
     * Stays null when the report has no stored attachments, and is then passed to the submit as
     * null.
     */
    private String[] attachIds;//上传图片IDs
    private FamilyMember familyInfo;
    /**
     * Null until the first patient pick returns; after that it is sent back to the patient picker
     * as its extra.
     */
    private String personPosition;
    /**
     * Parsed from the Intent, then replaced by the picker's fid (-1 when the result has none) and
     * submitted as the report's person.
     */
    private int familyId;
    /**
     * Built with RequestType.NONE; submitReport sends the report through it.
     */
    private ApiClient requestHelper = new RequestBuilder<ApiClient>()
            .setRequestType(RequestType.NONE);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_info);
        // The order matters: readIntentExtras writes to dateText, so the views must exist first,
        // and loadFamilyInfo shows the hospital and department names that readIntentExtras sets.
        initViews();
        readIntentExtras();
        //读取检验报告包含的图片列表
        loadAttachments();
        loadFamilyInfo();
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        this.cancelButton = (Button) this.findViewById(R.id.tv_cancel);
        this.completeText = (TextView) this.findViewById(R.id.tv_complete);
        this.dateText = (TextView) this.findViewById(R.id.clinic_date_edit);
        this.hospitalText = (TextView) this.findViewById(R.id.tv_auto);
        this.personText = (TextView) this.findViewById(R.id.upload_edit_person);
        this.departmentText = (TextView) this.findViewById(R.id.upload_edit_keshi);

        this.findViewById(R.id.layout_person2).setOnClickListener(this);
        this.findViewById(R.id.layout_hospital2).setOnClickListener(this);
        this.findViewById(R.id.layout_keshi2).setOnClickListener(this);
        this.findViewById(R.id.layout_date2).setOnClickListener(this);

        this.cancelButton.setOnClickListener(this);
        this.completeText.setOnClickListener(this);
    }

    /**
     * 读取上传的属性
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        reportId = intent.getStringExtra("reportId");
        String _fid = intent.getStringExtra("familyId");
        // The familyId extra must hold a decimal integer string; a missing or non-numeric value
        // makes parseInt throw NumberFormatException and onCreate fails.
        familyId = Integer.parseInt(_fid);
        hospitalName = intent.getStringExtra("checkhospitalname");
        // The code of the given hospital, as a picked one gets it, so a submit without a new pick sends it too.
        Hospital hospital = HospitalDao.findOne(this, "name=?", null, false, String.valueOf(hospitalName));
        // A missing hospital row or a blank code gives an empty code rather than null, the same
        // rule onActivityResult applies after a pick.
        hospitalCode = hospital == null || TextUtils.isEmpty(hospital.code) ? "" : hospital.code;
        departmentName = intent.getStringExtra("departmentname");
        checkTime = intent.getStringExtra("checkTime");
        dateText.setText(checkTime);
    }

    /**
     * 读取检验报告包含的图片列表
     */
    private void loadAttachments() {
        // sqlEscapeString quotes the ID, so a reportId of 12 gives the selection reportId= '12'; a
        // null ID becomes the text null through String.valueOf.
        String selection = "reportId= " + DatabaseUtils.sqlEscapeString(String.valueOf(reportId));
        List<MedicalRecordAttach> attachs = MedicalRecordAttachDao.query(this, selection, null, false);
        if (attachs != null && attachs.size() > 0) {
            // The array is sized to the query result and filled in result order, one mid per
            // attachment.
            attachIds = new String[attachs.size()];
            for (int i = 0; i < attachs.size(); i++) {
                attachIds[i] = attachs.get(i).mid;
            }
        }
    }

    @SuppressWarnings("unused")
    private void setCurrentDate() {
        // 初始化日期
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // Formats today in the default time zone as yyyy-MM-dd and shows it in the date field.
        checkTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        dateText.setText(checkTime);
    }

    /**
     * <p>Title: loadFamilyInfo<p>
     * <p>Description: 加载家庭成员信息<p>
     */
    private void loadFamilyInfo() {
        loadCacheInfo();
        familyId = familyId != -1 ? familyId : -1;
        // familyid is compared as a quoted text value; when no member matches, the person text is
        // cleared and familyInfo keeps its previous value.
        FamilyMember fam = FamilyDao.query(this, "familyid='" + familyId + "'", null, false);
        if (fam != null)
            familyInfo = fam;
        personText.setText(fam == null ? "" : fam.name);
        // Shows the hospital and department names taken from the Intent in readIntentExtras.
        hospitalText.setText(hospitalName);
        departmentText.setText(departmentName);
    }

    private CacheInfo loadCacheInfo() {
        // Selects the cache row for the uid of the user returned by UserDao.findFirstByState0 and
        // the medical-info subjection string; the uid is concatenated unquoted.
        String selection = "uid=" + UserDao.findFirstByState0(this).uid + " AND subjection='" + getString(R.string.str_medical_info) + "'";
        CacheInfo cache = CacheInfoDao2.findOne(this, selection, null, false);
        return cache;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_complete:
                // The cache is written from the text views before the request goes out, so it
                // holds the values being submitted; hospitalName and departmentName must be
                // non-null here, since toString is called on both.
                showLoadingDialog(this);

                saveCacheInfo();
                Logger.log(LOG_TAG, "--mriid--:" + reportId + "---familyId--:" + familyId + "--hospitalcode--:" + hospitalCode + "--hospital_name.toString()--:" + hospitalName.toString() + "--department_name.toString()--:" + departmentName.toString() + "--checktime--:" + checkTime);
                submitReport(attachIds, familyId, hospitalCode, hospitalName.toString(),
                        departmentName.toString(), checkTime);

                break;
            case R.id.tv_cancel:
                MedicalInfoActivity.this.finish();
                break;
            case R.id.layout_date2:
                this.showDatePicker();
                break;
            case R.id.layout_person2:
                // The person picker gets the last returned position as its extra; the hospital and
                // department pickers share AutoPickActivity, get a prompt string instead, and are
                // told apart by their request codes.
                this.startPickerActivity(ChoosePatientActivity.class, PERSON_REQUEST_CODE, personPosition);
                break;
            case R.id.layout_hospital2:
                this.startPickerActivity(AutoPickActivity.class,
                        HOSPITAL_REQUEST_CODE, this.getString(R.string.pick_hospital));
                break;
            case R.id.layout_keshi2:
                this.startPickerActivity(AutoPickActivity.class,
                        DEPARTMENT_REQUEST_CODE, this.getString(R.string.pick_department));
                break;
        }

    }

    /**
     * <p>Title: submitReport<p>
     * <p>Description:报告提交 <p>
     *
     * @param attachIds
     * @param familyId
     * @param hospitalcode
     * @param hospitalname
     * @param departmentname
     * @param checktime
     */
    private void submitReport(String[] attachIds, int familyId, String hospitalcode,
                              String hospitalname, String departmentname, String checktime) {
        // The returned call is kept in submitCall; the outcome is handled by SubmitReportCallback,
        // which receives this activity.
        submitCall = requestHelper.send(this, attachIds, familyId, hospitalcode, hospitalname, departmentname, checktime, new SubmitReportCallback(this));

    }

    private void showDatePicker() {
        // 初始化日期
        final Calendar c = Calendar.getInstance(TimeZone.getDefault());
        // The current year is both the dialog's start year and the top of its year range, so only
        // the years 1900 up to the present can be chosen.
        final int mYear = c.get(Calendar.YEAR);

        DatePickerDialog dpd = DatePickerDialog.newInstance(
                MedicalInfoActivity.this,
                mYear,
                c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH)
        );
        dpd.b(c);
        dpd.setYearRange(1900, mYear);
        dpd.show(getFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month,
                                  int day) {
        Calendar c = Calendar.getInstance();
        // Calendar months are zero-based, so month 0 and day 5 of year Y format as Y-01-05; the
        // time of day is dropped by the format.
        c.set(year, month, day);
        checkTime = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        dateText.setText(checkTime);

    }

    /**
     * <p>Title: startPickerActivity<p>
     * <p>Description: 跳转 <p>
     *
     * @param requescode
     */
    private void startPickerActivity(Class activity, int requescode, CharSequence extra) {
        Intent intent = null;
        intent = new Intent(MedicalInfoActivity.this, activity);
        // FLAG_ACTIVITY_SINGLE_TOP stops a second copy of the picker from being stacked when one
        // is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", extra);
        startActivityForResult(intent, requescode);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch runs only for RESULT_OK, so a cancelled picker leaves every field as it was.
        if (requestCode == HOSPITAL_REQUEST_CODE && resultCode == RESULT_OK) { // 预约就诊医院
            hospitalName = data.getCharSequenceExtra("result");
            hospitalText.setText(hospitalName);
            // The code is looked up by exact hospital name; no match or a blank code gives an
            // empty code, while the chosen name is still submitted.
            String selection = "name=" + DatabaseUtils.sqlEscapeString(String.valueOf(hospitalName));
            Hospital hospital = HospitalDao.findOne(MedicalInfoActivity.this, selection, null, false);
            if (hospital == null || TextUtils.isEmpty(hospital.code)) {
                hospitalCode = "";
            } else {
                Logger.log(LOG_TAG, "------医院编码不为空--hospital.code---" + hospital.code);
                hospitalCode = hospital.code;
            }
        } else if (requestCode == DEPARTMENT_REQUEST_CODE && resultCode == RESULT_OK) { // 科室
            departmentName = data.getCharSequenceExtra("result");
            departmentText.setText(departmentName);
        } else if (requestCode == PERSON_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                // A result without fid gives -1, and that value becomes the person ID that is
                // submitted.
                familyId = data.getIntExtra("fid", -1);
                Logger.log(LOG_TAG, "-------------familyId---" + familyId);
                familyInfo = FamilyDao.query(MedicalInfoActivity.this, "familyid=" + familyId, null, false);
                personText.setText(familyInfo.name);
                // Kept so the next person pick sends this position back to the picker.
                personPosition = data.getStringExtra("position");
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Looks up the medical-info cache row by subjection alone, creates it when absent, then
     * overwrites it with the current user ID and the texts on screen.
     */
    private void saveCacheInfo() {
        boolean isAdd = false;
        String subjection = getString(R.string.str_medical_info);
        String selection = "subjection='" + subjection + "'";

        CacheInfo cacheInfo = CacheInfoDao2.findOne(MedicalInfoActivity.this, selection, null, false);
        if (cacheInfo == null) {
            isAdd = true;
            cacheInfo = new CacheInfo();
        }

        cacheInfo.uid = UserDao.findFirstByState0(this).uid;//用户ID
        cacheInfo.subjection = subjection;//界面TAG
        cacheInfo.hospitalName = hospitalText.getText().toString();//就诊医院
        // With no family member loaded or picked, an existing row keeps its previous personId.
        if (familyInfo != null)
            cacheInfo.personId = familyInfo.id + "";//String 类型
        cacheInfo.department = departmentText.getText().toString();//就诊科室

        // isAdd picks insert for a newly created row and update for the row that was found.
        if (isAdd) {
            CacheInfoDao2.insert(MedicalInfoActivity.this, cacheInfo);
        } else {
            CacheInfoDao2.update(MedicalInfoActivity.this, cacheInfo);
        }
    }
}
