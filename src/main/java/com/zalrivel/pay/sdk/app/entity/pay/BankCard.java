package com.zalrivel.pay.sdk.app.entity.pay;

/**
 * One bank card in the BankSelectDialog list. BankCardAdapter shows the bank name and the last
 * four digits of the card number.
 */
public class BankCard {
    public String bankName;
    public String cardNo;
}
