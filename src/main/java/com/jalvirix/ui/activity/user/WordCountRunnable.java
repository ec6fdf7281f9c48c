/*
 * Shows how many characters remain out of a 500-character feedback limit.
 */
package com.jalvirix.ui.activity.user;

class WordCountRunnable implements Runnable {

  final UserCommitActivity commitActivity;

  WordCountRunnable(UserCommitActivity commitActivity) {
    this.commitActivity = commitActivity;
  }

  @Override public void run() {
    // For example, a textLength of 120 shows 380. A textLength of 500 or more shows "0" and skips
    // the setFocusable call.
    int i = 500 - commitActivity.textLength;
    if (i > 0) {
      commitActivity.wordCountView.setText("" + i);
      commitActivity.feedbackEdit.setFocusable(true);
    } else {
      commitActivity.wordCountView.setText("0");

    }
  }
}
