/*
 * Callbacks that receive the family member added or deleted.
 */
package com.jalvirix.listener;

import com.jalvirix.entities.FamilyMember;

public interface FamilyRefreshListener {
    void onFamilyAdded(FamilyMember member);

    void onFamilyDeleted(FamilyMember member);
}
