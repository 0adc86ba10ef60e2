package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * The answer type of PayApiService.queryAccount; no caller reads a field.
 */
public class BankInfo {
}
