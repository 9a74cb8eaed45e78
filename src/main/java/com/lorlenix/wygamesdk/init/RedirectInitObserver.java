package com.lorlenix.wygamesdk.init;

import io.reactivex.disposables.Disposable;
import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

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
                    if (localResultInitBody.getUrl() != null) {
                        AppConfig.redirectUrl = localResultInitBody.getUrl();
                        this.initUtil.sharedPrefPutString("wyRedirectUrl", AppConfig.redirectUrl);
                        this.initUtil.redirectInit();
                        return;
                    }
                    this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                    return;
                }
                LogUtils.debug(localResultInitBody.getErrmsg());
                this.initUtil.initFail(localResultInitBody.getErrmsg());
                return;
            }
            this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
            return;
        } catch (Exception localException) {
            localException.printStackTrace();

            LogUtils.debug("Exception: 回调初始化失败:" + localException);
            this.initUtil.initFail("" + localException);
            return;
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable paramThrowable) {
        this.initUtil.connectTimes++;

        LogUtils.debug("redirectInit onError:重试" + this.initUtil.connectTimes + "次，" + paramThrowable);
        if (this.initUtil.connectTimes >= 3) {
            super.onError(paramThrowable);

            this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_client_server_error", "string")));

            LogUtils.debug("redirectInit onError: 回调初始化失败:" + paramThrowable);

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
