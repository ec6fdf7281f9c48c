/*
 * Shows one picture full screen, using the "url" and "thumbnail" intent extras. When both URLs are
 * equal, or the full image is already in the loader's cache, onCreate loads the full image with
 * cacheListener. Otherwise it first loads the thumbnail with a listener that is given
 * cacheListener. Images go into imageView through Universal Image Loader, while showCachedImage
 * hands a cached file to the subsampling scale view. Tapping the scale view closes the screen, and
 * onDestroy cancels the load and recycles the scale view.
 */
package com.jalvirix.ui.activity.user;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvirix.R;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.base.BaseActivity;
import com.jalvirix.ui.view.RoundProgressBar;

import java.io.File;

/**
 * 图片查看：如果原图存在缓存，直接显示；
 * 如果只有缩略图存在，先显示缩略图，再继续加载大图
 * 如果都没有，先加载缩略图，再继续加载大图
 */

public class FullScreenPictureActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "FullScreenPictureActivity";

    private String imageUrl;
    private String thumbnailUrl;

    private ImageView imageView;
    /**
     * Full images are sampled down by powers of two to save memory; thumbnails use IN_SAMPLE_INT
     * instead.
     */
    private ImageScaleType sampleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    private DisplayImageOptions fullImageOptions;
    private DisplayImageOptions thumbnailOptions;
    SubsamplingScaleImageView scaleImageView;
    RoundProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_picture);
        imageUrl = getIntent().getStringExtra("url");
        thumbnailUrl = getIntent().getStringExtra("thumbnail");

        // Both builders store their options in fields, and their return values are not read. They
        // must therefore run before any load uses those fields.
        buildFullOptions(true, sampleType);
        buildThumbnailOptions();

        imageView = (ImageView) findViewById(R.id.image);
        scaleImageView = (SubsamplingScaleImageView) findViewById(R.id.scale_image);
        scaleImageView.setOnClickListener(this);
        progressBar = (RoundProgressBar) findViewById(R.id.progress);

        FullImageLoadingListener cacheListener = new FullImageLoadingListener(this);
        ThumbnailLoadingListener fullListener = new ThumbnailLoadingListener(this,cacheListener);

        // When there is no separate thumbnail, there is nothing smaller to show first, so the full
        // image is loaded directly.
        if(thumbnailUrl.equals(imageUrl)) {//只获取缩略图的情形
            /**
             * 1.1 如果原图存在缓存，直接显示
             * 1.2 如果原图不存在缓存, 加载原图
             */
            loadFullImage(cacheListener);
        }else {//获取原图的情形
            if(isCached(imageUrl)){
                /**
                 * 2.1 如果原图存在缓存，直接显示
                 * 2.2 如果原图不存在缓存, 加载原图
                 */
                loadFullImage(cacheListener);
            }else {
                /**
                 * 3.1 加载缩略图
                 * 3.2 加载原图
                 */
                loadThumbnail(fullListener);
            }
        }

    }

    private boolean isCached(String url){
        File cacheFile = MyApplication.getImageLoader().get(url);
        // A non-null file from the application's image loader counts as the original being cached.
        boolean isCached = (cacheFile != null);
        return isCached;
    }

    void showCachedImage(String url) {
        File cacheFile = MyApplication.getImageLoader().get(url);
        if(cacheFile != null){
            // The cached file is given to the scale view as a file Uri, so that view decodes it
            // itself instead of receiving a bitmap.
            final Uri uri = Uri.fromFile(cacheFile);
            scaleImageView.setImage(ImageSource.uri(uri));
        }
    }

    private void loadThumbnail(ImageLoadingListener fullLoadListener){
        ImageLoader.getInstance().displayImage(thumbnailUrl, imageView,
                thumbnailOptions, fullLoadListener);
    }

    void loadFullImage(ImageLoadingListener cacheListener){
        ImageLoader.getInstance().displayImage(imageUrl, imageView,
                fullImageOptions, cacheListener, new FullImageProgressListener(this));
    }

    @Override
    public void onDestroy() {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        scaleImageView.recycle();
        handler2.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private DisplayImageOptions buildFullOptions(boolean memoryCache, ImageScaleType scaleType) {
        // Full images are cached on disk but not in memory, and they fade in over 300 ms. RGB_565
        // uses 2 bytes per pixel.
        fullImageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .cacheOnDisk(true)
                .considerExifParams(true)
                // apply smart sampling of large image to reduce memory usage.
                .imageScaleType(scaleType)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(memoryCache ? Bitmap.Config.RGB_565 : Bitmap.Config.RGB_565)
                .build();
        return fullImageOptions;
    }

    private DisplayImageOptions buildThumbnailOptions() {
        // Unlike the full image, thumbnails are cached in memory as well as on disk.
        thumbnailOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return thumbnailOptions;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scale_image:
                // Only a tap on the scale view finishes the screen, and it reports RESULT_OK with
                // no data.
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

}
