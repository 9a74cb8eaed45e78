package com.lorlenix.wygamesdk.pay.web;

import com.lorlenix.wygamesdk.result.IResult;

/**
 * Result of one poll: success ends the check as paid, failure counts toward the limit.
 */
class PollResultCallback implements IResult {

    final PollHandler handler;

    PollResultCallback(PollHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object data) {
        onPaid((String) data);
    }

    public void onPaid(String data) {
        handler.fragment.paid = true;
        //关闭轮询
        handler.fragment.finishPayCheck();
    }

    @Override
    public void onFail(String msg) {
        //轮询次数加一
        CheckPayStatusFragment.pollCount++;

        // finishPayCheck clears the count, so every check counts from 0 up to its own target.
        if (CheckPayStatusFragment.pollCount == handler.targetCount) {//如果等于倒计时次数，则停止计时并返回结果给游戏服务器
            handler.fragment.finishPayCheck();
            CheckPayStatusFragment.pollCount = 0;
        }
    }

}
