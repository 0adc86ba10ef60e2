package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * An order lookup: PayRequestHelper.queryOrder unpacks both numbers for PayApiService.
 */
public class OrderQuery {
    public String orderNo;
    public String memberNo;
}
