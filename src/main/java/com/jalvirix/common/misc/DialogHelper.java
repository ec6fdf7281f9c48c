/*
 * Builds and shows modal dialogs, each about three quarters of the screen wide, e.g. 810 px on a
 * 1080 px screen, and returns the Dialog already shown. The online and other-device-login dialogs
 * ignore back and outside touches, so closing them is left to the listener. The list and
 * delete-friend dialogs can be cancelled. One listener serves both buttons and tells them apart by
 * view id.
 */
package com.jalvirix.common.misc;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;

public class DialogHelper {

    public static Dialog createOnlineDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.upload_dialog);
        int with = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_useronline, null);
        dialog.addContentView(view, params);
        // The inflated layout must contain userout_btn_sure and userout_btn_cancel, or the
        // setOnClickListener calls below throw NullPointerException.
        View sure = view.findViewById(R.id.userout_btn_sure);
        View cancel = view.findViewById(R.id.userout_btn_cancel);
        sure.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        dialog.show();
        return dialog;
    }

    public static Dialog createOtherDeviceLoginDialog(Context context, View.OnClickListener listener) {
        Dialog dialog = new Dialog(context, R.style.upload_dialog);
        int with = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view = View.inflate(context, R.layout.dialog_userloginotherdevice, null);
        dialog.addContentView(view, params);
        View sure = view.findViewById(R.id.userout_btn_sure);
        View cancel = view.findViewById(R.id.userout_btn_cancel);
        sure.setOnClickListener(listener);
        cancel.setOnClickListener(listener);

        dialog.show();
        return dialog;
    }

    /**
     * Item clicks go to the given listener; selecting an item does not close the dialog by itself.
     */
    public static Dialog createListDialog(Context context, AdapterView.OnItemClickListener listenter, ListAdapter adapter) {
        Dialog dialog = new Dialog(context, R.style.upload_dialog);
        int with = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        View view = View.inflate(context, R.layout.dialog_list, null);
        dialog.addContentView(view, params);
        ListView listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(listenter);
        listView.setAdapter(adapter);

        dialog.show();
        return dialog;
    }

    public static Dialog createDeleteFriendDialog(Context context, View.OnClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View cancelpay = inflater.inflate(R.layout.activity_user_deletefriend, null);
        Dialog dialog = new Dialog(context, R.style.dialog);
        int with = Math.round(CommonUtils.getScreenWidth(context) * 0.75f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(with, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // The dialog is shown first, then its window content is replaced by the inflated layout at
        // 75% width; the later show call acts on a dialog that is already visible.
        dialog.show();
        dialog.getWindow().setContentView(cancelpay, params);
        Button sureBt = (Button) cancelpay.findViewById(R.id.userout_btn_sure);
        Button cancelBt = (Button) cancelpay.findViewById(R.id.userout_btn_cancel);
        // The true tag on the confirm button lets the shared listener tell confirm from cancel
        // through getTag.
        sureBt.setTag(true);
        sureBt.setOnClickListener(listener);
        cancelBt.setOnClickListener(listener);
        dialog.show();

        return dialog;
    }

}
