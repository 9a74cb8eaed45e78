/*
 * Standalone observer for a real-name response that holds the fragment plus the submitted name and
 * ID card. onNext casts the item to ResponseBody, and handleResponse reports to WyGame's static
 * callback. Status "ok" gives onSuccess, a toast and finishRealName on the fragment; any other
 * status, a null parse or an exception gives onFail. Unlike RealNameFragment's inline observer, it
 * calls finishRealName before overridePendingTransition and shows no toast when parsing throws.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.util.Log;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultRealName.ResultRealNameBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import okhttp3.ResponseBody;

/**
 * Extends the raw WyObserver, so onNext receives an Object and getBody's result needs a cast.
 */
class RealNameObserver extends WyObserver {
    final RealNameFragment fragment;
    final String name;
    final String idCard;

    RealNameObserver(RealNameFragment fragment, String tag, String name, String idCard) {
        super(tag);
        this.fragment = fragment;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public void onNext(Object object) {
        // The cast sits outside handleResponse's try, so an item that is not a ResponseBody throws
        // from onNext instead of being reported as a failure.
        handleResponse((ResponseBody) object);
    }

    public void handleResponse(ResponseBody body) {
        super.onNext(body);
        try {
            ResultRealNameBody resultRealName = (ResultRealNameBody) getBody(ResultRealNameBody.class);
            if (resultRealName != null) {
                //status=ok:成功
                if (resultRealName.getStatus().equals("ok")) {

                    //处理CP回调
                    RealNameInfo realNameInfo = new RealNameInfo(name, idCard);
                    // The success callback gets the name and ID card given to the constructor, not
                    // the fragment's current text fields.
                    if (WyGame.sIResultRealName != null) {
                        WyGame.sIResultRealName.onSuccess(realNameInfo);
                    }


                    fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_real_name_success", "string")));
                    fragment.finishRealName(true, fragment.accountInfo, "");
                    fragment.getActivity().overridePendingTransition(0, 0);

                } else {//失败
                    //处理CP回调
                    if (WyGame.sIResultRealName != null) {
                        WyGame.sIResultRealName.onFail(resultRealName.getErrmsg());
                    }

                    LogUtils.log(resultRealName.getErrmsg());
                    fragment.showMsg(resultRealName.getErrmsg());
                }

            } else {
                //处理CP回调
                if (WyGame.sIResultRealName != null) {
                    WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
                }

                fragment.showMsg(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
            }

        } catch (Exception e) {
            //处理CP回调
            if (WyGame.sIResultRealName != null) {
                WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
            }
            // Only the callback hears of an exception here; the user sees no toast.
            e.printStackTrace();
        }
    }

    /**
     * The Disposable is discarded.
     */
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        if (WyGame.sIResultRealName != null) {
            WyGame.sIResultRealName.onFail(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
        }
        Log.e("DDDD", "实名认证错误，请检查");
        ToastUtils.show("实名认证错误，请检查");
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }
}
