/*
 * Checks whether the configuration each fusion type needs is present, and polls the server for a
 * channel order's payment state until it is paid or the attempts run out. One lazily created
 * instance holds the poll counter checkTotal, and every call to checkOrderStateForChannel shares
 * it, so polls for two bill numbers running at once count against the same limit. A paid order
 * hands its server order id and AppConfig.fusionPayParam to FusionUtil.fusionPayAction.
 */
package com.lorlenix.wygamesdk.fusion;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import sdk.core.app.config.AppConfig;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultCheckOrder.ResultCheckOrderBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RequestUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;

import okhttp3.ResponseBody;

public class OtherUtils {

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile OtherUtils sInstance;
    /**
     * Counts consecutive unpaid answers; it is reset to 0 after a paid answer or when the limit is
     * hit.
     */
    private int checkTotal = 0;

    public static OtherUtils getInstance() {
        if (sInstance == null) {
            // 同步代码块
            synchronized (OtherUtils.class) {
                if (sInstance == null) {
                    sInstance = new OtherUtils();
                }
            }
        }
        return sInstance;
    }

    /**
     * Types 1 and 2 need two AppConfig values that are non-empty and not "0". Type 3 needs
     * FusionUtil's appId. Types 4 to 6 need one non-empty value, and there "0" counts as set. Any
     * other type string yields false, and a null fusionType throws NullPointerException from the
     * String switch. Example: type 1 with its second value "0" returns false.
     */
    public boolean checkFusionParameter(String fusionType) {
        boolean result = false;
        switch (fusionType) {
            case "1":
                if (!TextUtils.isEmpty(AppConfig.fusionOneFirstParam) && !AppConfig.fusionOneFirstParam.equals("0")
                        && !TextUtils.isEmpty(AppConfig.fusionOneSecondParam) && !AppConfig.fusionOneSecondParam.equals("0")) {
                    result = true;
                }
                break;
            case "2":
                if (!TextUtils.isEmpty(AppConfig.fusionTwoFirstParam) && !AppConfig.fusionTwoFirstParam.equals("0")
                        && !TextUtils.isEmpty(AppConfig.fusionTwoSecondParam) && !AppConfig.fusionTwoSecondParam.equals("0")) {
                    result = true;
                }
                break;
            case "3":
                if (!TextUtils.isEmpty(FusionUtil.getInstance().appId)) {
                    result = true;
                }
                break;
            case "4":
                if (!TextUtils.isEmpty(AppConfig.fusionFourParam)) {
                    result = true;
                }
                break;
            case "5":
                if (!TextUtils.isEmpty(AppConfig.fusionFiveParam)) {
                    result = true;
                }
                break;
            case "6":
                if (!TextUtils.isEmpty(AppConfig.fusionSixParam)) {
                    result = true;
                }
                break;
        }
        return result;
    }

    public void checkOrderStateForChannel(final String cpBillNo) {
        // The request body is built from cpBillNo, and each repoll sends a fresh request for the
        // same bill number.
        RetrofitUtils.getInstance().checkOrderState(RequestUtils.getInstance().buildCheckOrderBody(cpBillNo), new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onComplete() {
                super.onComplete();
            }

            @Override
            public void onError(Throwable throwable) {
                super.onError(throwable);
                Log.e("DDDD", "订单查询错误，请检查");

            }

            @Override
            public void onNext(ResponseBody response) {
                super.onNext(response);
                try {
                    // When no body is parsed, nothing further happens and no repoll is scheduled.
                    ResultCheckOrderBody resultBody = getBody(ResultCheckOrderBody.class);
                    if (resultBody != null) {
                        LogUtils.debug(resultBody.getStatus());
                        if (resultBody.getStatus().equals("ok")) {
                            String orderId = resultBody.getOrder().getId();
                            String payStatus = resultBody.getOrder().getPay_status();
                            // For an order that stays unpaid, answers 1 and 2 raise checkTotal to
                            // 1 and 2 and each schedules a repoll one second later. Answer 3
                            // raises it to 3, stops polling and resets it to 0, so at most three
                            // queries are made. A pay_status other than "1" or "0" stops polling
                            // without resetting the counter.
                            if (payStatus.equals("1")) {
                                FusionUtil.getInstance().fusionPayAction(orderId, AppConfig.fusionPayParam);
                                checkTotal = 0;
                            } else if (payStatus.equals("0")) {
                                checkTotal++;
                                if (checkTotal < 3) {
                                    // The no-argument Handler posts to the Looper of the thread
                                    // running this callback.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            checkOrderStateForChannel(cpBillNo);
                                        }
                                    }, 1000L);
                                } else {
                                    checkTotal = 0;
                                }

                            }
                        } else {
                            LogUtils.debug(resultBody.getErrmsg());
                        }
                    }
                } catch (Exception e) {
                    // A null status, order or pay_status throws before this point and ends polling
                    // with only a stack trace.
                    e.printStackTrace();
                }
            }
        });
    }
}
