/*
 * Backs a grid of up to nine photos chosen for upload, followed in normal mode by an add entry
 * whose path does not start with "/". Normal mode opens the gallery from the add entry and
 * previews photos; a long press switches to delete mode, where refreshData drops the add entry and
 * getView shows delete icons wired to PhotoDeleteListener. Every mode change rebuilds paths
 * through refreshData with a copy of the current list.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.gallery.activity.GalleryActivity;
import com.jalvirix.ui.gallery.activity.ViewPagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/***********************************
 * List View Adapter of submitting medical records
 *
 **********************************/
public class UploadListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "UploadListViewAdapter";

    private DisplayImageOptions imageOptions;

    /**
     * Package-visible for PhotoDeleteListener; absolute file paths start with "/", which is how
     * every method tells photos from the add entry.
     */
    List<String> paths = new ArrayList<String>();
    private Context context;
    private LayoutInflater inflater;

    private boolean deleteMode = false;
    /**
     * 删除回调
     */
    OnItemDeleteListener listener;
    /**
     * Request code for the gallery; the result arrives in the hosting Activity's onActivityResult,
     * not here.
     */
    private static final int REQUEST_CODE = 1;

    public UploadListAdapter(Context context, List<String> paths) {
        this.context = context;
        this.paths.addAll(paths);
        this.paths.add(getAddButtonPath());
        this.inflater = LayoutInflater.from(context);
    }

    // 末尾“添加图片”按钮的占位路径
    private String getAddButtonPath() {
        return "2130837677";
    }

    public void refreshData(List<String> paths) {
        this.paths.clear();
        this.paths.addAll(paths);
        // In delete mode the last entry is dropped whenever fewer than nine photos are counted,
        // which removes the add entry; with nine there is none to drop.
        if (deleteMode) {
            if ((countPhotos() < 9)) {
                this.paths.remove(this.paths.size() - 1);
            }
        } else {
            // In normal mode the add entry is appended for an empty list, or under nine photos
            // when the list ends with a photo, so a list already ending in the add entry gets no
            // second one. Example: three photo paths become four rows.
            if (paths.isEmpty() || ((countPhotos() < 9) && paths.get(paths.size() - 1).startsWith("/"))) {
                Logger.log(TAG, "refreshData -- >> ");
                this.paths.add(getAddButtonPath());
            }
        }
        notifyDataSetChanged();
    }

    private int countPhotos() {
        // Counts photos by excluding a trailing non-"/" entry; an empty list returns -1, and nine
        // paths ending in a photo return 9.
        if (paths.isEmpty() || (!paths.isEmpty() && !paths.get(paths.size() - 1).startsWith("/"))) {
            return paths.size() - 1;
        } else {
            return paths.size();
        }
    }

    /**
     * 设置删除item变化的监听
     *
     * @param listener
     */
    public void setListener(OnItemDeleteListener listener) {
        this.listener = listener;
    }

    public interface OnItemDeleteListener {
        /**
         * 删除的时候的回调
         *
         * @param position
         */
        void onItemDeleted(String path, int position);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.medical_upload_list_item, parent, false);
        }

        String url = paths.get(position);
        // The delete icon exists on every row but is shown, with a listener holding this row's
        // position and path, only in delete mode.
        ImageView img = (ImageView) view.findViewById(R.id.img_choose);
        if (deleteMode) {
            img.setVisibility(View.VISIBLE);
            img.setOnClickListener(new PhotoDeleteListener(this, position, url));
        } else {
            img.setVisibility(View.GONE);
        }
        Logger.log(TAG, "getView -- >> url " + url + " position : " + position);

        ImageView imageView = (ImageView) view.findViewById(R.id.img_thumbnail);
        if (!deleteMode && position == (paths.size() - 1) && !url.startsWith("/")) {
            Logger.log(TAG, " -------------- >>> ");
            ImageLoaderHelper.displayImage("", imageView, getImageOptions());
        } else {
            Logger.log(TAG, " --------------======= >>> " + "file://" + url);
            ImageLoaderHelper.displayImage("file://" + url, imageView, getImageOptions());
        }
        return view;
    }

    private DisplayImageOptions getImageOptions() {
        // Built once on first use and shared by all rows.
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.ic_add_photo_selector).cacheInMemory(true)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new FadeInBitmapDisplayer(150)).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
        }
        return imageOptions;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the add entry in normal mode opens the gallery; any other tap, including every tap
        // in delete mode, previews that photo.
        if (!deleteMode && position == (paths.size() - 1) && !paths.get(position).startsWith("/")) {
            openGallery();
        } else {
            previewImage(position);
        }
    }

    /**
     * 跳转到图片浏览进行预览大图 一般不显示已选图片
     *
     * @param position
     */
    private void previewImage(int position) {
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ArrayList<String> datas = new ArrayList<String>();
        ArrayList<String> selected = new ArrayList<String>();

        // datas holds every photo: the whole list when it ends with a photo, else all but the add
        // entry; selected_datas always drops the last entry.
        if (paths.get(paths.size() - 1).startsWith("/")) {
            datas.addAll(paths);
        } else {
            datas.addAll(paths.subList(0, paths.size() - 1));
        }
        selected.addAll(paths.subList(0, paths.size() - 1));
        String currentPath = paths.get(position);
        File file = new File(currentPath);
        String dirPath = file.getParent();
        String fileName = file.getName();
        intent.putExtra("dirPath", dirPath);
        intent.putExtra("fileName", fileName);
        intent.putExtra("index", position);

        intent.putStringArrayListExtra("datas", datas);
        intent.putStringArrayListExtra("selected_datas", selected);
        // 是否显示选择按钮
        intent.putExtra("showpick", false);
        context.startActivity(intent);
    }

    /**
     * 跳转选择图片
     */
    private void openGallery() {
        List<String> data = new ArrayList<String>();
        // Only the photos go to the gallery, skipping the last entry.
        data.addAll(paths.subList(0, paths.size() - 1));
        Intent intent = new Intent(context, GalleryActivity.class);
        intent.putStringArrayListExtra("datas", (ArrayList<String>) data);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Delete mode starts on a long press of any non-last row, or of any row once nine photos
        // are counted. Returning true consumes the press so no click follows. Example: with three
        // photos plus the add entry, pressing row 3 does nothing and pressing row 0 leaves three
        // rows with delete icons.
        if (countPhotos() == 9 || position != paths.size() - 1) {
            if (!deleteMode) {
                Logger.log(TAG, " onItemLongClick size : " + paths.size());
                deleteMode = true;
                // refreshData clears paths before copying its argument, so it needs a copy;
                // passing paths itself would empty the list.
                List<String> list = new ArrayList<String>();
                list.addAll(paths);
                refreshData(list);
            }
        }
        return true;
    }

    public void cancelDeleteMode() {
        // Leaving delete mode re-runs refreshData, which puts the add entry back when fewer than
        // nine photos remain.
        deleteMode = false;
        List<String> list = new ArrayList<String>();
        list.addAll(paths);
        Logger.log(TAG, " cancelDeleteModle size : " + paths.size());
        refreshData(list);
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    /**
     * 清除ImageLoader的内存缓存
     */
    public void clearImageCache(){
        ImageLoaderHelper.clearMemoryCache();
    }
}
