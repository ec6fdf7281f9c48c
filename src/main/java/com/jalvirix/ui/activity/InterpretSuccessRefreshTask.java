/*
 * Calls the fragment's loadExceptionData when run, which reloads the abnormal data.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.helper.Logger;

/**
 * 解读成功后的回调
 */
class InterpretSuccessRefreshTask implements Runnable
{
  private final FamilyFragment owner;

  InterpretSuccessRefreshTask(FamilyFragment fragment)
  {
    owner = fragment;
  }

  @Override
  public void run()
  {
    Logger.debug("FamilyFragment", "解读成功后的回调");
    owner.loadExceptionData();
  }
}
