/*
 * Handles a tap on a tile image. In show-only mode, or for the non-path default entry, the tap
 * goes to the adapter's image click listener if one is set; image paths otherwise open the
 * full-screen pager.
 */
package com.jalvirix.ui.gallery.activity;

import android.view.View;

class ImageClickListener implements View.OnClickListener{
        final GalleryAdapter adapter;
        final String path;

        ImageClickListener(GalleryAdapter adapter, String path) {
            this.adapter = adapter;
            this.path = path;
        }

        @Override
        public void onClick(View v) {
            if (adapter.showOnly) {
                if (adapter.imageClickListener != null)
                    adapter.imageClickListener.onImageClick(v, path);
                return;
            }
            // The tag is the same path that convert stored on the image view.
            String temp = v.getTag().toString();
            if (temp.startsWith("/")) {
                //不是第一个，打开下一页
                adapter.openViewPager(path);
            } else {
                //第一个
                if (adapter.imageClickListener != null)
                    adapter.imageClickListener.onImageClick(v, path);
            }
        }
    }
