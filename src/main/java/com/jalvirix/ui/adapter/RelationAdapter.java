/*
 * Shows one row per relation name inside a picker activity, and tapping a row hands that name back
 * to the screen that started the activity and closes it. The adapter holds the activity so that
 * the click handler can set the result and finish, and a null list shows no rows.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.RelationShip;

import java.util.List;

/**
 * Relation names; tapping a row returns its name under "result" to the screen that asked.
 */
public class RelationAdapter extends BaseAdapter {
    private Activity activity;
    private List<RelationShip> relations;

    public RelationAdapter(Activity activity, List<RelationShip> relations) {
        this.activity = activity;
        this.relations = relations;
    }

    @Override
    public int getCount() {
        return relations == null ? 0 : relations.size();
    }

    @Override
    public Object getItem(int position) {
        return relations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.adapter_relation, parent, false);
        }
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_relation_name);
        // Captured as final so the listener made below returns this row's name; each bind installs
        // a new listener, so a recycled row never returns the name of its earlier position.
        final String name = relations.get(position).name;
        nameView.setText(name);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("result", name);
                // The result must be set before finish() so the calling screen gets RESULT_OK with
                // the "result" extra in its activity-result callback.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}
