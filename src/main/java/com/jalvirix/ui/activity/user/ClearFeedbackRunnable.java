/*
 * Empties the feedback text box; FeedbackCommitCallback posts it to handler2 after a successful
 * submit so the edit happens off the network thread.
 */
package com.jalvirix.ui.activity.user;

class ClearFeedbackRunnable implements Runnable {

  final FeedbackCommitCallback commitCallback;

  ClearFeedbackRunnable(FeedbackCommitCallback commitCallback) {
    this.commitCallback = commitCallback;
  }

  @Override public void run() {
    commitCallback.commitActivity.feedbackEdit.setText("");
  }
}
