/*
 * Observer for a request whose answer parses into ResultSendAplBody; it shows a network-error
 * toast when no body can be parsed and leaves failures to the base WyObserver. Unlike the init
 * observers, it is built without a request name and never retries.
 */
package com.lorlenix.wygamesdk.init;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;

class SendAplObserver extends WyObserver {

    final InitUtil initUtil;

    SendAplObserver(InitUtil initUtil) {
        this.initUtil = initUtil;
    }

    public void handleBody(ResponseBody responseBody) {
        super.onNext(responseBody);
        try {
            ResultSendAplBody resultSendApl = (ResultSendAplBody) getBody(ResultSendAplBody.class);
            if (resultSendApl != null) {
                resultSendApl.getStatus().equals("ok");
            } else {
                ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
            }
        } catch (Exception e) {
            // Parse errors are only printed, and no toast is shown for them.
            e.printStackTrace();
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable e) {
        super.onError(e);
    }

    public void onNext(Object response) {
        handleBody((ResponseBody) response);
    }

    public void onSubscribe(Disposable disposable) {
    }

}
