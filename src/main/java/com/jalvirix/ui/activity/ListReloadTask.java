/*
 * Clears the fragment's medicalRecords and refills that same list object with the recent records
 * for the given member.
 */
package com.jalvirix.ui.activity;

class ListReloadTask
  implements Runnable
{
  private final FamilyFragment owner;
  final String personId;

  ListReloadTask(FamilyFragment fragment, String string)
  {
    owner = fragment;
    personId = string;
  }

  @Override
  public void run()
  {
    owner.medicalRecords.clear();
    owner.medicalRecords.addAll(owner.queryRecentRecords(personId));
  }
}
