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
    // The member list was replaced: the current member's records are asked for again (there is no
    // member 0, which the server refuses). With no members there is nothing to ask for.
    if (owner.currentFamily != null)
    {
      owner.requestMedicalRecords(owner.currentFamily.id);
    }
  }
}
