/*
 * Backend stand-in: charging a game (account history, discount, pay ways, price summary, wallet
 * payment) and buying coins. The wallet (jb) payment is the backend's own: it takes the coins from
 * the player's jb and records the order in the "orders" list. External payments (Alipay, JFPay,
 * WeChat H5) only record an unpaid order in "external_orders" and credit nothing; no call here ever
 * marks one paid. Settings, coin price, points rule, coupons and Baidu accounts are in data/pay.json.
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PayApi {

    /** The price of one game charge as the request asks it (see price()). */
    static class Price {
        String error;
        JsonObject gpg;
        String account;
        BigDecimal ptb;
        BigDecimal discount;
        BigDecimal origin;
        BigDecimal reduce = BigDecimal.ZERO;
        BigDecimal fin;
        JsonObject coupon;
        BigDecimal jifenMax = BigDecimal.ZERO;
        int jfUsed;
        String method = "none";
    }

    static void register() {
        Backend.register("Account/getHistoryAcountList", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonArray accounts = new JsonArray();
                String pid = player.get("id").getAsString();
                String gpgId = call.param("game_id");
                for (String list : new String[]{"orders", "external_orders"}) {
                    for (JsonElement e : Backend.list(list)) {
                        JsonObject o = e.getAsJsonObject();
                        if (pid.equals(str(o, "player_id")) && gpgId.equals(str(o, "gpg_id"))
                                && !str(o, "account").isEmpty() && !accounts.contains(o.get("account"))) {
                            accounts.add(o.get("account"));
                        }
                    }
                }
                return Backend.ok(accounts);
            }
        });
        Backend.register("pay/getCurrentDiscountInfo", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gpg = Backend.find("gpgs", "gpg_id", call.param("gpg_id"));
                if (gpg == null) {
                    return Backend.fail("游戏不存在");
                }
                boolean first = isFirst(call.player(), gpg);
                JsonObject data = new JsonObject();
                data.addProperty("is_first", first ? "yes" : "no");
                data.addProperty("discount", discountOf(gpg, first).toPlainString());
                return Backend.ok(data);
            }
        });
        Backend.register("Game/check_baidu_account_belong", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                String account = call.param("account").trim();
                JsonObject bound = Backend.find("baidu_accounts", "account", account);
                JsonObject data = new JsonObject();
                if (account.isEmpty()) {
                    data.addProperty("status", "fail");
                    data.addProperty("fail_reason", "请输入百度帐号");
                } else if (bound != null && !bound.get("player_id").getAsString().equals(player.get("id").getAsString())) {
                    data.addProperty("status", "fail");
                    data.addProperty("fail_reason", "该百度帐号已绑定其他用户，不能为其充值");
                } else {
                    if (bound == null) {
                        // the first check binds a free account to the player
                        bound = new JsonObject();
                        bound.addProperty("account", account);
                        bound.addProperty("player_id", player.get("id").getAsString());
                        Backend.list("baidu_accounts").add(bound);
                    }
                    data.addProperty("status", "ok");
                    data.addProperty("fail_reason", "");
                }
                return Backend.ok(data);
            }
        });
        Backend.register("Settings/game_pay_channels", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.ok(settings(call.param("gild_id"), "game"));
            }
        });
        Backend.register("Settings/jb_pay_channels", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.ok(settings(call.param("gild_id"), "jb"));
            }
        });
        Backend.register("pay/getGamePayInfoWithCouponV5", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                Price p = price(call, player, call.param("gpg_id"));
                if (p.error != null) {
                    return Backend.fail(p.error);
                }
                JsonObject data = new JsonObject();
                data.addProperty("final_price", p.fin);
                data.addProperty("text_product", productName(p.gpg));
                data.addProperty("text_des", "帐号" + p.account + "充值" + p.ptb.toPlainString() + "元，"
                        + p.discount.toPlainString() + "折");
                data.addProperty("text_origin_price", "¥" + money(p.origin));
                data.addProperty("text_reduce", "-¥" + money(p.reduce));
                data.addProperty("text_final_price", "¥" + money(p.fin));
                data.addProperty("text_djq_info", p.coupon == null ? "暂无可用代金券"
                        : "可用" + p.coupon.get("title").getAsString() + "，抵扣" + money(couponValue(p)) + "元");
                data.addProperty("text_jifen_info", p.jifenMax.signum() == 0 ? "积分不足，暂不能抵扣"
                        : "可用" + jifenFor(p.jifenMax) + "积分抵扣" + money(p.jifenMax) + "元");
                data.addProperty("text_can_use_yhq", p.coupon == null ? "no" : "yes");
                data.addProperty("text_can_use_jifen", p.jifenMax.signum() == 0 ? "no" : "yes");
                return Backend.ok(data);
            }
        });
        Backend.register("pay/getJbPayInfo", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                Price p = price(call, player, call.param("gpg_id"));
                if (p.error != null) {
                    return Backend.fail(p.error);
                }
                BigDecimal jb = player.get("jb").getAsBigDecimal();
                JsonObject data = new JsonObject();
                data.addProperty("text", "钱包余额" + jb.stripTrailingZeros().toPlainString() + "金币，本次需"
                        + money(p.fin) + "金币" + (jb.compareTo(p.fin) < 0 ? "（余额不足）" : ""));
                return Backend.ok(data);
            }
        });
        Backend.register("JbPay/charge", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                Price p = price(call, player, call.param("game_id"));
                if (p.error != null) {
                    return Backend.fail(p.error);
                }
                BigDecimal jb = player.get("jb").getAsBigDecimal();
                if (jb.compareTo(p.fin) < 0) {
                    JsonObject o = Backend.fail("钱包余额不足：需要" + money(p.fin) + "金币，当前余额"
                            + jb.stripTrailingZeros().toPlainString() + "金币");
                    o.addProperty("error_type", "out_of_coin");
                    return o;
                }
                player.addProperty("jb", number(jb.subtract(p.fin)));
                if (p.method.equals("coupon")) {
                    p.coupon.addProperty("status", "used");
                } else if (p.method.equals("jifen")) {
                    player.addProperty("jf", player.get("jf").getAsInt() - p.jfUsed);
                }
                JsonObject order = new JsonObject();
                String orderId = orderId("P", "orders");
                order.addProperty("order_id", orderId);
                order.addProperty("player_id", player.get("id").getAsString());
                order.addProperty("kind", "pay");
                order.addProperty("title", productName(p.gpg) + " 帐号" + p.account + "充值" + p.ptb.toPlainString() + "元");
                order.addProperty("amount", money(p.fin));
                order.addProperty("time", now());
                order.addProperty("gpg_id", p.gpg.get("gpg_id").getAsString());
                order.addProperty("account", p.account);
                order.addProperty("payway", "jb");
                Backend.list("orders").add(order);
                return Backend.ok("支付成功，已扣除" + money(p.fin) + "金币，订单号" + orderId);
            }
        });
        externalPay("pay/charge", false, "alipay");
        externalPay("YouyangPay/charge_alipay", false, "youyang_alipay");
        externalPay("wftPay/charge", false, "wftpay_wx_h5");
        Backend.register("Public/getBuyJbShouldPay", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                int amount = call.intParam("amount", 0);
                if (amount < 1) {
                    return Backend.fail("请输入正确的购买数量");
                }
                BigDecimal pay = jbPrice(call.param("gild_id"), amount);
                JsonObject data = new JsonObject();
                data.addProperty("pay", money(pay));
                data.addProperty("pay_txt", money(pay) + "元");
                return Backend.ok(data);
            }
        });
        externalPay("pay/BuyJbWithAlipay", true, "alipay");
        externalPay("YouyangPay/BuyJBWithYouyang", true, "youyang_alipay");
        externalPay("wftPay/charge_jb", true, "wftpay_wx_h5");
        // The WeChat H5 page of an unpaid order: it shows the order and never confirms it.
        Backend.register("path:/wftpay/h5.html", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject order = Backend.find("external_orders", "order_id", call.param("order_id"));
                if (order == null) {
                    return Backend.html("微信支付", "<p>订单不存在</p>");
                }
                return Backend.html("微信支付", "<p>订单号：" + order.get("order_id").getAsString() + "</p><p>"
                        + order.get("title").getAsString() + "</p><p>应付金额：" + order.get("amount").getAsString()
                        + "元</p><p>状态：未支付。本环境不连接微信支付，此订单不会被确认。</p>");
            }
        });
    }

    static String str(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
    }

    /** No paid game charge of this player for this gpg yet (a player unknown counts as first). */
    static boolean isFirst(JsonObject player, JsonObject gpg) {
        if (player == null) {
            return true;
        }
        for (JsonElement e : Backend.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "kind").equals("pay") && str(o, "player_id").equals(player.get("id").getAsString())
                    && str(o, "gpg_id").equals(gpg.get("gpg_id").getAsString())) {
                return false;
            }
        }
        return true;
    }

    static BigDecimal discountOf(JsonObject gpg, boolean first) {
        return new BigDecimal(gpg.get(first ? "my_discount_first" : "my_discount").getAsString());
    }

    static JsonObject settings(String gildId, String kind) {
        JsonObject fallback = null;
        for (JsonElement e : Backend.list("pay_settings")) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, "kind").equals(kind)) {
                if (str(o, "gild_id").equals(gildId)) {
                    return o.deepCopy();
                }
                if (str(o, "gild_id").equals("3")) {
                    fallback = o;
                }
            }
        }
        return fallback.deepCopy();
    }

    static String productName(JsonObject gpg) {
        JsonObject game = Backend.find("games", "id", gpg.get("game_id").getAsString());
        JsonObject platform = Backend.find("platforms", "id", gpg.get("platform_id").getAsString());
        return "《" + (game == null ? "" : game.get("name").getAsString()) + "》"
                + (platform == null ? "" : platform.get("name").getAsString());
    }

    /**
     * The price of a game charge: ptb at the player's discount for the gpg, less the coupon or the
     * points the request chooses (use_coupon / use_jifen "yes").
     */
    static Price price(Backend.Call call, JsonObject player, String gpgId) {
        Price p = new Price();
        p.gpg = Backend.find("gpgs", "gpg_id", gpgId);
        p.account = call.param("recharge_account").trim();
        if (p.gpg == null) {
            p.error = "游戏不存在";
            return p;
        }
        if (p.account.isEmpty()) {
            p.error = "请输入充值帐号";
            return p;
        }
        try {
            p.ptb = new BigDecimal(call.param("ptb").trim()).stripTrailingZeros();
        } catch (NumberFormatException e) {
            p.error = "充值金额不正确";
            return p;
        }
        if (p.ptb.compareTo(BigDecimal.ONE) < 0) {
            p.error = "充值金额不正确";
            return p;
        }
        p.discount = discountOf(p.gpg, isFirst(player, p.gpg));
        p.origin = p.ptb.multiply(p.discount).divide(BigDecimal.TEN, 2, RoundingMode.HALF_UP);
        String pid = player.get("id").getAsString();
        for (JsonElement e : Backend.list("coupons")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "player_id").equals(pid) && str(c, "status").equals("unused")
                    && new BigDecimal(str(c, "min_pay")).compareTo(p.origin) <= 0
                    && (p.coupon == null || new BigDecimal(str(c, "amount")).compareTo(new BigDecimal(str(p.coupon, "amount"))) > 0)) {
                p.coupon = c;
            }
        }
        JsonObject rule = Backend.list("jifen_settings").get(0).getAsJsonObject();
        BigDecimal perYuan = new BigDecimal(str(rule, "jf_per_yuan"));
        BigDecimal byPoints = new BigDecimal(player.get("jf").getAsInt()).divide(perYuan, 2, RoundingMode.DOWN);
        BigDecimal byRatio = p.origin.multiply(new BigDecimal(str(rule, "max_ratio"))).setScale(2, RoundingMode.DOWN);
        p.jifenMax = byPoints.min(byRatio);
        if (call.param("use_coupon").equals("yes") && p.coupon != null) {
            p.method = "coupon";
            p.reduce = couponValue(p);
        } else if (call.param("use_jifen").equals("yes") && p.jifenMax.signum() > 0) {
            p.method = "jifen";
            p.reduce = p.jifenMax;
            p.jfUsed = jifenFor(p.jifenMax);
        }
        p.fin = p.origin.subtract(p.reduce);
        return p;
    }

    static BigDecimal couponValue(Price p) {
        return new BigDecimal(str(p.coupon, "amount")).min(p.origin).setScale(2, RoundingMode.HALF_UP);
    }

    static int jifenFor(BigDecimal yuan) {
        JsonObject rule = Backend.list("jifen_settings").get(0).getAsJsonObject();
        return yuan.multiply(new BigDecimal(str(rule, "jf_per_yuan"))).setScale(0, RoundingMode.UP).intValue();
    }

    static BigDecimal jbPrice(String gildId, int amount) {
        JsonObject row = Backend.find("jb_prices", "gild_id", gildId);
        if (row == null) {
            row = Backend.find("jb_prices", "gild_id", "3");
        }
        return new BigDecimal(amount).multiply(new BigDecimal(str(row, "yuan_per_jb"))).setScale(2, RoundingMode.HALF_UP);
    }

    /** An external payment: records the unpaid order and answers what the app hands on to the SDK or page. */
    static void externalPay(String ma, final boolean jb, final String payway) {
        Backend.register(ma, new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject order = jb ? jbOrder(call, payway) : gameOrder(call, payway);
                if (order.has("status") && order.get("status").getAsString().equals("fail")) {
                    return order;
                }
                if (payway.equals("wftpay_wx_h5")) {
                    return Backend.ok(wftData(order));
                }
                JsonObject o = Backend.ok(order.get("order_id").getAsString());
                o.addProperty("data", payway.equals("alipay") ? alipayOrderInfo(order) : youyangSign(order));
                return o;
            }
        });
    }

    /** Records an unpaid external order for a game charge, or answers why not. */
    static JsonObject gameOrder(Backend.Call call, String payway) {
        JsonObject player = call.player();
        if (player == null) {
            return Backend.needLogin();
        }
        Price p = price(call, player, call.param("game_id"));
        if (p.error != null) {
            return Backend.fail(p.error);
        }
        if (p.fin.signum() <= 0) {
            return Backend.fail("支付金额为0，请选择钱包支付");
        }
        JsonObject order = unpaid(player, "pay", payway, money(p.fin),
                productName(p.gpg) + " 帐号" + p.account + "充值" + p.ptb.toPlainString() + "元");
        order.addProperty("gpg_id", p.gpg.get("gpg_id").getAsString());
        order.addProperty("account", p.account);
        order.addProperty("ptb", p.ptb.toPlainString());
        return order;
    }

    /** Records an unpaid external order for buying coins, or answers why not. */
    static JsonObject jbOrder(Backend.Call call, String payway) {
        JsonObject player = call.player();
        if (player == null) {
            return Backend.needLogin();
        }
        int amount = call.intParam("amount", 0);
        if (amount < 1) {
            return Backend.fail("请输入正确的购买数量");
        }
        // these calls send no gild_id, so the default gild's price applies
        JsonObject order = unpaid(player, "jb", payway, money(jbPrice(call.param("gild_id"), amount)),
                "购买" + amount + "金币");
        order.addProperty("jb_amount", amount);
        return order;
    }

    static JsonObject unpaid(JsonObject player, String kind, String payway, String amount, String title) {
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId("E", "external_orders"));
        order.addProperty("player_id", player.get("id").getAsString());
        order.addProperty("kind", kind);
        order.addProperty("payway", payway);
        order.addProperty("status", "unpaid");
        order.addProperty("title", title);
        order.addProperty("amount", amount);
        order.addProperty("time", now());
        Backend.list("external_orders").add(order);
        return order;
    }

    /**
     * The string holds app_id, method, out_trade_no, total_amount and subject as plain query
     * parameters, with no biz_content and no sign. Alipay's real app-payment order string is
     * different: it carries the trade fields inside biz_content and must be signed.
     */
    static String alipayOrderInfo(JsonObject order) {
        return "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + order.get("order_id").getAsString()
                + "&total_amount=" + order.get("amount").getAsString() + "&subject=" + order.get("title").getAsString();
    }

    static String youyangSign(JsonObject order) {
        String body = order.get("order_id").getAsString() + "|" + order.get("amount").getAsString();
        return body + "|" + Integer.toHexString(body.hashCode());
    }

    static JsonObject wftData(JsonObject order) {
        JsonObject data = new JsonObject();
        data.addProperty("pay_info", "https://sdk.appvendor.example/wftpay/h5.html?order_id="
                + order.get("order_id").getAsString());
        data.addProperty("app_id", "wx_standin");
        data.addProperty("token_id", order.get("order_id").getAsString());
        return data;
    }

    static String orderId(String prefix, String list) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + (Backend.list(list).size() + 1);
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /** A coin balance as a whole number when it is one. */
    static Number number(BigDecimal v) {
        BigDecimal s = v.stripTrailingZeros();
        return s.scale() <= 0 ? (Number) s.longValueExact() : s;
    }
}
