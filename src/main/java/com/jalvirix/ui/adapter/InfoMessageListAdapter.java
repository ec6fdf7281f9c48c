/*
 * Lists articles with picture, title and description taken from InfoMessage entries. Each getView
 * looks its views up again instead of caching them. The picture loads from bsPicUrl through
 * ImageLoaderHelper on every bind, so a recycled row gets the current article's image URL.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.entities.InfoMessage;

import java.util.List;

/**
 * Articles of a discover category: picture, title and summary. It shows the caller's list itself;
 * addData appends a further page to that same list, so the caller's row positions stay valid.
 */
public class InfoMessageListAdapter extends BaseAdapter {

    private final Context context;
    private final List<InfoMessage> messages;

    public InfoMessageListAdapter(Context context, List<InfoMessage> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void addData(List<InfoMessage> more) {
        // A caller that already added a page to its own list may pass that same list. Skipping it
        // keeps the list from being appended onto itself, which would double every row. Null input
        // still triggers a redraw below.
        if (more != null && more != messages) {
            messages.addAll(more);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages == null ? 0 : messages.size();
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
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_article_row, parent, false);
        }
        InfoMessage m = messages.get(position);
        ((TextView) convertView.findViewById(R.id.tv_article_title)).setText(m.bsTitle);
        ((TextView) convertView.findViewById(R.id.tv_article_summary)).setText(m.bsDescription);
        ImageLoaderHelper.displayImage(m.bsPicUrl, (ImageView) convertView.findViewById(R.id.img_article));
        return convertView;
    }
}
