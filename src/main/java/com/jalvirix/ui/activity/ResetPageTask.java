package com.jalvirix.ui.activity;

class ResetPageTask
  implements Runnable
{
  private final FamilyFragment owner;

  ResetPageTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    // Always passes 0, whatever was requested before.
    owner.requestMedicalRecords(0);
  }
}
