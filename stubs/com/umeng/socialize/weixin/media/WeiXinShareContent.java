package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the WeChat share content. */
public class WeiXinShareContent extends BaseShareContent {
}
