/*
 * Buffers each response as text in onNext and logs it under reqName. Subclasses turn that text
 * into a bean with Gson through getBody, while onError only logs. The text belongs to the instance
 * and is replaced on every onNext, so getBody always parses the latest body.
 */
package com.lorlenix.wygamesdk.result;

import com.google.gson.Gson;
import com.lorlenix.wygamesdk.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * Base of every HTTP observer: onNext keeps the response text so that subclasses can parse it
 * with getBody (subclasses call super.onNext first).
 */
public abstract class WyObserver<T> implements Observer<T> {
    /**
     * Used only to prefix log lines; the no-argument constructor makes it empty.
     */
    private final String reqName;
    private String bodyText;

    public WyObserver() {
        this("");
    }

    public WyObserver(String reqName) {
        this.reqName = reqName;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        // Clearing first means a failed read makes getBody return null instead of the previous
        // body.
        bodyText = null;
        try {
            if (t instanceof ResponseBody) {
                // OkHttp's string() reads the whole body and closes it, so the body can be read
                // only once; later code must use bodyText.
                bodyText = ((ResponseBody) t).string();
            } else if (t != null) {
                bodyText = t.toString();
            }
        } catch (Exception e) {
            LogUtils.error(reqName + " read body error: " + e.getMessage());
        }
        LogUtils.debug(reqName + " response: " + bodyText);
    }

    @Override
    public void onError(Throwable e) {
        LogUtils.error(reqName + " request error: " + e);
    }

    @Override
    public void onComplete() {
    }

    public <B> B getBody(Class<B> clazz) {
        if (bodyText == null) {
            // Returns null when nothing was read, including before any onNext.
            return null;
        }
        try {
            // A new Gson is made on each call; any parse failure is logged and returns null.
            return new Gson().fromJson(bodyText, clazz);
        } catch (Exception e) {
            LogUtils.error(reqName + " parse error: " + e.getMessage());
            return null;
        }
    }
}
