package com.zalrivel.pay.sdk.app.common.net.callback;

/**
 * The answer of one PayApiService query, delivered on the main thread: exactly one of the two
 * methods is called.
 */
public interface ResultCallback<T> {

    void onSuccess(T result);

    void onFail(int errorCode, String errorMessage);
}
