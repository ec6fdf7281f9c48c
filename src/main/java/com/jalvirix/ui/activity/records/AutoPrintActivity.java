/*
 * Shows a barcode image fetched from the server's getbarcodeimage endpoint, with the intent's
 * "params" string appended as the query. The loading dialog opens before the image request, and an
 * AutoPrintImageListener built with this activity receives the load result. showSupportLayout
 * switches between the supported and unsupported layouts.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.JsonUtils;
import com.jalvirix.ui.base.BaseActivity;

public class AutoPrintActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "AutoPrintActivity";

    private static final String BARCODE_IMAGE_URL = AppConstants.BASE_URL + "/api/report/getbarcodeimage";

    private ImageView barcodeView;             //显示  barcodeView

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_auto_prin);
        findViewById(R.id.btn_back).setOnClickListener(this);
        barcodeView = (ImageView) findViewById(R.id.image_barcode);
        showLoadingDialog(this);
        loadBarcode();
        super.onCreate(savedInstanceState);
    }

    /**
     * Returned unchanged, and loadBarcode appends it after "?" as it is, so it has to already be a
     * query string.
     */
    private String getBarcodeParams() {
        return getIntent().getStringExtra("params");
    }                //获得Intent

    /**
     * Makes exactly one of the two layouts visible: true shows layout_surpport and false shows
     * layout_unsurpport.
     */
    void showSupportLayout(boolean support) {
        if (support) {
            findViewById(R.id.layout_surpport).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_surpport).setVisibility(View.GONE);
            findViewById(R.id.layout_unsurpport).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a null or empty URL gets a placeholder. ARGB_8888 keeps full color at 4 bytes per
     * pixel, with memory and disk caching, power-of-two subsampling and a 300 ms fade-in.
     */
    private DisplayImageOptions buildImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    private void loadBarcode() {
        // With params "id=5" the URL becomes BASE_URL + "/api/report/getbarcodeimage?id=5".
        String url = BARCODE_IMAGE_URL + "?" + getBarcodeParams();
        Logger.debug(TAG, "url : " + url);

        AutoPrintImageListener loadFinish = new AutoPrintImageListener(this);
        ImageLoaderHelper.displayImage(url, barcodeView, buildImageOptions(), loadFinish);     //直接加载
    }

    private boolean isValidResponse(String result) {
        return JsonUtils.isSuccess(result);
    }

    @Override            //处理点击事件
    public void onClick(View view) {
        if (view.getId() == R.id.btn_back) {
            finish();           //返回
        }
    }
}
