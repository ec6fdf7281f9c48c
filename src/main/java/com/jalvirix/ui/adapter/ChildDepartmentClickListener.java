/*
 * Click handler for child-department rows that keeps the adapter reference but does nothing when
 * tapped.
 */
package com.jalvirix.ui.adapter;

import android.view.View;

class ChildDepartmentClickListener implements View.OnClickListener {
    final ChildDepartmentAdapter adapter;

    ChildDepartmentClickListener(ChildDepartmentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // 点击子科室时不做处理
    }
}
