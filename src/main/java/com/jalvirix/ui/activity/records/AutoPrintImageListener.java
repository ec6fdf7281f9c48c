package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.jalvirix.common.helper.Logger;

class AutoPrintImageListener extends com.b.a.b.f.d_2 {

    final AutoPrintActivity activity;

    AutoPrintImageListener(AutoPrintActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {

    }

    @Override
    public void a(String imageUri, View view, com.b.a.b.a.b_2 failReason) {
        // This overload hides the dialog and passes false to showSupportLayout.
        this.activity.hideLoadingDialog();
        this.activity.showSupportLayout(false);
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        Logger.debug("ImageDetailFragment", " onLoadingComplete");
        this.activity.hideLoadingDialog();
        this.activity.showSupportLayout(true);
        ((ImageView) view).setImageBitmap(loadedImage);
    }
}
