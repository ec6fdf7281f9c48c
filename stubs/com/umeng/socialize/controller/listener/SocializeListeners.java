package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): its listener interfaces. */
public final class SocializeListeners {
    private SocializeListeners() {
    }

    public interface UMAuthListener {
        /** onStart */
        void a(SHARE_MEDIA platform);

        /** onComplete */
        void a(Bundle value, SHARE_MEDIA platform);

        /** onCancel */
        void b(SHARE_MEDIA platform);

        /** onError */
        void a(com.umeng.socialize.a.a_2 e, SHARE_MEDIA platform);
    }

    public interface UMDataListener {
        /** onStart */
        void a();

        /** onComplete(status, info); status 200 = done */
        void a(int status, Map<String, Object> info);
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 = shared */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
