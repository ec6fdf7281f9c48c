/*
 * Click listener that sets the host BaseActivity's user to state 1, opens login through it, then
 * asks it to hide its dialog.
 */
package com.jalvirix.ui.base;

import android.view.View;

class ClearStateClickListener implements View.OnClickListener {
    final BaseActivity host;

    ClearStateClickListener(BaseActivity baseActivity) {
        this.host = baseActivity;
    }

    @Override
    public void onClick(View v) {
        this.host.updateState(1);
        this.host.startLoginActivity(this.host);
        this.host.hideCrowdedDialog();
    }
}
