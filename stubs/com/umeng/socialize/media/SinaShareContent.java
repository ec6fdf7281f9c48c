package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the Sina Weibo share content. */
public class SinaShareContent extends BaseShareContent {
    public SinaShareContent(UMImage image) {
        setShareImage(image);
    }
}
