package com.lorlenix.wygamesdk.init;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.AppContext;
import com.lorlenix.wygamesdk.utils.MessageUtils;

import okhttp3.ResponseBody;

class RedirectInitObserver extends WyObserver {

    final InitUtil initUtil;

    RedirectInitObserver(InitUtil initUtil, String paramString) {
        super(paramString);
        this.initUtil = initUtil;
    }

    public void handleBody(ResponseBody paramResponseBody) {
        super.onNext(paramResponseBody);
        try {
            ResultInitBody localResultInitBody = (ResultInitBody) getBody(ResultInitBody.class);
            if (localResultInitBody != null) {
                if (localResultInitBody.getStatus().equals("ok")) {
                    this.initUtil.handleInitData(localResultInitBody);
                    return;
                }
                if (localResultInitBody.getStatus().equals("redirect")) {
                    SdkConfig.redirectUrl = localResultInitBody.getUrl();
                    return;
                }
                MessageUtils.debug(localResultInitBody.getErrmsg());
                this.initUtil.initFail(localResultInitBody.getErrmsg());
                return;
            }
            this.initUtil.initFail(AppContext.getString(AppContext.getId("wy_init_fail", "string")));
            return;
        } catch (Exception localException) {
            localException.printStackTrace();

            MessageUtils.debug("Exception: 回调初始化失败:" + localException);
            this.initUtil.initFail("" + localException);
            return;
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable paramThrowable) {
        this.initUtil.connectTimes++;

        MessageUtils.debug("redirectInit onError:重试" + this.initUtil.connectTimes + "次，" + paramThrowable);
        if (this.initUtil.connectTimes >= 3) {
            super.onError(paramThrowable);

            this.initUtil.initFail(AppContext.getString(AppContext.getId("wy_client_server_error", "string")));

            MessageUtils.debug("redirectInit onError: 回调初始化失败:" + paramThrowable);

            this.initUtil.connectTimes = 0;
            return;
        }
        this.initUtil.redirectInit();
    }

    public void onNext(Object paramObject) {
        handleBody((ResponseBody) paramObject);
    }

    public void onSubscribe(Disposable paramDisposable) {

    }

}
