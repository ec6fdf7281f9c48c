/*
 * Opens MedicalActivity with all the records and closes the result activity; boolean extras tell
 * the receiver which kind of query produced the results.
 */
package com.jalvirix.ui.activity.records;

import android.content.Intent;

import com.jalvirix.common.helper.Logger;

import java.util.HashMap;
import java.util.List;

class StartMedicalRunnable implements Runnable {
    final ObtainRecordResultActivity activity;
    final List records;
    final int count;

    StartMedicalRunnable(ObtainRecordResultActivity activity, List records, int count) {
        this.activity = activity;
        this.records = records;
        this.count = count;
    }

    public void run() {
        Intent intent = new Intent(activity, MedicalActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Records are keyed by their index as a string; three records, for example, become keys 0,
        // 1 and 2, so the receiver can rebuild the order.
        HashMap data = new HashMap<>();
        for (int i = 0; i < records.size(); i++) {
            data.put(i + "", records.get(i));
        }
        boolean isCheckup = activity.isPhysical();
        boolean isTest = activity.isQuickQuery();

        // A quick query sets only from_quick_query to true; otherwise from_record and
        // from_physical are both set, and exactly one of them is true, depending on isPhysical.
        if (!isTest) {
            intent.putExtra("from_record", !isCheckup);
            intent.putExtra("from_physical", isCheckup);
        } else {
            intent.putExtra("from_quick_query", isTest);
        }

        intent.putExtra("count", count);
        // familyId goes in as a string built by concatenation, so an id of 12 arrives as the text
        // 12.
        intent.putExtra("rid", activity.familyId + "");
        intent.putExtra("data", data);

        activity.startActivity(intent);
        Logger.log("ObtainRecordResultActivity", " start2MedicalActivity : " + activity.familyId);
        activity.finish();
    }

}
