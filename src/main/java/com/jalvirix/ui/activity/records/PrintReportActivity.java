/*
 * Shows a QR image loaded from the "qr_url" extra with Universal Image Loader, using disk caching,
 * EXIF orientation, a 300 ms fade-in and full-colour bitmaps. The back button finishes the
 * activity.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.ui.base.BaseActivity;

/**
 * 报告查看界面
 *
 */
public class PrintReportActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PrintReportActivity";

    /** 图片显示配置 */
    private DisplayImageOptions displayOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medical_print);

        ImageView imgUrl = (ImageView) findViewById(R.id.img_qr_url);

        findViewById(R.id.backBtn).setOnClickListener(this);

        // true selects ARGB_8888, and NONE_SAFE is passed through as the scale type.
        displayOptions = buildDisplayOptions(true, ImageScaleType.NONE_SAFE);

        ImageLoaderHelper.displayImage(getQrUrl(),imgUrl,displayOptions);
    }

    private String getQrUrl(){
        // Null when the extra is missing; it is logged and passed to the loader unchanged.
        String qrUrl = getIntent().getStringExtra("qr_url");
        Logger.log(TAG," qrUrl : " + qrUrl);
        return qrUrl;
    }
    /**
     * 构建 图片呈现方式
     *
     * @param argb8888 色彩品质
     * @param nonSafe  scaleType
     * @return 图片显示方式
     */
    private DisplayImageOptions buildDisplayOptions(boolean argb8888, ImageScaleType nonSafe) {
        // Also assigns displayOptions as a side effect; false would choose RGB_565, which uses 2
        // bytes per pixel instead of the 4 that ARGB_8888 uses.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(nonSafe) //图片缩放方式
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(argb8888 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);          //色彩品质
        displayOptions = builder.build();
        return displayOptions;
    }

    @Override
    public void onClick(View v){
        // Only the back button is handled; other ids are ignored.
        switch (v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
}
