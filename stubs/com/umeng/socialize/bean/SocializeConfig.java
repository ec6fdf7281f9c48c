package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the SDK configuration (UMSocialService.getConfig()). SSO handlers added with addToSocialSDK() or setSsoHandler are kept
 * by request code for the whole process, as in the SDK.
 */
public class SocializeConfig {
    private static final Map<Integer, UMSsoHandler> HANDLERS = new HashMap<Integer, UMSsoHandler>();

    public void setSsoHandler(UMSsoHandler handler) {
        register(handler);
    }

    /** null when none was added */
    public UMSsoHandler getSsoHandler(int requestCode) {
        synchronized (HANDLERS) {
            return HANDLERS.get(requestCode);
        }
    }

    /** cleanup: drops the added handlers */
    public void a() {
        synchronized (HANDLERS) {
            HANDLERS.clear();
        }
    }

    /** platform order of the share board: nothing to keep in the stand-in */
    public void b(SHARE_MEDIA... platforms) {
    }

    /** default SDK setup: nothing to set up in the stand-in */
    public void p() {
    }

    public static void register(UMSsoHandler handler) {
        synchronized (HANDLERS) {
            HANDLERS.put(handler.requestCode, handler);
        }
    }
}
