/*
 * Keeps the pager adapter's selection in step with a page's check toggle, adding the page's path
 * while fewer than nine are selected and removing it on uncheck.
 */
package com.jalvirix.ui.gallery.activity;

import android.widget.CompoundButton;

class SelectCheckListener  implements CompoundButton.OnCheckedChangeListener{
        final ViewPagerActivity.PhotoPagerAdapter host;
        final int position;

        SelectCheckListener(ViewPagerActivity.PhotoPagerAdapter photoPagerAdapter, int position) {
            this.host = photoPagerAdapter;
            this.position = position;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            String path = (String) host.items.get(position);
            // Bare file names are joined to dirPath: "a.jpg" in "/sdcard/DCIM" becomes
            // "/sdcard/DCIM/a.jpg".
            if (!path.contains("/")) {
                path = host.dirPath + "/" + path;
            }
            if (isChecked) {
                if (host.selectedItems.size() < 9) {
                    host.selectedItems.add(path);
                }
            } else {
                host.selectedItems.remove(path);
            }
        }
    }
