/*
 * A callback run when the hot info should refresh.
 */
package com.jalvirix.listener;

public interface HotInfoRefreshListener {
    void onHotInfoRefresh();
}
