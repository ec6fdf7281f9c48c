/*
 * Runs on the fragment's handler after ExceptionIndexCallback stores new indicators. It sets the
 * count label, shows or hides the indicator section by list size, binds a new adapter over
 * owner.exceptionIndexes and resizes the list to its rows.
 */
package com.jalvirix.ui.activity;

import android.view.View;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.adapter.HealthyDocExceptionIndexAdapter;

class ExceptionIndexViewUpdater implements Runnable
{
  final ExceptionIndexCallback parent;
  final String indexCount;

  ExceptionIndexViewUpdater(ExceptionIndexCallback callback, String indexCount)
  {
    parent = callback;
    this.indexCount = indexCount;
  }

  @Override
  public void run()
  {
    parent.owner.numOfItems.setText("异常指标" + "(" + indexCount + ")");

    Logger.debug("FamilyFragment", "第2个exceptionIndexList.size()=" + parent.owner.exceptionIndexes.size());

    if ( parent.owner.exceptionIndexes.size() == 0)
    {
      parent.owner.exceptionIndexLayout.setVisibility(View.GONE);
    }
    else
    {
      parent.owner.exceptionIndexLayout.setVisibility(View.VISIBLE);
    }

    // A new adapter is built on each run, so it wraps whatever list the fragment holds at that
    // moment.
    parent.owner.exceptionIndexAdapter = new HealthyDocExceptionIndexAdapter(parent.owner.getActivity(), parent.owner.exceptionIndexes);
    parent.owner.exceptionIndexList.setAdapter(parent.owner.exceptionIndexAdapter);

    parent.owner.exceptionIndexAdapter.notifyDataSetChanged();
    parent.owner.setExceptionIndexListHeight(parent.owner.exceptionIndexList, parent.owner.exceptionIndexAdapter, parent.owner.exceptionIndexes.size());
  }
}
