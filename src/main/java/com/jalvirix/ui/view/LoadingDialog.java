package com.jalvirix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.jalvirix.R;

/**
 * Modal "loading" dialog: a spinner and a message, not cancelable by touching outside.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
