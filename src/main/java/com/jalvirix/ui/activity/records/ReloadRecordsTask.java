/*
 * Main-thread cleanup after a failed initial records load. It updates the empty state from the
 * existing records, hides the loading dialog and ends the refresh.
 */
package com.jalvirix.ui.activity.records;

class ReloadRecordsTask implements Runnable {

    final TreatmentRecordsLoadCallback parent;

    ReloadRecordsTask(TreatmentRecordsLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        this.parent.activity.updateEmptyState(this.parent.activity.records);
        // onFailure posts this task without hiding the dialog, so the dialog is dismissed here.
        this.parent.activity.hideLoadingDialog();
        this.parent.activity.refreshListView.onRefreshComplete();
    }
}
