/*
 * Observer for one order-status request that turns the server reply into one success or fail call
 * on the fragment's callback field, read when the reply arrives. A transport error, a null or
 * non-ok body, a pay_status of "0" and any exception while parsing all report fail; only a
 * pay_status of "1" reports success.
 */
package com.lorlenix.wygamesdk.pay.web;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

class OrderStatusObserver extends WyObserver<ResponseBody> {

    final CheckPayStatusFragment fragment;

    OrderStatusObserver(CheckPayStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        Log.e("DDDD", "订单查询错误，请检查");
        if (fragment.callback != null) {
            fragment.callback.onFail("fail");
        }

    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    @Override
    public void onNext(ResponseBody value) {
        super.onNext(value);
        try {
            ResultCheckOrderBody orderBody = getBody(ResultCheckOrderBody.class);
            if (orderBody != null) {
                String status = orderBody.getStatus();
                // "ok" only means the query succeeded; the order's pay_status decides the result.
                if (status.equals("ok")) {
                    orderBody.getOrder().getId();
                    String payStatus = orderBody.getOrder().getPay_status();
                    if (payStatus.equals("1")) {
                        if (fragment.callback != null) {
                            fragment.callback.onSuccess("success");
                        }
                    } else if (payStatus.equals("0")) {
                        if (fragment.callback != null) {
                            fragment.callback.onFail("fail");
                        }
                    }
                } else {
                    if (fragment.callback != null) {
                        fragment.callback.onFail("fail");
                    }
                    // A non-ok reply logs errmsg at debug level after reporting fail.
                    LogUtils.debug(orderBody.getErrmsg());
                }
            } else {
                if (fragment.callback != null) {
                    fragment.callback.onFail("fail");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (fragment.callback != null) {
                fragment.callback.onFail("fail");
            }
        }
    }

    @Override
    public void onSubscribe(Disposable disposable) {
    }
}
