/*
 * Grid adapter for medical record attachments that loads each attachment's small image URL into a
 * thumbnail through ImageLoaderHelper. It keeps its own context2 next to the context passed to
 * ImageGridAdapter. The list lives in the inherited attachments field, which setAttachments
 * replaces before it refreshes the view.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.MedicalRecordAttach;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

public class MedicalListItemAdapter extends ImageGridAdapter {

    private static final String TAG3 = "MedicalListItemAdapter";
    Context context2;

    public MedicalListItemAdapter(Context context,
                                  List<MedicalRecordAttach> attaches) {
        super(context, attaches);
        this.context2 = context;
        this.attachments = attaches;
    }

    /**
     * Builds Universal Image Loader options. Empty URIs show empty_photo, and images are cached in
     * memory and on disk. Images are scaled down by a whole-number sample factor, rotated by their
     * EXIF data, and decoded as RGB_565, which uses two bytes per pixel instead of four.
     */
    private DisplayImageOptions buildDisplayOptions() {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    public void setAttachments(List<MedicalRecordAttach> list) {
        this.attachments = list;
        // Replacing the list and calling notifyDataSetChanged together makes the grid redraw from
        // the new attachments.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Logger.info(TAG3, " get view position : " + position
                + " medicalRecordAttaches : " + attachments.size());

        // For an empty list or a position past the end, nothing is bound and convertView is
        // returned as it was passed in.
        if (attachments != null && !attachments.isEmpty()
                && attachments.size() > position) {
            if (convertView == null) {
                convertView = View.inflate(context2, R.layout.medical_hlist_item,
                        null);
            }

            ImageView img = (ImageView) convertView
                    .findViewById(R.id.img_thumbnail);
            ImageLoaderHelper.displayImage(attachments.get(position).smallimgurl, img,
                    displayOptions);

        }
        return convertView;
    }
}
