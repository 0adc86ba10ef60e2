// Billing stand-in for the JFPay SDK: it never pays. The failure report JFPaySdk.jfPayment hands
// to PaymentCallback.onPayFail.
package com.zalrivel.pay.sdk.app.entity;

public class PayResult {
    public int errorCode;
    public String errorMessage;

    public PayResult(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
