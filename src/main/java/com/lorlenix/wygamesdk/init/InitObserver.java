/*
 * Handles the init request's response and failures, driving InitUtil through success, a
 * server-side redirect or failure. When a host keeps failing, it rotates through
 * RetrofitUtils.BaseUrlLists. All retry state lives in the shared InitUtil fields connectTimes,
 * initRetryTimes and baseUrlIndex. The index that produced a response is saved under
 * base_url_index, so later failures can see which host last answered.
 */
package com.lorlenix.wygamesdk.init;

import android.os.Handler;
import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import com.lorlenix.me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import sdk.core.app.config.AppConfig;
import com.lorlenix.wygamesdk.bean.result.ResultInit.ResultInitBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SpUtils;

import okhttp3.ResponseBody;

class InitObserver extends WyObserver {

    final InitUtil initUtil;

    InitObserver(InitUtil initUtil, String reqName) {
        super(reqName);
        this.initUtil = initUtil;
    }

    public void handleBody(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            // Saved before parsing, so any answer from this host, even an error status, records
            // its index.
            SpUtils.getInstance().putString("base_url_index", String.valueOf(this.initUtil.baseUrlIndex));
            ResultInitBody resultInit = (ResultInitBody) getBody(ResultInitBody.class);
            if (resultInit != null) {
                if (resultInit.getStatus().equals("ok")) {
                    this.initUtil.handleInitData(resultInit);
                    return;
                }
                if (!resultInit.getStatus().equals("redirect")) {
                    LogUtils.debug(resultInit.getErrmsg());
                    this.initUtil.initFail(resultInit.getErrmsg());
                    return;
                }
                // A redirect with a URL is kept in AppConfig and persisted as wyRedirectUrl before
                // redirectInit runs; a redirect without a URL fails init.
                if (resultInit.getUrl() != null) {
                    AppConfig.redirectUrl = resultInit.getUrl();
                    this.initUtil.sharedPrefPutString("wyRedirectUrl", AppConfig.redirectUrl);
                    this.initUtil.redirectInit();

                    return;
                }
                LogUtils.debug(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
                return;
            }
            this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_init_fail", "string")));
            return;
        } catch (Exception e) {
            e.printStackTrace();

            LogUtils.debug("Exception: 回调初始化失败:" + e);
            // A null status also lands here, because equals on it throws.
            this.initUtil.initFail("" + e);
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    /**
     * Each failure counts one attempt, and while connectTimes stays within initRetryTimes the same
     * host is retried one second later through RetryInitTask. Past the limit the next host is
     * chosen, except that a saved non-zero base_url_index sends it back to index 0 and saves "0".
     * Past the last host, init fails with the server-error message and the index resets to 0.
     * Example with three hosts and nothing saved: the index goes 1, then 2, then 3, which exceeds
     * 2 and fails.
     */
    public void onError(Throwable e) {
        this.initUtil.connectTimes++;
        if (this.initUtil.connectTimes > this.initUtil.initRetryTimes) {
            this.initUtil.baseUrlIndex += 1;
            if ((!TextUtils.isEmpty(SpUtils.getInstance().getString("base_url_index"))) && (!SpUtils.getInstance().getString("base_url_index").equals("0"))) {
                this.initUtil.baseUrlIndex = 0;
                SpUtils.getInstance().putString("base_url_index", "0");
            }
            if (this.initUtil.baseUrlIndex > RetrofitUtils.BaseUrlLists.size() - 1) {
                super.onError(e);

                this.initUtil.initFail(ResourceUtils.getString(ResourceUtils.getId("wy_client_server_error", "string")));

                LogUtils.debug("Init onError: 回调初始化失败:" + e);

                this.initUtil.baseUrlIndex = 0;
                return;
            }
            RetrofitUrlManager.getInstance().setGlobalDomain(RetrofitUtils.BaseUrlLists.get(this.initUtil.baseUrlIndex));
            // From index 3 upward, each host gets two attempts, because connectTimes 2 is the
            // first count greater than 1.
            if (this.initUtil.baseUrlIndex > 2) {
                this.initUtil.initRetryTimes = 1;
            }
            // Cleared so the new host starts a fresh attempt count.
            this.initUtil.connectTimes = 0;
            this.initUtil.init();
            return;
        }
        new Handler().postDelayed(new RetryInitTask(this, e), 1000L);
    }

    public void onNext(Object response) {
        handleBody((ResponseBody) response);
    }

    public void onSubscribe(Disposable disposable) {
    }

}
