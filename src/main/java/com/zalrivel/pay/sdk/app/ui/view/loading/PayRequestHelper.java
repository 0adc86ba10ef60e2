/*
 * Thin front for PayApiService, where each method hands its query to one shared service instance
 * and passes the caller's callback through unchanged. queryOrder unpacks orderNo and memberNo from
 * the OrderQuery, while queryBankInfo passes the whole BankQuery and queryAccount its two strings.
 * Results come back through ResultCallback typed PayResult, OrderResult and BankInfo respectively.
 */
package com.zalrivel.pay.sdk.app.ui.view.loading;

import android.content.Context;

import com.zalrivel.pay.sdk.app.common.net.PayApiService;
import com.zalrivel.pay.sdk.app.common.net.callback.ResultCallback;
import com.zalrivel.pay.sdk.app.entity.pay.BankInfo;
import com.zalrivel.pay.sdk.app.entity.pay.BankQuery;
import com.zalrivel.pay.sdk.app.entity.pay.OrderQuery;
import com.zalrivel.pay.sdk.app.entity.pay.OrderResult;
import com.zalrivel.pay.sdk.app.entity.pay.PayResult;

public class PayRequestHelper {
    private PayApiService dataService = new PayApiService();

    public void queryBankInfo(Context context, BankQuery bankQuery, ResultCallback<PayResult> resultCallback) {
        this.dataService.queryBankInfo(bankQuery, resultCallback);
    }

    public void queryOrder(Context context, OrderQuery orderQuery, ResultCallback<OrderResult> resultCallback) {
        this.dataService.queryOrder(orderQuery.orderNo, orderQuery.memberNo, resultCallback);
    }

    public void queryAccount(String memberData, String orderData, ResultCallback<BankInfo> resultCallback) {
        this.dataService.queryAccount(memberData, orderData, resultCallback);
    }
}
