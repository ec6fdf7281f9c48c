/*
 * Handles a pick in either the hospital list dialog or the medical-card list dialog, as chosen by
 * isHospitalMode. It writes the choice into ObtainRecordsFragment and closes the dialog.
 */
package com.jalvirix.ui.activity;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.jalvirix.entities.Hospital;
import com.jalvirix.entities.MedicalCard;

import java.util.List;

class HospitalCardClickListener implements android.widget.AdapterView.OnItemClickListener {
    final ObtainRecordsFragment fragment;

    final Dialog dialog;

    final boolean isHospitalMode;

    final List hospitals;

    final List medicalCards;

    HospitalCardClickListener(ObtainRecordsFragment obtainrecordsfragment, boolean flag, List list, List list1, Dialog dialog) {
        fragment = obtainrecordsfragment;
        isHospitalMode = flag;
        hospitals = list;
        medicalCards = list1;
        this.dialog = dialog;
    }
    /**
     * Index i is read from hospitals in hospital mode and from medicalCards otherwise, so the list
     * for the active mode must match the dialog's rows.
     */
    public void onItemClick(AdapterView adapterview, View view, int i, long l) {
        if (isHospitalMode) {
            Hospital hospital = (Hospital)hospitals.get(i);
            fragment.hospital = hospital;
            fragment.hospitalEdit.setText(hospital.name);
            // ismedicalcard must hold an integer. A value of 1 shows the attendance row (0 is
            // View.VISIBLE) and hides the scan row (8 is View.GONE); any other number does the
            // reverse, and text makes parseInt throw.
            int j = Integer.parseInt(hospital.ismedicalcard);
            if (j == 1) {
                fragment.layoutAttendance.setVisibility(0);
                fragment.layoutScan.setVisibility(8);
            } else {
                fragment.layoutAttendance.setVisibility(8);
                fragment.layoutScan.setVisibility(0);
            }
        } else {
            MedicalCard medicalcard = (MedicalCard)medicalCards.get(i);
            fragment.attendanceCardEdit.setText(medicalcard.cardNum);
        }
        dialog.dismiss();
    }
}
