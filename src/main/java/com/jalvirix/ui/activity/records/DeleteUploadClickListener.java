/*
 * Click handler for the delete-confirmation dialog of an upload row. It dismisses the dialog on
 * every click. On confirm it cancels that file's upload, collapses the row when cancelling
 * succeeds, and shows a toast with the result.
 */
package com.jalvirix.ui.activity.records;

import android.view.View;
import android.widget.Toast;

import com.jalvirix.R;
import com.jalvirix.common.misc.UploaderHelper;
import com.jalvirix.ui.view.ToastUtils;

class DeleteUploadClickListener implements View.OnClickListener {

    final UploadProgressActivity.UploadProgressAdapter adapter;
    final View itemView;
    final int position;

    DeleteUploadClickListener(UploadProgressActivity.UploadProgressAdapter adapter, final int position, View itemView) {
        this.adapter = adapter;
        this.position = position;
        this.itemView = itemView;
    }

    @Override
    public void onClick(View v) {
        this.adapter.progressDialog.dismiss();
        if (v.getId() == R.id.userout_btn_sure) {
            // The path is looked up by the position captured when the listener was created, so
            // pendingPaths must not have shifted since then.
            final String filePath = this.adapter.pendingPaths.get(position);
            if (this.adapter.cancelUpload(filePath)) {
                // The row is collapsed and removed only when cancelUpload reports success.
                // Otherwise the row stays and a failure toast appears.
                this.adapter.collapseAndRemove(itemView, filePath);
                ToastUtils.show(this.adapter.context, R.string.delete_success, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.show(this.adapter.context, R.string.delele_faulure, Toast.LENGTH_SHORT);
            }
            //如果全部都完成了，关闭Activity
            if (UploaderHelper.getInstance().getFailedFiles().size() == 0
                    && UploaderHelper.getInstance().getUploadQueue().size() == 0) {
                // This is checked after either outcome. When the uploader has no failed files and
                // an empty queue, the adapter's callback is told that everything is uploaded.
                this.adapter.callback.onAllUploaded();
            }
        } else if (v.getId() == R.id.userout_btn_cancel) {

        }
    }
}
