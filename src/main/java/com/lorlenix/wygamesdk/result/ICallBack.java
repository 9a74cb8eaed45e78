/*
 * A callback that gets a typed value on success or a message on failure.
 */
package com.lorlenix.wygamesdk.result;

public interface ICallBack<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
