package com.jalvirix.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jalvirix.R;

/**
 * Message dialog built from a layout holding a message text (R.id.dialog_message), a confirm
 * button (R.id.okBtn) and a cancel button (R.id.cancelBtn). A click on either button goes to the
 * listener with the clicked button, then the dialog is dismissed. Empty button texts keep the
 * layout's own texts.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    public interface OnDialogClickListener {
        void onClick(View view);
    }

    private final String message;
    private final String confirmText;
    private final String cancelText;
    private final int layoutRes;
    private final OnDialogClickListener listener;

    public ConfirmDialog(Context context, int theme, String message, String confirmText, String cancelText,
                         int layoutRes, OnDialogClickListener listener) {
        super(context, theme);
        this.message = message;
        this.confirmText = confirmText;
        this.cancelText = cancelText;
        this.layoutRes = layoutRes;
        this.listener = listener;
    }

    public ConfirmDialog(Context context, int theme, String message, String confirmText, int layoutRes,
                         OnDialogClickListener listener) {
        this(context, theme, message, confirmText, null, layoutRes, listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        ((TextView) findViewById(R.id.dialog_message)).setText(message);
        TextView okButton = (TextView) findViewById(R.id.okBtn);
        TextView cancelButton = (TextView) findViewById(R.id.cancelBtn);
        if (!TextUtils.isEmpty(confirmText)) {
            okButton.setText(confirmText);
        }
        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setText(cancelText);
        }
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
        dismiss();
    }
}
