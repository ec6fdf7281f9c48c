/*
 * Calls the fragment's loadExceptionData when run, the same as the secondary and tertiary tasks.
 */
package com.jalvirix.ui.activity;

class RefreshPrimaryTask
  implements Runnable
{
  private final FamilyFragment owner;

  RefreshPrimaryTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.loadExceptionData();
  }
}
