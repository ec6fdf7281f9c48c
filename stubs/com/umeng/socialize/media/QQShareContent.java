package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the QQ share content. */
public class QQShareContent extends BaseShareContent {
}
