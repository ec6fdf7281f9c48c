/*
 * Hides the personal centre's warning icon when run and records the hidden state in the fragment's
 * settingsFlag, where other code can read it.
 */
package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.common.helper.Logger;

class PersonCentreHideTask implements Runnable
{
  private final PersonCentreFragment owner;

  PersonCentreHideTask(PersonCentreFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    Logger.debug("PersonCentreFragment", "***2222***persioncenter****");
    // settingsFlag 1 marks the tip as hidden; PersonCentreShowTask sets 2.
    owner.warnIcon.setVisibility(View.GONE);
    owner.settingsFlag = 1;
  }
}
