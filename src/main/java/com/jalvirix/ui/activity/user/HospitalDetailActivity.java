/*
 * Shows a hospital's introduction text and photo, received as the "bsHospitalIntro" and
 * "hospitalphoto" extras. onCreate binds the views, builds displayOptions, and then loadContent
 * reads the extras and posts the text and image into the views.
 */
package com.jalvirix.ui.activity.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.utils.StatusBarUtils;
import com.jalvirix.ui.base.BaseActivity;

public class HospitalDetailActivity extends BaseActivity {
    private ImageView imageView;
    private TextView textView;
    private String hospitalPhoto;
    private String hospitalIntro;
    private DisplayImageOptions displayOptions;
    /**
     * This scale type is passed into buildDisplayOptions and controls how the photo is downsampled
     * when it is decoded.
     */
    private ImageScaleType scaleType=ImageScaleType.IN_SAMPLE_POWER_OF_2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hospitaldetail);
        initViews();

        // This must run before loadContent, because the posted runnable passes the displayOptions
        // field to the image loader. The returned value is not used, since the method also assigns
        // the field.
        buildDisplayOptions(true,scaleType);

        StatusBarUtils.initStatusBar(HospitalDetailActivity.this);
        loadContent();
        super.onCreate(savedInstanceState);
    }

    private void initViews()    {
        imageView = (ImageView) findViewById(R.id.img);
        textView = (TextView) findViewById(R.id.txt);
    }

    private void loadContent()  {
        hospitalIntro = getIntent().getStringExtra("bsHospitalIntro");
        hospitalPhoto = getIntent().getStringExtra("hospitalphoto");

        // Missing extras give null, and the image loader then shows the banner drawable set by
        // showImageForEmptyUri.
        handler.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(hospitalIntro);
                ImageLoaderHelper.displayImage(hospitalPhoto, imageView,displayOptions);
            }
        });
    }

    // 图片显示及缓存策略
    private DisplayImageOptions buildDisplayOptions(boolean isHight, ImageScaleType scale) {
        // The banner drawable is used for an empty or a failed URI. Images are cached on disk and
        // EXIF orientation is applied. Either value of isHight yields RGB_565.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.banner)
                .showImageOnFail(R.drawable.banner)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(scale)
                .bitmapConfig(isHight?Bitmap.Config.RGB_565:Bitmap.Config.RGB_565)
                .build();
        return displayOptions;
    }
}
