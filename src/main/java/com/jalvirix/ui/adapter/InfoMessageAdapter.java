/*
 * Shows up to five information messages, each with title, description and a picture loaded from
 * its URL. Image options are built once in the constructor and shared by every row; rows reuse
 * inflated views through a holder in the view tag. A tap on a row's content area opens the
 * message's detail screen through InfoMessageClickListener.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.InfoMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/***************************
 * Adapter for the hot information list, showing at most five items
 *
 *************************/
public class InfoMessageAdapter extends BaseAdapter {

    private static String TAG = "ZiXunAdapter";
    private List<InfoMessage> messages;
    private DisplayImageOptions imageOptions;
    /**
     * 图片的缩放类型
     */
    private ImageScaleType scaleType = ImageScaleType.IN_SAMPLE_POWER_OF_2;
    /**
     * Package-visible so InfoMessageClickListener can start the detail activity from it.
     */
    Context context;

    public InfoMessageAdapter(Context context, List<InfoMessage> messages) {
        this.context = context;
        this.messages = messages;
        // Must run before any getView, since the rows read imageOptions and it is not built
        // anywhere else.
        buildImageOptions(true, scaleType);
    }

    @Override
    public int getCount() {
        // Caps the list at five rows; a list of eight shows only its first five, and getView never
        // sees a later position.
        return messages.size() <= 5 ? messages.size() : 5;
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InfoMessageViewHolder holder;
        if (convertView == null) {
            holder = new InfoMessageViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.adapter_user_hotinformation, null);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
            holder.imageView = (ImageView) convertView.findViewById(R.id.touxiang);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.infoContent_ll);
            convertView.setTag(holder);
        } else {
            holder = (InfoMessageViewHolder) convertView.getTag();
        }

        final InfoMessage message = messages.get(position);
        holder.titleView.setText(message.bsTitle);
        holder.contentView.setText(message.bsDescription);
        // A missing URL or a failed load shows ic_loading_img, per the options built below.
        ImageLoaderHelper.displayImage(message.bsPicUrl, holder.imageView, imageOptions);

        // The listener captures this row's message, so recycled rows open what they now show.
        holder.contentLayout.setOnClickListener(new InfoMessageClickListener(this, message));

        return convertView;
    }

    private DisplayImageOptions buildImageOptions(boolean normalScale,
                                                  ImageScaleType scaleType) {
        // Builds the options and stores them in the field; the constructor ignores the returned
        // value. Images are cached on disk, follow EXIF orientation, fade in over 300 ms and
        // decode as RGB_565 in either mode.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_loading_img)
                .showImageOnFail(R.drawable.ic_loading_img).cacheOnDisk(true).considerExifParams(true)
                .imageScaleType(scaleType).displayer(new FadeInBitmapDisplayer(300))
                .bitmapConfig(normalScale ? Bitmap.Config.RGB_565 : Bitmap.Config.RGB_565).build();
        return imageOptions;
    }

    /**
     * ViewHolder
     */
    class InfoMessageViewHolder {
        public TextView titleView;
        public TextView contentView;
        public ImageView imageView;
        public LinearLayout contentLayout;
    }
}
