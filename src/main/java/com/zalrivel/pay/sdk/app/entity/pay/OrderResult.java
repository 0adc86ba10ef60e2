package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * The answer type of PayApiService.queryOrder; no caller reads a field.
 */
public class OrderResult {
}
