/*
 * Image-loader listener for AutoPrintActivity. When a load ends it dismisses the loading dialog
 * and tells the activity whether the image arrived; on success it also puts the bitmap on the
 * target view.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvirix.common.helper.Logger;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class AutoPrintImageListener extends SimpleImageLoadingListener {

    final AutoPrintActivity activity;

    AutoPrintImageListener(AutoPrintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // This callback hides the dialog and passes false to showSupportLayout.
        this.activity.hideLoadingDialog();
        this.activity.showSupportLayout(false);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("ImageDetailFragment", " onLoadingComplete");
        this.activity.hideLoadingDialog();
        // True is passed only after a completed load. The view is cast to ImageView, so this
        // listener must be attached to an ImageView target.
        this.activity.showSupportLayout(true);
        ((ImageView) view).setImageBitmap(loadedImage);
    }
}
