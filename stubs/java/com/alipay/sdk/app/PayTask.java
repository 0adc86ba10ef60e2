// Billing stand-in for the Alipay SDK's PayTask: it never pays. Every call answers with an
// Alipay-style result string whose resultStatus means "not paid" (6001 cancelled, or 4000 when
// there is no order), whatever the input. There is no paid mode.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Called on a worker thread by the app. Returns at once; nothing is charged.
     */
    public String pay(String orderInfo, boolean showLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4000};memo={订单信息为空};result={}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
