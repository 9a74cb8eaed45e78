/*
 * Handles the result of a reset. Whether it succeeds or fails, it reopens the login dialog through
 * WyGameHandler.showLoginDialog with "0".
 */
package com.lorlenix.wygamesdk.common;

import com.lorlenix.wygamesdk.result.IResult;

final class ResetCallback implements IResult {
    public void handleResetSuccess(String result) {
        WyGameHandler.showLoginDialog("0");
    }

    @Override
    public void onFail(String result) {
        WyGameHandler.showLoginDialog("0");
    }

    @Override
    public void onSuccess(Object args) {
        handleResetSuccess((String) args);
    }
}
