/*
 * Shows medical record attachments as a grid of thumbnails and opens one when it is tapped.
 * getView loads each attachment's smallimgurl through the shared ImageLoader, and
 * ThumbnailLoadListener and ThumbnailProgressListener drive the cell's RoundProgressBar.
 * onItemClick builds three parallel arrays covering only image attachments (attachtype "1"):
 * thumbnail URLs, full-size URLs carrying the current user's uid, ticket and mraid, and upload
 * types. Images open in ImagePagerActivity for a result, and other attachments go to
 * PdfDownloader. A large, uncached attachment first goes through showNetworkTrafficDialog when a
 * network is up and auto download is blocked.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalvirix.R;
import com.jalvirix.dao.UserDao;
import com.jalvirix.common.config.AppConstants;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.helper.NetworkUtils;
import com.jalvirix.common.pdfdownload.PdfDownloader;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.ui.MyApplication;
import com.jalvirix.ui.activity.records.ImagePagerActivity;
import com.jalvirix.ui.view.RoundProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片GridView适配器
 *
 */
public class ImageGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * Request code passed to startActivityForResult when the image pager is opened.
     */
    protected static final int REQUEST_CODE = 101;



    protected List<MedicalRecordAttach> attachments;
    private LayoutInflater inflater;
    Context context;

    protected DisplayImageOptions displayOptions;

    public ImageGridAdapter(Context context, List<MedicalRecordAttach> attachments) {
        // The list passed in is kept by reference, and setAttachments clears and refills that same
        // list, so the caller's list changes with it.
        this.attachments = attachments;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        displayOptions = buildDisplayOptions();
    }

    /**
     * Copies the new entries into the existing list instead of replacing the reference, then
     * redraws the grid.
     */
    public void setAttachments(List<MedicalRecordAttach> attachments){
        this.attachments.clear();
        this.attachments.addAll(attachments);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ImageGridViewHolder {
        ImageView thumbnail;
        RoundProgressBar progressBar;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Logger.debug(TAG, "getView : " + position + " convertView : " + convertView);

        ImageGridViewHolder viewHolder;
        if (convertView == null) {
            // Inflated against the parent without attaching, so the layout's cell params are
            // resolved for the grid.
            convertView = inflater.inflate(R.layout.medical_hlist_item, parent, false);
            viewHolder = new ImageGridViewHolder();
            viewHolder.thumbnail = (ImageView) convertView.findViewById(R.id.img_thumbnail);
            viewHolder.progressBar = (RoundProgressBar) convertView.findViewById(R.id.progress);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ImageGridViewHolder) convertView.getTag();
        }

        // Both listeners hold this cell's holder, so the progress and result of this load update
        // this cell's progress bar.
        ImageLoader.getInstance().displayImage(attachments.get(position).smallimgurl, viewHolder.thumbnail, displayOptions,
                new ThumbnailLoadListener(this, viewHolder), new ThumbnailProgressListener(this, viewHolder));
        return convertView;
    }

    /**
     * Opens the tapped attachment. A large attachment that is not cached locally
     * first asks for confirmation when a network is available and auto download
     * is blocked (turned off, or a mobile network).
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,
                            long id) {
        Logger.debug(TAG, "onItemClick : " + position + " data : "
                + attachments.get(position));

        MedicalRecordAttach attachment = attachments.get(position);
        String attachSize = attachment.attachsize;
        String[] thumbnailUrls = getImageThumbnailUrls();
        String[] originalUrls = getImageUrls();
        String[] uploadTypes = getUploadTypes();
        if(thumbnailUrls==null || originalUrls==null){
            return;
        }

        // the image arrays hold images only: count the images before the tapped one
        int imageIndex = 0;
        for (int i = 0; i < position; i++) {
            if (attachments.get(i).attachtype.equals("1")) {
                imageIndex++;
            }
        }
        // Example: with attachtypes 2,1,2,1 and a tap at position 3, one image comes before it, so
        // position becomes 1, the second entry of each image array.
        position = imageIndex;
        // A non-image tapped after every image yields the image count, one past the end; for
        // example, 2 images give 2, which is clamped to 1.
        if(originalUrls.length<=position){
            // keep the index inside the image list
            position = originalUrls.length-1;
        }
        int attachType = Integer.parseInt(attachment.attachtype);

        // attachsize is parsed as a float and compared with 1.0, so "1.5" counts as large and "1"
        // does not; a non-numeric size throws.
        boolean largeFileSize = Float.parseFloat(attachSize) > 1.0f ? true : false;
        if (largeFileSize && !isAttachmentCached("http://" + attachment.mid, attachType)) {
            // The attachment opens without asking when there is no network, or when auto download
            // is allowed on a non-mobile network.
            if (NetworkUtils.isNetworkAvailable(context) && isAutoDownloadBlocked()) {
                showNetworkTrafficDialog(attachType, position, thumbnailUrls,
                        originalUrls, uploadTypes, attachment.mid);
            } else {
                if(attachType==1){
                    openImagePager(position, thumbnailUrls, originalUrls, uploadTypes, attachment.mid);
                }else
                onAttachmentOpened(context, attachment.mid);
            }
        } else {
            // parseInt throws on a non-numeric attachtype; only the value 1 opens as an image.
            if (Integer.parseInt(attachment.attachtype) == 1) {
                // open as image
                openImagePager(position, thumbnailUrls, originalUrls, uploadTypes, attachment.mid);
            } else {
                // open as pdf
                onAttachmentOpened(context, attachment.mid);
            }
        }

    }

    /**
     * Thumbnails show empty_photo while loading and img_download_failed on error, are decoded as
     * RGB_565 with in-sample scaling, and are cached in memory and on disk.
     */
    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.empty_photo)
                .showImageOnFail(R.drawable.img_download_failed)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** clear cache */
    public void clearImageCache() {
        ImageLoaderHelper.clearCache();
    }

    /** judge if attachment has been cached locally */
    private boolean isAttachmentCached(String uri, int type) {
        boolean isCached  = true;
        if(type == 1){
            isCached = MyApplication.getImageLoader().
                    get(uri)==null ? false : true;
        }else{
            isCached = isPdfCached(uri);
        }
        return isCached;
    }

    /**
     * Checks whether a file named by the argument exists under a fixed cache directory path.
     */
    private boolean isPdfCached(String mid) {
        String fileCachePath = "/data/data/com.example.healthapp/cache/PDF";
        return new File(fileCachePath, mid).exists();
    }

    /** hook for auto download pdf */
    void setAutoDownloadPdf(boolean autoDown){
        // Writes the auto_download_pdf preference that isAutoDownloadBlocked reads; commit writes
        // it synchronously.
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit().putBoolean("auto_download_pdf", autoDown)
                .commit();
    }

    /** returns true when auto download is turned off or the network is mobile
     * */
    protected boolean isAutoDownloadBlocked(){
        // An unset preference counts as allowed.
        boolean autoDown = PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("auto_download_pdf", true);
        boolean isMobile = NetworkUtils.isMobileNetwork(context);
        // Blocked when the preference is off or the network is mobile. For example, the preference
        // on and a non-mobile network give false, so no dialog is shown.
        return !autoDown | isMobile;
    }

    /**
     * The parameter named description receives the attachment type from onItemClick, and index
     * receives the image position. Both buttons share one DialogClickListener, which gets the
     * dialog, the reminder checkbox and every argument needed to open the attachment.
     */
    private void showNetworkTrafficDialog(final int description, final int index, final String[] thumbnailUrls,
                                          final String[] originalUrls, final String[] uploadTypes, final String mid) {
        final Dialog dialog = new Dialog(context, R.style.upload_dialog);
        // Dialog width is three quarters of the screen width; for example, 1080 px gives
        // Math.round(810.0f) = 810.
        final int dialogWidth = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The back key dismisses the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        View dialogView = View.inflate(context, R.layout.dialog_network_traffic, null);
        dialog.addContentView(dialogView, lp);

        View btnConfirm = dialogView.findViewById(R.id.btn_confirm);
        View btnCancelt = dialogView.findViewById(R.id.btn_cancel);
        final CheckBox checkReminder = (CheckBox) dialogView.findViewById(R.id.check_remeber);

        DialogClickListener listener = new DialogClickListener(
                ImageGridAdapter.this, dialog, checkReminder, description, index,
                thumbnailUrls, originalUrls, uploadTypes, mid);
        btnConfirm.setOnClickListener(listener);
        btnCancelt.setOnClickListener(listener);

        dialog.show();
    }
    
    private static final String TAG = "ImageGridAdapter";

    public static final String EXTRA_INDEX = "image_index";
    public static final String EXTRA_URLS = "image_urls";
    public static final String EXTRA_THUMBNAIL = "iamge_thumbnail";
    public static final String EXTRA_UPLOAD_TYPE = "image_uploadtype";
    public static final String EXTRA_ID =  "image_id";

    /**
     * Collects image attachments only, in list order, so its entries line up index for index with
     * getImageUrls and getUploadTypes. An empty list gives an empty array.
     */
    private String[] getImageThumbnailUrls(){

        List<MedicalRecordAttach> typeImgs = this.attachments;
        List<String> thumnails = new ArrayList<String>();
        for(MedicalRecordAttach attach : typeImgs){
            if(attach.attachtype.equals("1")){
                thumnails.add(attach.smallimgurl);
            }
        }
        return thumnails.toArray(new String[thumnails.size()]);
    }

    private String[] getImageUrls(){
        String baseUrl = AppConstants.BASE_URL;
        List<MedicalRecordAttach> typeImgs = this.attachments;
        List<String> urls = new ArrayList<String>();
        for(MedicalRecordAttach attach : typeImgs){
            if(attach.attachtype.equals("1")){
                // Each full-size URL is BASE_URL followed by the query string from
                // buildAuthenticatedUrl, in the form "?uid=…&ticket=…&mraid=<mid>".
                urls.add(baseUrl + buildAuthenticatedUrl(attach.mid));
            }
        }

        return urls.toArray(new String[urls.size()]);
    }

    private String[] getUploadTypes(){
        List<MedicalRecordAttach> typeImgs = this.attachments;
        List<String> uploadTypes = new ArrayList<String>();
        for(MedicalRecordAttach attach : typeImgs){
            if(attach.attachtype.equals("1")){
                uploadTypes.add(attach.uploadType);
            }
        }

        return  uploadTypes.toArray(new String[uploadTypes.size()]);
    }

    /**
     * The parameter named description carries the start index within the image arrays. The context
     * must be an Activity because of the cast used to start the pager.
     */
    final void openImagePager(int description, String[] thumbnailUrls,
                              String[] originalUrls, String[] uploadTypes, String mid) {

        Intent intent = new Intent(context, ImagePagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra(EXTRA_INDEX, description);
        intent.putExtra(EXTRA_URLS, originalUrls);
        intent.putExtra(EXTRA_THUMBNAIL, thumbnailUrls);
        intent.putExtra(EXTRA_UPLOAD_TYPE, uploadTypes);
        intent.putExtra(EXTRA_ID, mid);

        ((Activity)context).startActivityForResult(intent, REQUEST_CODE);
    }

    /** opens a non-image attachment: its PDF is downloaded (and encrypted) by PdfDownloader */
    void onAttachmentOpened(Context context, String mid) {
        // Non-image attachments use the same URL shape as full-size images.
        PdfDownloader.getInstance().startDownload(AppConstants.BASE_URL + buildAuthenticatedUrl(mid));
    }

    /** build authorized GET url*/
    private String buildAuthenticatedUrl(String mid){
        // Reads the first user record with state 0; the query string carries that user's uid and
        // ticket plus the attachment id as mraid.
        UserInfo user = UserDao.findFirstByState0(context);
        String suffix = "?uid=" + user.getUid()
                + "&ticket=" + user.getTicket()
                + "&mraid=" + mid;
        // the ticket is a credential and stays out of the log
        Logger.debug(TAG, "mraid=" + mid);
        return suffix;
    }

}
