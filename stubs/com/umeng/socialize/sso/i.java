package com.umeng.socialize.sso;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): SinaSsoHandler. */
public class i extends u {
    public i() {
        super(5650);
    }
}
