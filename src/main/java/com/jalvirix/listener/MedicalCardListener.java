/*
 * Callbacks for a medical card load that succeeded or failed.
 */
package com.jalvirix.listener;

public interface MedicalCardListener {
    void onLoadSuccess();

    void onLoadFailure();
}
