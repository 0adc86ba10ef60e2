package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * The bank-info query PayRequestHelper passes on to PayApiService; no caller reads or sets a field.
 */
public class BankQuery {
}
