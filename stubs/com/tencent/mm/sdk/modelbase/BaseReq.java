package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK, old com.tencent.mm.sdk package (payment service, not served): a request to WeChat. */
public abstract class BaseReq {
}
