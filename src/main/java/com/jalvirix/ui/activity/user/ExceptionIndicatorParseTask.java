/*
 * Parses the indicator-detail JSON on handler2. It copies the parsed indicator's projectName,
 * compValue, introduction and its high-side reason, focus, advice and tips into the activity's
 * text fields, then calls showDescription(0).
 */
package com.jalvirix.ui.activity.user;

import com.jalvirix.common.misc.ResponseParser;

class ExceptionIndicatorParseTask implements Runnable {

    final ExceptionIndicatorCallback callback;

    final String json;

    ExceptionIndicatorParseTask(ExceptionIndicatorCallback callback, String json) {
        this.callback = callback;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            callback.activity.indicator = ResponseParser.parseExceptionIndicator(json);
            // A null result leaves every text field as it was and skips showDescription.
            if (callback.activity.indicator != null) {
                callback.activity.summaryText = callback.activity.indicator.projectName;
                callback.activity.rangesText = callback.activity.indicator.compValue;
                callback.activity.descriptionText = callback.activity.indicator.introduction;
                callback.activity.reasonText = callback.activity.indicator.highAbnormalReason;
                callback.activity.focusText = callback.activity.indicator.highFocusObservation;
                callback.activity.suggestionText = callback.activity.indicator.highExpertAdvice;
                callback.activity.tipsText = callback.activity.indicator.highHealthyTips;
                callback.activity.showDescription(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
