/*
 * Re-queries the detail activity's attachments, stores the list on the activity and refreshes the
 * upload views. On the first run it builds an ImageGridAdapter and wires it to the grid as adapter
 * and item-click listener, with the activity as long-click listener. Later runs hand the new list
 * to the existing adapter.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.entities.MedicalRecordAttach;
import com.jalvirix.ui.adapter.ImageGridAdapter;

import java.util.List;

class SetAdapterRunnable implements Runnable {
    final MedicalDetailActivity activity;

    SetAdapterRunnable(MedicalDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final List<MedicalRecordAttach> attachments = activity.queryAttachments(false);
        // queryAttachments must return a list here, since size() is read before any other use.
        Logger.debug("MedicalDetailActivity", " setAdapter size : " + attachments.size());
        // Assigned before updateUploadViews, so that call sees the new list if it reads the field.
        activity.attachments = attachments;
        activity.updateUploadViews();

        // Created only once, so the grid's listeners are attached once and later runs just swap
        // the data.
        if (activity.recordAdapter == null) {
            Logger.debug("MedicalDetailActivity", "setAdapter!!!");
            activity.recordAdapter = new ImageGridAdapter(activity, attachments);
            activity.attachGrid.setOnItemClickListener(activity.recordAdapter);
            activity.attachGrid.setAdapter(activity.recordAdapter);
            activity.attachGrid.setOnItemLongClickListener(activity);
        } else {
            Logger.debug("MedicalDetailActivity", "refreshAdapter!!!");
            activity.recordAdapter.setAttachments(attachments);
        }
    }
}
