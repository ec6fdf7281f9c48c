/*
 * List adapter that shows each card's cardNum in a single TextView, using the row layout passed
 * in, which must contain item_tv. Rows are recycled through a MedicalCardViewHolder stored as the
 * view's tag, so findViewById runs only when a row is first inflated.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.MedicalCard;

import java.util.List;

public class MedicalCardAdapter2 extends BaseAdapter {
    private List<MedicalCard> cards;
    private Context context;
    int layoutResId;

    public MedicalCardAdapter2(Context context,int layoutResId, List<MedicalCard> cards) {
        this.context = context;
        this.cards = cards;
        this.layoutResId = layoutResId;
    }

    @Override
    public int getCount() {
        return this.cards.size();
    }

    @Override
    public Object getItem(int position) {
        return this.cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids shift when cards are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MedicalCardViewHolder holder;
        if (convertView == null) {
            holder = new MedicalCardViewHolder();
            // Inflating with a null parent means the layout's own root layout params are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(layoutResId,
                    null);
            holder.text = (TextView) convertView
                    .findViewById(R.id.item_tv);


            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder in the tag, so no lookup is needed.
            holder = (MedicalCardViewHolder) convertView
                    .getTag();
        }

        holder.text.setText(cards.get(position).cardNum);


        return convertView;

    }

    static class MedicalCardViewHolder {
        public TextView text;
    }
}
