/*
 * Message handler for MedicalActivity. Message 3 polls the pending upload count every 200 ms and
 * updates the badge until the count reaches zero; it then hides the badge, plays the done
 * animation and stops it one second later. Message 2 fetches remote records, message 4 reloads
 * local ones, and other values are ignored.
 */
package com.jalvirix.ui.activity.records;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;

import com.jalvirix.R;

class UploadProgressHandler extends Handler {
    final MedicalActivity activity;

    UploadProgressHandler(MedicalActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 3) {
            int count = activity.getUploadCount();
            if (count == 0) {
                activity.uploadBadge.hide();
                activity.uploadProgressIcon.setImageResource(R.drawable.anim_upload_done);
                final AnimationDrawable animationDrawable = (AnimationDrawable) activity.uploadProgressIcon.getDrawable();
                animationDrawable.start();
                postDelayed(new StopAnimationRunnable(this), 1000);
            } else {
                activity.updateUploadBadge(count);
                // For example, counts 2, 1, 0 take three passes: two badge updates 200 ms apart,
                // then the finish branch, which stops the loop.
                sendEmptyMessageDelayed(3, 200);
            }
        } else if (msg.what == 2) {
            activity.fetchRemoteRecords();
        } else if (msg.what == 4) {
            activity.loadLocalRecords();
        }
    }
}
