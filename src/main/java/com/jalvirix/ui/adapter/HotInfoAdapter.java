/*
 * Lists HotInfoEntity items as rows with a title and content text. The context passed in must be
 * an Activity: the constructor casts it, and HotInfoClickListener later starts a detail screen
 * from it. Each getView call binds the entry at the position. It also installs a fresh click
 * listener, carrying that position, on the row's infoContent_ll container, so a recycled row
 * reports the position it currently shows.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.HotInfoEntity;

import java.util.List;

/**
 * Adapter for 热点资讯
 */
public class HotInfoAdapter extends BaseAdapter {

    private static final int NO_SELECTION = -1;
    private Context context;
    private List<HotInfoEntity> infos;

    Activity activity;
    protected static final String TAG = "HotInformationAdapter";

    public HotInfoAdapter(Context context, List<HotInfoEntity> infos) {
        this.context = context;
        this.infos = infos;
        // Throws ClassCastException when the context is not an Activity; the field is
        // package-private so HotInfoClickListener can start activities from it.
        activity = (Activity)context;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every position, so getItemAtPosition on the hosting list gives null for
        // these rows.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        HotInfoViewHolder viewHolder;
        if (convertView == null) {

            viewHolder = new HotInfoViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_user_hotinformation, null);

            viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.infoContainer = (LinearLayout)convertView.findViewById(R.id.infoContent_ll);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HotInfoViewHolder)convertView.getTag();
        }

        HotInfoEntity entity = infos.get(position);

        viewHolder.title.setText(entity.title);
        viewHolder.content.setText(entity.content);

        // A new listener is set on every bind and replaces the one left from the row's previous
        // position.
        viewHolder.infoContainer.setOnClickListener(new HotInfoClickListener(this, position));

        return convertView;
    }


    static final class HotInfoViewHolder {
        public TextView title;
        public TextView content;

        public LinearLayout infoContainer;
    }


}
