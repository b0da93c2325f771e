/*
 * Receives either a result, or an error code and message, from an asynchronous operation.
 */
package com.yy.adam.yplayer.api;

public interface ResultCallback<T> {
    public void onSuccess(T t);

    public void onError(int code, String msg);
}
