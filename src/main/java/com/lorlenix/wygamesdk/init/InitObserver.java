package com.lorlenix.wygamesdk.init;

import android.os.Handler;
import android.text.TextUtils;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtil;

import okhttp3.ResponseBody;

class InitObserver extends WyObserver {

    final InitUtil initUtil;

    InitObserver(InitUtil paramInitUtil, String paramString) {
        super(paramString);
        this.initUtil = paramInitUtil;
    }

    public void handleBody(ResponseBody paramResponseBody) {
        super.onNext(paramResponseBody);
        try {
            SharedPrefsUtil.getInstance().putString("base_url_index", String.valueOf(this.initUtil.baseUrlIndex));
            ResultInitBody localResultInitBody = (ResultInitBody) getBody(ResultInitBody.class);
            if (localResultInitBody != null) {
                if (localResultInitBody.getStatus().equals("ok")) {
                    this.initUtil.handleInitData(localResultInitBody);
                    return;
                }
                if (!localResultInitBody.getStatus().equals("redirect")) {
                    MessageUtils.debug(localResultInitBody.getErrmsg());
                    this.initUtil.initFail(localResultInitBody.getErrmsg());
                    return;
                }
                if (localResultInitBody.getUrl() != null) {
                    SdkConfig.redirectUrl = localResultInitBody.getUrl();
                    this.initUtil.sharedPrefPutString("wyRedirectUrl", SdkConfig.redirectUrl);
                    this.initUtil.redirectInit();

                    return;
                }
                MessageUtils.debug(AppContext.getString(AppContext.getId("wy_init_fail", "string")));
                this.initUtil.initFail(AppContext.getString(AppContext.getId("wy_init_fail", "string")));
                return;
            }
            this.initUtil.initFail(AppContext.getString(AppContext.getId("wy_init_fail", "string")));
            return;
        } catch (Exception localException) {
            localException.printStackTrace();

            MessageUtils.debug("Exception: 回调初始化失败:" + localException);
            this.initUtil.initFail("" + localException);
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable paramThrowable) {
        this.initUtil.connectTimes++;
        if (this.initUtil.connectTimes > this.initUtil.initRetryTimes) {
            this.initUtil.baseUrlIndex += 1;
            if (this.initUtil.baseUrlIndex > RetrofitUtils.BaseUrlLists.size() - 1) {
                super.onError(paramThrowable);

                this.initUtil.initFail(AppContext.getString(AppContext.getId("wy_client_server_error", "string")));

                MessageUtils.debug("Init onError: 回调初始化失败:" + paramThrowable);

                this.initUtil.baseUrlIndex = 0;
                return;
            }
            if ((!TextUtils.isEmpty(SharedPrefsUtil.getInstance().getString("base_url_index"))) && (!SharedPrefsUtil.getInstance().getString("base_url_index").equals("0"))) {
                this.initUtil.baseUrlIndex = 0;
                SharedPrefsUtil.getInstance().putString("base_url_index", "0");
            }
            RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(this.initUtil.baseUrlIndex));
            if (this.initUtil.baseUrlIndex > 2) {
                this.initUtil.initRetryTimes = 1;
            }
            this.initUtil.connectTimes = 0;
            this.initUtil.init();
            return;
        }
        new Handler().postDelayed(new RetryInitTask(this, paramThrowable), 1000L);
    }

    public void onNext(Object str) {
        handleBody((ResponseBody) str);
    }

    public void onSubscribe(Disposable paramDisposable) {
    }

}
