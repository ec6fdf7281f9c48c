/*
 * Listens to Universal Image Loader while one full-size photo of the pager loads into its
 * ImageView. An out-of-memory failure starts a new display of the same uri into the same view,
 * with options from the pager adapter using the next scale type. The same listener is passed
 * again, so later failures keep counting through its retry state. A successful load is put into
 * the view here; other failure types are only logged or ignored.
 */
package com.jalvirix.ui.gallery.activity;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

class DetailLoadListener extends SimpleImageLoadingListener {
        final ViewPagerActivity.PhotoPagerAdapter host;
        final String uri;
        final ImageView imageView;

        /**
         * Index of the next scale type to try; it starts at 1 because index 0, NONE_SAFE, is the
         * starting currentMode, so at most two retries happen, at indices 1 and 2.
         */
        private int retryCount = 1;
        private com.nostra13.universalimageloader.core.assist.ImageScaleType[] retryModes = new com.nostra13.universalimageloader.core.assist.ImageScaleType[]{com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE, com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY, com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY_STRETCHED};
        private com.nostra13.universalimageloader.core.assist.ImageScaleType currentMode = com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE;

        DetailLoadListener(ViewPagerActivity.PhotoPagerAdapter photoPagerAdapter, String uri, ImageView imageView) {
            super();
            this.host = photoPagerAdapter;
            this.uri = uri;
            this.imageView = imageView;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            switch (failReason.getType()) {
                case OUT_OF_MEMORY:
                    Log.d("ViewPagerActivity", "2131165742");
                    // 内存不足时换下一种缩放方式重新加载
                    if (retryCount < retryModes.length) {
                        // Retries use EXACTLY, then EXACTLY_STRETCHED; once every mode has failed
                        // the image is not loaded again.
                        currentMode = retryModes[retryCount];

                    } else {
                        break;
                    }
                    // Passing this listener again means a second out-of-memory failure comes back
                    // into this case with retryCount already raised.
                    DisplayImageOptions options = host.buildOptions(false, currentMode);
                    ImageLoader.getInstance().displayImage(uri, imageView, options, this);

                    retryCount++;
                    break;
                case UNKNOWN:
                    //未知错误
                    Log.d("ViewPagerActivity", "2131165747");
                    break;
                default:
                    break;
            }
        }


        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            Log.d("ImageDetailFragment", " onLoadingComplete");
            imageView.setImageBitmap(loadedImage);
        }
    }
