/*
 * Backend stand-in: the start path and the home tab's calls (see Backend): the splash settings, the
 * official contact, the unread-message count (data/messages.json), the home banner, ad, new/hot list and
 * horizontal lists, and the voucher and promotion pages. Gild settings live in data/home.json.
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HomeApi {

    static final int PAGE_SIZE = 10;
    /** Rows per page of the home tab's new/hot list (getGildNewGameV3). */
    static final int LIST_PAGE_SIZE = 5;

    static void register() {
        // The splash image and the settings the app keeps in its preferences.
        Backend.register("public/getSplash", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild(call.param("gild_id"));
                JsonObject player = call.player();
                JsonObject o = Backend.ok(gild.get("splash_pic"));
                for (String key : new String[]{"redirect_page_url", "redirect_page_title", "activity_share_txt",
                        "home_top_txt", "wallet_top_txt", "gamepay_top_txt", "user_center_bg"}) {
                    o.add(key, gild.get(key));
                }
                o.add("official_contact_qq", gild.get("qq"));
                o.add("official_contact_phone", gild.get("phone"));
                o.addProperty("is_promoter", player != null && player.has("is_promoter")
                        ? player.get("is_promoter").getAsString() : "no");
                return o;
            }
        });
        // The customer-service QQ and phone (no gild is sent: the default gild's).
        Backend.register("public/getOfficialContact", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild("");
                JsonObject data = new JsonObject();
                data.add("qq", gild.get("qq"));
                data.add("phone", gild.get("phone"));
                JsonObject o = Backend.ok(data);
                o.add("show_qq", gild.get("show_qq"));
                o.add("show_phone", gild.get("show_phone"));
                return o;
            }
        });
        // How many of the player's messages (their own and those to everyone) are unread.
        Backend.register("message/checkMyMessageListV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                int count = 0;
                if (player != null) {
                    String id = player.get("id").getAsString();
                    for (JsonElement e : Backend.list("messages")) {
                        JsonObject m = e.getAsJsonObject();
                        String to = m.get("player_id").getAsString();
                        if ((to.equals("") || to.equals(id)) && !isRead(id, m.get("id").getAsString())) {
                            count++;
                        }
                    }
                }
                JsonObject data = new JsonObject();
                data.addProperty("count", count);
                return Backend.ok(data);
            }
        });
        // Whether the home tab opens its full-screen ad, and the ad.
        Backend.register("Activity/getHomeAdStatus", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild(call.param("gild_id"));
                JsonObject data = new JsonObject();
                data.add("show_ad", gild.get("show_ad"));
                data.add("page_url", gild.get("ad_page_url"));
                data.add("page_title", gild.get("ad_page_title"));
                data.add("pic", gild.get("ad_pic"));
                return Backend.ok(data);
            }
        });
        // The home banner's slides of the gild.
        Backend.register("public/getGildHomeAds", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild(call.param("gild_id"));
                JsonArray slides = new JsonArray();
                for (JsonElement e : Backend.list("home_ads")) {
                    if (e.getAsJsonObject().get("gild_id").getAsString().equals(gild.get("gild_id").getAsString())) {
                        slides.add(e);
                    }
                }
                JsonObject o = Backend.ok(slides);
                o.add("jump_type", gild.get("banner_jump_type"));
                return o;
            }
        });
        // The home tab's list of new or hot games, one page at a time.
        Backend.register("public/getGildNewGameV3", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                String type = call.param("query_type");
                if (!type.equals("new") && !type.equals("hot")) {
                    return Backend.fail("未知的查询类型");
                }
                JsonArray all = new JsonArray();
                for (JsonObject g : sortedGames(type.equals("new") ? "created" : "download_count")) {
                    JsonObject best = bestGpg(g.get("id").getAsString());
                    JsonObject o = new JsonObject();
                    o.add("id", g.get("id"));
                    o.add("name", g.get("name"));
                    o.add("icon", g.get("icon"));
                    o.add("one_des", g.get("one_des"));
                    o.add("category_name", g.get("category_name"));
                    // the list appends "M" itself
                    o.addProperty("size", g.get("size").getAsString());
                    o.add("discount_first", best.get("my_discount_first"));
                    o.add("benefit_type", best.get("benefit_type"));
                    o.addProperty("benefit_txt", best.get("benefit_type").getAsString().equals("2")
                            ? "返利" + best.get("my_rebate").getAsString() + "%" : "");
                    all.add(o);
                }
                return Backend.ok(Backend.page(all, call.intParam("query_page", 1), LIST_PAGE_SIZE));
            }
        });
        // The recommended platforms.
        Backend.register("front/home_recommend_platform", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray out = new JsonArray();
                for (JsonElement e : Backend.list("recommend_platforms")) {
                    JsonObject p = Backend.find("platforms", "id", e.getAsJsonObject().get("platform_id").getAsString());
                    JsonObject o = new JsonObject();
                    o.add("id", p.get("id"));
                    o.add("name", p.get("name"));
                    o.add("icon", p.get("icon"));
                    out.add(o);
                }
                return Backend.ok(out);
            }
        });
        // The voucher activity page (home tab's voucher button).
        Backend.register("public/djq_activity", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                StringBuilder body = new StringBuilder("<ul>");
                for (JsonElement e : Backend.list("djq_activities")) {
                    JsonObject d = e.getAsJsonObject();
                    body.append("<li>").append(d.get("title").getAsString()).append("：满")
                            .append(d.get("min_pay").getAsString()).append("减").append(d.get("amount").getAsString())
                            .append("，").append(d.get("des").getAsString()).append("</li>");
                }
                return Backend.html("代金券活动", body.append("</ul>").toString());
            }
        });
        // The coin-buying promotion of the gild (wallet and buy-coins screens): shown or not, and its page.
        Backend.register("public/getBuyJbAcitivityContent", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild(call.param("gild_id"));
                JsonObject data = new JsonObject();
                data.add("show", gild.get("buy_jb_promot_show"));
                data.add("url", gild.get("buy_jb_promot_url"));
                return Backend.ok(data);
            }
        });
        // The promotion page named by the splash, the home ad and the banner.
        Backend.register("Activity/amountOff", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gild = gild(call.param("gild_id"));
                return Backend.html(gild.get("redirect_page_title").getAsString(),
                        "<p>" + gild.get("home_top_txt").getAsString() + "</p><p>"
                                + gild.get("activity_share_txt").getAsString() + "</p>");
            }
        });
        Backend.register("front/home_hot_game", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.ok(homeGames(sortedGames("download_count"), call.intParam("page", 1)));
            }
        });
        Backend.register("front/home_new_game", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.ok(homeGames(sortedGames("created"), call.intParam("page", 1)));
            }
        });
    }

    /** The games that are out (not pre-orders), the largest value of the field first. */
    static List<JsonObject> sortedGames(final String field) {
        List<JsonObject> games = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("games")) {
            if (!"yes".equals(e.getAsJsonObject().get("pre").getAsString())) {
                games.add(e.getAsJsonObject());
            }
        }
        Collections.sort(games, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = a.get(field).getAsString();
                String y = b.get(field).getAsString();
                return x.length() != y.length() ? y.length() - x.length() : y.compareTo(x);
            }
        });
        return games;
    }

    /** The gpgs of a game. */
    static List<JsonObject> gpgsOf(String gameId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("gpgs")) {
            if (e.getAsJsonObject().get("game_id").getAsString().equals(gameId)) {
                out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    /** A gild's settings; an unknown or empty gild id gets those of the default gild "3". */
    static JsonObject gild(String gildId) {
        JsonObject gild = Backend.find("gilds", "gild_id", gildId);
        return gild != null ? gild : Backend.find("gilds", "gild_id", "3");
    }

    static boolean isRead(String playerId, String messageId) {
        for (JsonElement e : Backend.list("message_reads")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("player_id").getAsString().equals(playerId) && r.get("message_id").getAsString().equals(messageId)) {
                return true;
            }
        }
        return false;
    }

    /** The gpg of a game with the lowest first-charge discount. */
    static JsonObject bestGpg(String gameId) {
        JsonObject best = null;
        for (JsonObject gpg : gpgsOf(gameId)) {
            if (best == null || gpg.get("my_discount_first").getAsDouble() < best.get("my_discount_first").getAsDouble()) {
                best = gpg;
            }
        }
        return best;
    }

    /** The lowest discount of a game's gpgs, as its benefit text. */
    static String bestDiscount(String gameId) {
        double best = 10;
        for (JsonObject gpg : gpgsOf(gameId)) {
            best = Math.min(best, gpg.get("my_discount_first").getAsDouble());
        }
        return best + "折起";
    }

    static JsonArray homeGames(List<JsonObject> games, int page) {
        JsonArray all = new JsonArray();
        for (JsonObject g : games) {
            JsonObject o = new JsonObject();
            o.addProperty("id", g.get("id").getAsString());
            o.addProperty("name", g.get("name").getAsString());
            o.addProperty("icon", g.get("icon").getAsString());
            o.addProperty("info_txt", g.get("info_txt").getAsString());
            o.addProperty("one_des", g.get("one_des").getAsString());
            o.addProperty("benefit_txt", bestDiscount(g.get("id").getAsString()));
            all.add(o);
        }
        return Backend.page(all, page, PAGE_SIZE);
    }
}
