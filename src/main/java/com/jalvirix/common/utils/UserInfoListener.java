/*
 * Handles the platform profile reply that follows OAuth and turns it into a server login. With
 * status 200 and a profile map, it chooses the token and id source by the platform code and calls
 * requestLogin with a login type. Any other reply fails the callback and reopens the login screen.
 */
package com.jalvirix.common.utils;

import android.content.Intent;
import android.os.Bundle;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.activity.user.LoginActivity;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Map;

class UserInfoListener implements SocializeListeners.UMDataListener {
    final SocialLoginManager owner;

    final String platform;
    final Bundle authData;

    UserInfoListener(SocialLoginManager owner, String platform, Bundle bundle) {
        this.owner = owner;
        this.platform = platform;
        this.authData = bundle;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(int status, Map<String, Object> info) {
        Logger.log(SocialLoginManager.LOG_TAG, "info=" + (info != null ? info.keySet() : null));
        if (status == 200 && info != null) {
            // Codes 0 and 1 read token and openid from the auth bundle and send types 2 and 3.
            // Code 2 takes the token from the profile map and the id from uid, and sends type 1.
            // Other codes do nothing, and both values must be present, since toString is called on
            // them.
            if (platform.equals("0")) {
                Object access_token = authData.get("access_token");
                SocialLoginManager.openId = authData.get("openid");
                owner.requestLogin(access_token.toString(), SocialLoginManager.openId.toString(), "2");
            } else if (platform.equals("1")) {
                Object access_token = authData.get("access_token");
                SocialLoginManager.openId = authData.get("openid");
                owner.requestLogin(access_token.toString(), SocialLoginManager.openId.toString(), "3");
            } else if (platform.equals("2")) {
                Object access_token = info.get("access_token");
                SocialLoginManager.openId = authData.get("uid");
                Logger.log(SocialLoginManager.LOG_TAG, "openid=" + SocialLoginManager.openId);
                owner.requestLogin(access_token.toString(), SocialLoginManager.openId.toString(), "1");
            }
        } else {
            if (owner.callback != null) {
                owner.callback.onFailed();
            }
            ToastUtils.show(null, "" + status, 0);
            Intent intent = new Intent(owner.activity, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            owner.activity.startActivity(intent);

        }
    }
}
