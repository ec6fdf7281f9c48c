/*
 * Applies a toggle reply held in response. When its status is "0", it flips the state shown by
 * likeIcon according to the cached userInfo.bsIsAgreed flag. It then re-reads the record from
 * CollectDao by the owner's adId, moves its count by one, and writes the record back. Nothing
 * happens for any other status, or when bsIsAgreed is neither "0" nor "1".
 */
package com.jalvirix.ui.activity.user;

import android.widget.Toast;

import org.json.JSONObject;

import com.jalvirix.dao.CollectDao;
import com.jalvirix.ui.view.ToastUtils;

class AgreeToggleRunnable implements Runnable {
    final AdLikeCallback owner;
    final JSONObject response;

    AgreeToggleRunnable(AdLikeCallback owner, JSONObject response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        String status = response.optString("status");
        if (status.equals("0")) {
            // From "0": select the icon with its animation, add one to the stored count, and store
            // the flag "1".
            if (owner.activity.userInfo.bsIsAgreed.equals("0")) {
                ToastUtils.show(owner.activity, "", Toast.LENGTH_SHORT);
                owner.activity.likeIcon.startAnimation(owner.activity.likeAnimation);
                owner.activity.likeIcon.setSelected(true);
                // The record is re-queried by uid so the count starts from the stored value. If no
                // row matches, userInfo becomes null and neither the count nor the flag is
                // changed.
                owner.activity.userInfo = CollectDao.querySingle(owner.activity, "uid=" + owner.adId, null, false);
                if (owner.activity.userInfo != null) {
                    // Example: a stored count of "41" gives likeCount 42. Integer.parseInt throws
                    // NumberFormatException if the stored count is not an integer.
                    owner.activity.likeCount = Integer.parseInt(owner.activity.userInfo.bsCountOfAgree) + 1;
                    // The clamp keeps both the shown count and the stored count from going
                    // negative.
                    if (owner.activity.likeCount < 0) {
                        owner.activity.likeCount = 0;
                    }
                    // Counts of 10000 or more are divided by 10000 before display, using integer
                    // division, so 25000 becomes 2. The stored count keeps the full value.
                    if (owner.activity.likeCount >= 10000) {
                        owner.activity.likeCountView.setText(String.format("", owner.activity.likeCount / 10000) + "");
                    } else {
                        owner.activity.likeCountView.setText(owner.activity.likeCount + "");
                    }
                    owner.activity.userInfo.bsCountOfAgree = owner.activity.likeCount + "";
                    owner.activity.userInfo.bsIsAgreed = "1";
                    // Persists the new count and flag so the next toggle starts from them.
                    CollectDao.update(owner.activity, owner.activity.userInfo, new String[0]);
                }
            } else if (owner.activity.userInfo.bsIsAgreed.equals("1")) {
                ToastUtils.show(owner.activity, "", Toast.LENGTH_SHORT);
                owner.activity.likeIcon.setSelected(false);
                owner.activity.userInfo = CollectDao.querySingle(owner.activity, "uid=" + owner.adId, null, false);
                if (owner.activity.userInfo != null) {
                    // Example: a stored count of "0" gives -1, which the clamp below raises to 0.
                    owner.activity.likeCount = Integer.parseInt(owner.activity.userInfo.bsCountOfAgree) - 1;
                    if (owner.activity.likeCount < 0) {
                        owner.activity.likeCount = 0;
                    }
                    if (owner.activity.likeCount >= 10000) {
                        owner.activity.likeCountView.setText(String.format("", owner.activity.likeCount / 10000) + "");
                    } else {
                        owner.activity.likeCountView.setText(owner.activity.likeCount + "");
                    }
                    owner.activity.userInfo.bsCountOfAgree = owner.activity.likeCount + "";
                    owner.activity.userInfo.bsIsAgreed = "0";
                    CollectDao.update(owner.activity, owner.activity.userInfo, new String[0]);
                }
            }
        }
    }
}
