/*
 * Lists the child departments of the department whose id arrives in the "did" extra, reading them
 * from the local DepartmentDao store and showing them through ChildDepartmentAdapter.
 */
package com.jalvirix.ui.activity.user;

import android.database.DatabaseUtils;
import android.os.Bundle;
import android.widget.ListView;

import com.jalvirix.R;
import com.jalvirix.common.utils.CommonUtils;
import com.jalvirix.dao.DepartmentDao;
import com.jalvirix.entities.Department;
import com.jalvirix.ui.adapter.ChildDepartmentAdapter;
import com.jalvirix.ui.base.BaseActivity;

import java.util.List;

public class ChildDepartmentActivity extends BaseActivity {
    public static String departmentName;
    public static String departmentId;
    private final static String TAG13 = "ChildDepartmentActivity";
    private ListView departmentList;
    private ChildDepartmentAdapter departmentAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_childdepartment);
        CommonUtils.bindBackButton(this);
        departmentList = (ListView) findViewById(R.id.list_departments);

        String didString = getIntent().getStringExtra("did");
        // The id is quoted with sqlEscapeString before it goes into the where clause; without the
        // extra, the clause becomes parentid=null.
        String parentValue = didString == null ? "null" : DatabaseUtils.sqlEscapeString(didString);

        List<Department> list =
                DepartmentDao.query
                        (ChildDepartmentActivity.this, "parentid=" + parentValue,
                                null, false);

        departmentAdapter = new ChildDepartmentAdapter(ChildDepartmentActivity.this, list);
        this.departmentList.setAdapter(departmentAdapter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the loading dialog once the base teardown has run.
        hideLoadingDialog();
    }

}
