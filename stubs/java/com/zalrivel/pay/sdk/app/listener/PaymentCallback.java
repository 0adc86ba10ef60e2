// Billing stand-in for the JFPay SDK: it never pays. The listener of JFPaySdk.jfPayment; the
// stand-in only ever calls onPayFail.
package com.zalrivel.pay.sdk.app.listener;

import com.zalrivel.pay.sdk.app.entity.PayResult;

public interface PaymentCallback {

    void onCancel();

    void onPaySuccess(String payCode);

    void onPayFail(PayResult result);
}
