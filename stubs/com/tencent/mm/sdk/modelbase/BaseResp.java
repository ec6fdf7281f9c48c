package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK, old com.tencent.mm.sdk package (payment service, not served): WeChat's answer; errCode 0 = done (paid). */
public class BaseResp {
    public int errCode;
    public String errStr;
}
