package com.umeng.socialize.exception;

/** Stand-in for the Umeng social SDK (share and third-party sign-in; a service, not served): SocializeException. */
public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}
