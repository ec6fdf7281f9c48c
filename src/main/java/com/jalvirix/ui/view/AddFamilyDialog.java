package com.jalvirix.ui.view;

import android.app.Dialog;
import android.content.Context;

import com.jalvirix.net.ApiCallbacks;

/**
 * Dialog holding the AddFamilyView form.
 */
public class AddFamilyDialog extends Dialog {

    private final AddFamilyView formView;

    public AddFamilyDialog(Context context, int theme, ApiCallbacks.ResponseCallback callback,
                           AddFamilyView.OnItemAddedListener listener) {
        super(context, theme);
        formView = new AddFamilyView(context, callback, listener);
        setContentView(formView);
    }

    /** Cancels the form's request if it is still running. */
    public void release() {
        formView.release();
    }
}
