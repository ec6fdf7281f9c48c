/*
 * Rebuilds RecommendActivity's month pager and then loads the rank summary for the month at the
 * current item, which is read after setupPager has run.
 */
package com.jalvirix.ui.activity.user;

class ReloadRecommendRunnable implements Runnable {
    final RecommendActivity activity;

    ReloadRecommendRunnable(RecommendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.setupPager();
        final String month = activity.pagerAdapter.getMonthKey(activity.pager.getCurrentItem());
        activity.loadMonthRank(month);
    }
}
