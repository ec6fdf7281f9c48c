/*
 * CountDownTimer that disables a TextView and shows the whole seconds left while it runs, then
 * restores the reload text and re-enables the view.
 */
package com.jalvirix.common.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalvirix.R;

public class SimpleCountdownTimer extends CountDownTimer {

    private TextView view;
    private String label;

    private int defaultTextRes;

    public SimpleCountdownTimer(long millisInFuture, long countDownInterval, TextView view,String label) {

        super(millisInFuture, countDownInterval);
        this.view = view;
        defaultTextRes = R.string.reload;

        this.label=label;


    }

    @Override
    public void onFinish() {

        view.setText(defaultTextRes);
        view.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {

        // Integer division rounds down: 4999 ms left shows as "4秒".
        long second = millisUntilFinished / 1000;

        view.setEnabled(false);

        view.setText(second + "秒");
    }

}
