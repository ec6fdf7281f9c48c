/*
 * Displays the first bottom ad's picture in the fragment's bottom ad view, using power-of-two
 * sampling and the fragment's shared image options. BottomAdCallback posts it only after storing a
 * non-empty list, so get(0) finds an item.
 */
package com.jalvirix.ui.activity;

import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

class BottomAdImageLoader implements Runnable {
    final BottomAdCallback bottomAdCallback;

    BottomAdImageLoader(BottomAdCallback bottomAdCallback) {
        this.bottomAdCallback = bottomAdCallback;
    }

    @Override
    public void run() {
        ImageScaleType imageScaleForDisplay = ImageScaleType.IN_SAMPLE_POWER_OF_2;
        ImageLoaderHelper.displayImage(bottomAdCallback.mainFragment.bottomAds.get(0).bsPicUrl,
            bottomAdCallback.mainFragment.bottomAdView,
            bottomAdCallback.mainFragment.buildImageOptions(true, imageScaleForDisplay));
    }

}
