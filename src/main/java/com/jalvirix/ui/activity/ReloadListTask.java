/*
 * Refills medicalRecords in place with the recent records of the current member.
 */
package com.jalvirix.ui.activity;

class ReloadListTask
  implements Runnable
{
  private final FamilyFragment owner;

  ReloadListTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    String str;
    // With no current member, "-1" is passed as the member id.
    if (owner.currentFamily != null)
      str = ""+owner.currentFamily.id;
    else
      str = "-1";

    owner.medicalRecords.clear();
    owner.medicalRecords.addAll(owner.queryRecentRecords(str));
  }
}
