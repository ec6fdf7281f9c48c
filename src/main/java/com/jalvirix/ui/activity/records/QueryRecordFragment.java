/*
 * Builds one of five report-query forms, chosen by the "label" argument (scan or barcode, phone
 * plus SMS code, medical card, records list, or checkup report), and sends the query that form
 * describes. onCreateView first sets reportType through getReportType, then inflates the matching
 * layout, binds views in initViews, and prefills the hospital, patient and phone from the DAOs and
 * the newest CacheInfo row. Every text change re-runs afterTextChanged to enable the confirm
 * button. Confirm validates input, copies it into the inherited query fields, posts the request,
 * saves a cache row and opens ObtainRecordResultActivity. Picker screens report back through
 * onActivityResult by request code, and network replies reach onResultReady, which posts UI work
 * to the shared handler through weakly held runnables.
 */
package com.jalvirix.ui.activity.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.jalvirix.R;
import com.jalvirix.dao.CacheInfoDao2;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.HospitalDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.listener.ConfirmCallback;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.VerifyCodeTimer;
import com.jalvirix.entities.CacheInfo;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.activity.user.CardManagerActivity;
import com.jalvirix.ui.activity.user.ChoosePatientActivity;
import com.jalvirix.ui.activity.user.RealName2Activity;
import com.jalvirix.ui.activity.user.SelectiPatientToRealName2Activity;
import com.jalvirix.ui.view.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class QueryRecordFragment extends ObtainRecordBaseFragment implements TextWatcher,
        View.OnClickListener, ConfirmCallback {
    private static final String TAG = "QueryRecordFragment";//日志的tag
    /**
     * Set by getReportType from the "label" argument before any view exists. Every branch in this
     * class compares it against one of five string resources, so it must be set before initViews
     * runs.
     */
    private CharSequence reportType; // fragment type
    /**
     * Kept so onActivityResult can hide the barcode rows again after a scan returns.
     */
    private View rootView;
    /**
     * Receives weight-based layout params (0.80 weight, 80px top margin) when the scanned-code
     * branch hides the barcode row.
     */
    private View allotWeightLayout;

    // Views
    private TextView nameText;
    private TextView hospitalText;
    EditText phoneEdit;
    EditText barcodeEdit;
    /**
     * The verification views are bound only in the phone-scan and checkup modes, and
     * medicalCardText only in the medical-card mode. In every other mode they stay null, so code
     * reads them only inside the matching mode check.
     */
    EditText verificationEdit;
    TextView verificationText;
    TextView medicalCardText;
    private Button confirmButton;

    /**
     * Replaced on each successful code request by UpdateTimerRunnable. onDestroy cancels it only
     * in the phone-scan mode.
     */
    VerifyCodeTimer countDownHelper;  //定时器，倒计时
    /**
     * Comes from the cached row's personId or from the "fid" the patient picker returns (-1 when
     * absent). Confirm and card selection build their familyid queries from it.
     */
    private int familyId;            //选中的family_id
    /**
     * Static, so it is shared by every instance for the life of the process. Once a records-mode
     * confirm sets it to false, later records pages stop preselecting the patient passed in
     * "extra".
     */
    private static boolean autoFillFamily = true;   //是否自动选中切换就诊人后传过来的就诊人
    /**
     * Returned by the patient picker and sent back to it as "extra" on the next pick.
     */
    private String position;     //选择的就诊人在DB中的位置。

    /**
     * Registration here is paired with unregisterEventBus in onDestroy, so the fragment receives
     * bus events for its whole lifetime.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerEventBus(); //这个是用来接收关闭事件的
    }

    /**
     * 在create之后执行，加载各个子标签
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getReportType runs first because it sets reportType and title, and initViews reads both.
        rootView = inflater.inflate(getLayoutId(getReportType()), null);
        initViews(rootView);
        loadHospital();
        // Must run after initViews because it writes into nameText, phoneEdit and medicalCardText.
        // Its cached phone overwrites the logged-in user's phone that initViews filled in.
        loadCachedInfo();       //加载缓存的信息，自动显示上次选择的就诊人和保存的手机号码等。
        return rootView;
    }


    // 获取布局ID
    private int getLayoutId(CharSequence type) {
        // Stays 0 when the label matches none of the five strings.
        int layoutId = 0;
        if (type.equals(getString(R.string.report_scan))) {
            layoutId = R.layout.fragment_scan_record;
        } else if (type.equals(getString(R.string.report_phone_scan))) {
            layoutId = R.layout.fragment_phone_record;
        } else if (type.equals(getString(R.string.report_medical_card))) {
            layoutId = R.layout.fragment_medical_record;
        } else if (type.equals(getString(R.string.report_remaind))) {
            layoutId = R.layout.fragment_remaind_record;
        } else if (type.equals(getString(R.string.medical_report))) {
            layoutId = R.layout.fragment_medical_report;
        }
        return layoutId;
    }

    // 获取当前页的标识类型；从Bundle中取得
    private CharSequence getReportType() {
        Bundle bundle = getArguments();
        // The empty default applies only when there are no arguments. A bundle without "label"
        // yields null.
        CharSequence type = "";
        if (bundle != null) {
            type = bundle.getCharSequence("label"); //单独查报告
            // title holds the "extra" argument. initViews uses it as the scanned text in scan mode
            // and as a family id in records mode.
            title = bundle.getCharSequence("extra");

            if (type != null && type.equals(getString(R.string.report_remaind))) {
                Logger.log(TAG, "1病历页切换就诊人后传过来的fid==" + title);
            }
        }
        reportType = type;
        return type;
    }

    // 得到从哪一页传过来的from
    private CharSequence getFrom() {
        CharSequence from = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            from = bundle.getCharSequence("from");
        }
        return from;
    }

    private void loadHospital() {
        // getInt returns 0 when "hid" is missing. Only hospitals with status '1' match, and when
        // none does, patientId and deptCode keep their previous values.
        int hid = getArguments().getInt("hid");
        Hospital hospital = HospitalDao.findOne(getContext(), "hid='" + hid + "' AND status='1'", null,
                false);
        if (hospital != null) {
            // patientId carries the hospital name here and deptCode the hospital code; the confirm
            // and card-picker paths read them in that sense.
            patientId = hospital.name;
            deptCode = hospital.code;
        }
    }

    /**
     * 各项默认选中种类
     */
    private void loadCachedInfo() {
        // With -1 the lookup ignores the hospital. selectedFamily is normally still null at this
        // point, so the newest row for this user and mode is taken; in records mode with
        // auto-fill, initViews has already set it, so the row must also match that person.
        CacheInfo cacheInfo = findCacheInfo(-1);

        //cacheinfo中的personid 就是family中的id
        if (cacheInfo != null) {
            Logger.log(TAG, "上一次的记录cacheInfo=" + cacheInfo);
            // personId is stored as text by saveCacheInfo; parseInt throws if it is not a number.
            familyId = Integer.parseInt(cacheInfo.personId);
            FamilyMember family = FamilyDao.query(getActivity(), "familyid=" + cacheInfo.personId, null, false);
            if (family != null)
                selectedFamily = family;

            // Shows an empty name when the cached person no longer exists, which keeps the confirm
            // button disabled.
            nameText.setText(family == null ? "" : family.name);
            phoneEdit.setText(cacheInfo.phoneNum);
            if (isReportType(getString(R.string.report_medical_card))) {
                int hid = getArguments().getInt("hid");  //根据hid查询该就诊人在这个医院的就诊卡
                Logger.log(TAG, "hid=" + hid);
                // Because selectedFamily may now be set, this second lookup can narrow to the same
                // person at this hospital, giving the card number last used there.
                CacheInfo cacheInfo1 = findCacheInfo(hid);
                Logger.log(TAG, "cacheInfo1=" + cacheInfo1);
                if (cacheInfo1 != null) {
                    medicalCardText.setText(cacheInfo1.medicalCardNum);
                    // medicalCardText has no text watcher, so the confirm state is recomputed by
                    // hand after its text is set.
                    afterTextChanged(phoneEdit.getText());
                }
            }
        }
    }

    /**
     * 初始化各项view
     */
    private void initViews(View parent) {
        // Looked up in every layout, but only the medical-card mode gives it a click listener.
        LinearLayout medicalLayout = (LinearLayout) parent.findViewById(R.id.layout_medical);

        nameText = (TextView) parent.findViewById(R.id.edt_name);
        hospitalText = (TextView) parent.findViewById(R.id.edt_hospital);
        phoneEdit = (EditText) parent.findViewById(R.id.edt_phone);
        // Defaults to the logged-in user's phone; getUserEntity2 returns an empty UserInfo when no
        // user is found.
        phoneEdit.setText(getUserEntity2().phone);

        barcodeEdit = (EditText) parent.findViewById(R.id.edt_barcode);  //二维码的编辑框。跟条形码共用一个布局了

        confirmButton = (Button) parent.findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        parent.findViewById(R.id.btn_barcode).setOnClickListener(this);
        parent.findViewById(R.id.layout_name).setOnClickListener(this);

        parent.findViewById(R.id.layout_barcode).setOnClickListener(this);     //二维码的布局
        allotWeightLayout = parent.findViewById(R.id.layout_allotWeight);

        parent.findViewById(R.id.layout_phone).setOnClickListener(this);
        barcodeEdit.addTextChangedListener(this);
        nameText.addTextChangedListener(this);
        hospitalText.addTextChangedListener(this);
        barcodeEdit.addTextChangedListener(this);

        // In scan mode the barcode field starts with the text passed as "extra". When
        // CaptureActivity.b is 2, the title bar text changes and the barcode row and two spacer
        // views are hidden; onActivityResult repeats the same steps after a later scan.
        if (reportType.equals(getString(R.string.report_scan))) {
            barcodeEdit.setText(title);//CaptureActivity.b 为2就是二维码
            Logger.log(TAG, "initViews里条码/二维码=" + title);
            if (CaptureActivity.b == 2) {
                Logger.log(TAG, "initViews里二维码=" + title);
                ((TextView) getActivity().findViewById(R.id.title)).setText("二维码查报告");
                parent.findViewById(R.id.layout_barcode).setVisibility(View.GONE);   //扫二维码就隐藏掉条形码
                parent.findViewById(R.id.goneView1).setVisibility(View.GONE);
                parent.findViewById(R.id.goneView2).setVisibility(View.GONE);
                // Zero height with 0.80 weight lets the layout share space by weight; the margin
                // is in pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.80f);
                lp.setMargins(0, 80, 0, 0);
                allotWeightLayout.setLayoutParams(lp);
            }
        }

        if (reportType.equals(getString(R.string.report_phone_scan))) {
            verificationEdit = (EditText) parent.findViewById(R.id.edt_erification);
            verificationEdit.addTextChangedListener(this);

            verificationText = (TextView) parent.findViewById(R.id.tv_erification);
            verificationText.setOnClickListener(this);
        }

        if (reportType.equals(getString(R.string.report_medical_card))) {
            medicalLayout.setOnClickListener(this);
            medicalCardText = (TextView) parent.findViewById(R.id.edt_medical_card);
        }

        if (reportType.equals(getString(R.string.medical_report))) {
            verificationEdit = (EditText) parent.findViewById(R.id.edt_erification);
            verificationEdit.addTextChangedListener(this);

            verificationText = (TextView) parent.findViewById(R.id.tv_erification);
            verificationText.setOnClickListener(this);
        }

//这个用的是登录用户的手机号。
        if (reportType.equals(getString(R.string.report_remaind))) {
            phoneEdit.setText(getUserEntity2().phone);
        }


        // Uses title as a family id. Setting selectedFamily here also makes loadCachedInfo filter
        // its cache lookup by this person.
        if (reportType.equals(getString(R.string.report_remaind)) &&
                autoFillFamily) {  //对查看全部病历页面切换就诊人后，第一次打开病历页面自动选择该就诊人。
            Logger.log(TAG, "2病历页切换就诊人后传过来的fid==" + title);
            FamilyMember family = FamilyDao.query(getActivity(), "familyid='" + title + "'", null, false);
            if (family != null) {
                selectedFamily = family;
                nameText.setText(family.name);
            }
        }

        // phoneEdit gets its watcher only here, so the phone setText calls above do not run
        // afterTextChanged. Later sets from loadCachedInfo and the patient picker do.
        phoneEdit.addTextChangedListener(this);
        View v = parent.findViewById(R.id.btn_barcode);
        v.setOnClickListener(this);

    }

    /**
     * 各项检查改变时，确认按钮是否可用
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The Editable argument is ignored: every call re-checks all fields, so any watched field
        // can trigger it. Required fields per mode: scan needs barcode and name; phone-scan and
        // checkup need name, phone and code; medical card needs name and card; records needs name
        // and phone. Example: in scan mode, barcode "ABC" plus a chosen patient enables confirm
        // even with an empty phone.
        boolean condition1 = !TextUtils.isEmpty(barcodeEdit.getText());
        boolean condition2 = !TextUtils.isEmpty(nameText.getText());
        boolean condition3 = !TextUtils.isEmpty(phoneEdit.getText());
        boolean canConfirmable = false;
        if (reportType.equals(getString(R.string.report_scan))) {
            canConfirmable = condition1 && condition2;
        } else if (reportType.equals(getString(R.string.report_phone_scan))) {
            boolean condition4 = !TextUtils.isEmpty(verificationEdit.getText());
            canConfirmable = condition2 && condition3 && condition4;
        } else if (reportType.equals(getString(R.string.report_medical_card))) {
            boolean condition5 = !TextUtils.isEmpty(medicalCardText.getText().toString());
            canConfirmable = condition2 && condition5;
        } else if (reportType.equals(getString(R.string.report_remaind))) {
            canConfirmable = condition2 && condition3;
        } else if (reportType.equals(getString(R.string.medical_report))) {
            boolean condition4 = !TextUtils.isEmpty(verificationEdit.getText());
            canConfirmable = condition2 && condition3 && condition4;
        }
        // Any mode that matches none of the five strings leaves the button disabled.
        confirmButton.setEnabled(canConfirmable);
    }

    /**
     * 用于判断，查报告类型
     */
    final boolean isReportType(String type) {
        return reportType.equals(type);
    }

    /**
     * 取消倒计时
     */
    final void cancelTimer() {
        // Does nothing when no countdown was ever started.
        if (countDownHelper != null) {
            countDownHelper.cancel();
        }
    }

    // post success task
    private void postSuccessTask() {
        // Posted so the timer is built on the handler's thread. The runnable holds the fragment
        // weakly, and onDestroy clears the queue.
        handler.post(new UpdateTimerRunnable(this));
    }

    // post failure task
    private void postFailureTask() {
        handler.post(new ResetVerifyButtonRunnable(this));
    }

    // post empty task
    private void postEmptyTask(String message) {
        // The ClearInputRunnable clears the barcode field.
        handler.post(new ClearInputRunnable(this));
    }

    // 手机号+验证码查报告：userId 为手机号，recordDate 为输入的验证码
    private void postGetPhoneRecord() {
        postGetRecord(deptCode, userId, "mobile", timeRange, recordDate);
    }

    // 启动带label的Activity
    protected void startActivityWithLabel(Class c, int requestCode) {
        // The "label" extra tells the started screen which query mode is active.
        Intent intent = new Intent(getActivity(), c);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("label", reportType);
        startActivityForResult(intent, requestCode);
    }

    // 注册事件监听;保证fragment里面的接到关闭事件了
    private void registerEventBus() {
        EventBus.getInstance().register(this);
    }

    // 注销事件监听
    private void unregisterEventBus() {
        EventBus.getInstance().unregister(this);
    }

    /**
     * 点击了各个按钮
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_barcode:
                startActivityWithLabel(CaptureActivity.class, 100);//扫码，这里面输入的是跳转的activity类
                break;

            case R.id.btn_confirm: // 点击了“确认”按钮
                if (reportType.equals(getString(R.string.report_scan))) {
                    remark = barcodeEdit.getText().toString(); //-->cardcode
                    userId = phoneEdit.getText().toString(); //-->phone
                    if (isBarcodeValid() || isUrl()) {
                        postGetRecord(deptCode, remark, "barcode", timeRange, "");
                    } else {
                        ToastUtils.show(getActivity(), R.string.toast_barcode_card_edt_error, Toast.LENGTH_SHORT);
                        return;
                    }
                } else if (reportType.equals(getString(R.string.report_phone_scan))) {
                    userId = phoneEdit.getText().toString();
                    // An empty phone also fails isPhoneValid, so the method still returns at the
                    // next check.
                    if (TextUtils.isEmpty(userId)) {
                        ToastUtils.show(getActivity(), "输入你的手机号", Toast.LENGTH_SHORT);
                    }
                    if (!isPhoneValid()) {
                        ToastUtils.show(getActivity(), R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
                        return;
                    }
                    // recordDate carries the typed SMS code for postGetPhoneRecord.
                    recordDate = verificationEdit.getText().toString();
                    postGetPhoneRecord();
                } else if (reportType.equals(getString(R.string.report_medical_card))) {

                    userId = phoneEdit.getText().toString();
                    timeRange = medicalCardText.getText().toString();
                    // A card passes with 6 to 20 characters: isMedicalCardValid allows 6 to 19,
                    // and the second test admits exactly 20. Example: "12345" is rejected, and a
                    // 20-character number is accepted.
                    int cardLength = timeRange.length();
                    if (isMedicalCardValid() || (cardLength > 5 && cardLength <= 20))  //就诊卡的校验。
                    {
                        // The patient must be real-name verified. Otherwise RealName2Activity
                        // opens with request 1007, whose result marks the family row verified, and
                        // the user has to press confirm again.
                        FamilyMember family = FamilyDao.query(getActivity(), "familyid=" + familyId, null, false);
                        if (family.isRealName == 0) {
                            ToastUtils.show(getActivity(), "使用就诊卡需要进行实名认证。", Toast.LENGTH_SHORT);
                            Intent intent = new Intent(getActivity(), RealName2Activity.class);
                            intent.putExtra("name", family.name);
                            intent.putExtra("fid", family.id);
                            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            startActivityForResult(intent, 1007);
                            return;
                        }
                        postGetConfig();  //就诊卡
                    } else {
                        ToastUtils.show(getActivity(), R.string.toast_attendance_card_edt_error, Toast.LENGTH_SHORT);
                        return;
                    }
                } else if (reportType.equals(getString(R.string.report_remaind))) {
                    userId = phoneEdit.getText().toString();
                    if (!isPhoneValid()) {
                        ToastUtils.show(getActivity(), R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
                        return;
                    }
                    // Records mode stores the data and returns here, so it skips the shared
                    // saveCacheInfo and the result screen below.
                    postGetRecordList();  //这行代码一定要在saveCacheInfo();之前。
                    saveCacheInfo();
                    autoFillFamily = false;   //下次进来的默认选择的就诊人就是上次选择的。
                    return;
                } else if (reportType.equals(getString(R.string.medical_report))) {
                    userId = phoneEdit.getText().toString();
                    if (!isPhoneValid()) {
                        ToastUtils.show(getActivity(), R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
                        return;
                    }
                    recordDate = verificationEdit.getText().toString();
                    String familyWhere = "familyid=" + familyId;
                    FamilyMember family = FamilyDao.query(getActivity(), familyWhere, null, false);
                    // The checkup mode applies the same real-name gate as the medical-card mode,
                    // with its own toast.
                    if (family.isRealName == 0) {
                        ToastUtils.show(getActivity(), "查体检报告需要进行实名认证。", Toast.LENGTH_SHORT);
                        Intent intent = new Intent(getActivity(), RealName2Activity.class);
                        intent.putExtra("name", family.name);
                        intent.putExtra("fid", family.id);
                        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivityForResult(intent, 1007);
                        return;
                    }

                    postGetHistory();
                    saveCacheInfo();
                }
                // Reached by the scan, phone-scan, medical-card and checkup modes once their
                // checks pass. The result screen opens right after the request is posted, without
                // waiting for onResultReady.
                saveCacheInfo();
                startObtainRecordResult();

                break;
            case R.id.layout_name:
                startPatientPicker();
                break;

            // Both code-sending modes validate the phone and then post two requests. A success
            // reply for the code starts the 60-second countdown through onResultReady.
            case R.id.tv_erification: //获取验证码，进行发送。
                if (reportType.equals(getString(R.string.report_phone_scan))) {
                    userId = phoneEdit.getText().toString();

                    if (TextUtils.isEmpty(userId) || !isPhoneValid()) {
                        if (TextUtils.isEmpty(userId)) {
                            ToastUtils.show(getActivity(), "输入你的手机号", Toast.LENGTH_SHORT);
                        } else if (!isPhoneValid()) {
                            ToastUtils.show(getActivity(), R.string.toast_phone_num_input_right, Toast.LENGTH_SHORT);
                        }
                        return;
                    } else {
                        postVerificationCode();
                        postCheckHistory();
                    }
                }
                if (isReportType(getString(R.string.medical_report))) {
                    userId = phoneEdit.getText().toString();
                    if (TextUtils.isEmpty(userId) || !isPhoneValid()) {
                        if (TextUtils.isEmpty(userId)) {
                            ToastUtils.show(getActivity(), "输入医院预留号", Toast.LENGTH_SHORT);
                        } else if (!isPhoneValid()) {
                            ToastUtils.show(getActivity(), "手机号错误，请重新输入", Toast.LENGTH_SHORT);
                        }
                        return;
                    } else {
                        postVerificationCode();
                        postVerificationCheckup();
                    }
                }
                break;
            case R.id.layout_medical: {   //选择就诊卡
                // A card can be picked only after a patient is chosen. The card manager gets the
                // family id and hospital code, and its choice returns under request 900.
                String personName = nameText.getText().toString();
                Logger.log(TAG, "personName=" + personName);
                if (CommonUtils.isBlank(personName)) {
                    ToastUtils.show(getActivity(), "请先选择就诊人", Toast.LENGTH_SHORT);
                } else {
                    Intent intent = new Intent(getActivity(), CardManagerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("extra", familyId);
                    Logger.log(TAG, "hospitalCode=" + deptCode);
                    intent.putExtra("hospitalCode", deptCode);
                    startActivityForResult(intent, 900);
                }
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onDestroy() {
        // The countdown is cancelled only in phone-scan mode. Removing all handler callbacks also
        // drops a pending 800 ms clear task.
        if (isReportType(getString(R.string.report_phone_scan))) {
            cancelTimer();
        }
        unregisterEventBus();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void postDelayedTask(int type, String message) {
        // After 800 ms a type-3 NotifyResultRunnable calls postEmptyTask, which clears the barcode
        // field.
        handler.postDelayed(new NotifyResultRunnable(this, type, message), 800);
    }

    @Override
    protected void onResultReady(boolean response, String tag, String msg) {
        // A successful code request, in either code mode, starts the countdown. A failed record
        // query shows the message and clears the barcode 800 ms later. A failed phone-scan code
        // request re-enables the code button. The other outcomes do nothing beyond logging.
        if (response) {
            if (tag.equals(URL_GET_RECORD)) {
            } else if (tag.equals(URL_GET_VERIFICATION) || tag.equals(URL_GET_VERIFICATION_CHECKUP)) {
                postSuccessTask();
            } else if (tag.equals(URL_CHECK_HISTORY)) {
            }
        } else {
            if (tag.equals(URL_GET_RECORD)) {
                showMessage(getActivity(), msg, true);
                postDelayedTask(3, null);
            } else if (tag.equals(URL_GET_VERIFICATION)) {
                postFailureTask();
            } else if (tag.equals(URL_CHECK_HISTORY)) {
                Logger.log(TAG, "msg身份证=" + msg);
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; each branch acts only on the returned data, and most need
        // data to be non-null.
        switch (requestCode) {
            case 100: {   //扫码返回
                if (data != null) {
                    remark = data.getStringExtra("result");
                    if (!TextUtils.isEmpty(remark)) {
                        Logger.log(TAG, "onActivityResult里条码/二维码=" + remark);
                        // Setting the text fires the barcode watcher, so the confirm state updates
                        // without a manual call.
                        barcodeEdit.setText(remark);
                        if (CaptureActivity.b == 2) {
                            Logger.log(TAG, "onActivityResult里二维码=" + remark);
                            ((TextView) getActivity().findViewById(R.id.title)).setText("二维码查报告");
                            rootView.findViewById(R.id.layout_barcode).setVisibility(View.GONE);   //扫二维码就隐藏掉条形码
                            rootView.findViewById(R.id.goneView1).setVisibility(View.GONE);
                            rootView.findViewById(R.id.goneView2).setVisibility(View.GONE);
                            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0.80f);
                            lp.setMargins(0, 80, 0, 0);
                            allotWeightLayout.setLayoutParams(lp);
                        }
                    }
                }
            }
            break;

            case 101:  //选择就诊人
                if (data != null) {
                    // The picked family fills the name. Outside records mode, the phone becomes
                    // the family's mobile, or the user's phone when that is blank. In medical-card
                    // mode, the cached card for this person at this hospital is restored or the
                    // card field is cleared.
                    familyId = data.getIntExtra("fid", -1);   //这个是点击就诊人回来的就诊人ID。
                    position = data.getStringExtra("position");

                    String familyWhere = "familyid=" + familyId;
                    selectedFamily = FamilyDao.query(getActivity(), familyWhere, null, false);
                    nameText.setText(selectedFamily.name);//就诊人
                    if (!reportType.equals(getString(R.string.report_remaind))) {
                        if (!CommonUtils.isBlank(selectedFamily.mobile)) {
                            Logger.log(TAG, "family.mobile=" + selectedFamily.mobile);
                            phoneEdit.setText(selectedFamily.mobile);
                        } else {
                            Logger.log(TAG, "getUserEntity().mobile=" + getUserEntity2().phone);
                            phoneEdit.setText(getUserEntity2().phone);
                        }
                    }

                    if (isReportType(getString(R.string.report_medical_card))) {
                        int hid = getArguments().getInt("hid");
                        String cacheWhere = "subjection='" + reportType + "' AND " +
                                "personId='" + selectedFamily.id + "' AND " +
                                "hospitalId='" + hid + "'";
                        CacheInfo cacheInfo = CacheInfoDao2.findOne(getActivity(), cacheWhere, null, false);
                        if (cacheInfo == null) {
                            medicalCardText.setText("");
                        } else {
                            medicalCardText.setText(cacheInfo.medicalCardNum);
                            // medicalCardText has no watcher, so the button is enabled directly
                            // once a cached card is shown.
                            confirmButton.setEnabled(true);
                        }
                    }
                }

                break;
            case 102:   //选择医院
                if (data != null) {
                    int hid = data.getIntExtra("hid", -1);
                    // Hospital pick: only rows with isorder '0' match. The code and name then feed
                    // deptCode and patientId for later queries.
                    String hospitalWhere = "hid=" + hid + " AND " + "isorder='0'";
                    hospital = HospitalDao.findOne(getActivity(), hospitalWhere, null, false);
                    deptCode = hospital.code;
                    patientId = hospital.name;
                    hospitalText.setText(patientId);
                }
                break;
            case 103: {
                // Request 103 is used only when the page was opened from AddPersonActivity; on
                // return the host finishes with RESULT_OK.
                if (getFrom().equals("AddPersonActivity")) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
            break;

            case 900:   //就诊卡管理，进行选择。这个返回的是选中的就诊卡。
                Logger.log(TAG, "选择就诊卡进来1");
                if (data != null) {
                    Logger.log(TAG, "选择就诊卡进来2");
                    // A chosen card also switches the hospital code and name to that card's
                    // hospital.
                    MedicalCard medicalCard = (MedicalCard) data.getSerializableExtra("medicalCard");
                    medicalCardText.setText(medicalCard.cardNum);
                    deptCode = medicalCard.hospitalCode;
                    patientId = medicalCard.hospitalName;
                    hospitalText.setText(patientId);
                }
                break;
            case 1007: {
                if (data != null) {
                    Logger.log(TAG, "onActivityResult2执行了");
                    String myFamilyId = data.getStringExtra("fid");
                    String idCard = data.getStringExtra("shenfenzhengid");
                    FamilyMember family = FamilyDao.query(getActivity(), "familyid='" + myFamilyId + "'", null, false);
                    // Writes the returned id card and verified flag, and updates only the "cid"
                    // and "isrealname" columns, so the next confirm passes the real-name check.
                    family.idCard = idCard;
                    family.isRealName = 1;
                    FamilyDao.update(getActivity(), family, "cid", "isrealname");
                }
            }
            break;
            default:
                break;

        }
    }

    @Override
    public void onConfirm() {
        // Replays a confirm click, so the same validation and request path runs.
        confirmButton.performClick();
    }


    /**
     * Get currently logged in User Entity
     *
     * @return UserEntity
     */
    private UserInfo getUserEntity2() {
        // Falls back to an empty UserInfo, so callers can read phone without a null check.
        UserInfo user = UserDao.findFirstByState0(getActivity());
        if (user == null) {
            user = new UserInfo();
        }
        return user;
    }

    // Runnable for update VerifyButton after getting SMS verification code
    private static class UpdateTimerRunnable implements Runnable {
        /**
         * The weak reference lets a queued task run without keeping a destroyed fragment alive.
         */
        private final WeakReference<QueryRecordFragment> wf;

        public UpdateTimerRunnable(QueryRecordFragment fragment) {
            this.wf = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            QueryRecordFragment fragment = wf.get();
            if (fragment != null) {
                if (fragment.countDownHelper != null) {
                    fragment.countDownHelper.cancel();
                    fragment.countDownHelper = null;
                }
                // 60 * 1000 ms in total with a 1,000 ms tick, so 60 ticks. Any earlier timer is
                // cancelled first, so repeated success replies never run two countdowns on the
                // same view.
                fragment.countDownHelper = new VerifyCodeTimer(60 * 1000, 1000, fragment.verificationText, fragment.getString(R.string.erification_code_obtain));
                fragment.countDownHelper.start();
            }
        }
    }

    // Reset VerifyButton after getting SMS verification code.
    private static class ResetVerifyButtonRunnable implements Runnable {
        private final WeakReference<QueryRecordFragment> wf;

        public ResetVerifyButtonRunnable(QueryRecordFragment fragment) {
            this.wf = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            QueryRecordFragment fragment = wf.get();
            if (fragment != null) {
                // Sets the code button enabled again so another request can be made after a failed
                // one.
                fragment.verificationText.setEnabled(true);
            }
        }
    }


    // Clear input cursor if get report result failed.
    private static class ClearInputRunnable implements Runnable {
        private final WeakReference<QueryRecordFragment> wf;

        public ClearInputRunnable(QueryRecordFragment fragment) {
            this.wf = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            QueryRecordFragment fragment = wf.get();
            if (fragment != null) {
                // The null check matters because barcodeEdit is bound in initViews; a task queued
                // before that has nothing to clear.
                if (fragment.barcodeEdit != null)
                    fragment.barcodeEdit.setText("");
            }
        }
    }

    // Runnable for getting report result
    private static class NotifyResultRunnable implements Runnable {
        private final WeakReference<QueryRecordFragment> wf;
        private final String message;
        private final int type;

        public NotifyResultRunnable(QueryRecordFragment fragment, int type, String message) {
            this.wf = new WeakReference<>(fragment);
            this.type = type;
            this.message = message;
        }

        @Override
        public void run() {
            QueryRecordFragment fragment = wf.get();
            if (fragment != null) {
                // Only type 3 has an action; any other type does nothing.
                switch (type) {
                    case 3:  // clear cursor.
                        fragment.postEmptyTask(message);
                        break;
                }
            }
        }
    }

    //开启选择就诊人Activity
    protected void startPatientPicker() {
        Intent intent;
        // The medical-card and checkup modes use the picker that deals with real-name status and
        // receives the mode label. The other modes use the plain picker. Both return under request
        // 101.
        if (reportType.equals(getString(R.string.report_medical_card)) || reportType.equals(getString(R.string.medical_report))) {
            intent = new Intent(getActivity(), SelectiPatientToRealName2Activity.class);  //要识别就诊人未进行实名认证。
            intent.putExtra("label", reportType);
        } else {
            intent = new Intent(getActivity(), ChoosePatientActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", position);  //Extra存的是选择的就诊人在数据库里的位置
        startActivityForResult(intent, 101);
    }

    // 启动ObtainRecordResultActivity
    private void startObtainRecordResult() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), ObtainRecordResultActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Reads selectedFamily.id, so a patient must have been chosen; "isphysical" is true only
        // in the checkup mode.
        intent.putExtra("familyId", selectedFamily.id);
        //是否为体检报告
        intent.putExtra("isphysical", isReportType(getString(R.string.medical_report)));
        Logger.log(TAG, " start2ObtainRecordResultActivity : " + selectedFamily.id + " isFixType(getString(R.string.medical_report) : " + isReportType(getString(R.string.medical_report)));
        // Opening with request 103 lets the return finish the host activity, matching case 103 in
        // onActivityResult.
        if ("AddPersonActivity".equals(getFrom())) {
            startActivityForResult(intent, 103);
        } else {
            startActivity(intent);
        }
    }

    // check if medical card code is valid
    private boolean isMedicalCardValid() {
        // Accepts 6 to 19 characters; for example, "123456" passes and "12345" fails.
        return timeRange.length() > 5 && timeRange.length() < 20;
    }

    // check if mobile is valid
    private boolean isPhoneValid() {
        // Requires 11 digits: a leading 1, then a digit from 3 to 9, then 9 more digits.
        // "13812345678" passes and "12812345678" fails.
        return CommonUtils.matchesRegex(userId, "^1[3-9]\\d{9}$");
    }

    // check if barcode is valid
    private boolean isBarcodeValid() {
        // Accepts 3 to 20 characters; remark must already be set from the barcode field.
        return remark.length() >= 3 && remark.length() <= 20;
    }

    // check if url is valid
    private boolean isUrl() {
        return remark.startsWith("http://") || remark.startsWith("https://") || remark.startsWith("ftp://");
    }

    /**
     * 身份证验证提示对话框
     */
    private void showUpdateLogDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.upload_dialog);
        Logger.log(TAG, " 进来了updatelog()。。。。。。。");
        // The dialog is 75% of the screen width, rounded; on a 1080px-wide screen that is 810px.
        int windowFreame = Math.round(CommonUtils.getScreenWidth(getActivity()) * 0.75f);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(windowFreame, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(getActivity(), R.layout.dialog_verifysfz, null);
        dialog.addContentView(view, params);

        view.findViewById(R.id.btn_updatelog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    //保存cacheInfo
    private void saveCacheInfo() {
        // There is one row per mode and person, because the lookup ignores uid and hospital.
        // Saving again overwrites the existing row's hospitalId, phone and card instead of adding
        // a row. The values come from the inherited query fields that the confirm branches have
        // just filled.
        String cacheWhere = "subjection='" + reportType + "' AND " + "personId='" + selectedFamily.id + "'";
        CacheInfo cacheInfo = CacheInfoDao2.findOne(getActivity(), cacheWhere, null, false);
        boolean isNew = false;
        if (cacheInfo == null) {
            cacheInfo = new CacheInfo();
            isNew = true;
        }

        cacheInfo.uid = UserDao.findFirstByState0(getActivity()).uid;
        cacheInfo.subjection = (String) reportType;
        cacheInfo.barcode = remark;  //条形码
        cacheInfo.personId = selectedFamily.id + "";
        cacheInfo.medicalCardNum = timeRange;
        cacheInfo.phoneNum = userId;
        // The timestamp is the field findCacheInfo sorts on when it picks a row.
        cacheInfo.currentTime = CommonUtils.getCurrentTimestamp();
        cacheInfo.hospitalId = getArguments().getInt("hid") + "";

        if (isNew) {
            CacheInfoDao2.insert(getActivity(), cacheInfo);
        } else {
            CacheInfoDao2.update(getActivity(), cacheInfo);
        }
    }

    // findCacheInfo.hid=-1表示不区分医院，只要就诊人对应就行了
    private CacheInfo findCacheInfo(int hid) {
        String uid = UserDao.findFirstByState0(getActivity()).uid;
        List<CacheInfo> cacheInfos;
        String cacheWhere;
        // Three filters: with no patient chosen, by user and mode only; with hid other than -1,
        // also by person and hospital; otherwise by person. Example: findCacheInfo(12) with a
        // chosen patient matches only rows for that patient at hospital 12.
        if (selectedFamily == null) {
            cacheWhere = "uid=" + uid + " AND " + "subjection='" + reportType + "'";
        } else if (hid != -1) {
            cacheWhere = "uid=" + uid + " AND " + "subjection='" + reportType + "' AND " + "personId='" + selectedFamily.id + "' AND " + "hospitalId='" + hid + "'";
        } else {
            cacheWhere = "uid=" + uid + " AND " + "subjection='" + reportType + "' AND " + "personId='" + selectedFamily.id + "'";
        }
        // The list is ordered by currentTime, and the first row is the one returned.
        cacheInfos = CacheInfoDao2.findList(getActivity(), cacheWhere, "currentTime", true);

        CacheInfo cacheInfo;
        // Returns null when no row matches, which callers treat as nothing cached.
        if (cacheInfos.size() > 0) {
            cacheInfo = cacheInfos.get(0);
        } else {
            cacheInfo = null;
        }
        return cacheInfo;
    }
}
