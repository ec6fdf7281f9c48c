/*
 * Calls the fragment's loadExceptionData when run, the same as the primary and tertiary tasks.
 */
package com.jalvirix.ui.activity;

class RefreshSecondaryTask
  implements Runnable
{
  private final FamilyFragment owner;

  RefreshSecondaryTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.loadExceptionData();
  }
}
