/*
 * Lists medical cards, each row showing hospital name and card number from one MedicalCard. The
 * caller's list is kept, not copied, and there is no update method, so edits to that list appear
 * only after the owner calls notifyDataSetChanged. release drops list and context, after which
 * getCount returns 0.
 */
package com.jalvirix.ui.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.entities.MedicalCard;

import java.util.List;

/**
 * A member's medical cards at one hospital (card manager of report queries): hospital and number.
 */
public class MedicalCardAdapter3 extends BaseAdapter {
    private Context context;
    private List<MedicalCard> cards;

    public MedicalCardAdapter3(Context context, List<MedicalCard> cards, Handler handler) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each inflated row stores a ViewHolder in its tag, so a recycled view skips both lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_card_manager, parent, false);
            holder = new ViewHolder();
            holder.hospitalView = (TextView) convertView.findViewById(R.id.tv_card_hospital);
            holder.cardNumView = (TextView) convertView.findViewById(R.id.tv_card_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MedicalCard card = cards.get(position);
        holder.hospitalView.setText(card.hospitalName);
        holder.cardNumView.setText(card.cardNum);
        return convertView;
    }

    /** Drops the list and context once the screen is gone. */
    public void release() {
        cards = null;
        context = null;
    }

    static final class ViewHolder {
        TextView hospitalView;
        TextView cardNumView;
    }
}
