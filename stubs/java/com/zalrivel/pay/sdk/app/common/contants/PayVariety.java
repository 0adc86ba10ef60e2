// Billing stand-in for the JFPay SDK: it never pays. The payment kinds the app passes to
// JFPaySdk.jfPayment.
package com.zalrivel.pay.sdk.app.common.contants;

public enum PayVariety {
    WeiXin
}
