/*
 * Polls the detail activity's pending attachment count each time a message with what == 1 arrives.
 * While the count is above zero it updates the shown count and re-sends itself 200 ms later. At
 * zero it hides the badge, plays the done animation and schedules its stop.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

import com.jalvirix.R;

class DetailUploadProgressHandler extends Handler {
    final MedicalDetailActivity activity;

    DetailUploadProgressHandler(MedicalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 1) {
            int count = activity.attachCount();
            if (count == 0) {
                activity.uploadBadge.hide();
                activity.uploadProgressIcon.setImageResource(R.drawable.anim_upload_done);
                final AnimationDrawable animationDrawable = (AnimationDrawable) activity.uploadProgressIcon.getDrawable();
                animationDrawable.start();
                postDelayed(new DetailStopAnimationRunnable(this), 1000);
            } else {
                activity.updateUploadCount(count);
                // Re-sending message 1 keeps the loop going. For example, pending counts 3, 2, 0
                // give two count updates 200 ms apart, then the finish branch, which stops the
                // loop.
                sendEmptyMessageDelayed(1, 200);
            }
        }
    }

}
