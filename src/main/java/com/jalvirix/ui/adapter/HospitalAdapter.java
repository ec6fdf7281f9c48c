/*
 * Binds a list of Hospital entries to rows showing a logo, name, level, type and an optional
 * district. The constructor stores the context and list and builds one set of image display
 * options that every row shares. getView inflates item_hospital only for new rows and caches their
 * child views in a HospitalViewHolder tag. It then fills the row from the entry at the position,
 * and ImageLoaderHelper loads the logo asynchronously with the shared options. setHospitals swaps
 * only the list reference, so the list view redraws once notifyDataSetChanged is called elsewhere.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.entities.Hospital;

import java.util.List;

public class HospitalAdapter extends BaseAdapter {
    private Context context;
    private List<Hospital> hospitals;
    private DisplayImageOptions displayOptions;

    public HospitalAdapter(Context context, List<Hospital> hospitals) {
        this.context = context;
        this.hospitals = hospitals;
        // buildDisplayOptions assigns the displayOptions field as a side effect, and getView reads
        // that field, so this call must stay in the constructor.
        buildDisplayOptions();
    }

    /**
     * Replaces the reference without notifying observers; visible rows change only after the
     * caller calls notifyDataSetChanged.
     */
    public void setHospitals(List<Hospital> hospitals) {
        this.hospitals = hospitals;
    }

    /**
     * A missing (empty URI) or failed logo shows ic_load_hospital. Bitmaps are decoded as RGB_565
     * with in-sample scaling to save memory, are cached in memory and on disk, and fade in over
     * 300 ms.
     */
    private DisplayImageOptions buildDisplayOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_load_hospital)
                .showImageOnFail(R.drawable.ic_load_hospital)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return displayOptions;
    }

    @Override
    public int getCount() {
        Logger.debug("HospitalAdapter", " get count : " + hospitals.size());
        return hospitals.size();
    }

    @Override
    public Object getItem(int position) {
        return hospitals.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot and not the hospital when the
        // list changes.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A position past the end of the list yields no row instead of an out-of-range exception
        // from get.
        if(position >= hospitals.size()) {
            return null;
        }

        Hospital hospital = hospitals.get(position);
        HospitalViewHolder viewHolder;
        // convertView is null when the list has no recycled row to offer; the holder set as its
        // tag lets later binds skip findViewById.
        if(convertView == null) {
            convertView = View.inflate(context, R.layout.item_hospital, null);
            viewHolder = new HospitalViewHolder();
            viewHolder.logo = (ImageView) convertView.findViewById(R.id.ic_hospital);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.level = (TextView) convertView.findViewById(R.id.tv_grade);
            viewHolder.type = (TextView) convertView.findViewById(R.id.tv_type);
            viewHolder.district = (TextView) convertView.findViewById(R.id.tv_district);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HospitalViewHolder) convertView.getTag();
        }

        ImageLoaderHelper.displayImage(hospital.logo, viewHolder.logo, displayOptions);
        viewHolder.name.setText(hospital.name);
        viewHolder.level.setText(hospital.level);
        viewHolder.type.setText(hospital.type);
        // A recycled row may still show the previous entry's district, so both branches set
        // visibility and text. A null or empty districtName hides the view and blanks it; any
        // other value shows it.
        if(!TextUtils.isEmpty(hospital.districtName)) {
            viewHolder.district.setVisibility(View.VISIBLE);
            viewHolder.district.setText(hospital.districtName);
        } else {
            viewHolder.district.setVisibility(View.GONE);
            viewHolder.district.setText("");
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row view's tag.
     */
    static class HospitalViewHolder {
        TextView name;
        TextView level;
        TextView type;
        TextView district;
        ImageView logo;
    }
}
