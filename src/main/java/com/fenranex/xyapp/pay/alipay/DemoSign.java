/*
 * Data holder for a sign response: code, message and nested paramStr.
 */
package com.fenranex.xyapp.pay.alipay;

public class DemoSign {
    public int resultCode;
    public String message;
    public SignInfo Data;
    public class SignInfo{
        public String paramStr;
    }
}
