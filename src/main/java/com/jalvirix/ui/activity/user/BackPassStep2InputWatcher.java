/*
 * Undoes any insertion into the real-name field that makes the whole text fail namePattern, and
 * keeps the cursor at the end; isNameValid marks a revert in progress.
 */
package com.jalvirix.ui.activity.user;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 姓名校验
 */
class BackPassStep2InputWatcher implements TextWatcher {
    final BackPassStep2Activity activity;

    BackPassStep2InputWatcher(BackPassStep2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        if(!this.activity.isNameValid) {
            this.activity.inputLength = this.activity.realNameInput.getSelectionEnd();
            this.activity.name = text.toString();
        }

    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        // setText below runs these callbacks again; the set flag makes that nested pass skip both
        // the snapshot and the check, and then clears. Deletions (count 0) are never checked.
        // Example: saved "ab", an insert gives "abX", which fails the pattern, so the text goes
        // back to "ab".
        if(this.activity.isNameValid) {
            this.activity.isNameValid = false;
        } else if(count >= 1) {
            String input = text.toString();
            if(!this.activity.namePattern.matcher(input).matches()) {
                this.activity.isNameValid = true;
                this.activity.realNameInput.setText(this.activity.name);
                this.activity.realNameInput.invalidate();
            }
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.activity.realNameInput.setSelection(this.activity.realNameInput.getText().length());
    }
}
