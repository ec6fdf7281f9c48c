package com.umeng.socialize.a;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): SocializeException. */
public class a_2 extends RuntimeException {
    public a_2(String message) {
        super(message);
    }
}
