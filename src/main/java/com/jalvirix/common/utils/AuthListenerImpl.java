package com.jalvirix.common.utils;

import android.os.Bundle;

import com.jalvirix.common.log.Logger;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.view.ToastUtils;
import com.umeng.socialize.bean.h;
import com.umeng.socialize.controller.listener.SocializeListeners;

class AuthListenerImpl implements SocializeListeners.UMAuthListener {
    final SocialLoginManager owner;

    AuthListenerImpl(SocialLoginManager owner) {
        this.owner = owner;
    }

    @Override
    public void a(h media) {

    }

    @Override
    public void a(Bundle data, h media) {
        if (owner.callback != null) {
            owner.callback.onAuthorized();
        }
        for (String key : data.keySet()) {
            Object value = data.get(key);
            Logger.log(SocialLoginManager.LOG_TAG, "key=" + key);
            if (key.equals("uid") && value != null) {
            }
        }
        owner.fetchUserInfo(owner.activity, media, owner.platform, data);
    }

    @Override
    public void b(h media) {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
        ToastUtils.show(null, "", 0);
    }

    @Override
    public void a(com.umeng.socialize.a.a_2 exceptionMsg, h media) {
        if (owner.callback != null) {
            owner.callback.onFailed();
        }
        ToastUtils.show(MyApplication
                .getAppContext(), "", 0);
    }

}
