/*
 * Binds a grid of image paths to tiles and keeps the multi-selection, capped at nine, in a static
 * list shared by every adapter instance and by the click listeners of this package. Each entry
 * that starts with "/" is treated as an image file and shown with a tick; any other entry shows
 * the alternative default layout instead. Selection taps go through SelectClickListener, which
 * updates selectedPaths and notifies OnSelectChangeListener. Image taps either open the
 * full-screen pager or go to OnImageClickListener, and the pager receives copies of the items and
 * of the selection.
 */
package com.jalvirix.ui.gallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.ui.gallery.imageloader.BaseListAdapter;
import com.jalvirix.ui.gallery.imageloader.ViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * GridView 图片适配器
 * setSelected 和getSelected 方法用来选择和获取已选的数据，外面可以不必处理已选数据
 */
public class GalleryAdapter extends BaseListAdapter<String> {
    private static final String TAG = "MyAdapter";
    private static final int MAX_SELECTED = 9;


    /**
     * Static, so a selection survives across adapter instances until cleared; getSelected hands
     * out this same list, so a caller's changes to it alter the selection.
     */
    static List<String> selectedPaths = new LinkedList<>();
    private String dirPath;//当前要显示的文件夹
    /**
     * When true, tick boxes are hidden and every image tap goes to imageClickListener instead of
     * opening the pager.
     */
    boolean showOnly = false;

    OnSelectChangeListener selectChangeListener = null;
    OnImageClickListener imageClickListener = null;

    /**
     * 设置已选择的文件
     */
    public static void setSelected(List<String> selected) {
        // A list over the limit is ignored and the current selection stays: ten paths leave it
        // unchanged, while nine replace it.
        if (selected.size() <= MAX_SELECTED) {
            selectedPaths.clear();
            selectedPaths.addAll(selected);
        }
    }

    /**
     * 获取已选数据
     */
    public static List<String> getSelected() {

        return selectedPaths;
    }

    public GalleryAdapter(Context context, List<String> dates, int layoutId, String dirPath, boolean showOnly) {
        super(context, dates, layoutId);
        this.dirPath = dirPath;
        this.showOnly = showOnly;

    }

    //由父类调用，完成初始化和赋值
    @Override
    public void convert(final ViewHolder helper, final String abPath) {
        final ImageView mImageView = (ImageView) helper.getView(R.id.id_item_image);
        final ImageView mSelect = (ImageView) helper.getView(R.id.id_item_select);

        TextView tv = (TextView) helper.getView(R.id.phone_pai);

        // Rows are recycled, so every view state is reset first and then set again for this path.
        mSelect.setImageResource(R.drawable.gallery_ic_tick_off);
        mImageView.setImageResource(R.drawable.empty_photo);
        // The tag carries the path so ImageClickListener can tell image tiles from the default
        // entry.
        mImageView.setTag(abPath);
        //判断是不是更多项（第一个）
        if (abPath.startsWith("/")) {
            //不是第一个
            helper.getView(R.id.content_layout).setVisibility(View.VISIBLE);
            helper.getView(R.id.layout_def).setVisibility(View.GONE);
            mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            helper.setFileImage(R.id.id_item_image, abPath);
            mSelect.setVisibility(View.VISIBLE);
            tv.setVisibility(View.GONE);
        } else {
            //是第一个
            helper.getView(R.id.content_layout).setVisibility(View.GONE);
            helper.getView(R.id.layout_def).setVisibility(View.VISIBLE);
        }
        if (showOnly) {
            mSelect.setVisibility(View.GONE);
        }
        // The board is hidden here and shown again below only when this path is selected.
        helper.setVisible(R.id.id_board, false);
        //设置onclick事件
        mSelect.setOnClickListener(new SelectClickListener(this, abPath, mSelect, helper, abPath));
        mImageView.setOnClickListener(new ImageClickListener(this, abPath));
        helper.getView(R.id.layout_def).setOnClickListener(new LayoutClickListener(this, abPath));

        if (selectedPaths.contains(abPath)) {
            mSelect.setImageResource(R.drawable.ic_put_selected);
            helper.setVisible(R.id.id_board, true);
        }

    }


    /**
     * 选择事件监听
     */
    public interface OnSelectChangeListener {
        /**
         * 选择事件回调
         */
        void onSelectChanged(int selectedCount, String path, boolean selected);

    }

    /**
     * 图片点击监听
     */
    public interface OnImageClickListener {
        void onImageClick(View v, String path);
    }

    /**
     * 设置选择事件回调
     */
    public void setSelectChangeListener(OnSelectChangeListener selectChangeListener) {
        this.selectChangeListener = selectChangeListener;
    }


    /**
     * 设置图片点击事件
     */
    public void setImageClickListener(OnImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    /**
     * 清空已选择的文件
     */
    public void clearSelected() {
        selectedPaths.clear();
    }

    /**
     * 清除图片内存
     */
    public void clearImageCache() {
        ImageLoader.getInstance().clearMemoryCache();
    }


    /**
     * 打开详情页
     */
    void openViewPager(String abPath) {
        Intent intent = new Intent(context, ViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        ArrayList<String> allDates = new ArrayList<>();
        ArrayList<String> selectedDates = new ArrayList<>();
        List<String> tempAll = items;
        List<String> tempSelected = selectedPaths;
        allDates.addAll(tempAll);
        selectedDates.addAll(tempSelected);

        // Only the first entry may be the non-path default item, so the pager gets image paths
        // only.
        if (!allDates.isEmpty() && !allDates.get(0).startsWith("/")) {
            //如果第一个不是图片路径，删除该位置数据
            allDates.remove(0);
        }
        intent.putExtra("dirPath", new String(dirPath));
        // Keeps the part from the last slash on, slash included: "/sdcard/DCIM/a.jpg" gives
        // "/a.jpg"; callers pass paths that start with "/", so lastIndexOf is not -1.
        intent.putExtra("fileName", abPath.substring(abPath.lastIndexOf("/"), abPath.length()));
        intent.putStringArrayListExtra("datas", allDates);
        intent.putStringArrayListExtra("selected_datas", selectedDates);
        ((Activity) context).startActivityForResult(intent, 1);
    }
}
