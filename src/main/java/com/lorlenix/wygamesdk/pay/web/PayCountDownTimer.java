/*
 * Countdown that shows the whole seconds left in the fragment's countDownText on each tick (9800
 * ms shows "9") and ends the payment check through finishPayCheck when it runs out.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.os.CountDownTimer;

class PayCountDownTimer extends CountDownTimer {

    final CheckPayStatusFragment fragment;

    PayCountDownTimer(CheckPayStatusFragment fragment, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.fragment = fragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        fragment.countDownText.setText(millisUntilFinished / 1000 + "");
    }

    @Override
    public void onFinish() {
        fragment.finishPayCheck();
    }
}
