/*
 * Same shape as ICallBack: a typed value on success, or a failure message.
 */
package com.lorlenix.wygamesdk.result;

public interface IResult<T> {
    void onSuccess(T t);

    void onFail(String msg);
}
