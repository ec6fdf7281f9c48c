/*
 * A callback that receives a payment status string.
 */
package com.jalvirix.listener;

public interface PayListener {
    void onStatusResult(String status);
}
