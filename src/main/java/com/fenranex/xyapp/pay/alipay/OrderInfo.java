/*
 * Plain holder for one order's fields, from name and amount through app key, callback and return
 * addresses to the signed string.
 */
package com.fenranex.xyapp.pay.alipay;

public class OrderInfo {
    public String orderName; //订单名称
    public String orderDescribe; //订单描述
    public String appType;
    public String groupValue;
    public String bussOrderNum; //商户订单号
    public String remark;
    public String payMoney; //支付金额
    public String payPlatform;
    public String productId; //商品ID
    public String appKey;
    public String notifyUrl; //异步回调地址
    public String returnUrl; // 回显页面地址
    public String ip;
    public String sign; // 签名后的字符串
}
