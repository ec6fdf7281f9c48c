package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK, old com.tencent.mm.sdk package (payment service, not served): the API factory. WeChat is not installed: sendReq answers false, and the answer handed on by
 * handleIntent is "not paid" (errCode -2, user cancelled) unless a test's own call set a payment as
 * made (setTestPaid(true), then errCode 0).
 */
public final class WXAPIFactory {
    private static final int ERR_USER_CANCEL = -2;
    private static volatile boolean testPaid;

    private WXAPIFactory() {
    }

    /** For tests: whether the next answers report the payment as made. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                BaseResp resp = new BaseResp();
                resp.errCode = testPaid ? 0 : ERR_USER_CANCEL;
                handler.onResp(resp);
                return true;
            }
        };
    }
}
