/*
 * Toggles one tile's selection in GalleryAdapter's shared static list and switches the tick image
 * and the board overlay to match. It then reports the new selection count to the adapter's
 * select-change listener.
 */
package com.jalvirix.ui.gallery.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.ui.gallery.imageloader.ViewHolder;

class SelectClickListener implements View.OnClickListener{
        final GalleryAdapter adapter;
        final String path;
        final ImageView imageView;
        final ViewHolder viewHolder;
        /**
         * Path reported to the listener; GalleryAdapter passes the same string here as for path.
         */
        final String selectPath;

        SelectClickListener(GalleryAdapter adapter, String path, ImageView imageView, ViewHolder viewHolder, String selectPath) {
            this.adapter = adapter;
            this.path = path;
            this.imageView = imageView;
            this.viewHolder = viewHolder;
            this.selectPath = selectPath;
        }

        @Override
        public void onClick(View v) {
            if (GalleryAdapter.selectedPaths.contains(path)) {
                //已经被选择，现在取消
                GalleryAdapter.selectedPaths.remove(path);
                imageView.setImageResource(R.drawable.gallery_ic_tick_off);
                viewHolder.setVisible(R.id.id_board, false);
                if (adapter.selectChangeListener != null) {
                    //通知监听
                    adapter.selectChangeListener.onSelectChanged(GalleryAdapter.selectedPaths.size(), selectPath, false);
                }
            } else {
                //当前的被选择项个数 大于最大个数数

                if (GalleryAdapter.selectedPaths.size() >= 9) {
                    // With nine already selected, adding a tenth is refused: only the toast shows,
                    // the tick and the list stay as they are, and no listener is called.
                    Toast.makeText(adapter.context, R.string.upload_num_file_decs, Toast.LENGTH_SHORT).show();
                    return;
                }
                //添加到已选择项中
                GalleryAdapter.selectedPaths.add(path);
                imageView.setImageResource(R.drawable.ic_put_selected);
                viewHolder.setVisible(R.id.id_board, true);
                if (adapter.selectChangeListener != null) {
                    // The count passed is taken after the add, so the first selection reports 1.
                    adapter.selectChangeListener.onSelectChanged(GalleryAdapter.selectedPaths.size(), selectPath, true);
                }
            }
        }
    }
