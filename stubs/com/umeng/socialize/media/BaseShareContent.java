package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): the base of the per-platform share contents. */
public class BaseShareContent implements UMediaObject {
    public String text;
    public String title;
    public String targetUrl;
    public UMediaObject media;

    /** setShareContent */
    public void d(String text) {
        this.text = text;
    }

    /** setTitle */
    public void a(String title) {
        this.title = title;
    }

    /** setTargetUrl */
    public void b(String url) {
        targetUrl = url;
    }

    /** setShareMedia / setShareImage */
    public void a(UMediaObject media) {
        this.media = media;
    }
}
