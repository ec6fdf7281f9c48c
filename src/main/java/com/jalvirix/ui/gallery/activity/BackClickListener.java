/*
 * Finishes the pager adapter's context, which must be an Activity, when the bound view is clicked;
 * a null context does nothing.
 */
package com.jalvirix.ui.gallery.activity;

import android.app.Activity;
import android.view.View;

class BackClickListener implements View.OnClickListener{
        final ViewPagerActivity.PhotoPagerAdapter host;

        BackClickListener(ViewPagerActivity.PhotoPagerAdapter photoPagerAdapter) {
            this.host = photoPagerAdapter;
        }

        @Override
        public void onClick(View v) {
            if (host.context != null) {
                ((Activity)host.context).finish();
            }
        }
    }
