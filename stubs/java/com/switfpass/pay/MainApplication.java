// Billing stand-in for the SwiftPass SDK: it never pays. Only the trade type constant the app
// passes to RequestMsg.setTradeType is here.
package com.switfpass.pay;

public class MainApplication {

    public static final String WX_APP_TYPE = "wx_app";
}
