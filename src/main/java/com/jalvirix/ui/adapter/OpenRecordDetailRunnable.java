/*
 * Starts MedicalDetailActivity with the attachment mid as the "mid" extra and the record wrapped
 * in a map under "data".
 */
package com.jalvirix.ui.adapter;

import android.content.Intent;

import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class OpenRecordDetailRunnable implements Runnable {
    final MessageCentreAdapter adapter;
    final String mid;
    final MedicalLRecord medicalLRecord;

    OpenRecordDetailRunnable(MessageCentreAdapter adapter, String mid, MedicalLRecord medicalLRecord) {
        this.adapter = adapter;
        this.mid = mid;
        this.medicalLRecord = medicalLRecord;
    }

    @Override
    public void run() {
        Intent intent = new Intent(adapter.context,
                MedicalDetailActivity.class);
        // SINGLE_TOP reuses the detail activity when it is already on top of the task and delivers
        // the intent to its onNewIntent instead of creating another one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("mid", mid);

        Map<String, Object> bundle = new HashMap<>();
        bundle.put("data", medicalLRecord);
        // A HashMap is Serializable, but putExtra serializes its contents too, so MedicalLRecord
        // must also be Serializable for the start to succeed.
        intent.putExtra("data", (Serializable) bundle);

        adapter.context.startActivity(intent);
    }
}
