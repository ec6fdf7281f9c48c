/*
 * Enforces the nine-item limit on a pager page's check toggle before the toggle flips.
 */
package com.jalvirix.ui.gallery.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalvirix.R;

class SelectTouchListener implements View.OnTouchListener{
        final ViewPagerActivity.PhotoPagerAdapter host;

        SelectTouchListener(ViewPagerActivity.PhotoPagerAdapter photoPagerAdapter) {
            this.host = photoPagerAdapter;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                //弹起如果显示为选择，提示最大值
                host.changed = true;
                ToggleButton button=(ToggleButton)v;
                // A checked button is about to be unchecked, which is always allowed, so the event
                // passes on.
                if (button.isChecked()){
                    return false;
                }
                if (host.selectedItems.size() >= 9) {
                    Toast.makeText(host.context, R.string.upload_num_file_decs, Toast.LENGTH_SHORT).show();
                    // Returning true consumes the release, so the button is not clicked and stays
                    // unchecked.
                    return true;
                }

            }
            return false;
        }
    }
