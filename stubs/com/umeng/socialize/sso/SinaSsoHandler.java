package com.umeng.socialize.sso;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): SinaSsoHandler. */
public class SinaSsoHandler extends UMSsoHandler {
    public SinaSsoHandler() {
        super(5650);
    }
}
