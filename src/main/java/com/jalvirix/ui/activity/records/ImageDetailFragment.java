/*
 * Shows one attachment image, using the thumbnail and full URLs, upload type and report id passed
 * as arguments. Once the activity exists, it loads the full image directly when the full URL
 * equals the thumbnail or is already cached. Otherwise it first loads the thumbnail through
 * ThumbnailLoadListener, which then starts the full load; DetailLoadListener and
 * DownloadProgressListener drive the progress bar and swap the cached file into the zoomable view.
 * A tap on the zoomable view finishes the activity with RESULT_OK, and a long press opens an
 * action dialog for saving, auto-printing or analysing.
 */
package com.jalvirix.ui.activity.records;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.MedicalRecordAttachDao;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.base.BaseFragment;
import com.jalvirix.ui.view.RoundProgressBar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.List;

/**
 * Serves as its own click listener, so one onClick handles the zoomable view and all three dialog
 * items, told apart by view id.
 */
public class ImageDetailFragment extends BaseFragment implements OnClickListener, OnLongClickListener {

    /**
     * Full image URL; package-visible because SaveImageTask looks up its cached file.
     */
    String url;
    private String thumbnailUrl;
    private String uploadType;

    private ImageView imageView;
    /**
     * Package-visible so the load listeners can set the image and progress from outside the
     * fragment.
     */
    SubsamplingScaleImageView scaleImageView;
    RoundProgressBar progressBar;

    /**
     * Sampling passed to the full-image option set built in onCreate.
     */
    private ImageScaleType sampleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;


    private DisplayImageOptions thumbnailOptions;
    private DisplayImageOptions imageOptions;

    private static final String TAG = "ImageDetailFragment";
    /**
     * The auto-print item stays visible in the action dialog only for this upload type.
     */
    private static final String NO_REPORT_TYPE = "0";


    /**
     * Stores the four values as fragment arguments so they survive re-creation; onCreate reads
     * them back under the same keys.
     */
    public static ImageDetailFragment newInstance(String thumbnail, String imageUrl, String uploadtype, String reportid) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putString("thumbnail", thumbnail);
        args.putString("url", imageUrl);
        args.putString("uploadtype", uploadtype);
        args.putString("reportid", reportid);
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each field is null when no arguments were set, but thumbnailUrl and uploadType are
        // dereferenced later, so the fragment depends on newInstance having supplied them.
        url = getArguments() != null ? getArguments().getString("url") : null;
        thumbnailUrl = getArguments() != null ? getArguments().getString("thumbnail") : null;
        uploadType = getArguments() != null ? getArguments().getString("uploadtype") : null;
        reportId = getArguments() != null ? getArguments().getString("reportid") : null;

        // Each builder also stores its result in a field, which the two load methods read.
        buildThumbnailOptions(true, sampleType);
        buildImageOptions();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.image_detail_fragment, container, false);
        imageView = (ImageView) v.findViewById(R.id.image);
        scaleImageView = (SubsamplingScaleImageView) v.findViewById(R.id.scale_image);
        // A tap on the zoomable view finishes the activity, and a long press opens the action
        // dialog.
        scaleImageView.setOnLongClickListener(this);
        scaleImageView.setOnClickListener(this);
        progressBar = (RoundProgressBar) v.findViewById(R.id.progress);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The same DetailLoadListener goes to the thumbnail listener, so the full load it starts
        // afterwards reports through it.
        final DetailLoadListener delegate = new DetailLoadListener(this);
        final ThumbnailLoadListener thumbnailCallback = new ThumbnailLoadListener(this, delegate);
        // Skips the thumbnail stage when there is nothing smaller to show first or the full file
        // is already present. For example, a cached url goes straight to loadFullImage, whose
        // completion shows the file from disk.
        if (thumbnailUrl.equals(url) || isCached(url)) {
            loadFullImage(delegate);
        } else {
            loadThumbnail(thumbnailCallback);
        }
    }

    /**
     * Cached here means MyApplication's image loader returns a file for the URL.
     */
    private boolean isCached(String url) {
        return MyApplication.getImageLoader().get(url) != null;
    }

    /**
     * Loads the zoomable view from the file URI rather than the decoded bitmap; nothing happens
     * when no file is returned.
     */
    void showCachedImage(String url) {
        File file = MyApplication.getImageLoader().get(url);
        if (file != null) {
            scaleImageView.setImage(ImageSource.uri(Uri.fromFile(file)));
        }
    }


    /**
     * Displays the thumbnail into the plain ImageView with imageOptions, which cache in memory and
     * on disk and sample by an integer factor.
     */
    private void loadThumbnail(ImageLoadingListener delegate) {
        ImageLoader.getInstance().displayImage(thumbnailUrl, imageView, imageOptions, delegate);
    }

    /**
     * Package-visible for ThumbnailLoadListener. It uses thumbnailOptions, which cache on disk but
     * not in memory, and reports byte progress to the round bar.
     */
    void loadFullImage(ImageLoadingListener delegate) {
        ImageLoader.getInstance().displayImage(url, imageView, thumbnailOptions, delegate, new DownloadProgressListener(this));
    }

    @Override
    public void onDestroyView() {
        // Cancels the pending display first so no load callback reaches the views, then releases
        // the zoomable view's bitmaps, clears queued handler messages and closes the dialog before
        // the base teardown.
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        scaleImageView.recycle();
        handler.removeCallbacksAndMessages(null);
        dismissDialog();
        super.onDestroyView();
    }


    /**
     * Full-image options: disk cache, EXIF orientation, the given sampling, a 300 ms fade-in and
     * 2-byte RGB_565 pixels. For example, a 2000×1500 image takes 6 MB instead of 12 MB.
     */
    private DisplayImageOptions buildThumbnailOptions(boolean hasThumbnail, ImageScaleType sampleType) {
        thumbnailOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(sampleType)
                .displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(hasThumbnail ?
                        Bitmap.Config.RGB_565
                        :
                        Bitmap.Config.RGB_565).build();
        return thumbnailOptions;
    }

    /**
     * Thumbnail options: the same disk cache, EXIF handling, fade-in and RGB_565 pixels, plus a
     * memory cache and integer-factor sampling.
     */
    private DisplayImageOptions buildImageOptions() {
        imageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.empty_photo)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return imageOptions;
    }


    /**
     * Created on the first long press and reused afterwards; onDestroyView dismisses it if it is
     * showing.
     */
    private Dialog dialog;

    /**
     * Returns null when the fragment has no activity; the field then stays null, so the next long
     * press tries again.
     */
    private Dialog createActionDialog(String type) {
        Activity activity = getActivity();
        Dialog dialog = null;
        if (activity != null) {
            dialog = new Dialog(activity, R.style.upload_dialog);
            // Dialog width is three quarters of the screen width, for example 810 px on a 1080 px
            // screen; the height wraps its content.
            int width = Math.round(CommonUtils.getScreenWidth(activity) * 0.75f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            View item = View.inflate(activity, R.layout.dialog_pick_item, null);
            dialog.addContentView(item, params);

            // Any upload type other than "0" hides auto print, though its listener is still
            // attached below.
            if (!uploadType.equals(NO_REPORT_TYPE)) {
                item.findViewById(R.id.tv_auto_print).setVisibility(View.GONE);
            }

            item.findViewById(R.id.tv_save).setOnClickListener(this);
            item.findViewById(R.id.tv_auto_print).setOnClickListener(this);
            item.findViewById(R.id.tv_analyze).setOnClickListener(this);

            dialog.show();
        }
        return dialog;
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * Copies the file on a new thread so disk work stays off the UI thread; SaveImageTask reports
     * the outcome by toast.
     */
    private void saveImage() {
        new Thread(new SaveImageTask(this)).start();
    }


    /**
     * Passes the first id as a one-element attachIds array and the second under familyId.
     */
    private void openAnalyzeReport(String medicalRecordID, String reportId) {
        final Intent intent = new Intent(getActivity(), AnalyzeReportActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("attachIds", new String[]{medicalRecordID});
        intent.putExtra("familyId", reportId);
        startActivity(intent);
    }

    /**
     * Builds the dialog on the first long press and reshows the same instance after that.
     */
    @Override
    public boolean onLongClick(View view) {
        if (dialog == null) {
            dialog = createActionDialog(uploadType);
        } else {
            dialog.show();
        }
        return false;
    }

    /**
     * Report id from the arguments; the analyze action filters attachments by it.
     */
    private String reportId;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.scale_image) {
            if (getActivity() != null) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else if (v.getId() == R.id.tv_save) {//save
            // Saving does not start here; onPermissionGranted runs it once WRITE_EXTERNAL_STORAGE
            // is reported granted.
            requestPermission(WRITE_EXTERNAL_STORAGE);
            dismissDialog();
        } else if (v.getId() == R.id.tv_auto_print) {//auto print
            Intent intent = new Intent(getActivity(), AutoPrintActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Keeps the query string after the last '?' and renames each "mraid" to "reportid".
            // For example, "img?mraid=7&x=1" becomes "reportid=7&x=1"; with no '?', lastIndexOf
            // gives -1 and the whole URL is kept.
            intent.putExtra("params", url.substring(url.lastIndexOf("?") + 1).replace("mraid", "reportid"));
            getActivity().startActivity(intent);
            dismissDialog();
        } else if (v.getId() == R.id.tv_analyze) {//analyze
            String mraid = "";
            String reportid = "";
            String where = "reportId='" + reportId + "'";
            List<MedicalRecordAttach> attachList = MedicalRecordAttachDao.query(this.getContext(), where, null, false);
            // Nothing opens when the query returns null or no rows. If no row's small image URL
            // equals this page's thumbnail, both ids stay empty strings and the report still
            // opens.
            if (attachList != null && !attachList.isEmpty()) {
                for (MedicalRecordAttach attach : attachList) {
                    //select matched IMG with thumbnailUrl
                    if (attach.smallimgurl.equals(thumbnailUrl)) {
                        mraid = attach.mid;
                        reportid = attach.raid;
                        break;
                    }
                }
                openAnalyzeReport(mraid, reportid);
            }
            dismissDialog();
        }
    }

    @Override
    protected void onPermissionGranted(String permssion) {
        if (permssion.equals(WRITE_EXTERNAL_STORAGE)) {
            saveImage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // Code 110 passes the first requested permission to onPermissionGranted when it was
            // granted. All other codes go to the base class.
            case REQUEST_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onPermissionGranted(permissions[0]);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
