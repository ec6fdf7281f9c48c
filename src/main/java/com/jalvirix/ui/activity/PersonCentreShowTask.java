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
    // realNameTipState 2 marks the tip as shown; PersonCentreHideTask sets 1 when hiding it.
    owner.realNameTipView.setVisibility(View.VISIBLE);
    owner.realNameTipState = 2;
  }
}
