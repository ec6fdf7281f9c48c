/*
 * A callback run when the families should be updated.
 */
package com.jalvirix.listener;

public interface FamilyChangeListener {
    void onUpdateFamilies();
}
