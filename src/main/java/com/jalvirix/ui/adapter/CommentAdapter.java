/*
 * Feeds a list view with review rows, each filled from one Comment's user name, time, content and
 * rating. The constructor and setData copy entries into the adapter's own list. Later changes to a
 * caller's list therefore show nothing until that list is passed to setData, and setData only ever
 * adds rows, never removes them.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.Comment;

import java.util.ArrayList;
import java.util.List;

/**
 * Reviews of a doctor: who, when, the rating and the text.
 */
public class CommentAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Owned by the adapter and never replaced. A null list at construction leaves it empty, so
     * getCount returns 0 instead of failing.
     */
    private final List<Comment> comments = new ArrayList<Comment>();

    public CommentAdapter(Context context, List<Comment> comments) {
        this.context = context;
        if (comments != null) {
            this.comments.addAll(comments);
        }
    }

    /**
     * Appends a further page of reviews (page 1 builds a new adapter instead).
     */
    public void setData(List<Comment> data) {
        if (data != null) {
            comments.addAll(data);
        }
        // Runs even for null data, so the view redraws without new rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list recycles row views. A reused view keeps its layout and only has its four fields
        // overwritten below, so every field must be set on every call or an old review's values
        // would show.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_comment_row, parent, false);
        }
        Comment comment = comments.get(position);
        ((TextView) convertView.findViewById(R.id.tv_comment_user)).setText(comment.username);
        ((TextView) convertView.findViewById(R.id.tv_comment_time)).setText(comment.time);
        ((TextView) convertView.findViewById(R.id.tv_comment_content)).setText(comment.content);
        ((RatingBar) convertView.findViewById(R.id.rb_comment_level)).setRating(comment.level);
        return convertView;
    }
}
