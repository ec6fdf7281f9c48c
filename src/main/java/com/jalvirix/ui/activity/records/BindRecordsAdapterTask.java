/*
 * Main-thread step after a records load succeeds. It builds a new RegisterHospitalAdapter over the
 * activity's filtered records, attaches it to the list, updates the empty state and ends the
 * pull-to-refresh.
 */
package com.jalvirix.ui.activity.records;

import com.jalvirix.ui.adapter.RegisterHospitalAdapter;

class BindRecordsAdapterTask implements Runnable {

    final TreatmentRecordsLoadCallback parent;

    BindRecordsAdapterTask(TreatmentRecordsLoadCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // A new adapter replaces any earlier one and binds the records list that
        // TreatmentRecordsLoadCallback just assigned.
        this.parent.activity.adapter = new RegisterHospitalAdapter(this.parent.activity, parent.activity.records);
        this.parent.activity.listView.setAdapter(this.parent.activity.adapter);
        this.parent.activity.adapter.notifyDataSetChanged();
        this.parent.activity.updateEmptyState(this.parent.activity.records);
        this.parent.activity.refreshListView.onRefreshComplete();
    }
}
