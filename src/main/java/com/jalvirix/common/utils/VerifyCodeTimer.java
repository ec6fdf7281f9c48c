/*
 * Sixty-second countdown for a verification-code button: startCountdown builds and starts it, each
 * tick disables the view and shows the seconds left rounded up with an "s" suffix, and the finish
 * callback restores the reload text and re-enables the view.
 */
package com.jalvirix.common.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.jalvirix.R;
import com.jalvirix.common.helper.Logger;

public class VerifyCodeTimer extends CountDownTimer {

	private TextView view;
	private String finishedText;

	/**
	 * 60 000 ms total, with a tick every 1000 ms.
	 */
	private static final long COUNTDOWN_MILLIS = 60 * 1000;

	private static final long TICK_INTERVAL_MILLIS = 1000;

	private int defaultTextRes;

	public VerifyCodeTimer(long millisInFuture, long countDownInterval, TextView view, String finishedText) {

		super(millisInFuture, countDownInterval);
		this.view = view;
		defaultTextRes = R.string.reload;
		this.finishedText = finishedText;

	}

	public static VerifyCodeTimer startCountdown(TextView view) {

		// The text stored in finishedText is read from resources, but onFinish shows the reload
		// string.
		VerifyCodeTimer timer = new VerifyCodeTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MILLIS, view, view.getContext().getString(R.string.erification_code_obtain));
		// The returned timer can be cancelled by the caller, for example when the screen closes.
		timer.start();
		return timer;
	}

	@Override
	public void onFinish() {

		view.setText(defaultTextRes);
		view.setEnabled(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {

		// Float division keeps the fraction so that ceil can round up.
		float bigDecimal = millisUntilFinished / 1000f;

		// Rounding up makes the first tick show "60s" rather than "59s": 59 400 ms becomes 59.4,
		// then 60; SimpleCountdownTimer instead rounds down.
		double cell = Math.ceil(bigDecimal);
		int second = (int) cell;
		Logger.info("MyCountTimer", " millisUntilFinished : " + millisUntilFinished + " bigDecimal :  second : " + second + " cell : " + cell);
		view.setEnabled(false);
		view.setText(second + "s");
	}

}
