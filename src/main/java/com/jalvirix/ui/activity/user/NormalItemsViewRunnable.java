/*
 * Renders the normal items that NormalItemsCallback stored on the activity. It sets the count
 * title and hides the whole normal section when there are no items. It then binds a new adapter
 * and has the activity size the list, and it must run after the callback has assigned normalItems.
 */
package com.jalvirix.ui.activity.user;

import android.view.View;

import com.jalvirix.ui.adapter.ExceptionIndexNormalAdapter;

class NormalItemsViewRunnable implements Runnable {

  final NormalItemsCallback normalItemsCallback;
  final String numOfItems;

  NormalItemsViewRunnable(NormalItemsCallback normalItemsCallback, String numOfItems) {
    this.normalItemsCallback = normalItemsCallback;
    this.numOfItems = numOfItems;
  }

  @Override public void run() {
    normalItemsCallback.reportActivity.normalTitle.setText(numOfItems + "");
    // With zero items the section is hidden, but the adapter is still rebuilt and the height still
    // adjusted for size 0.
    if (normalItemsCallback.reportActivity.normalItems.size() == 0) {
      normalItemsCallback.reportActivity.normalLayout.setVisibility(View.GONE);
    } else {
      normalItemsCallback.reportActivity.normalLayout.setVisibility(View.VISIBLE);
    }
    normalItemsCallback.reportActivity.normalAdapter = new ExceptionIndexNormalAdapter(
        normalItemsCallback.reportActivity, normalItemsCallback.reportActivity.normalItems);
    normalItemsCallback.reportActivity.normalList.setAdapter(normalItemsCallback.reportActivity.normalAdapter);
    normalItemsCallback.reportActivity.normalAdapter.notifyDataSetChanged();
    // Passing the item count lets the activity set the list height to fit every row.
    normalItemsCallback.reportActivity.adjustListHeight(normalItemsCallback.reportActivity.normalList,
        normalItemsCallback.reportActivity.normalAdapter,
        normalItemsCallback.reportActivity.normalItems.size());
  }
}
