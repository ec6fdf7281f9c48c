/*
 * Opens MedicalDetailActivity for a single record and closes the result activity; a null record is
 * only logged and the current screen stays open.
 */
package com.jalvirix.ui.activity.records;

import android.content.Intent;

import com.jalvirix.common.helper.Logger;
import com.jalvirix.entities.MedicalLRecord;

import java.util.HashMap;

class StartMedicalDetailRunnable implements Runnable {
    final ObtainRecordResultActivity activity;
    final MedicalLRecord record;

    StartMedicalDetailRunnable(ObtainRecordResultActivity activity, MedicalLRecord record) {
        this.activity = activity;
        this.record = record;
    }

    public void run() {
        if (record != null) {
            Intent intent = new Intent(activity, MedicalDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The record is wrapped in a HashMap under key data and added as a Serializable extra,
            // so MedicalLRecord must be serializable and the receiver reads the map's data entry.
            HashMap<String, MedicalLRecord> data = new HashMap<>();
            data.put("data", record);
            intent.putExtra("data", data);

            activity.startActivity(intent);
            // finish runs after startActivity, so the result screen is removed once the detail
            // screen has been started.
            activity.finish();
        } else {
            Logger.log("ObtainRecordResultActivity",
                    " the medical record is null , start to medical detailActivity failed.");
        }
    }

}
