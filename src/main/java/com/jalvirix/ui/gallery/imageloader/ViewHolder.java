/*
 * Holds one inflated row view for BaseListAdapter and stores itself as that view's tag, so a
 * recycled row gets its holder back instead of being inflated again. Child views are looked up
 * once by id and kept in a sparse array. The setter methods return the holder so calls can be
 * chained. Images are shown through Universal Image Loader, with options built once per holder.
 */
package com.jalvirix.ui.gallery.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

public class ViewHolder
{
    private final SparseArray<View> views;
    private View convertView;
    private int position;
    private DisplayImageOptions options;

    private ViewHolder(Context context, ViewGroup parent, int layoutId,
                       int position)
    {
        this.position = position;
        this.views = new SparseArray<>();
        // Inflated without attaching to the parent; the adapter returns the view to the list,
        // which adds it.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent,
                false);
        // setTag
        convertView.setTag(this);
    }

    /**
     * 拿到一个ViewHolder对象
     */
    public static ViewHolder get(Context context, View convertView,
                                        ViewGroup parent, int layoutId, int position)
    {

        if (convertView == null)
        {
            return new ViewHolder(context, parent, layoutId, position);
        } else
        {
            // A recycled view must have been inflated by this class, since its tag is cast
            // straight to ViewHolder; only the position is updated.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }

    }

    public View getConvertView()
    {
        return convertView;
    }

    /**
     * 通过viewId获取控件
     */
    public <T extends View> T getView(int viewId)
    {
        View view = views.get(viewId);
        // The first lookup searches the row with findViewById and caches the result. A null result
        // is cached too, but the check here treats null as missing, so it is searched again next
        // time.
        if (view == null)
        {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * 设置TextView的值
     */
    public ViewHolder setText(int viewId, String text)
    {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /**
     * 设置View是否显示
     */
    public ViewHolder setVisible(int viewId, boolean show)
    {
        View view = getView(viewId);
        // Hiding uses INVISIBLE, so the view keeps its space in the layout.
        view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        return this;
    }

    /**
     * 设置图片（drawable资源）
     */
    public ViewHolder setDrawableImage(int viewId, String path)
    {
        String url = ImageDownloader.Scheme.DRAWABLE.wrap(path);
        ImageLoader.getInstance().displayImage(url,(ImageView) getView(viewId),getOptions());
        return this;
    }

    /**
     * 设置图片（Bitmap）
     */
    public ViewHolder setImageBitmap(int viewId, Bitmap btp)
    {
        ImageView view = getView(viewId);
        view.setImageBitmap(btp);

        return this;
    }

    /**
     * 设置图片（本地文件）
     */
    public ViewHolder setFileImage(int viewId, String path)
    {
        String url = "file://" + path;
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId),getOptions());
        return this;
    }

    public int getPosition()
    {
        return position;
    }


    private DisplayImageOptions getOptions() {
        if (options != null) {
            return options;
        }
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.empty_photo)
                .cacheInMemory(true)
                .imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_INT)
                .displayer(new FadeInBitmapDisplayer(150))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return options;
    }
}
