/*
 * Handles the two buttons in RecommendActivity's popup. btn_query opens CheckRecommendActivity and
 * btn_know opens RecommendGuidelinesActivity, and each also dismisses the popup; other view ids do
 * nothing.
 */
package com.jalvirix.ui.activity.user;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;

class RecommendPopupClickListener implements View.OnClickListener {
    final RecommendActivity activity;
    final PopupWindow popup;

    RecommendPopupClickListener(RecommendActivity activity, PopupWindow popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_query:
                Logger.debug("RecommendActivity", " btn_query");
                final Intent intent = new Intent(activity, CheckRecommendActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(intent);
                // Dismissing fires the popup's dismiss listener if one is registered, such as
                // RecommendPopupDismissListener.
                popup.dismiss();
                break;
            case R.id.btn_know:
                Logger.debug("RecommendActivity", " btn_query");
                // Here the popup closes before the activity starts, the reverse of btn_query; both
                // cases end with the popup closed and the new screen launched.
                popup.dismiss();
                final Intent introintend = new Intent(activity, RecommendGuidelinesActivity.class);
                introintend.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(introintend);
                break;
            default:
                break;
        }
    }
}
