/*
 * Forwards a tap on the default entry's layout to the adapter's image click listener with that
 * entry's path; nothing happens when none is set.
 */
package com.jalvirix.ui.gallery.activity;

import android.view.View;

class LayoutClickListener implements View.OnClickListener{
        final GalleryAdapter adapter;
        final String path;

        LayoutClickListener(GalleryAdapter adapter, String path) {
            this.adapter = adapter;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            if (adapter.imageClickListener != null)
                adapter.imageClickListener.onImageClick(v, path);
        }
    }
