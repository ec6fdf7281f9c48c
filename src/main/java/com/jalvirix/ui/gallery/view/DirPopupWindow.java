/*
 * Popup window that lists picture folders by name and reports the folder the user taps. The caller
 * supplies the content view, already inflated, along with the size and the folder list. The list
 * view inside gets an adapter that shows each folder's name, and a click is matched to its folder
 * in that same list by position.
 */
package com.jalvirix.ui.gallery.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jalvirix.R;
import com.jalvirix.ui.gallery.imageloader.BaseListAdapter;
import com.jalvirix.ui.gallery.imageloader.ViewHolder;
import com.jalvirix.ui.gallery.model.FolderItem;

import java.util.List;

/**
 * Popup listing the image folders (content view: R.layout.gallery_list_dir with the list
 * R.id.id_list_dir); a tapped folder goes to the OnDirSelectListener.
 */
public class DirPopupWindow extends PopupWindow {

    public interface OnDirSelectListener {
        void onDirSelected(FolderItem folder);
    }

    private OnDirSelectListener dirSelectListener;

    public DirPopupWindow(Context context, int width, int height, final List<FolderItem> folders, View contentView) {
        // The last argument makes the popup focusable, so it takes key and touch focus while it is
        // shown.
        super(contentView, width, height, true);
        // Without a background drawable, older platform versions do not dismiss a PopupWindow on
        // an outside touch or the back key, so a transparent one is set.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        ListView listView = (ListView) contentView.findViewById(R.id.id_list_dir);
        listView.setAdapter(new BaseListAdapter<FolderItem>(context, folders, R.layout.gallery_list_dir_item) {
            @Override
            public void convert(ViewHolder holder, FolderItem item) {
                holder.setText(R.id.id_dir_item_name, item.getName());
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener field is read at click time, so setOnDirSelectListener may be
                // called after construction; until it is set, taps do nothing.
                if (dirSelectListener != null) {
                    dirSelectListener.onDirSelected(folders.get(position));
                }
            }
        });
    }

    public void setOnDirSelectListener(OnDirSelectListener listener) {
        this.dirSelectListener = listener;
    }
}
