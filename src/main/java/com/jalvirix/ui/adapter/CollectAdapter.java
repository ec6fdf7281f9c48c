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
import com.jalvirix.entities.MyCollectEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The articles the user collected: picture, title and summary. It shows the caller's list itself,
 * so changes to that list show after notifyDataSetChanged.
 */
public class CollectAdapter extends BaseAdapter {

    private final Context context;
    private final List<MyCollectEntity> entities;

    public CollectAdapter(Context context, List<MyCollectEntity> entities) {
        this.context = context;
        this.entities = entities != null ? entities : new ArrayList<MyCollectEntity>();
    }

    /** Adds the rows (a further page) to the list the adapter was built on, so the caller's list follows. */
    public void updateData(List<MyCollectEntity> list) {
        if (list != null && list != entities) {
            entities.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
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
        MyCollectEntity e = entities.get(position);
        ((TextView) convertView.findViewById(R.id.tv_article_title)).setText(e.bsTitle);
        ((TextView) convertView.findViewById(R.id.tv_article_summary)).setText(e.bsDescription);
        ImageLoaderHelper.displayImage(e.bsPicUrl, (ImageView) convertView.findViewById(R.id.img_article));
        return convertView;
    }
}
