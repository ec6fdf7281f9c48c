/*
 * When run, calls showLastDepartment() on the ChooseDepartmentActivity it holds, on whichever
 * thread runs it.
 */
package com.jalvirix.ui.activity.user;

/**
 * Runs ChooseDepartmentActivity.showLastDepartment() when posted.
 */
class ChooseDepartmentRefresher implements Runnable {
    final ChooseDepartmentActivity activity;

    ChooseDepartmentRefresher(ChooseDepartmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.showLastDepartment();
    }
}
