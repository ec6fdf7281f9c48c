/*
 * Renders the abnormal items that AbnormalItemsCallback has already stored on the activity: the
 * count title, the thumbnail and the list. It reads abnormalItems from the activity rather than
 * receiving it, so it must run after the callback has assigned that field.
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.ui.adapter.ExceptionIndexAbnormalAdapter;

class AbnormalItemsViewRunnable implements Runnable {

  final AbnormalItemsCallback abnormalItemsCallback;
  final String numOfExItems;
  final String smallImageUrl;

  AbnormalItemsViewRunnable(AbnormalItemsCallback abnormalItemsCallback, String numOfExItems, String smallImageUrl) {
    this.abnormalItemsCallback = abnormalItemsCallback;
    this.numOfExItems = numOfExItems;
    this.smallImageUrl = smallImageUrl;
  }

  @Override public void run() {
    // numOfExItems comes from optString, so a reply without that key shows an empty title rather
    // than "0".
    abnormalItemsCallback.reportActivity.abnormalTitle.setText(numOfExItems + "");
    ImageLoaderHelper.displayImage(smallImageUrl, abnormalItemsCallback.reportActivity.thumbnailView, abnormalItemsCallback.reportActivity.imageLoader);
    // A fresh adapter is built on every reply, replacing any earlier one over a previous list.
    abnormalItemsCallback.reportActivity.abnormalAdapter = new ExceptionIndexAbnormalAdapter(
        abnormalItemsCallback.reportActivity, abnormalItemsCallback.reportActivity.abnormalItems);
    abnormalItemsCallback.reportActivity.abnormalList.setAdapter(abnormalItemsCallback.reportActivity.abnormalAdapter);
    abnormalItemsCallback.reportActivity.abnormalAdapter.notifyDataSetChanged();
    // The item count is passed so the activity can size the list to its content.
    abnormalItemsCallback.reportActivity.adjustListHeight(abnormalItemsCallback.reportActivity.abnormalList,
        abnormalItemsCallback.reportActivity.abnormalAdapter,
        abnormalItemsCallback.reportActivity.abnormalItems.size());
  }
}
