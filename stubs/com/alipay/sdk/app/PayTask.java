package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (payment service, not served). Alipay can't be reached: pay()
 * answers "not paid" (resultStatus 6001, user cancelled) unless a test's own call set a payment as made
 * (setTestPaid(true), then resultStatus 9000).
 */
public class PayTask {
    private static volatile boolean testPaid;

    public PayTask(Activity activity) {
    }

    /** For tests: whether the next answers report the payment as made. */
    public static void setTestPaid(boolean paid) {
        testPaid = paid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = testPaid ? "9000" : "6001";
        return "resultStatus={" + status + "};memo={};result={}";
    }
}
