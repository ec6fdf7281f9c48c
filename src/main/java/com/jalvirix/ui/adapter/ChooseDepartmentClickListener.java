/*
 * Opens ChildDepartmentActivity for the tapped department, passing its did as a string extra.
 */
package com.jalvirix.ui.adapter;

import android.content.Intent;
import android.view.View;

import com.jalvirix.entities.Department;
import com.jalvirix.ui.activity.user.ChildDepartmentActivity;

class ChooseDepartmentClickListener implements View.OnClickListener {
    final ChooseDepartmentAdapter adapter;
    final Department department;

    ChooseDepartmentClickListener(ChooseDepartmentAdapter adapter, Department department) {
        this.adapter = adapter;
        this.department = department;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(adapter.context, ChildDepartmentActivity.class);
        // SINGLE_TOP reuses an instance already at the top of the task instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Concatenation with "" turns did into a String whatever its type.
        intent.putExtra("did", "" + department.did);
        adapter.context.startActivity(intent);
    }
}
