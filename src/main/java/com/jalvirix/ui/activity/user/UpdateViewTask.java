package com.jalvirix.ui.activity.user;

/**
 * Fills the article header and its like/share counters from infoMessage.
 */
class UpdateViewTask implements Runnable {

    final InfoMessageDetailActivity activity;

    UpdateViewTask(InfoMessageDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        InfoMessageDetailActivity a = activity;
        a.titleView.setText(a.infoMessage.bsTitle);
        a.sourceView.setText(a.infoMessage.category);
        a.readCountView.setText(a.infoMessage.bsCountOfRead);
        a.agreeTotal = toInt(a.infoMessage.bsCountOfAgree);
        a.shareTotal = toInt(a.infoMessage.bsCountOfShare);
        a.zanText.setText(formatCount(a.agreeTotal));
        a.shareText.setText(formatCount(a.shareTotal));
    }

    /** A missing or non-numeric count reads as 0. */
    static int toInt(String count) {
        try {
            return count == null ? 0 : Integer.parseInt(count.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Counts of 10000 or more in units of 万 with one decimal, e.g. 12345 gives "1.2万". */
    static String formatCount(int count) {
        return count >= 10000 ? String.format("%.1f", count / 10000.0F) + "万" : String.valueOf(count);
    }
}
