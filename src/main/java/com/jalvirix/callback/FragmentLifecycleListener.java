/*
 * Callback that EventBus calls as grid-page fragments attach or detach, passing each fragment's
 * mode and group index.
 */
package com.jalvirix.callback;

import android.support.v4.app.Fragment;

import com.jalvirix.ui.view.GridPageFragment;

public interface FragmentLifecycleListener {
    void onFragmentAttached(Fragment fragment, GridPageFragment.Mode mode, int groupIndex);

    void onFragmentDetached(Fragment fragment, GridPageFragment.Mode mode, int groupIndex);
}
