package com.jalvirix.ui.adapter;

import android.content.Context;

import com.jalvirix.entities.ExceptionIndexNormal;

import java.util.List;

/**
 * Rows of the normal items of one report (ReportDetailsActivity), shown as ExceptionIndexAdapter shows them.
 */
public class ExceptionIndexNormalAdapter extends ExceptionIndexAdapter<ExceptionIndexNormal> {

    public ExceptionIndexNormalAdapter(Context context, List<ExceptionIndexNormal> items) {
        super(context, items);
    }
}
