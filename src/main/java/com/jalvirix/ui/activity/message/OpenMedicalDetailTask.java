/*
 * Opens the medical record detail screen for one record as a Runnable, so a caller can post or
 * schedule it. The record travels in a one-entry HashMap under key "data", and that map is itself
 * the intent extra "data".
 */
package com.jalvirix.ui.activity.message;

import android.content.Intent;

import com.jalvirix.entities.MedicalLRecord;
import com.jalvirix.ui.activity.records.MedicalDetailActivity;

import java.util.HashMap;

class OpenMedicalDetailTask implements Runnable {
    final MessageBaseActivity activity;
    final MedicalLRecord record;

    OpenMedicalDetailTask(MessageBaseActivity messageBaseActivity, MedicalLRecord medicalLRecord) {
        this.activity = messageBaseActivity;
        this.record = medicalLRecord;
    }

    @Override
    public void run() {
        Intent intent = new Intent(activity, MedicalDetailActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        HashMap<String, MedicalLRecord> map = new HashMap<>();
        map.put("data", record);
        intent.putExtra("data", map);
        activity.startActivity(intent);
    }
}
