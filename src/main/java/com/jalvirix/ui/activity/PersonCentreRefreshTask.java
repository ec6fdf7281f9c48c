/*
 * Re-runs the fragment's checkRealName when run, the same work that PersonCentreReloadTask does.
 */
package com.jalvirix.ui.activity;

class PersonCentreRefreshTask implements Runnable
{
  private final PersonCentreFragment owner;

  PersonCentreRefreshTask(PersonCentreFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.checkRealName();
  }
}
