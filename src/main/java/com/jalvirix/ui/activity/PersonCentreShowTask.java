package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.common.helper.Logger;

class PersonCentreShowTask implements Runnable
{
  private final PersonCentreFragment owner;

  PersonCentreShowTask(PersonCentreFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    Logger.debug("PersonCentreFragment", "***333***persioncenter****");
    // settingsFlag 2 marks the tip as shown; PersonCentreHideTask sets 1 when hiding it.
    owner.warnIcon.setVisibility(View.VISIBLE);
    owner.settingsFlag = 2;
  }
}
