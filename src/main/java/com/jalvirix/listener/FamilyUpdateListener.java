/*
 * A callback run when the family member is switched.
 */
package com.jalvirix.listener;

public interface FamilyUpdateListener {
    void onSwitchFamily();
}
