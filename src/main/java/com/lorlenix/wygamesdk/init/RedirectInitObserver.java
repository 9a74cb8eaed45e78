/*
 * Handles the response to a redirect init request and mirrors InitObserver's result handling. "ok"
 * goes to handleInitData, a redirect with a URL stores it and redirects again, and anything else
 * fails init. Failures retry redirectInit at once, with no delay and no host rotation, until the
 * shared connectTimes reaches 3.
 */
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

    RedirectInitObserver(InitUtil initUtil, String reqName) {
        super(reqName);
        this.initUtil = initUtil;
    }

    public void handleBody(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            // Unlike InitObserver, no base_url_index is saved here.
            ResultInitBody resultInit = (ResultInitBody) getBody(ResultInitBody.class);
            if (resultInit != null) {
                if (resultInit.getStatus().equals("ok")) {
                    this.initUtil.handleInitData(resultInit);
                    return;
                }
                // A chained redirect overwrites AppConfig.redirectUrl and the persisted
                // wyRedirectUrl before requesting again.
                if (resultInit.getStatus().equals("redirect")) {
                    if (resultInit.getUrl() != null) {
                        AppConfig.redirectUrl = resultInit.getUrl();
                        this.initUtil.sharedPrefPutString("wyRedirectUrl", AppConfig.redirectUrl);
                        this.initUtil.redirectInit();
                        return;
                    }
                    this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                    return;
                }
                LogUtils.debug(resultInit.getErrmsg());
                this.initUtil.initFail(resultInit.getErrmsg());
                return;
            }
            this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
            return;
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.debug("Exception: 回调初始化失败:" + e);
            // A null status also ends here, because equals on it throws.
            this.initUtil.initFail("" + e);
            return;
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable e) {
        this.initUtil.connectTimes++;

        LogUtils.debug("redirectInit onError:重试" + this.initUtil.connectTimes + "次，" + e);
        // connectTimes is the same InitUtil field that InitObserver increments. Counting from 0,
        // failures 1 and 2 retry at once, and failure 3 reports the server-error message and
        // resets the counter to 0.
        if (this.initUtil.connectTimes >= 3) {
            super.onError(e);

            this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_client_server_error", "string")));

            LogUtils.debug("redirectInit onError: 回调初始化失败:" + e);

            this.initUtil.connectTimes = 0;
            return;
        }
        this.initUtil.redirectInit();
    }

    public void onNext(Object response) {
        handleBody((ResponseBody) response);
    }

    public void onSubscribe(Disposable disposable) {

    }

}
