package com.lorlenix.wygamesdk.init;

import io.reactivex.disposables.Disposable;
import com.lorlenix.wygamesdk.bean.result.ResultSendApl.ResultSendAplBody;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

import okhttp3.ResponseBody;

class SendAplObserver extends WyObserver {

    final InitUtil initUtil;

    SendAplObserver(InitUtil paramInitUtil) {
        this.initUtil = paramInitUtil;
    }

    public void handleBody(ResponseBody paramResponseBody) {
        super.onNext(paramResponseBody);
        try {
            ResultSendAplBody localResultSendAplBody = (ResultSendAplBody) getBody(ResultSendAplBody.class);
            if (localResultSendAplBody != null) {
                localResultSendAplBody.getStatus().equals("ok");
            } else {
                ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("wy_net_work_error", "string")));
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    public void onComplete() {
        super.onComplete();
    }

    public void onError(Throwable paramThrowable) {
        super.onError(paramThrowable);
    }

    public void onNext(Object str) {
        handleBody((ResponseBody) str);
    }

    public void onSubscribe(Disposable paramDisposable) {
    }

}
