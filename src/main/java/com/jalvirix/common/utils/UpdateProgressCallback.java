/*
 * Progress callback for NotificationUpdateActivity: the value "finish" closes the activity, and
 * any other value is taken as an Integer percentage for the progress bar and sent to the
 * activity's handler as the message code.
 */
package com.jalvirix.common.utils;

class UpdateProgressCallback implements NotificationUpdateActivity.ProgressCallback {
    final NotificationUpdateActivity activity;

    UpdateProgressCallback(NotificationUpdateActivity activity) {
        this.activity = activity;
    }

    public void onProgress(Object value) {
        if ("finish".equals(value)) {
            this.activity.finish();
            return;
        }
        // Any value other than "finish" must be an Integer, or the cast throws.
        int progress = (Integer) value;
        this.activity.progressBar.setProgress(progress);
        this.activity.handler.sendEmptyMessage(progress);
    }
}
