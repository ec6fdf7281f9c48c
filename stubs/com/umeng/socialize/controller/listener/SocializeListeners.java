package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): its listener interfaces. */
public final class SocializeListeners {
    private SocializeListeners() {
    }

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        void onStart();

        /** status 200 = done */
        void onComplete(int status, Map<String, Object> info);
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 = shared */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
