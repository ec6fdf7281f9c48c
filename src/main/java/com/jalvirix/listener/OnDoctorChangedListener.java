/*
 * A callback that receives a changed flag and the doctor id.
 */
package com.jalvirix.listener;

public interface OnDoctorChangedListener {
    void onDoctorChanged(boolean changed, long doctorId);
}
