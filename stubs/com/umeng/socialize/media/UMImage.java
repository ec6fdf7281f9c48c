package com.umeng.socialize.media;

import android.content.Context;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): an image to share, by URL. */
public class UMImage implements UMediaObject {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
