/*
 * Calls the fragment's loadExceptionData when run, the same as the primary and secondary tasks.
 */
package com.jalvirix.ui.activity;

class RefreshTertiaryTask
  implements Runnable
{
  private final FamilyFragment owner;

  RefreshTertiaryTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.loadExceptionData();
  }
}
