// Billing stand-in for the SwiftPass SDK: it never pays. unifiedAppPay only logs the request;
// no payment screen opens and no result is reported, whatever the input.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.util.Log;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    private static final String TAG = "PayPlugin";

    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        if (msg == null) {
            Log.w(TAG, "unifiedAppPay: no request; not paid");
            return;
        }
        Log.w(TAG, "unifiedAppPay: stand-in, not paid (tradeType=" + msg.getTradeType()
                + ", appId=" + msg.getAppId() + ", tokenId=" + msg.getTokenId() + ")");
    }
}
