// Billing stand-in for the JFPay SDK's network service: it never pays. It reaches no server and
// knows no account, bank card or paid order: every query fails through ResultCallback.onFail,
// posted to the main thread, whatever the input.
package com.zalrivel.pay.sdk.app.common.net;

import android.os.Handler;
import android.os.Looper;

import com.zalrivel.pay.sdk.app.common.net.callback.ResultCallback;
import com.zalrivel.pay.sdk.app.entity.pay.BankInfo;
import com.zalrivel.pay.sdk.app.entity.pay.BankQuery;
import com.zalrivel.pay.sdk.app.entity.pay.OrderResult;
import com.zalrivel.pay.sdk.app.entity.pay.PayResult;

public class PayApiService {
    /** The error code of every answer. */
    private static final int ERROR_UNAVAILABLE = -1;

    public void queryBankInfo(BankQuery bankQuery, ResultCallback<PayResult> resultCallback) {
        fail(resultCallback, "没有银行卡信息");
    }

    public void queryOrder(String orderNo, String memberNo, ResultCallback<OrderResult> resultCallback) {
        fail(resultCallback, "订单未支付");
    }

    public void queryAccount(String memberData, String orderData, ResultCallback<BankInfo> resultCallback) {
        fail(resultCallback, "没有账户信息");
    }

    private static void fail(final ResultCallback<?> resultCallback, final String message) {
        if (resultCallback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                resultCallback.onFail(ERROR_UNAVAILABLE, message);
            }
        });
    }
}
