/*
 * Refreshes the family page in order: reloads the member list, rebuilds the header views,
 * refreshes the current member, then tells the shared EventBus to refresh.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.core.EventBus;

class RefreshAllTask
  implements Runnable
{
  private final FamilyFragment owner;

  RefreshAllTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    owner.loadFamilies();
    owner.initHeadViews();
    owner.refreshCurrentFamily();
    EventBus.getInstance().refresh();
  }
}
