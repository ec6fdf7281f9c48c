/*
 * Shows a list of medical cards, each row giving the hospital name and card number with edit and
 * delete icons. getView reuses rows through a ViewHolder and attaches fresh edit and delete
 * listeners on each bind, passing them this adapter and the row position. The protected helpers
 * let those listeners save the default card, send the user to login or open a screen for a result.
 */
package com.jalvirix.ui.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.ListViewUtils;
import com.jalvirix.dao.UserDao;
import com.jalvirix.entities.FamilyMember;
import com.jalvirix.entities.MedicalCard;
import com.jalvirix.entities.UserInfo;
import com.jalvirix.net.FamilyService;
import com.jalvirix.net.RequestBuilder;
import com.jalvirix.ui.activity.user.LoginActivity;

import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

public class MedicalCardAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String TAG = "MedicalCardAdapter";
    Activity activity;
    private static final int MAX_VISIBLE_COUNT = 7;
    List<MedicalCard> cards ;
    Dialog dialog;
    HashMap<Object,Object> cache = new HashMap<Object,Object>();

    /**
     * Created once per adapter through RequestBuilder for the FAMILY request type.
     */
    FamilyService familyData = new RequestBuilder<FamilyService>().create(RequestBuilder.RequestType.FAMILY);
    Call httpRequest;
    /**
     * Static, so one value is shared by every adapter instance.
     */
    public static String selectedValue;

    String cardNumber;

    Handler handler;

    FamilyMember user;


    public MedicalCardAdapter(Activity pActivity, List<MedicalCard> pCards, Handler pHandler, FamilyMember pUser) {
        activity = pActivity;
        cards = pCards;
        handler = pHandler;
        user = pUser;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public int getCount() {
        return cards.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout's own layout parameters are not
            // applied.
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_user_addview_medicalcard, null);
            holder.hospitalNameView = (TextView) convertView.findViewById(R.id.tv_hospitalname);
            holder.cardNumView = (TextView) convertView.findViewById(R.id.tv_medicalnum);
            holder.modifyButton = (ImageView) convertView.findViewById(R.id.iv_medicalCardModify);
            holder.deleteButton = (ImageView) convertView.findViewById(R.id.iv_medicalCardDel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.hospitalNameView.setText(cards.get(position).hospitalName);
        holder.cardNumView.setText(cards.get(position).cardNum);
        final LayoutInflater inflater = LayoutInflater.from(activity);
        //点击修改图标时
        holder.modifyButton.setOnClickListener(new EditCardClickListener(this, position));
        holder.deleteButton.setOnClickListener(new DeleteCardClickListener(this, inflater, position));

        return convertView;
    }

    @Override
    public void onClick(View v) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Only the modify icon is handled here, and it is only logged.
        switch (v.getId()) {
            case R.id.iv_medicalCardModify:
                Logger.debug(TAG,"修改");
                break;
        }
    }


    /**
     * 调整 ListView 控件的高度
     */
    void adjustListViewHeight(ListView listView, BaseAdapter mAdapter, int count) {
        ListViewUtils.setListViewHeight(listView, 0, 0);
    }


    static final class ViewHolder {
        TextView hospitalNameView;
        TextView cardNumView;
        ImageView modifyButton;
        ImageView deleteButton;
    }

    public interface OnActionListener {
        void onAction();
    }



    protected void setDefaultCard(int position) {
        // Needs a stored user from UserDao.findFirstByState0; a null result throws
        // NullPointerException before the update.
        UserInfo user = UserDao.findFirstByState0(activity);
        user.setDefaultCardPosition(position);
        UserDao.update(activity, user, new String[0]);
    }

    protected void goToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        // CLEAR_TOP removes activities above an existing LoginActivity in the task, and the
        // current activity is finished so back does not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    void startActivityWithResult(Class clazz, int requestCode, CharSequence extras) {
        Intent intent = new Intent(activity, clazz);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The value travels under the key "extra", and the result comes back to this activity's
        // onActivityResult with the given request code.
        intent.putExtra("extra", extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
