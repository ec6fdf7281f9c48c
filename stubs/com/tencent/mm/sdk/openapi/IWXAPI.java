package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/** Stand-in for the WeChat SDK, old com.tencent.mm.sdk package (payment service, not served): the API object. */
public interface IWXAPI {
    /** Sends a request to WeChat; false when WeChat can't take it. */
    boolean sendReq(BaseReq req);

    /** Hands WeChat's answer carried by the intent to the handler. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
