package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMediaObject;

import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the social service. No platform can be reached: sign-in answers "cancelled" and a share answers
 * "not shared", unless a test's own call set a profile (setTestProfile) or a share result
 * (setTestShareCode).
 */
public class UMSocialService {
    /** status the SDK reports for a completed request */
    public static final int OK = 200;
    private static final int NOT_DONE = 40000;

    private static Bundle testAuth;
    private static Map<String, Object> testInfo;
    private static int testShareCode = NOT_DONE;

    private final SocializeConfig config = new SocializeConfig();
    private String shareText;
    private UMediaObject shareMedia;

    /** For tests: the profile a sign-in then returns (auth data and user info); null signs out. */
    public static void setTestProfile(Bundle auth, Map<String, Object> info) {
        testAuth = auth;
        testInfo = info;
    }

    /** For tests: the code a share then reports (OK = shared). */
    public static void setTestShareCode(int code) {
        testShareCode = code;
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareContent(String text) {
        shareText = text;
    }

    public void setShareMedia(UMediaObject media) {
        shareMedia = media;
    }

    /** cancelled unless a test set a profile */
    public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        if (testAuth != null) {
            listener.onComplete(new Bundle(testAuth), platform);
        } else {
            listener.onCancel(platform);
        }
    }

    /** a status other than OK and no data unless a test set a profile */
    public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
        listener.onStart();
        if (testAuth != null && testInfo != null) {
            listener.onComplete(OK, testInfo);
        } else {
            listener.onComplete(NOT_DONE, null);
        }
    }

    /** shares the content set before; reports the test's share code (not shared by default) */
    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, testShareCode);
    }
}
