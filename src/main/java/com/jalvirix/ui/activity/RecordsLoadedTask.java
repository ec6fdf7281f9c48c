package com.jalvirix.ui.activity;

/**
 * Runs after a member's records have loaded: reloads them as ListReloadTask does, then loads the
 * member's abnormal reports and indexes.
 */
class RecordsLoadedTask
  extends ListReloadTask
{
  private final FamilyFragment owner;

  RecordsLoadedTask(FamilyFragment fragment, String string)
  {
    super(fragment, string);
    owner = fragment;
  }

  @Override
  public void run()
  {
    super.run();
    owner.loadExceptionData();
  }
}
