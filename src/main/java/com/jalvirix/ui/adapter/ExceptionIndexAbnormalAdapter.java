package com.jalvirix.ui.adapter;

import android.content.Context;

import com.jalvirix.entities.ExceptionIndexAbnormal;

import java.util.List;

/**
 * Rows of the abnormal items of one report (ReportDetailsActivity), shown as ExceptionIndexAdapter shows them.
 */
public class ExceptionIndexAbnormalAdapter extends ExceptionIndexAdapter<ExceptionIndexAbnormal> {

    public ExceptionIndexAbnormalAdapter(Context context, List<ExceptionIndexAbnormal> items) {
        super(context, items);
    }
}
