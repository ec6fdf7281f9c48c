/*
 * A callback with one no-argument method, onCrowdedOffline.
 */
package com.jalvirix.listener;

public interface CanUpdateCity {
    void onCrowdedOffline();
}
