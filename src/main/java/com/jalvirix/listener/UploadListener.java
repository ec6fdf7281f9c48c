/*
 * A callback that receives the medical record to update.
 */
package com.jalvirix.listener;

import com.jalvirix.entities.MedicalLRecord;

public interface UploadListener {
    void onUpdateMedicalRecords(MedicalLRecord record);
}
