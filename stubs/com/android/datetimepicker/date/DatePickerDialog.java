package com.android.datetimepicker.date;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Stand-in for the datetimepicker library's DatePickerDialog (AOSP picker clone, not served): a
 * DialogFragment that hands on to android.app.DatePickerDialog, keeping the year range and the latest
 * date that may be picked. Months are zero-based, as in Calendar.
 */
public class DatePickerDialog extends DialogFragment {

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;
    private Calendar maxDate;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    /**
     * Takes the range unchecked, unlike the library, which throws IllegalArgumentException when
     * the end year is not after the start year.
     */
    public void setYearRange(int startYear, int endYear) {
        minYear = startYear;
        maxYear = endYear;
    }

    /** setMaxDate: no later day can be picked */
    public void b(Calendar calendar) {
        maxDate = (Calendar) calendar.clone();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Shows the platform's own date dialog rather than the library's custom picker layout.
        android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
                new android.app.DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int y, int m, int d) {
                        year = y;
                        month = m;
                        day = d;
                        if (listener != null) {
                            listener.onDateSet(DatePickerDialog.this, y, m, d);
                        }
                    }
                }, year, month, day);
        Calendar min = Calendar.getInstance();
        min.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        if (maxDate != null && maxDate.before(max)) {
            max = maxDate;
        }
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        return dialog;
    }
}
