/*
 * Re-runs the fragment's checkRealName when run, the same work that PersonCentreRefreshTask does.
 */
package com.jalvirix.ui.activity;

class PersonCentreReloadTask implements Runnable
{
  private final PersonCentreFragment owner;

  PersonCentreReloadTask(PersonCentreFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.checkRealName();
  }
}
