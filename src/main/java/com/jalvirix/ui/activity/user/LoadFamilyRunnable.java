/*
 * Loads the signed-in user's family members from the Family table and binds them to the selection
 * list. It decides between the empty view and the list, builds a FamilyAdapter and has the
 * activity size the list. The extra string in the intent, parsed as an integer, is handed to the
 * adapter, with -1 when absent.
 */
package com.jalvirix.ui.activity.user;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.jalvirix.dao.FamilyDao;
import com.jalvirix.ui.adapter.FamilyAdapter;

class LoadFamilyRunnable implements Runnable {

  final SelectiPatientToRealName2Activity selectActivity;

  LoadFamilyRunnable(SelectiPatientToRealName2Activity selectActivity) {
    this.selectActivity = selectActivity;
  }

  @Override public void run() {
    // The user id is quoted with sqlEscapeString. Rows where isregbyself is higher come first, and
    // then rows in descending familyid order.
    String queryString = "select * from Family where userID="
        + DatabaseUtils.sqlEscapeString(String.valueOf(selectActivity.userSession.getUserId())) + " "
        + "order by isregbyself desc,familyid desc";
    Cursor query = FamilyDao.rawQuery(selectActivity, queryString);
    // The cursor goes to buildFamilyList, and the list it returns is kept on the activity for the
    // adapter and for later use.
    selectActivity.familyList = selectActivity.buildFamilyList(query);
    if (selectActivity.familyList.size() == 0) {
      selectActivity.showEmptyView();
    } else {
      selectActivity.showFamilyList(selectActivity.familyList);
    }
    String from = selectActivity.getIntent().getStringExtra("extra");
    // Integer.parseInt throws NumberFormatException if the extra is present but not numeric. For
    // example, "12" gives 12 and a missing extra gives -1.
    int id = from == null ? -1 : Integer.parseInt(from);
    selectActivity.adapter = new FamilyAdapter(selectActivity, selectActivity.familyList, id);
    selectActivity.listView.setAdapter(selectActivity.adapter);
    selectActivity.adapter.notifyDataSetChanged();
    // The list is bound even when empty, and the current size is passed so the list height matches
    // its rows.
    SelectiPatientToRealName2Activity.setupListView(selectActivity, selectActivity.listView, selectActivity.adapter,
        selectActivity.familyList.size());
  }
}
