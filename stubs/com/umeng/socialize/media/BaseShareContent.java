package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the base of the per-platform share contents. */
public class BaseShareContent implements UMediaObject {
    public String text;
    public String title;
    public String targetUrl;
    public UMediaObject media;

    public void setShareContent(String text) {
        this.text = text;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareMedia(UMediaObject media) {
        this.media = media;
    }

    public void setShareImage(UMImage image) {
        this.media = image;
    }
}
