package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * The answer type of PayApiService.queryBankInfo; no caller reads a field. Not the same class as
 * com.zalrivel.pay.sdk.app.entity.PayResult, which the payment callbacks receive.
 */
public class PayResult {
}
