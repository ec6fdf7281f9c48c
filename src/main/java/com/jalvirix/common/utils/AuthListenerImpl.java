/*
 * Receives the outcome of the social SDK's OAuth step for a SocialLoginManager. Success reports
 * onAuthorized to the manager's callback and hands the returned bundle to fetchUserInfo, which
 * goes on to the platform profile request. Cancel and error both report onFailed and show a toast.
 */
package com.jalvirix.common.utils;

import android.os.Bundle;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;

class AuthListenerImpl implements SocializeListeners.UMAuthListener {
    final SocialLoginManager owner;

    AuthListenerImpl(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void onStart(SHARE_MEDIA media) {

    }

    @Override
    public void onComplete(Bundle data, SHARE_MEDIA media) {
        if (owner.callback != null) {
            owner.callback.onAuthorized();
        }
        for (String key : data.keySet()) {
            Object value = data.get(key);
            Logger.log(SocialLoginManager.LOG_TAG, "key=" + key);
            if (key.equals("uid") && value != null) {
            }
        }
        // The whole auth bundle is forwarded because UserInfoListener later reads the token and
        // open id from it; the manager's activity and stored platform code go along with it.
        owner.fetchUserInfo(owner.activity, media, owner.platform, data);
    }

    @Override
    public void onCancel(SHARE_MEDIA media) {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
        ToastUtils.show(null, "", 0);
    }

    @Override
    public void onError(com.umeng.socialize.exception.SocializeException exceptionMsg, SHARE_MEDIA media) {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
        ToastUtils.show(MyApplication
                .getAppContext(), "", 0);
    }

}
