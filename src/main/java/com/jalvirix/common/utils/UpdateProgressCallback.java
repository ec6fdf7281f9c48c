package com.jalvirix.common.utils;

class UpdateProgressCallback implements NotificationUpdateActivity.ProgressCallback {
    final NotificationUpdateActivity activity;

    UpdateProgressCallback(NotificationUpdateActivity paramActivity) {
        this.activity = paramActivity;
    }

    /**
     * Accepts the string "finish", which closes the activity, or an Integer percentage; any other
     * type fails at the cast.
     */
    public void onProgress(Object paramObject) {
        if ("finish".equals(paramObject)) {
            this.activity.finish();
            return;
        }
        int progress = (Integer) paramObject;
        this.activity.progressBar.setProgress(progress);
        this.activity.handler.sendEmptyMessage(progress);
    }
}
