/*
 * Full-screen pager that previews images one per page, with a selection toggle on each page when
 * enabled. onCreate reads the path list, the current selection, a directory for bare file names
 * and a start position from the intent, then hands them to PhotoPagerAdapter. The adapter shares
 * the selection set with the activity. finish returns that set under "datas" only when the adapter
 * reports a change, and GalleryActivity reads this as its preview result.
 */
package com.jalvirix.ui.gallery.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvirix.R;
import com.jalvirix.ui.base.BaseActivity2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * This activity is used for modify selected images.
 * User can browse all images from gallery,
 * Withdraw the current selected as well.
 */
public class ViewPagerActivity extends BaseActivity2 {

    private static final String TAG = "ViewPagerActivity";
    private static final int MAX_SELECT = 9;
    private ViewPager viewPager;
    private PhotoPagerAdapter<String> adapter;
    private List<String> imagePaths = new ArrayList<>();
    /**
     * LinkedHashSet drops duplicates and keeps insertion order, so the returned list keeps the
     * order in which paths were added.
     */
    private Set<String> selectedPaths = new LinkedHashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_activity_view_pager);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        imagePaths.addAll(getIntent().getStringArrayListExtra("datas"));
        selectedPaths.addAll(getIntent().getStringArrayListExtra("selected_datas"));
        String dirPath = getIntent().getStringExtra("dirPath");
        String filename = getIntent().getStringExtra("fileName");
        // Without an "index" extra, the start page is found by matching "fileName" against the
        // list.
        int position = getIntent().getIntExtra("index", -1);
        boolean showCheckbox = getIntent().getBooleanExtra("showpick", true);
        if (position == -1) {
            position = findIndexOf(filename);
        }
        adapter = new PhotoPagerAdapter<>(this, dirPath, imagePaths, selectedPaths, showCheckbox);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
    }

    /**
     * Returns the last position whose path equals filename, or 0 when none matches, so a missing
     * name opens the first page.
     */
    private int findIndexOf(String filename) {
        int index = 0;
        for (int i = 0, j = imagePaths.size(); i < j; i++) {
            String path = imagePaths.get(i);
            if (path.equals(filename)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public void finish() {
        // Without a change no result is set, so the caller does not get RESULT_OK and keeps its
        // own selection.
        if (adapter.isChanged()) {
            List<String> tempCheckedList = new ArrayList<String>();
            tempCheckedList.addAll(selectedPaths);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("datas", (ArrayList<String>) tempCheckedList);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            // Clears the shared image loader's memory cache when the screen goes away.
            adapter.releaseImageLoader();
        }
        super.onDestroy();
    }

    /**
     * Generic in form, but createPageView casts each item to String, so the items must be path
     * strings.
     */
    static class PhotoPagerAdapter<T> extends PagerAdapter {
        Context context;
        List<T> items;
        /**
         * The same set instance that the activity returns from finish, so changes made to it
         * through the adapter show up in the result.
         */
        Set<T> selectedItems;

        private DisplayImageOptions displayOptions;
        String dirPath;
        private boolean showPick;
        /**
         * Read through isChanged; finish returns the selection only when it is true.
         */
        boolean changed;

        public PhotoPagerAdapter(Context context, String dirPath, List<T> items,
                                 Set<T> selectedItems, boolean showPick) {

            this.dirPath = dirPath;
            this.items = items;
            this.selectedItems = selectedItems;
            this.context = context;
            this.showPick = showPick;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            return createPageView(parent, position);
        }

        public View createPageView(ViewGroup parent, int position) {
            // Positions past the end produce no page.
            if(items.size() <= position)
                return null;
            String imagePath = (String) items.get(position);
            // An entry without "/" is a bare file name joined to dirPath, e.g. "a.jpg" with
            // "/sdcard/DCIM" gives "/sdcard/DCIM/a.jpg".
            if (!imagePath.contains("/")) {
                imagePath = dirPath + "/" + items.get(position);
            }
            View view = View.inflate(context, R.layout.show_big_pic, null);

            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.scale_image);
            imageView.setOnClickListener(new BackClickListener(this));
            final ToggleButton checkbox = (ToggleButton) view.findViewById(R.id.photo_select);
            if (showPick) {
                checkbox.setVisibility(View.VISIBLE);
                bindSelectCheckbox(checkbox, position);
            } else {
                checkbox.setVisibility(View.GONE);
            }
            // Selection is matched on the full path, so the set must hold full paths.
            if (selectedItems.contains(imagePath)) {
                checkbox.setChecked(true);
            }
            // The page is added to the container before it is returned, because isViewFromObject
            // matches the returned view itself.
            parent.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setImage(ImageSource.uri(imagePath));

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            View view = (View) object;
            SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) view.findViewById(R.id.scale_image);
            // Frees the page's decoded image data before its view is removed from the pager.
            imageView.recycle();
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private void bindSelectCheckbox(final ToggleButton checkbox, final int position) {
            checkbox.setOnTouchListener(new SelectTouchListener(this));
            checkbox.setOnCheckedChangeListener(new SelectCheckListener(this, position));
        }


        private void displayImage(ImageLoadingListener listener, String uri,
                                  ImageView view) {
            // Loads through the shared loader with NONE_SAFE scaling and the options from
            // buildOptions.
            ImageLoader.getInstance().displayImage(uri, view, buildOptions(false, com.nostra13.universalimageloader.core.assist.ImageScaleType.NONE_SAFE), listener);
        }

        private void cancelDisplay(ImageView view) {
            ImageLoader.getInstance().cancelDisplayTask(view);
        }

        public boolean isChanged() {
            return changed;
        }

        /**
         * create display options of the image loader
         */
        DisplayImageOptions buildOptions(boolean resetViewBeforeLoding, com.nostra13.universalimageloader.core.assist.ImageScaleType imageScaleType) {
            // Missing URIs show the empty-photo drawable, EXIF orientation is applied, images fade
            // in over 300 ms and decode as RGB_565; the built options are also kept in
            // displayOptions.
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.empty_photo)
                    .considerExifParams(true)
                    .imageScaleType(imageScaleType)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .bitmapConfig(resetViewBeforeLoding ? Bitmap.Config.RGB_565
                            : Bitmap.Config.RGB_565).build();
            return displayOptions;
        }

        private SimpleImageLoadingListener createLoadingListener(ImageView imageView, String imagePath) {
            return new DetailLoadListener(this, imagePath, imageView);
        }




        public void releaseImageLoader() {
            ImageLoader.getInstance().clearMemoryCache();
        }

    }
}
