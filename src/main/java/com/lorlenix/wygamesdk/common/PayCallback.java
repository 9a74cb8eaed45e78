/*
 * Sends payment results to the game callback registered by the most recent pay request.
 * WyGameHandler.coinPayFlag true selects sIResultCoinPay (H5 coin pay), and false selects
 * sIResultPay.
 */
package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.result.ICallBack;

final class PayCallback implements ICallBack {
    public void handlePaySuccess(String result) {
        // coinPayFlag decides which stored callback receives the result; if that one is null, the
        // result is dropped.
        if (WyGameHandler.coinPayFlag) {
            if (WyGame.sIResultCoinPay == null) {
                return;
            }
            WyGame.sIResultCoinPay.onSuccess(result);
        } else {
            if (WyGame.sIResultPay == null) {
                return;
            }
            WyGame.sIResultPay.onSuccess(result);
        }
    }

    @Override
    public void onFail(String result) {
        // Failures are routed the same way as successes; if the selected callback is null, the
        // failure is dropped without any notice.
        if (WyGameHandler.coinPayFlag) {
            if (WyGame.sIResultCoinPay == null) {
                return;
            }
            WyGame.sIResultCoinPay.onFail(result);
        } else {
            if (WyGame.sIResultPay == null) {
                return;
            }
            WyGame.sIResultPay.onFail(result);
        }
    }

    @Override
    public void onSuccess(Object args) {
        // The success payload is cast to String, so a payload of any other type throws
        // ClassCastException.
        handlePaySuccess((String) args);
    }
}
