/*
 * Shows a booking summary taken from a string-array extra, lets the user confirm or change the
 * patient, and submits the appointment. onCreate runs initViews, fillRecordInfo and
 * restoreLastRecord in that order. initViews shows the current user's first family member, and
 * restoreLastRecord may then replace that name with the patient cached after the last confirmed
 * booking. On confirm, the patient is either sent to real-name verification (request 1007) or the
 * booking is submitted through bookingClient and the patient is cached. The static
 * hasSelectedPatient flag decides whether defaultPerson or selectedPerson is the patient in use.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.CacheInfoDao;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.CacheInfo2BookingRegister;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.net.ApiClient;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import java.util.List;

/**
 * 预约挂号确认界面2
 */
public class BookingRegisterOkActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG11 = "BookingRegisterOkActivity";

    /**
     * Patient from the picker, from real-name verification, or restored from the cache; the
     * confirm branches use it only while hasSelectedPatient is true.
     */
    protected FamilyMember selectedPerson;

    /** 就诊人姓名 */
    TextView nameView;
    /** 预约医院的名字 */
    TextView hospitalNameView;
    /** 科室的名字 */
    TextView departmentNameView;
    /** 医生的名字 */
    TextView doctorNameView;
    /** 医生的职称 */
    TextView doctorRankView;
    /** 挂号的日期 */
    TextView regDateView;
    /** 上下午 */
    TextView regTimeView;
    /** 是否是专家 门诊 */
    TextView isExpertView;
    
    
    /** 从上个界面获取到的挂号信息 */
    String[] params;

    /** 默认的就医人 */
    FamilyMember defaultPerson;

    /** 已经选择过就医人 */
    private static boolean hasSelectedPatient = false;

    /**
     * Request code for the patient picker, matched in onActivityResult next to the literal codes
     * 1007 (real-name verification) and 101.
     */
    protected static final int REQUEST_SELECT_PATIENT = 102;
    /**
     * Value returned by the patient picker and passed back to it as the extra named extra on the
     * next visit; null until the first pick.
     */
    private String position;
    int selectedFid;
    /**
     * Appointment time without its leading period character; filled by fillRecordInfo and sent as
     * apmtimes on submit.
     */
    String regTime;

    /**
     * Shared by the booking request and the status query; each call hands its response to a
     * callback built with this activity.
     */
    private ApiClient bookingClient = new RequestBuilder<ApiClient>().create(RequestBuilder.RequestType.NONE);

    /**
     * The helpers must run in this order, because fillRecordInfo and restoreLastRecord write into
     * views that initViews looks up, and restoreLastRecord must come last for a cached patient to
     * override the default name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_bookingregisterok);
        CommonUtils.bindBackButton(this);
        super.onCreate(savedInstanceState);
        // 初始化各控件
        initViews();
        // 显示之前传过来的挂号信息
        fillRecordInfo();
        // 显示上一次挂号的就医人
        restoreLastRecord();
        
        
    }

    /** 初始化界面 */
    private void initViews() {

        nameView = (TextView) findViewById(R.id.edt_name);
        // Loads the family members whose userID matches the current user; unless a patient was
        // already picked, the first one becomes defaultPerson and its name is shown.
        List<FamilyMember> list = FamilyDao.queryList(BookingRegisterOkActivity.this,
                "userID=" + UserDao.findFirstByState0(BookingRegisterOkActivity.this).getUserId(), "familyid", false);
        // hasSelectedPatient is static, so it keeps its value across instances of this activity in
        // the same process; after any earlier pick the default is not applied.
        if (list != null && !hasSelectedPatient) {
            defaultPerson = list.get(0);
            nameView.setText(defaultPerson.name);
        }

        hospitalNameView = (TextView) findViewById(R.id.tv_hospitalName);
        departmentNameView = (TextView) findViewById(R.id.tv_departmentName);
        doctorNameView = (TextView) findViewById(R.id.tv_doctorName);
        doctorRankView = (TextView) findViewById(R.id.tv_doctorRank);
        regDateView = (TextView) findViewById(R.id.tv_regDate);
        regTimeView = (TextView) findViewById(R.id.tv_regTime);
        isExpertView = (TextView) findViewById(R.id.tv_isExpert);

        
        
        findViewById(R.id.tv_bookingRegisterNotice).setOnClickListener(BookingRegisterOkActivity.this);
        findViewById(R.id.layout_name).setOnClickListener(BookingRegisterOkActivity.this);
        findViewById(R.id.btn_confirm).setOnClickListener(BookingRegisterOkActivity.this);
    }

    private void fillRecordInfo() {
        // The extra is positional: 13 hospital, 14 department, 11 doctor name, 12 rank, 6 date, 7
        // period plus time, 8 expert flag; onClick also reads 2 as the doctor code and 9 as the
        // notice text.
        params = getIntent().getStringArrayExtra("params");

        hospitalNameView.setText(params[13]);
        departmentNameView.setText(params[14]);
        doctorNameView.setText(params[11]);
        doctorRankView.setText(params[12]);
        // Every slash in the date becomes a dash, and the same dashed form is submitted later.
        regDateView.setText(params[6].replace('/', '-'));
        // For a params[7] of 1 followed by 08:30, regTime is 08:30 and the label reads 上午08:30;
        // any other leading character gives 下午.
        regTime = params[7].substring(1, params[7].length());
        regTimeView.setText(params[7].substring(0, 1).equals("1") ? "上午"+regTime : "下午"+regTime);
        isExpertView.setText(params[8].equals("true") ? "专家门诊" : "普通门诊");

    }

    /** 转到选择就诊人的界面 */
    protected void gotoSelectPatient() {

        Intent intent = new Intent(this, SelectiPatientToRealName2Activity.class); // 选择就医人界面
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", position);
        intent.putExtra("label", getString(R.string.bookingRegisterOk));
        // The returned fid and position are handled in onActivityResult under
        // REQUEST_SELECT_PATIENT.
        startActivityForResult(intent, REQUEST_SELECT_PATIENT);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            Logger.info(TAG11, "点击了确认挂号");
            // 检测没有选择就医人
            if (CommonUtils.isBlank(nameView.getText())) {
                // A blank name means neither the default list, the cache nor the picker supplied a
                // patient, so nothing is sent.
                ToastUtils.show(BookingRegisterOkActivity.this, "请先选择就诊人", Toast.LENGTH_SHORT);
                break;
            }
            // 检查网络
            if (!NetworkUtils.isNetworkAvailable(BookingRegisterOkActivity.this)) {
                ToastUtils.show(BookingRegisterOkActivity.this, R.string.toast_check_network,
                        Toast.LENGTH_SHORT);
                break;
            }

            // 如果是默认的就医人没有实名认证的的话，则实名认证
            if (defaultPerson != null  && defaultPerson.isRealName==0&& !hasSelectedPatient) {
                // For a default, unverified patient, verification comes first, and the break stops
                // the later branches from running.
                ToastUtils.show(this, "预约挂号需要进行实名认证。", Toast.LENGTH_SHORT);
                // 转到实名认证界面
                Intent realNameIntent = new Intent(this, RealName2Activity.class);
                realNameIntent.putExtra("name", defaultPerson.name);
                realNameIntent.putExtra("fid", defaultPerson.id);
                realNameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The 1007 result marks the person as verified locally and selects it. The booking is not
                // sent until confirm is tapped again.
                startActivityForResult(realNameIntent, 1007);
                break;
            }
            // The four checks split on the patient in use (defaultPerson while hasSelectedPatient
            // is false, selectedPerson while true) and on isRealName 0 or 1. Any other isRealName
            // value, or a null person, sends nothing.
            if (defaultPerson != null && defaultPerson.isRealName==1 && !hasSelectedPatient) { // 默认就医人已经实名认证
                // 提交预约
                showLoadingDialog(this);
                // Arguments in order: patient id as text, doctor code params[2], period code
                // (first character of params[7]), dashed date and regTime. The patient is cached
                // as soon as the request is sent, before any response.
                submitBooking(defaultPerson.id + "", params[2], params[7].substring(0, 1), params[6].replace(
                        '/', '-'), regTime);
                // 保存就医人
                saveConfirmedPerson(defaultPerson);
            }
            // 选择了就医人再次点击确定
            if (selectedPerson != null && selectedPerson.isRealName == 0 && hasSelectedPatient) {
                // Same verification step as the default case, keyed by the picked patient's name
                // and id.
                Logger.debug(TAG11, "预约挂号需要进行实名认证");
                ToastUtils.show(BookingRegisterOkActivity.this, "预约挂号需要进行实名认证。", Toast.LENGTH_SHORT);
                // 转到实名认证界面
                Intent realNameIntent = new Intent(this, RealName2Activity.class);
                realNameIntent.putExtra("name", selectedPerson.name);
                realNameIntent.putExtra("fid", selectedPerson.id);
                realNameIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(realNameIntent, 1007);
                break;
            }
            if (selectedPerson != null && selectedPerson.isRealName == 1&&hasSelectedPatient) { // 已经实名认证
                Logger.debug(TAG11, "请求确认预约接口");
                showLoadingDialog(this);
                // Sends the same arguments as the default branch with the picked patient's id,
                // then caches that patient.
                submitBooking(selectedPerson.id + "", params[2], params[7].substring(0, 1), params[6]
                        .replace('/', '-'), regTime);
                // 保存就医人
                saveConfirmedPerson(selectedPerson);
            }

            break;

        case R.id.tv_bookingRegisterNotice: // 挂号需知
            Intent intent = new Intent(BookingRegisterOkActivity.this,
                    BookingRegisterGuildlineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // params[9] supplies the notice text shown on the guideline screen.
            intent.putExtra("hospitalnotice", params[9]); // 普通门诊挂号需知
            Logger.debug(TAG11, "hospitalnotice=" + params[9]);
            startActivity(intent);
            break;
        case R.id.layout_name:
            gotoSelectPatient();
            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        switch (requestCode) {
        case REQUEST_SELECT_PATIENT: // 重新选择了就医人
            // A null result leaves the earlier patient and the flag unchanged.
            if (result != null) {
                hasSelectedPatient = true;
                selectedFid = result.getIntExtra("fid", -1);
                position = result.getStringExtra("position");

                // The fid is looked up again in the local family table, so the shown name and
                // isRealName come from stored data.
                selectedPerson = FamilyDao.query(BookingRegisterOkActivity.this,
                        "familyid=" + selectedFid, null, false);
                nameView.setText(selectedPerson.name);
            }
            break;
        case 1007: { // 实名认证返回
            hideLoadingDialog();
            if (result != null) {
                Logger.debug(TAG11, "onActivityResult2执行了");
                // Here fid arrives as a string extra and is quoted with sqlEscapeString before it
                // goes into the query.
                String personFidStr = result.getStringExtra("fid");
                String idCard = result.getStringExtra("shenfenzhengid");
                selectedPerson = FamilyDao.query(BookingRegisterOkActivity.this,
                        "familyid=" + DatabaseUtils.sqlEscapeString(String.valueOf(personFidStr)), null, false);
                selectedPerson.idCard = idCard;
                selectedPerson.isRealName = 1;
                // Names cid and isrealname as the columns to write, storing the returned ID card
                // and the verified state.
                FamilyDao.update(BookingRegisterOkActivity.this, selectedPerson, "cid",
                        "isrealname");
                // With the flag set, the next confirm tap goes through the selectedPerson
                // branches, which now see isRealName 1 and submit.
                hasSelectedPatient = true;
            }
            break;
        }
        case 101: { // 跳到首页
            // Any result for request 101 finishes this screen with RESULT_OK, whatever the
            // resultCode.
            setResult(RESULT_OK);
            finish();
            break;
        }
        default:
            break;
        }
    }

    /** 提交预约挂号 */
    public void submitBooking(String fid, String doctorcode, String apmch, String apmdt, String apmtimes) {
        // The response is handled in BookingCallback, not in this activity.
        bookingClient.confirmBooking(BookingRegisterOkActivity.this, fid, doctorcode, apmch, apmdt, apmtimes,
                new BookingCallback(BookingRegisterOkActivity.this));
    }

    /** 患者预约挂号状态查询 */
    public void requestRegisterStatus(int p_appid, String p_fid) {
        bookingClient.queryRegisterStatus(BookingRegisterOkActivity.this, p_appid, p_fid, new RegisterStatusCallback(
                BookingRegisterOkActivity.this));
    }

    /** 把就医人保存 */
    private void saveConfirmedPerson(FamilyMember tmpFamilyMember) {
        boolean needAdd = false;
        // Looks up the cache row by its subjection tag alone, so a single row serves this screen
        // and is overwritten with the current user's uid and the given patient.
        CacheInfo2BookingRegister cacheInfo = CacheInfoDao.query(BookingRegisterOkActivity.this,
                "subjection='" + "确认预约挂号"
                        + "'", null, false);

        if (cacheInfo == null) {
            needAdd = true;
            cacheInfo = new CacheInfo2BookingRegister();
        }
        cacheInfo.uid = UserDao.findFirstByState0(BookingRegisterOkActivity.this).uid;
        cacheInfo.subjection = "确认预约挂号"; // 表示确认预约挂号这个栏目
        cacheInfo.personId = tmpFamilyMember.id + "";
        cacheInfo.personName = tmpFamilyMember.name;

        if (needAdd) {
            CacheInfoDao.insert(BookingRegisterOkActivity.this, cacheInfo);
        } else {
            CacheInfoDao.update(BookingRegisterOkActivity.this, cacheInfo);
        }
    }

    private CacheInfo2BookingRegister loadCachedRecord() {
        // Unlike saveConfirmedPerson, this query also matches the current user's uid, so a row
        // saved under another uid is not restored.
        return CacheInfoDao.query(BookingRegisterOkActivity.this, "uid="
                + UserDao.findFirstByState0(BookingRegisterOkActivity.this).uid + " AND "
                + "subjection='" + "确认预约挂号"
                + "'", null, false);
    }

    /** 还原上一次的操作记录 */
    private void restoreLastRecord() {
        CacheInfo2BookingRegister cacheInfo = loadCachedRecord();
        if (cacheInfo != null) { // 上次有就医人
            Logger.debug(TAG11, "上一次的记录cacheInfo=" + cacheInfo);
            // personId is stored as text by saveConfirmedPerson and parsed back to an int here.
            selectedFid = Integer.parseInt(cacheInfo.personId);
            FamilyMember tmpFamilyMember = FamilyDao.query(BookingRegisterOkActivity.this, "familyid"
                    + "=" + cacheInfo.personId, null, false);
            if (tmpFamilyMember != null) {
                selectedPerson = tmpFamilyMember;
            }
            // If the cached patient is no longer in the family table, the name is cleared and
            // confirm then asks for a patient; hasSelectedPatient is left as it was.
            nameView.setText(tmpFamilyMember == null ? "" : tmpFamilyMember.name);
        }
    }
}
