// Billing stand-in for the JFPay SDK: it never pays. Init always succeeds with an empty Bundle;
// every payment, whatever the sign or variety, fails through PaymentCallback.onPayFail. Both
// answers are posted to the main thread, because the app's callbacks touch the UI.
package com.zalrivel.pay.sdk.api;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.zalrivel.pay.sdk.app.common.contants.PayVariety;
import com.zalrivel.pay.sdk.app.entity.PayResult;
import com.zalrivel.pay.sdk.app.listener.Callback;
import com.zalrivel.pay.sdk.app.listener.PaymentCallback;

public class JFPaySdk {
    /** The error code of every payment answer: the stand-in has no payment channel. */
    private static final int ERROR_NOT_PAID = -1;

    private static JFPaySdk instance;

    private JFPaySdk() {
    }

    public static synchronized JFPaySdk getInstance() {
        if (instance == null) {
            instance = new JFPaySdk();
        }
        return instance;
    }

    public void jfPayInit(Activity activity, final Callback callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new Bundle());
            }
        });
    }

    public void jfPayment(Activity activity, String sign, PayVariety variety, final PaymentCallback callback) {
        if (callback == null) {
            return;
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                callback.onPayFail(new PayResult(ERROR_NOT_PAID, "支付未完成：没有可用的支付通道"));
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
