/*
 * Runs a third-party login through the social SDK and then the app's own server. The constructor
 * builds the user service and registers the QQ and WeChat handlers. authorize records the platform
 * code and starts OAuth; AuthListenerImpl then calls fetchUserInfo, UserInfoListener calls
 * requestLogin, and LoginResponseHandler ends the flow. The listeners read the package-private
 * callback, platform and activity fields, and the static openId keeps the last id used.
 */
package com.jalvirix.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.jalvirix.common.AppConfig;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.net.UserService;
import com.jalvirix.ui.MyApplication;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.List;

import okhttp3.Call;

public class SocialLoginManager {


    protected static final String LOG_TAG = "InitSocialSDK";
    public static final int NONE = -1;
    public static Object openId;
    //第三方登录回调接口
    LoginCallback callback;
    //正在登录的第三方信息
    String platform;
    private UserService userService;
    private UMSocialService socialService;
    Activity activity;
    private Call loginCall;

    /**
     * socialService is set only here, so this must run before authorize or fetchUserInfo; the
     * factory is asked again on each call.
     */
    public UMSocialService getSocialService() {
        socialService = com.umeng.socialize.controller.UMServiceFactory
                .getUMSocialService("com.umeng.login");
        return socialService;
    }

    public void setCallback(LoginCallback callback) {
        this.callback = callback;
    }

    public SocialLoginManager(Activity activity) {
        userService = new RequestBuilder<UserService>().build(RequestBuilder.RequestType.USER);
        initSocialSdks(activity);
        this.activity = activity;
    }

    private void initSocialSdks(Activity context) {
        // Registration errors are printed and caught, so the manager is still built.
        try {
            new com.umeng.socialize.sso.UMQQSsoHandler(context,
                    AppConfig.SSO_APP_ID, AppConfig.SSO_APP_KEY)
                    .addToSocialSDK();
            new com.umeng.socialize.weixin.controller.UMWXHandler(context,
                    AppConfig.WEIXIN_APP_ID, AppConfig.WEIXIN_APP_SECRET).addToSocialSDK();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Field initializers run before the constructor body, so the listener receives this before
     * activity is set. It reads the fields only once OAuth completes.
     */
    private SocializeListeners.UMAuthListener authListener = new AuthListenerImpl(this);

    public void authorize(Context context, String platform, SHARE_MEDIA
            socialMedia, com.jalvirix.common.utils.UserInfo loginUser, Handler handler) {
        this.platform = platform;
        socialService.doOauthVerify(context, socialMedia, authListener);
    }


    public void fetchUserInfo(Context context, SHARE_MEDIA socialMedia,
                              String platform, Bundle bundle) {
        socialService.getPlatformInfo(context, socialMedia,
                new UserInfoListener(this, platform, bundle));
    }

    final void requestLogin(String access_token, String openId, String loginType) {
        // Any earlier call still pending is cancelled first, so at most one login request is
        // tracked and release can stop it.
        cancelLoginRequest();
        loginCall = userService.socialLogin(access_token, openId, loginType, new
                LoginResponseHandler(this));
    }

    private int updateLoginState(String openId) {
        // Sets state 1 on every stored user whose open id differs and returns the numeric user id
        // of the matching one, or NONE if none matches. The states are then written back.
        List<UserInfo> userInfos = UserDao.findAll(MyApplication
                .getAppContext());
        int userId = NONE;
        for (UserInfo ui : userInfos) {
            if (!ui.getOpenId().equals(openId))
                ui.setState(1);
            else
                userId = Integer.parseInt(ui.getUserId());
        }
        UserDao.updateList(MyApplication
                .getAppContext(), userInfos, "state");
        return userId;
    }

    private void cancelLoginRequest() {
        if (loginCall != null && !loginCall.isCanceled())
            loginCall.cancel();
    }

    public void release() {
        cancelLoginRequest();
    }

    public interface LoginCallback {
        void onAuthorized();

        void onTokenInvalid();

        void onLoginSuccess();

        void onFailed();
    }

}
