/*
 * Base for list adapters that keep their items in a list and use one layout per row. getView gets
 * a holder for the row, either inflating the layout or reusing the holder stored on the recycled
 * view. It then calls the subclass's convert to fill the row for its item and returns the holder's
 * view.
 */
package com.jalvirix.ui.gallery.imageloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    public Context context;
    protected LayoutInflater inflater;
    protected List<T> items;
    protected final int layoutId;

    public BaseListAdapter(Context context, List<T> items, int layoutId)
    {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public T getItem(int position)
    {
        return this.items.get(position) ;
    }

    @Override
    public long getItemId(int position)
    {
        // Position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = getHolder(position, convertView, parent);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    private ViewHolder getHolder(int position, View convertView, ViewGroup parent)
    {
        return ViewHolder.get(this.context, convertView, parent, this.layoutId, position);
    }

    public abstract void convert(ViewHolder holder, T item);
}
