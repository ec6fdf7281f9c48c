/*
 * Collects a new family member's relation, real name and ID number, each edited on its own screen
 * started for a result, and submits them through FamilyService. Tapping a row opens a picker or
 * input screen with the current text. onActivityResult copies each returned "result" extra back
 * into the matching TextView, and the confirm click reads those TextViews again. Before
 * submitting, confirm looks in the local FamilyDao table for a duplicate under the current user.
 * When the intent's "from" extra is "RegisterActivity", the screen acts as a registration step:
 * cancel is hidden, back is swallowed, and a blank name leads on to ChooseHospitalActivity instead
 * of an error.
 */
package com.jalvirix.ui.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.dao.FamilyDao;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.RequestBuilder.RequestType;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;

import okhttp3.Call;

/**
 * 添加家人
 */
public class AddPersonActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG7 = "AddPersonActivity";

    /**
     * 进入来源：“RegisterActivity”表示从注册进入，intent不传为其他
     */
    public static final String FROM_KEY = "from";

    /**
     * 请求码
     */
    private static final int REQUEST_RELATION = 1;
    /**
     * 请求码
     */
    private static final int REQUEST_NAME = 2;
    /**
     * 请求码
     */
    private static final int REQUEST_SFZ = 3;
    /**
     * 请求码
     */
    private static final int REQUEST_HOSPITAL = 4;

    /**
     * 本人或其他
     */
    private TextView selfOrFriendView;
    /**
     * 真实姓名
     */
    private TextView realNameView;

    /**
     * 身份证号
     */
    private TextView sfzNumView;
    /**
     * 确定按钮
     */
    Button confirmButton;

    /**
     * 真实姓名
     */
    String realName;
    /**
     * 身份证号
     */
    String sfzNum;

    /**
     * Built once per activity instance and used for every submission; request keeps the latest
     * call so it can be cancelled.
     */
    private FamilyService familyService = new RequestBuilder<FamilyService>()
            .build(RequestType.FAMILY);
    private Call request;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_addperson);
        initViews();
        // Runs after initViews because it writes into selfOrFriendView, which is null until
        // initViews has looked it up.
        updateRelationLabel();
        // Coming from registration turns the screen into a required step: the cancel link is
        // hidden and the confirm button reads as next. onKeyUp swallows back in the same case.
        String from = getFrom();
        if (from != null && from.equals("RegisterActivity")) {
            findViewById(R.id.tv_cancel).setVisibility(View.GONE);
            ((Button) findViewById(R.id.btn_confirm)).setText(R.string.common_next);
        }
    }

    /**
     * 获取进入添加病人页面的来源
     */
    final String getFrom() {
        // Returns null when the extra was not passed, and every caller treats null as not coming
        // from registration.
        return getIntent().getStringExtra(FROM_KEY);
    }

    /**
     * 获取当前用户信息
     */
    private UserInfo getCurrentUser() {
        return UserDao.findFirstByState0(this);
    }

    private void initViews() {
        View relationLayout = findViewById(R.id.ll_relation);
        View nameLayout = findViewById(R.id.ll_name);
        View sfzLayout = findViewById(R.id.ll_SFZNum);
        confirmButton = (Button) findViewById(R.id.btn_confirm);

        findViewById(R.id.tv_cancel).setOnClickListener(this);
        relationLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        sfzLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        selfOrFriendView = (TextView) findViewById(R.id.tv_selfOrFriend);
        realNameView = (TextView) findViewById(R.id.tv_realName);
        sfzNumView = (TextView) findViewById(R.id.tv_SFZNum);
    }

    /**
     * 更新是本人还是其他label标签
     */
    private void updateRelationLabel() {
        // 查询数据库：familymember
        FamilyMember member = FamilyDao.query(this,
                "isregbyself='1' AND userID=" + UserDao.findFirstByState0(this).getUserId(), null, false);
        // Once the current user has a member marked isregbyself='1', new entries default to other,
        // so the label defaults to self only until that member exists. The label text later
        // decides which duplicate check onClick runs.
        if (member != null) {// 非第一次添加，即为已经添加了本人
            selfOrFriendView.setText(R.string.other);
        } else {// 默认第一次添加为本人
            selfOrFriendView.setText(R.string.family_self);
        }
    }

    @Override
    public void onClick(View v) {
        /**
         * 调用添加病人网络请求的参数
         */
        realName = realNameView.getText().toString();//真实姓名
        // Both fields are read on every click, before the switch, so input screens receive the
        // displayed text as their starting value and confirm validates exactly what is shown.
        sfzNum = sfzNumView.getText().toString();//身份证号
        switch (v.getId()) {
            case R.id.tv_skip:// 跳过
                finish();
                break;
            case R.id.tv_cancel:// cancel
                finish();
                break;
            case R.id.ll_name:// input name
                launchForResult(InputNameActivity.class, REQUEST_NAME, realName);
                break;
            case R.id.ll_relation:
                // The relation picker gets an empty extra because it needs no starting value.
                launchForResult(ChooseRelationActivity.class, REQUEST_RELATION, "");
                break;
            case R.id.ll_SFZNum:
                launchForResult(InputSFZNumActivity.class, REQUEST_SFZ, sfzNum);
                break;
            case R.id.btn_confirm:// confirm
                // 客户端输入姓名，身份证号验证-->
                if (CommonUtils.isBlank(realName)) {// 真实姓名为空
                    // During registration a blank name is not an error: adding a person is skipped
                    // and hospital selection opens, and that screen's OK result finishes this one.
                    String from = getFrom();
                    if (from != null && from.equals("RegisterActivity")) {
                        launchForResult(ChooseHospitalActivity.class, REQUEST_HOSPITAL, "AddPersonActivity");
                        return;
                    }
                    ToastUtils.show(AddPersonActivity.this, "请输入真实姓名", Toast.LENGTH_SHORT);
                    return;
                }
                // Lengths count UTF-16 units, so a one-character name is rejected and names of 2
                // to 20 characters pass. Passing this check also guarantees realName is non-empty
                // below.
                if (realName.length() < 2 || realName.length() > 20) {// 真实姓名长度不符
                    String msg = "真实姓名错误，请重新输入";
                    ToastUtils.show(this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                // 身份证号非必填
                String relation = selfOrFriendView.getText().toString();// 关系

                // 在添加病人的时候：同一个真实姓名只能添加一次
                Logger.log(TAG7, "relation=" + relation);

                // The label is compared with the literal "本人" (self). Others get a duplicate check
                // by name, and self gets a one-self-per-user check.
                if (!relation.equals("本人")) {// 添加的为其他人
                    Logger.log(TAG7, "-------添加的不为本人----");
                    // 该添加的真实姓名和 身份证号，单引号转义后拼入查询条件
                    String safeName = realName.replace("'", "''");
                    // Each single quote is doubled so the values stay inside the quoted SQL
                    // literals; for example O'Brien becomes O''Brien in the where clause.
                    String safeSfzNum = sfzNum.replace("'", "''");
                    String sql = "";

                    // realName is non-empty here, so one branch always sets sql. Without an ID
                    // number the match is by name and user only. With one, the same cid is also
                    // required, so the same name with a different ID number is accepted.
                    if (!TextUtils.isEmpty(realName) && TextUtils.isEmpty(sfzNum)) {
                        sql = "name='" + safeName + "' AND userID='" + getCurrentUserId() + "'";
                    } else if (!TextUtils.isEmpty(realName) && !TextUtils.isEmpty(sfzNum)) {
                        sql = "name='" + safeName + "' AND cid='" + safeSfzNum + "' AND userID='" + getCurrentUserId() + "'";
                    }

                    // 查询数据库
                    FamilyMember member = FamilyDao.query(this, sql, null, false);
                    Logger.log(TAG7, " It is exsist " + member);
                    // Only a missing row lets the request go out, and the network is checked first
                    // so nothing is submitted offline.
                    if (member == null) {
                        // check network
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            ToastUtils.show(this, R.string.toast_check_network,
                                    Toast.LENGTH_SHORT);
                            return;
                        }
                        confirmButton.setEnabled(false);
                        // submit
                        submitAddPerson(this, realName, relation, sfzNum);
                        // After the request starts, the soft keyboard is hidden through the
                        // clicked view's window token.
                        InputMethodManager manager = (InputMethodManager) v.getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (manager.isActive()) {
                            manager.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                        }
                    } else {
                        String msg = "真实姓名存在，请不要重复添加";
                        ToastUtils.show(this, msg, Toast.LENGTH_LONG);
                        confirmButton.setEnabled(true);
                    }
                } else {// 添加的是本人
                    Logger.log(TAG7, "-------添加的是本人----");
                    FamilyMember member = FamilyDao.query(this,
                            "relation='" + relation + "' AND userID="
                                    + UserDao.findFirstByState0(this).getUserId(), null, false);
                    // A row with relation equal to the self label for this user means self was
                    // already added, so a second self entry is refused.
                    if (member != null) {

                        Logger.log(TAG7, "-------添加的是本人----");
                        ToastUtils.show(this, "已经添加过本人了", Toast.LENGTH_SHORT);
                        confirmButton.setEnabled(true);
                        return;
                    }
                    Logger.log(TAG7, "-------添加的是本人----");
                    submitAddPerson(this, realName, relation, sfzNum);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 请求网络-添加就诊人
     *
     * @param context  context
     * @param realName 真实姓名
     * @param relation 关系
     * @param sfzNum   身份证号
     */
    public void submitAddPerson(Context context, String realName, String relation, String sfzNum) {
        // Shows the loading dialog, cancels any call still in flight and stores the new one in
        // request, so only the latest add call is tracked and onDestroy can cancel it.
        showLoadingDialog(this);
        confirmButton.setEnabled(true);
        cancelRequest();
        request = familyService.addFamilyMember(this, realName, relation, sfzNum,
                new AddPersonCallback(this));
    }

    /**
     * 如果有用户信息,返回userId,没有返回""
     */
    private String getCurrentUserId() {
        UserInfo userInfo = UserDao.findOne(
                this, "state=0", null, false);
        // Returns "" when no user row with state=0 exists, so the where clause can still be built.
        return userInfo != null ? userInfo.getUserId() : "";
    }

    /**
     * 带返回值的页面跳转
     */
    void launchForResult(Class<?> clazz, int requestCode, CharSequence charSequence) {
        Intent intent = new Intent(this, clazz);
        // FLAG_ACTIVITY_SINGLE_TOP reuses the target if it is already on top of the stack instead
        // of creating another instance. The starting value always travels under the "extra" key.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", charSequence);
        Logger.log(TAG7, "charSequence=" + charSequence);
        startActivityForResult(intent, requestCode);
    }

    /**
     * 页面跳转
     */
    private void launchActivity(Class<?> clazz, String string) {
        Intent intent = new Intent(this, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("extra", string);
        startActivity(intent);
    }

    private void cancelRequest() {
        // A null or already cancelled call is left alone; this runs before each new submit and in
        // onDestroy.
        if (request != null && !request.isCanceled()) {
            request.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        cancelRequest();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // In the registration flow the back key is consumed, so leaving goes through confirm
        // rather than back.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            String from = getFrom();
            if (from != null && from.equals("RegisterActivity")) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each request code copies the returned "result" extra into its own TextView, and a non-OK
        // result leaves the field unchanged. An OK result from hospital selection ends this
        // screen.
        if (requestCode == REQUEST_RELATION && resultCode == RESULT_OK) {
            selfOrFriendView.setText(data.getCharSequenceExtra("result"));
        } else if (requestCode == REQUEST_NAME && resultCode == RESULT_OK) {
            realNameView.setText(data.getCharSequenceExtra("result"));
        } else if (requestCode == REQUEST_SFZ && resultCode == RESULT_OK) {
            sfzNumView.setText(data.getCharSequenceExtra("result"));
        } else if (requestCode == REQUEST_HOSPITAL && resultCode == RESULT_OK) {
            finish();
        }
    }
}
