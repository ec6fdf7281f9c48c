/*
 * A callback that receives the WeChat payment status string.
 */
package com.jalvirix.listener;

public interface PayResultListener {
    void onWechatPayResult(String status);
}
