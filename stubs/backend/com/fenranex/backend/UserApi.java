/*
 * Backend stand-in: the user centre's calls (balances, points exchange, invites, messages) and the web pages
 * the user-centre screens open (orders, gift codes, coupons, wallet records, withdraw and rebate forms,
 * messages, feedback, help and rule pages, the agreement). Settings and page texts are in data/user.json;
 * withdrawals, rebate requests and feedback are kept in the state lists "withdrawals", "rebate_requests"
 * and "feedbacks". Pages find the player by the session cookie, else by the player_name (phone) the app
 * appends.
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class UserApi {

    static final String[] MESSAGE_TYPES = {"all", "sys", "new_game", "admin"};
    static final String[] MESSAGE_TYPE_TXT = {"通知公告", "系统消息", "新游上线", "管理员消息"};

    static void register() {
        // Balances for the user centre and the points exchange. Nobody logged in gets empty balances rather
        // than code 101, because the user centre asks every time it opens, logged in or not.
        Backend.register("Account/getMyBalance", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                JsonObject rule = setting("jf_exchange");
                JsonObject data = new JsonObject();
                data.addProperty("jb", player == null ? "" : plain(player.get("jb").getAsBigDecimal()));
                data.addProperty("jf", player == null ? "" : player.get("jf").getAsString());
                data.addProperty("invite_hint", player == null ? "登录后邀请好友可获得积分"
                        : "每邀请一位好友得" + setting("invite_settings").get("reward_jf").getAsInt()
                        + "积分，已邀请" + friends(player).size() + "位");
                data.add("jbjf_ratio", rule.get("jbjf_ratio"));
                data.add("jbjf_start", rule.get("jbjf_start"));
                return Backend.ok(data);
            }
        });
        Backend.register("Account/getMyBalanceRaw", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject data = new JsonObject();
                data.addProperty("jb", plain(player.get("jb").getAsBigDecimal()));
                return Backend.ok(data);
            }
        });
        // Points to coins: jbjf_ratio points make one coin (two decimals), at least jbjf_start points.
        Backend.register("Account/exchangeJf", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject rule = setting("jf_exchange");
                int start = rule.get("jbjf_start").getAsInt();
                int amount = call.intParam("amount", 0);
                if (amount <= 0) {
                    return Backend.fail("请输入要兑换的积分数量");
                }
                if (amount < start) {
                    return Backend.fail(start + "个积分起兑，您输入了" + amount + "个");
                }
                int jf = player.get("jf").getAsInt();
                if (amount > jf) {
                    return Backend.fail("积分不足，您当前有" + jf + "个积分");
                }
                BigDecimal jb = new BigDecimal(amount).divide(rule.get("jbjf_ratio").getAsBigDecimal(), 2,
                        RoundingMode.HALF_UP);
                player.addProperty("jf", jf - amount);
                player.add("jb", new JsonPrimitive(player.get("jb").getAsBigDecimal().add(jb).stripTrailingZeros()));
                JsonObject order = new JsonObject();
                order.addProperty("order_id", PayApi.orderId("J", "orders"));
                order.addProperty("player_id", player.get("id").getAsString());
                order.addProperty("kind", "jf");
                order.addProperty("title", "积分兑换金币：消耗" + amount + "积分，获得" + plain(jb) + "金币");
                order.addProperty("amount", String.valueOf(amount));
                order.addProperty("jb", plain(jb));
                order.addProperty("time", now());
                Backend.list("orders").add(order);
                return Backend.ok("消耗" + amount + "积分，获得" + plain(jb) + "金币");
            }
        });
        Backend.register("Account/getMyInviteData", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject invite = setting("invite_settings");
                int n = friends(player).size();
                String code = player.get("invite_code").getAsString();
                JsonObject data = new JsonObject();
                data.addProperty("jf", n * invite.get("reward_jf").getAsInt());
                data.addProperty("friends_n", n);
                data.addProperty("invite_code", code);
                data.addProperty("share_txt", invite.get("share_txt").getAsString().replace("{code}", code));
                return Backend.ok(data);
            }
        });
        // The messages of one kind (to everyone or to this player), newest first, with the read flag of each
        // and, per kind, whether any is unread (new_status s0..s3 in the order of the app's tabs).
        Backend.register("message/getMyMessageListV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                String id = player.get("id").getAsString();
                String type = call.param("type");
                List<JsonObject> rows = new ArrayList<JsonObject>();
                JsonObject status = new JsonObject();
                for (int i = 0; i < MESSAGE_TYPES.length; i++) {
                    boolean unread = false;
                    for (JsonObject m : messagesOf(id)) {
                        if (!m.get("type").getAsString().equals(MESSAGE_TYPES[i])) {
                            continue;
                        }
                        boolean read = HomeApi.isRead(id, m.get("id").getAsString());
                        unread = unread || !read;
                        if (MESSAGE_TYPES[i].equals(type)) {
                            JsonObject o = new JsonObject();
                            o.addProperty("id", m.get("id").getAsString());
                            o.addProperty("type_txt", MESSAGE_TYPE_TXT[i]);
                            o.addProperty("title", m.get("title").getAsString());
                            o.addProperty("create_time_txt", m.get("time").getAsString());
                            o.addProperty("player_read", read ? "yes" : "no");
                            rows.add(o);
                        }
                    }
                    status.addProperty("s" + i, unread);
                }
                Collections.sort(rows, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return b.get("create_time_txt").getAsString().compareTo(a.get("create_time_txt").getAsString());
                    }
                });
                JsonArray data = new JsonArray();
                for (JsonObject o : rows) {
                    data.add(o);
                }
                JsonObject answer = Backend.ok(data);
                answer.add("new_status", status);
                return answer;
            }
        });
        Backend.register("message/setMessageRead", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                String id = player.get("id").getAsString();
                JsonObject m = message(id, call.param("message_id"));
                if (m == null) {
                    return Backend.fail("消息不存在");
                }
                if (!HomeApi.isRead(id, m.get("id").getAsString())) {
                    JsonObject r = new JsonObject();
                    r.addProperty("player_id", id);
                    r.addProperty("message_id", m.get("id").getAsString());
                    Backend.list("message_reads").add(r);
                }
                return Backend.ok("已读");
            }
        });

        // ---- web pages ----
        Backend.register("message/getMyMessageItem", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                JsonObject m = message(player == null ? "" : player.get("id").getAsString(), call.param("message_id"));
                if (m == null) {
                    return Backend.html("消息详情", "<p>消息不存在</p>");
                }
                return Backend.html(esc(m.get("title").getAsString()), "<p>" + esc(m.get("time").getAsString())
                        + "</p>" + paragraphs(m.get("content").getAsString()));
            }
        });
        registerOrders("public/getMyOrders", "pay", "游戏充值订单");
        registerOrders("public/getMyJbOrders", "jb", "金币订单");
        registerOrders("public/getMyJfOrders", "jf", "积分订单");
        registerOrders("public/getMyExchangeOrders", "exchange", "兑换返利订单");
        Backend.register("public/myGiftCodes", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("我的礼包");
                }
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : Backend.list("gift_claims")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("player_id").getAsString().equals(player.get("id").getAsString())) {
                        JsonObject gift = Backend.find("gifts", "gift_id", c.get("gift_id").getAsString());
                        String name = c.has("name") ? c.get("name").getAsString()
                                : gift != null ? gift.get("name").getAsString() : "";
                        rows.append(row(name, c.get("code").getAsString()));
                    }
                }
                return Backend.html("我的礼包", table(rows, "您还没有领取过礼包"));
            }
        });
        Backend.register("public/myInviteStatus", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("邀请码");
                }
                List<JsonObject> friends = friends(player);
                StringBuilder rows = new StringBuilder();
                for (JsonObject f : friends) {
                    rows.append(row(mask(f.get("phone").getAsString()), "已注册"));
                }
                return Backend.html("邀请码", "<p>我的邀请码：" + esc(player.get("invite_code").getAsString())
                        + "</p><p>已邀请" + friends.size() + "位好友</p>" + table(rows, "还没有好友填写您的邀请码"));
            }
        });
        Backend.register("Public/myRewardRecord", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("我的奖励");
                }
                int reward = setting("invite_settings").get("reward_jf").getAsInt();
                StringBuilder rows = new StringBuilder();
                for (JsonObject f : friends(player)) {
                    rows.append(row("邀请好友" + mask(f.get("phone").getAsString()), "+" + reward + "积分"));
                }
                return Backend.html("我的奖励", table(rows, "暂无奖励记录"));
            }
        });
        Backend.register("public/getMyDjqList", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("我的优惠券");
                }
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : Backend.list("coupons")) {
                    JsonObject c = e.getAsJsonObject();
                    if (c.get("player_id").getAsString().equals(player.get("id").getAsString())) {
                        rows.append(row(c.get("title").getAsString() + " " + c.get("amount").getAsString() + "元（满"
                                + c.get("min_pay").getAsString() + "元可用）", "used".equals(c.get("status").getAsString())
                                ? "已使用" : "未使用"));
                    }
                }
                return Backend.html("我的优惠券", table(rows, "您还没有优惠券"));
            }
        });
        // Feedback: the form sends content back to this page, which records it; the player's earlier
        // feedback is listed below.
        Backend.register("public/addFeedback", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("意见反馈");
                }
                String id = player.get("id").getAsString();
                String content = call.param("content").trim();
                String notice = "";
                if (!content.isEmpty()) {
                    JsonObject f = new JsonObject();
                    f.addProperty("player_id", id);
                    f.addProperty("gild_id", call.param("gild_id"));
                    f.addProperty("content", content);
                    f.addProperty("time", now());
                    Backend.list("feedbacks").add(f);
                    notice = "<p>感谢您的反馈，我们会尽快处理。</p>";
                }
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : Backend.list("feedbacks")) {
                    JsonObject f = e.getAsJsonObject();
                    if (f.get("player_id").getAsString().equals(id)) {
                        rows.append(row(f.get("content").getAsString(), f.get("time").getAsString()));
                    }
                }
                return Backend.html("意见反馈", notice + form(call, "content", "请输入您的意见或建议")
                        + table(rows, "暂无反馈记录"));
            }
        });
        Backend.register("public/getCsCenterPage", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = HomeApi.gild(call.param("gild_id"));
                String qq = gild.get("qq").getAsString();
                String phone = gild.get("phone").getAsString();
                return Backend.html("客服中心", paragraphs(textPage("cs_center").get("text").getAsString())
                        + "<p><a href=\"javascript:xyapp.showQQChat('" + esc(qq) + "')\">客服QQ：" + esc(qq) + "</a></p>"
                        + "<p><a href=\"tel:" + esc(phone) + "\">客服电话：" + esc(phone) + "</a></p>");
            }
        });
        Backend.register("Subpromot/mypage", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("推广中心");
                }
                if (!player.has("is_promoter") || !"yes".equals(player.get("is_promoter").getAsString())) {
                    return Backend.html("推广中心", "<p>您还不是推广员</p>");
                }
                BigDecimal total = BigDecimal.ZERO;
                StringBuilder rows = new StringBuilder();
                for (JsonObject f : friends(player)) {
                    BigDecimal paid = BigDecimal.ZERO;
                    for (JsonObject o : ordersOf(f.get("id").getAsString(), "pay")) {
                        paid = paid.add(new BigDecimal(o.get("amount").getAsString()));
                    }
                    total = total.add(paid);
                    rows.append(row(mask(f.get("phone").getAsString()), "充值" + plain(paid) + "元"));
                }
                return Backend.html("推广中心", "<p>推广码：" + esc(player.get("invite_code").getAsString())
                        + "</p><p>推广用户充值合计：" + plain(total) + "元</p>" + table(rows, "暂无推广用户"));
            }
        });
        // The wallet: records of coin movements, and withdrawing (the coins leave the balance at once).
        Backend.register("Account/MyWalletRecords", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("钱包明细");
                }
                String id = player.get("id").getAsString();
                List<String[]> records = new ArrayList<String[]>();
                for (JsonElement e : Backend.list("orders")) {
                    JsonObject o = e.getAsJsonObject();
                    if (!PayApi.str(o, "player_id").equals(id)) {
                        continue;
                    }
                    String kind = PayApi.str(o, "kind");
                    if (kind.equals("jf") && o.has("jb")) {
                        records.add(new String[]{PayApi.str(o, "time"), "积分兑换", "+" + o.get("jb").getAsString()});
                    } else if (kind.equals("jb")) {
                        records.add(new String[]{PayApi.str(o, "time"), "购买金币", "+" + PayApi.str(o, "amount")});
                    } else if (kind.equals("pay") && PayApi.str(o, "payway").equals("jb")) {
                        records.add(new String[]{PayApi.str(o, "time"), PayApi.str(o, "title"), "-" + PayApi.str(o, "amount")});
                    }
                }
                for (JsonElement e : Backend.list("withdrawals")) {
                    JsonObject w = e.getAsJsonObject();
                    if (w.get("player_id").getAsString().equals(id)) {
                        records.add(new String[]{w.get("time").getAsString(), "提现", "-" + w.get("amount").getAsString()});
                    }
                }
                Collections.sort(records, new Comparator<String[]>() {
                    @Override
                    public int compare(String[] a, String[] b) {
                        return b[0].compareTo(a[0]);
                    }
                });
                StringBuilder rows = new StringBuilder();
                for (String[] r : records) {
                    rows.append(row(r[0] + " " + r[1], r[2]));
                }
                return Backend.html("钱包明细", "<p>当前余额：" + plain(player.get("jb").getAsBigDecimal()) + "金币</p>"
                        + table(rows, "暂无记录"));
            }
        });
        Backend.register("Account/wallet_withdraw", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("钱包余额提现");
                }
                String notice = "";
                if (!call.param("amount").isEmpty()) {
                    BigDecimal jb = player.get("jb").getAsBigDecimal();
                    BigDecimal amount;
                    try {
                        amount = new BigDecimal(call.param("amount").trim());
                    } catch (NumberFormatException e) {
                        amount = BigDecimal.ZERO;
                    }
                    if (amount.signum() <= 0) {
                        notice = "<p>请输入正确的提现金额</p>";
                    } else if (amount.compareTo(jb) > 0) {
                        notice = "<p>余额不足</p>";
                    } else {
                        player.add("jb", new JsonPrimitive(jb.subtract(amount).stripTrailingZeros()));
                        JsonObject w = new JsonObject();
                        w.addProperty("player_id", player.get("id").getAsString());
                        w.addProperty("amount", plain(amount));
                        w.addProperty("time", now());
                        Backend.list("withdrawals").add(w);
                        notice = "<p>提现申请已提交：" + plain(amount) + "金币</p>";
                    }
                }
                return Backend.html("钱包余额提现", notice + paragraphs(textPage("withdraw").get("text").getAsString())
                        + "<p>可提现余额：" + plain(player.get("jb").getAsBigDecimal()) + "金币</p>"
                        + form(call, "amount", "提现金币数"));
            }
        });
        Backend.register("Account/rebate_request", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("返利申诉");
                }
                String content = call.param("content").trim();
                String notice = "";
                if (!content.isEmpty()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("player_id", player.get("id").getAsString());
                    r.addProperty("content", content);
                    r.addProperty("status", "待处理");
                    r.addProperty("time", now());
                    Backend.list("rebate_requests").add(r);
                    notice = "<p>申诉已提交</p>";
                }
                return Backend.html("返利申诉", notice + paragraphs(textPage("rebate").get("text").getAsString())
                        + form(call, "content", "游戏账号、充值金额和时间"));
            }
        });
        Backend.register("Account/MyRebateRequestOrders", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage("返利申诉记录");
                }
                StringBuilder rows = new StringBuilder();
                for (JsonElement e : Backend.list("rebate_requests")) {
                    JsonObject r = e.getAsJsonObject();
                    if (r.get("player_id").getAsString().equals(player.get("id").getAsString())) {
                        rows.append(row(r.get("time").getAsString() + " " + r.get("content").getAsString(),
                                r.get("status").getAsString()));
                    }
                }
                return Backend.html("返利申诉记录", table(rows, "暂无申诉记录"));
            }
        });
        Backend.register("public/jifen_rule_invite", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return textHtml("jifen_rule_invite");
            }
        });
        Backend.register("path:/access/core/agreement.html", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return textHtml("agreement");
            }
        });
    }

    static void registerOrders(String ma, final String kind, final String title) {
        Backend.register(ma, new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = pagePlayer(call);
                if (player == null) {
                    return loginPage(title);
                }
                StringBuilder rows = new StringBuilder();
                for (JsonObject o : ordersOf(player.get("id").getAsString(), kind)) {
                    rows.append(row(PayApi.str(o, "time") + " " + PayApi.str(o, "title") + " 订单号"
                            + PayApi.str(o, "order_id"), PayApi.str(o, "amount")));
                }
                return Backend.html(title, table(rows, "暂无订单"));
            }
        });
    }

    /** The player of a page: the session's, else the one whose phone the player_name parameter names. */
    static JsonObject pagePlayer(Backend.Call call) {
        JsonObject player = call.player();
        if (player == null && !call.param("player_name").isEmpty()) {
            player = Backend.find("players", "phone", call.param("player_name"));
        }
        return player;
    }

    /** The first row of a settings list of data/user.json. */
    static JsonObject setting(String name) {
        return Backend.list(name).get(0).getAsJsonObject();
    }

    static JsonObject textPage(String key) {
        return Backend.find("text_pages", "key", key);
    }

    /** A plain text page; {name} marks in the text take the values of the exchange and invite settings. */
    static String textHtml(String key) {
        JsonObject page = textPage(key);
        String text = page.get("text").getAsString();
        for (String list : new String[]{"jf_exchange", "invite_settings"}) {
            for (java.util.Map.Entry<String, JsonElement> e : setting(list).entrySet()) {
                text = text.replace("{" + e.getKey() + "}", e.getValue().getAsString());
            }
        }
        return Backend.html(esc(page.get("title").getAsString()), paragraphs(text));
    }

    static List<JsonObject> friends(JsonObject player) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("players")) {
            JsonObject p = e.getAsJsonObject();
            if (p.has("inviter_id") && p.get("inviter_id").getAsString().equals(player.get("id").getAsString())) {
                out.add(p);
            }
        }
        return out;
    }

    static List<JsonObject> ordersOf(String playerId, String kind) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (PayApi.str(o, "player_id").equals(playerId) && PayApi.str(o, "kind").equals(kind)) {
                out.add(0, o);
            }
        }
        return out;
    }

    /** The messages to everyone and to this player. */
    static List<JsonObject> messagesOf(String playerId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            String to = m.get("player_id").getAsString();
            if (to.equals("") || to.equals(playerId)) {
                out.add(m);
            }
        }
        return out;
    }

    static JsonObject message(String playerId, String messageId) {
        for (JsonObject m : messagesOf(playerId)) {
            if (m.get("id").getAsString().equals(messageId)) {
                return m;
            }
        }
        return null;
    }

    static String loginPage(String title) {
        return Backend.html(title, "<p>请先登录</p>");
    }

    static String row(String left, String right) {
        return "<tr><td>" + esc(left) + "</td><td>" + esc(right) + "</td></tr>";
    }

    static String table(StringBuilder rows, String empty) {
        return rows.length() == 0 ? "<p>" + empty + "</p>" : "<table>" + rows + "</table>";
    }

    /** A form that sends one field back to the page it is on, with the page's own query. */
    static String form(Backend.Call call, String field, String hint) {
        StringBuilder hidden = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : call.query.entrySet()) {
            if (!e.getKey().equals(field)) {
                hidden.append("<input type=\"hidden\" name=\"").append(esc(e.getKey())).append("\" value=\"")
                        .append(esc(e.getValue())).append("\">");
            }
        }
        return "<form method=\"get\" action=\"" + esc(call.path) + "\">" + hidden + "<input name=\"" + field
                + "\" placeholder=\"" + esc(hint) + "\"><button type=\"submit\">提交</button></form>";
    }

    static String paragraphs(String text) {
        StringBuilder out = new StringBuilder();
        for (String line : text.split("\n")) {
            out.append("<p>").append(esc(line)).append("</p>");
        }
        return out.toString();
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String plain(BigDecimal v) {
        return v.stripTrailingZeros().toPlainString();
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
    }
}
