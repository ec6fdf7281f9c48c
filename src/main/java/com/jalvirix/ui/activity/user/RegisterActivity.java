/*
 * Runs phone sign-up: the code button checks the number, saves it to the "register_phone"
 * preferences and requests a verification code, while the register button checks phone, code and
 * password and sends them with the recommend code, the password encrypted. Each Call sits in
 * pendingRequests under a tag, so a repeat tap cancels the earlier call with that tag and
 * onDestroy cancels them all. Social login buttons go through SocialLoginManager, which answers
 * via the LoginCallback methods, and loginInProgress blocks a second authorization until onResume,
 * success or failure clears it. The QR image asks for camera permission and opens a scanner whose
 * result fills the recommend code.
 */
package com.jalvirix.ui.activity.user;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.CaptureActivity;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.crypto.PasswordEncryptor;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.common.utils.UserInfo;
import com.jalvirix.common.utils.SocialLoginManager;
import com.jalvirix.common.utils.VerifyCodeTimer;
import com.jalvirix.net.HttpHelper;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;
import com.jalvirix.entities.Department;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

/**
 * 用户注册界面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, SocialLoginManager.LoginCallback {
    /**
     * Request code for the scanner; onActivityResult matches it to read the "result" extra into
     * the recommend code field.
     */
    protected static final int REQUEST_CODE_SCAN = 100;

    public static final String TAG = "RegisterActivity";
    private EditText phoneEdit;
    private EditText verificationCodeEdit;
    private EditText passwordEdit;
    TextView getPhoneCodeView;
    private EditText recommendCodeEdit;
    private ImageView twoCodeImage;
    List<Department> departments = new ArrayList<>();
    String password;


    /**
     * Static, so the last number typed survives this instance and is reachable from other classes;
     * both buttons overwrite it before use.
     */
    public static String phoneNumber;

    /**
     * Refilled from the edit text on each register tap; a scan result also writes it.
     */
    String recommendCode = "";


    private UserService userApi = new RequestBuilder<UserService>().create(RequestBuilder.RequestType.USER);

    private UMSocialService umSocialService;
    private SocialLoginManager shareLoginHelper;

    private UserInfo shareParams;

    /**
     * True while a social authorization started here is outstanding; it guards all three login
     * buttons so a double tap starts only one flow.
     */
    private boolean loginInProgress;


    /**
     * Maps a tag to the latest Call sent under it; put replaces an older entry, which
     * cancelRequest removes and cancels first.
     */
    private Map<String, Call> pendingRequests = new HashMap<>();

    VerifyCodeTimer timer;

    private String phoneCodeTag = AppConstants.PHONE_CODE_TAG;
    private String registerTag = AppConstants.REGISTER_TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.acvitity_user_register_main);

        findViewById(R.id.backTV).setOnClickListener(this);

        initViews();

    }

    private void initViews() {
        // 注册界面的控件
        TextView register_agreementLabel = (TextView) findViewById(R.id.tv_agreementLabel);
        TextView register_agreementLabel_green = (TextView) findViewById(R.id.tv_agreementLabel_green);
        register_agreementLabel.setOnClickListener(this);
        register_agreementLabel_green.setOnClickListener(this);
        // 第三方登录
        findViewById(R.id.register_QQLogin_ll).setOnClickListener(this);
        findViewById(R.id.register_WeiXinLogin_ll).setOnClickListener(this);
        findViewById(R.id.register_XinLangLogin_ll).setOnClickListener(this);
        // Must run before any click reaches onClick, which uses shareLoginHelper and
        // umSocialService for the social buttons.
        initShareLogin();
        shareParams = new UserInfo();

        recommendCodeEdit = (EditText) findViewById(R.id.txt_RecommendCode);
        twoCodeImage = (ImageView) findViewById(R.id.iv_twocode);
        twoCodeImage.setOnClickListener(this);


        phoneEdit = (EditText) findViewById(R.id.txt_phonenum);
        // Restores the number saved when a code was last requested and puts the cursor at its end;
        // a blank or absent value leaves the field empty.
        SharedPreferences preferences = getSharedPreferences("register_phone", MODE_PRIVATE);
        if (preferences != null && !CommonUtils.isBlank(preferences.getString("mobile", null))) {
            String mobile = preferences.getString("mobile", "");
            phoneEdit.setText(mobile);
            phoneEdit.setSelection(mobile.length());
        }

        verificationCodeEdit = (EditText) findViewById(R.id.txt_verificationCode);
        passwordEdit = (EditText) findViewById(R.id.txt_setPassword);
        getPhoneCodeView = (TextView) findViewById(R.id.btn_getPhoneCode);
        Button registerBtn = (Button) findViewById(R.id.btn_confirmRegister);
        getPhoneCodeView.setOnClickListener(this);
        registerBtn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Cleared whenever the screen returns to the foreground, so coming back from an external
        // authorization that never reported back does not leave the social buttons locked.
        loginInProgress = false;

        super.onResume();
    }

    /**
     * Removes the tag's Call from the map and cancels it unless already cancelled; an unknown tag
     * does nothing.
     */
    private void cancelRequest(String tag) {
        Call call = pendingRequests.remove(tag);
        if (call != null && !call.isCanceled()) {
            call.cancel();
        }
    }

    /**
     * Called from onDestroy so no request started here keeps running once the screen is gone.
     */
    private void cancelAllRequests() {
        for (Call call : pendingRequests.values()) {
            if (!call.isCanceled()) {
                call.cancel();
            }
        }
    }

    /**
     * Creates the login helper, installs a SinaSsoHandler on the shared social config so SSO
     * results can be routed back through onActivityResult, and registers this activity for the
     * LoginCallback events.
     */
    private void initShareLogin() {
        shareLoginHelper = new SocialLoginManager(this);
        umSocialService = shareLoginHelper.getSocialService();
        com.umeng.socialize.sso.SinaSsoHandler ssoHandler = new com.umeng.socialize.sso.SinaSsoHandler();
        umSocialService.getConfig().setSsoHandler(ssoHandler);
        shareLoginHelper.setCallback(this);
    }


    /**
     * Starts the target with SINGLE_TOP and a "register" extra of "1"; its result arrives in
     * onActivityResult under requestCode.
     */
    protected void openActivityForResult(Class activityClass, int requestCode) {
        Intent intent = new Intent(this, activityClass);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("register", "1");
        startActivityForResult(intent, requestCode);
    }

    /*打开二维码扫描界面*/
    @Override
    protected void onPermissionGranted(final String permission) {
        // The permission argument is ignored; any grant opens the scanner under REQUEST_CODE_SCAN.
        openActivityForResult(CaptureActivity.class, REQUEST_CODE_SCAN);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        // Only request code 110 is handled here; it opens the scanner once the first requested
        // permission is granted. Other codes go to the base class.
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Only the first grant result is checked, matching the single camera permission
                // requested from onClick.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_agreementLabel:
            case R.id.tv_agreementLabel_green:
                Intent intent_UserAgreement = new Intent(this, UserAgreementActivity.class);
                startActivity(intent_UserAgreement);
                break;
            case R.id.backTV:
                finish();
                break;
            case R.id.iv_twocode:
                requestPermission(Manifest.permission.CAMERA);
                break;
            case R.id.btn_confirmRegister: // 注册
                // All inputs are read first; checks run as blank phone, blank code, blank
                // password, then the three formats, then connectivity, and the first failure shows
                // its toast and breaks out without sending.
                String verificationCode = verificationCodeEdit.getText().toString(); // 获取验证码
                recommendCode = recommendCodeEdit.getText().toString();
                password = passwordEdit.getText().toString();
                phoneNumber = phoneEdit.getText().toString();
                if (CommonUtils.isBlank(phoneNumber)) {
                    ToastUtils.show(this, "输入你的手机号", Toast.LENGTH_SHORT);
                    break;
                }
                if (CommonUtils.isBlank(verificationCode)) {
                    ToastUtils.show(this, "请输入验证码", Toast.LENGTH_SHORT);
                    break;
                }
                if (CommonUtils.isBlank(password)) {
                    ToastUtils.show(this, "输入你的密码", Toast.LENGTH_SHORT);
                    break;
                }
                // Eleven digits, a 1 then 3-9: 13812345678 passes, 12812345678 fails on the second
                // digit, 1381234567 fails on length.
                if (!CommonUtils.matchesRegex(phoneNumber, "^1[3-9]\\d{9}$")) {
                    ToastUtils.show(this, "手机号错误，请重新输入", Toast.LENGTH_SHORT);
                    break;
                }
                // Code must be 4 to 16 digits only: 1234 passes, while 123 or 12a4 fails.
                if (!CommonUtils.matchesRegex(verificationCode, "^\\d{4,16}$")) {
                    ToastUtils.show(this, "验证码错误，请重新输入", Toast.LENGTH_SHORT);
                    break;
                }
                // Password must be 6 to 16 characters from letters, digits, space, underscore and
                // hyphen: abc123 passes, abc12 is too short and abc@123 has a disallowed
                // character.
                if (!CommonUtils.matchesRegex(password, "^[A-Za-z0-9 _-]{6,16}$")) {
                    ToastUtils.show(this, "请输入6-16位字母数字", Toast.LENGTH_SHORT);
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                    break;
                }
                String encryptedPassword = PasswordEncryptor.encrypt(password);
                Logger.log(TAG, "barcode的值：" + recommendCode);
                // An earlier register call still pending is cancelled before the new one replaces
                // it in the map.
                cancelRequest(registerTag);
                Call registerCall = userApi.register(phoneNumber, verificationCode, encryptedPassword, recommendCode, new LoginResponseCallback(this));
                pendingRequests.put(registerTag, registerCall);
                break;
            case R.id.btn_getPhoneCode: // 获取验证码
                // Same phone checks as registration, without the code and password checks.
                phoneNumber = phoneEdit.getText().toString();
                if (CommonUtils.isBlank(phoneNumber)) {
                    ToastUtils.show(this, "输入你的手机号", Toast.LENGTH_SHORT);
                    break;
                }
                if (!CommonUtils.matchesRegex(phoneNumber, "^1[3-9]\\d{9}$")) {
                    ToastUtils.show(this, "手机号错误，请重新输入", Toast.LENGTH_SHORT);
                    break;
                }
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    ToastUtils.show(this, R.string.toast_check_network, Toast.LENGTH_SHORT);
                    break;
                }
                try {
                    // The number is encrypted, then URL-encoded as UTF-8; any exception in this
                    // block is only printed, so no toast appears and no request is sent.
                    String code = URLEncoder.encode(PasswordEncryptor.encrypt(phoneNumber), "utf-8");
                    cancelRequest(phoneCodeTag);
                    // Saved before the request so the next visit prefills the number even if the
                    // request fails.
                    SharedPreferences preferences = getSharedPreferences("register_phone", MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("mobile", phoneNumber);
                    editor.apply();
                    showLoadingDialog(this);
                    Call pendingRequest = userApi.requestVerifyCode(code, new RegisterResponseCallback(this));
                    pendingRequests.put(phoneCodeTag, pendingRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case R.id.register_QQLogin_ll:
                if (!loginInProgress) {
                    // Each button passes its own id string and SHARE_MEDIA value with the shared
                    // shareParams and handler2, and sets the guard only after authorize is called.
                    shareLoginHelper.authorize(this, "0", SHARE_MEDIA.QQ, shareParams, handler2);
                    loginInProgress = true;
                }
                break;
            case R.id.register_WeiXinLogin_ll:
                if (!loginInProgress) {
                    // Checks the SSO handler stored under code 10086 for an installed client; when
                    // absent a toast asks for installation and no authorization starts, leaving
                    // loginInProgress false.
                    boolean wxIsInstalled = umSocialService.getConfig().getSsoHandler(10086).isClientInstalled();
                    Logger.log(TAG, "wxIsInstalled=" + wxIsInstalled);

                    if (!wxIsInstalled) {
                        ToastUtils.show(RegisterActivity.this, "您未安装微信应用程序，请先安装微信", Toast.LENGTH_SHORT);
                        break;
                    }
                    shareLoginHelper.authorize(this, "1", SHARE_MEDIA.WEIXIN, shareParams, handler2);
                    loginInProgress = true;
                }
                break;
            case R.id.register_XinLangLogin_ll:
                if (!loginInProgress) {
                    shareLoginHelper.authorize(this, "2", SHARE_MEDIA.SINA, shareParams, handler2);
                    loginInProgress = true;
                }
                break;

            default:
                break;
        }
    }

    private void cancelTimer() {
        // timer may never have been created on this screen, hence the null check.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and every tracked call before the base class tears down.
        cancelTimer();
        cancelAllRequests();
        super.onDestroy();
    }

    @Override
    public void onAuthorized() {
        Logger.log(TAG, "让用户等待");
        // The dialog stays up until onFailed hides it or navigation moves on.
        showLoadingDialog(this);
    }

    @Override
    public void onTokenInvalid() {
        Logger.log(TAG, "授权绑定成功");
        // Navigation to the account-binding screen is posted to handler2 rather than started
        // inline.
        handler2.post(new NavigateBindAccountRunnable(RegisterActivity.this));
    }


    @Override
    public void onLoginSuccess() {
        Logger.log(TAG, "授权回调成功");
        // Clears the guard, posts navigation to the main screen, then requests the department list
        // with DepartmentListCallback.
        loginInProgress = false;
        postLoginSuccess();
        requestRecommendInfo();
    }

    @Override
    public void onFailed() {
        Logger.log(TAG, "授权回调失败");
        // Clears the guard so another provider can be tried, and hides the dialog shown by
        // onAuthorized or onActivityResult.
        loginInProgress = false;
        hideLoadingDialog();
    }

    private void postLoginSuccess() {
        handler2.post(new NavigateMainRunnable(RegisterActivity.this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // SSO results are forwarded only for RESULT_OK and only when a handler is registered for
        // requestCode; the loading dialog covers the rest of the authorization.
        if (resultCode == RESULT_OK) {
            UMSsoHandler ssoHandler = umSocialService.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                showLoadingDialog(this);
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
        // Scan results are read whatever the resultCode, as long as data is present; an empty or
        // missing result leaves the field text unchanged though recommendCode is still
        // overwritten.
        if (requestCode == REQUEST_CODE_SCAN && data != null) {
            recommendCode = data.getStringExtra("result");
            if (!TextUtils.isEmpty(recommendCode)) {
                recommendCodeEdit.setText(recommendCode);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void requestRecommendInfo() {
        userApi.request(this, AppConstants.DEPARTMENTS_URL, new DepartmentListCallback(this));
    }

    private void requestThirdPartyLogin() {
        // Keeps at most one call under THIRD_PARTY_LOGIN_TAG by cancelling the previous one before
        // storing the new one.
        cancelRequest(AppConstants.THIRD_PARTY_LOGIN_TAG);
        Call call = HttpHelper.request(AppConstants.THIRD_PARTY_LOGIN_TAG, null, null, new RegisterRelationCallback(this));
        pendingRequests.put(AppConstants.THIRD_PARTY_LOGIN_TAG, call);
    }

}
