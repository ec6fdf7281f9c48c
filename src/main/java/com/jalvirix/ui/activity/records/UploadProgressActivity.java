/*
 * Screen that lists each file of the shared UploaderHelper's current batch with a thumbnail, a
 * progress bar and status text. UploadProgressAdapter copies the helper's queue, failed, uploaded
 * and current-file state when it is built, and registers itself with EventBus. As an
 * UploaderHelper.UploadListener, it posts UploadProgressUpdateTask, UploadDoneTask and
 * UploadFailureTask to a Handler. When the helper is idle with failed files, a retry button
 * appears; pressing it restarts those files and replaces the adapter with a fresh copy of the
 * state. Completion is reported through the UploadCallback the adapter holds.
 */
package com.jalvirix.ui.activity.records;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.jalvirix.R;
import com.jalvirix.common.image.loader.ImageLoaderHelper;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.common.core.EventBus;
import com.jalvirix.common.helper.Logger;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.ui.base.BaseActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @ClassName : UploadProgressActivity
 * @Description : 上传进度页面
 */
public class UploadProgressActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "UploadProgressActivity";

    private ListView listView;
    private UploadProgressAdapter adapter;
    /**
     * Shown by showUploadAgainButton when a retry is possible, and hidden again once clicked.
     */
    TextView uploadAgainButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_upload_progress);
        CommonUtils.bindBackButton(this);
        initViews();
        // On this first call adapter is null, so setupAdapter builds a new one before the retry
        // button check runs.
        setupAdapter();
        showUploadAgainButton();
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.listView);
        uploadAgainButton = (TextView) findViewById(R.id.tv_upload_again);
        uploadAgainButton.setOnClickListener(this);
    }

    private void showUploadAgainButton() {
        // The button is made visible only when the helper is idle and at least one file failed;
        // nothing here hides it in other cases.
        if (!UploaderHelper.getInstance().hasPending()
                && UploaderHelper.getInstance().getFailedFiles().size() > 0) {
            findViewById(R.id.tv_upload_again).setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        if (adapter == null) {
            adapter = new UploadProgressAdapter(this, callback);
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(adapter);
        } else {
            adapter.refresh();
        }
    }

    /**
     * Created by the field initializer, so it exists before onCreate hands it to an adapter. The
     * same listener is reused after a retry.
     */
    private UploadProgressActivity.UploadCallback callback = new UploadProgressListener(this);

    private void retryUpload() {
        // Retries a copy of the helper's failed list with no extra params, under the file id the
        // helper already holds.
        uploadFiles(new ArrayList<String>(UploaderHelper.getInstance().getFailedFiles()), null,
                UploaderHelper.getInstance().getFileId());
    }

    private void uploadFiles(List<String> paths, Map<String, String> params, int fileId) {
        try {
            // Passes true where UpLoadMedicaRecordActivity passes false; an IOException is only
            // printed.
            UploaderHelper.getInstance().startUpload(paths, fileId, params, true);
            UploaderHelper.getInstance().uploadNext(params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the adapter from EventBus so it stops receiving events once the screen is
        // gone.
        if (adapter != null) {
            adapter.unregister();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_upload_again) {
            // The old adapter is unregistered first. The retry starts before the new adapter is
            // built, so the new adapter's copy of the queue and failed files reflects the
            // restarted upload.
            adapter.unregister();
            retryUpload();
            adapter = new UploadProgressAdapter(this, callback);
            listView.setAdapter(adapter);
            listView.setOnItemLongClickListener(adapter);
            v.setVisibility(View.GONE);
        }
    }

    /**
     * Rows are the paths in pendingPaths. Their status and progress come from lists and values
     * copied from UploaderHelper when the adapter is built; onItemLongClick refreshes
     * currentPosition.
     */
    static class UploadProgressAdapter extends BaseAdapter
            implements AdapterView.OnItemLongClickListener, UploaderHelper.UploadListener {
        /**
         * Passed to FadeInBitmapDisplayer, where it is the fade-in length in milliseconds.
         */
        private static final int IMAGE_SIZE = 300;

        private DisplayImageOptions imageOptions;
        /**
         * Delete-confirmation dialog currently shown; notifyDataSetChanged dismisses it.
         */
        Dialog progressDialog;
        Context context;
        List<String> pendingPaths = new ArrayList<String>();
        List<String> uploadedPaths = new ArrayList<String>(UploaderHelper.getInstance().getUploadedFiles());
        /**
         * Field initializers run before the constructor body, so failedPaths is already filled
         * when the constructor appends it to pendingPaths.
         */
        List<String> failedPaths = new ArrayList<String>(UploaderHelper.getInstance().getFailedFiles());
        String currentPath = UploaderHelper.getInstance().getCurrentFilePath();
        int currentPosition = UploaderHelper.getInstance().getCurrentIndex();
        private int currentPercent = UploaderHelper.getInstance().getProgress();
        UploadCallback callback;
        /**
         * Every inflated row is kept here so a row can be found by the path in its tag. Recycled
         * rows get a new tag in getView, so a lookup finds whichever row currently shows that
         * path.
         */
        private List<View> itemViews = new ArrayList<View>();
        /**
         * Created on the thread that builds the adapter, which is the UI thread here, so posted
         * tasks run there.
         */
        private Handler handler = new Handler();

        public UploadProgressAdapter(Context context, UploadCallback listener) {
            this.context = context;
            register();
            this.callback = listener;
            List<String> paths = UploaderHelper.getInstance().getUploadQueue();
            pendingPaths.addAll(paths);
            // Queued paths come first and failed ones after them; for example, queue [a, b] and
            // failed [c] give rows a, b, c.
            pendingPaths.addAll(failedPaths);
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Returns what removeFile reports, or false when it throws an IOException.
         */
        final boolean cancelUpload(String path) {
            boolean canceld = false;
            try {
                canceld = UploaderHelper.getInstance().removeFile(path);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return canceld;
        }

        public void register() {
            EventBus.getInstance().register(this);
        }

        public void unregister() {
            EventBus.getInstance().unregister(this);
        }

        /**
         * Asks before removing a queued or failed file. The dialog is 75% of the screen wide and
         * hands the row view and position to DeleteUploadClickListener, which handles both
         * buttons.
         */
        public void showDeleteDialog(final View itemView, final int position) {
            final Dialog dialog = new Dialog(context, R.style.upload_dialog);
            int screenWidth = CommonUtils.getScreenWidth(context);
            int width = Math.round(screenWidth * 0.75f);

            LinearLayout.LayoutParams vlp = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);

            final View content = View.inflate(context, R.layout.dialog_userout, null);
            dialog.addContentView(content, vlp);

            TextView tip = (TextView) content.findViewById(R.id.tip);
            View ok = content.findViewById(R.id.userout_btn_sure);
            View cancel = content.findViewById(R.id.userout_btn_cancel);

            tip.setText(R.string.upload_alert_delte);
            DeleteUploadClickListener clickListener = new DeleteUploadClickListener(this, position, itemView);
            ok.setOnClickListener(clickListener);
            cancel.setOnClickListener(clickListener);

            this.progressDialog = dialog;
            progressDialog.show();
        }

        @Override
        public int getCount() {
            return pendingPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return pendingPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            // Every data change closes an open delete dialog, since its row and position were
            // captured before the change.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = pendingPaths.get(position);

            View view = convertView;
            if (convertView == null) {
                view = View.inflate(context, R.layout.upload_progress_item, null);
                itemViews.add(view);
            }
            ImageView thumbnail = (ImageView) view.findViewById(R.id.img_thumbnail);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.bar);
            TextView indicator = (TextView) view.findViewById(R.id.tv_indicator);
            // The tag is reset on every bind, so findProgressBar, findIndicator and findItemView
            // match the path this row now shows.
            view.setTag(path);

            ImageLoaderHelper.displayImage("file://" + path, thumbnail, buildImageOptions());

            // Status is chosen in this order. Uploaded shows done with a full bar, and failed
            // shows the failure text. The row at currentPosition hides the indicator and shows
            // currentPercent, and any other row waits at 0. For example, with currentPosition 2,
            // row 2 shows the stored percent and row 3 shows the waiting text.
            if (uploadedPaths.contains(path)) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setText(R.string.upload_done);
                progressBar.setProgress(100);
            } else if (failedPaths.contains(path)) {
                indicator.setVisibility(View.VISIBLE);
                indicator.setText(R.string.upload_faliure);
            } else {
                if (position != currentPosition) {
                    indicator.setVisibility(View.VISIBLE);
                    indicator.setText(R.string.upload_wait);
                    progressBar.setProgress(0);
                } else {
                    indicator.setVisibility(View.GONE);
                    indicator.setText(R.string.upload_uploading);
                    progressBar.setProgress(currentPercent);
                    Logger.debug(TAG, "bar : " + progressBar + " positon : " + position
                            + " cur : ");
                }
            }
            return view;
        }

        /**
         * Returns the progress bar of the kept row tagged with path, or null when no kept row
         * shows it.
         */
        final ProgressBar findProgressBar(String path) {
            for (View v : itemViews) {
                if (v.getTag().toString().equals(path)) {
                    return (ProgressBar) v.findViewById(R.id.bar);
                }
            }
            return null;
        }

        final TextView findIndicator(String path) {
            for (View v : itemViews) {
                if (v.getTag().toString().equals(path)) {
                    return (TextView) v.findViewById(R.id.tv_indicator);
                }
            }
            return null;
        }

        final View findItemView(String path) {
            for (View v : itemViews) {
                if (v.getTag().toString().equals(path)) {
                    return v;
                }
            }
            return null;
        }


        /**
         * Built on first use and reused for every row. Empty URIs show empty_photo, images are
         * decoded at an integer sample size, EXIF orientation is applied, and RGB_565 uses two
         * bytes per pixel.
         */
        private DisplayImageOptions buildImageOptions() {
            if (this.imageOptions != null) {
                return this.imageOptions;
            }
            this.imageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.empty_photo).cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .displayer(new FadeInBitmapDisplayer(IMAGE_SIZE))
                    .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
            return this.imageOptions;
        }

        /**
         * Reports only once the helper is idle and its queue is empty. If files failed,
         * onPendingCount gets their count, so 3 failures give 3; otherwise onAllUploaded runs. A
         * null callback skips both.
         */
        final void notifyCallbackIfDone() {
            if (!UploaderHelper.getInstance().hasPending()
                    && UploaderHelper.getInstance().getUploadQueue().size() == 0) {
                Logger.debug(TAG, " unupload size : " + UploaderHelper.getInstance().getUploadQueue().size());
                if (UploaderHelper.getInstance().getFailedFiles().size() > 0) {
                    if (callback != null) {
                        callback.onPendingCount(UploaderHelper.getInstance().getFailedFiles().size());
                    }
                } else if (callback != null) {
                    callback.onAllUploaded();
                }
            }
        }

        void collapseAndRemove(View toCollapse, String current) {
            // RemoveItemAnimationListener receives the path so it can act on that file when the
            // collapse animation reports back.
            collapse(toCollapse, new RemoveItemAnimationListener(this, current));
        }

        private void collapse(final View v, Animation.AnimationListener listener) {
            // A null view is ignored; otherwise the row shrinks from its measured height over 300
            // ms through CollapseAnimation.
            if (v == null) return;
            final int initialHeight = v.getMeasuredHeight();
            Logger.debug(TAG, "onAnimationEnd  :  collapse : initialHeight " + initialHeight);
            Animation anim = new CollapseAnimation(this, v, initialHeight);
            if (listener != null) {
                anim.setAnimationListener(listener);
            }
            anim.setDuration(300);
            v.startAnimation(anim);
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
            Logger.debug(TAG, "onItemLongClick : " + position);
            // currentPosition is refreshed from the helper before anything is decided.
            currentPosition = UploaderHelper.getInstance().getCurrentIndex();
            UploaderHelper.getInstance().hasPending();
            String path = (String) adapterView.getAdapter().getItem(position);
            String current = UploaderHelper.getInstance().getCurrentFilePath();
            boolean isCurrent = current != null && current.equals(path);
            // The file being sent right now cannot be deleted, but the long press is still
            // consumed.
            if (isCurrent) {
                return true;
            }
            // Only files still queued or already failed open the delete dialog. Returning true in
            // every case keeps a normal click from following the long press.
            boolean canDelete = UploaderHelper.getInstance().getUploadQueue().contains(path)
                    || UploaderHelper.getInstance().getFailedFiles().contains(path);
            if (canDelete) {
                showDeleteDialog(view, position);
            }
            return true;
        }

        @Override
        public void onProgress(String path, int percent, int total) {
            // Each listener callback only posts a task to handler, so the row update runs on the
            // adapter's thread, whatever thread delivered the callback.
            handler.post(new UploadProgressUpdateTask(this, path, percent, total));
        }

        @Override
        public void onUploadSuccess(int fileId, String resultPath, String url, String path) {
            Logger.debug(TAG, " onSuccess  filepath : " + path + " position : " + fileId + " percent :");
            handler.post(new UploadDoneTask(this, path));
        }

        @Override
        public void onUploadFailed(int fileId, String message, String path) {
            Logger.debug(TAG, " onFailure  filepath : " + path + " position : " + fileId + " percent :");
            handler.post(new UploadFailureTask(this, path));
        }

    }

    /**
     * Called by the adapter once the helper is idle with an empty queue: onAllUploaded when
     * nothing failed, otherwise onPendingCount with the number of failed files.
     */
    public interface UploadCallback {
        void onAllUploaded();

        void onPendingCount(int pendingCount);
    }

}
