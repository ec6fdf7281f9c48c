package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the share/sign-in platforms the code names. */
public enum SHARE_MEDIA {
    QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
