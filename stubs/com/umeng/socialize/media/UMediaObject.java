package com.umeng.socialize.media;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): a shareable media object. */
public interface UMediaObject {
}
