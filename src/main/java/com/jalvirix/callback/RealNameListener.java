/*
 * Callback that EventBus.refresh calls on each registered instance, before any RefreshCallback.
 */
package com.jalvirix.callback;

public interface RealNameListener {
    void onFamilyChanged();
}
