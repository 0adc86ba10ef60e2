/*
 * Backend stand-in: one gpg's detail, description and gifts (data/gifts.json: each gift's code stock,
 * and the claims), the new-discount and pre-order lists, and the player's own game list ("my_games")
 * and pre-orders ("preorders"), kept in the state (see Backend).
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.List;

public class GameApi {

    static final int PAGE_SIZE = 10;
    /** How many of the newest gpgs the new-discount list shows. */
    static final int NEW_SELL_COUNT = 10;

    static void register() {
        // One gpg with its game, platform and the discount that applies to this player now.
        Backend.register("game/getInfoByGpgidV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gpg = Backend.find("gpgs", "gpg_id", call.param("game_id"));
                if (gpg == null) {
                    return Backend.fail("游戏不存在");
                }
                JsonObject g = BrowseApi.gameOf(gpg);
                String first = gpg.get("my_discount_first").getAsString();
                String normal = gpg.get("my_discount").getAsString();
                boolean rebate = gpg.get("benefit_type").getAsString().equals("2");
                JsonObject d = new JsonObject();
                d.addProperty("g_id", g.get("id").getAsString());
                d.addProperty("name", g.get("name").getAsString());
                d.addProperty("download_url", g.get("download_url").getAsString());
                d.addProperty("my_discount", normal);
                d.addProperty("my_discount_first", first);
                d.addProperty("platform_name", BrowseApi.platformName(gpg));
                d.addProperty("size", BrowseApi.size(g));
                d.addProperty("icon", g.get("icon").getAsString());
                d.addProperty("current_discount", PayApi.isFirst(call.player(), gpg) ? first : normal);
                d.addProperty("category_name", g.get("category_name").getAsString());
                d.addProperty("block_download", "no");
                d.addProperty("block_download_txt", "");
                if (rebate) {
                    d.addProperty("first_charge_txt", "充值返利" + gpg.get("my_rebate").getAsString() + "%");
                    d.addProperty("normal_charge_txt", "返利以金币发放到账户");
                } else {
                    d.addProperty("first_charge_txt", "首充" + first + "折");
                    d.addProperty("normal_charge_txt", "续充" + normal + "折");
                }
                d.addProperty("benefit_type", gpg.get("benefit_type").getAsString());
                d.addProperty("platform_id", gpg.get("platform_id").getAsString());
                d.addProperty("my_rebate", gpg.get("my_rebate").getAsString());
                JsonObject o = Backend.ok(d);
                o.addProperty("notice", "请填写在" + BrowseApi.platformName(gpg) + "注册的《" + g.get("name").getAsString() + "》账号");
                return o;
            }
        });
        // Adds the gpg to the player's games (a download does this).
        Backend.register("game/addMyGameItem", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject gpg = Backend.find("gpgs", "gpg_id", call.param("game_id"));
                if (gpg == null) {
                    return Backend.fail("游戏不存在");
                }
                if (myGame(player, gpg) == null) {
                    addMyGame(player, gpg);
                }
                return Backend.ok("已添加到我的游戏");
            }
        });
        // The description and screenshots of the gpg's game.
        Backend.register("public/getGameInfoByGpgid", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject gpg = Backend.find("gpgs", "gpg_id", call.param("gpg_id"));
                if (gpg == null) {
                    return Backend.fail("游戏不存在");
                }
                JsonObject g = BrowseApi.gameOf(gpg);
                JsonObject d = new JsonObject();
                d.addProperty("des", g.get("des").getAsString());
                // every screenshot the game has; a game without any has no shots
                if (g.has("shots")) {
                    d.add("shots", g.get("shots"));
                }
                return Backend.ok(d);
            }
        });
        // The gpg's gifts with how many codes are taken and whether this player has one.
        Backend.register("public/getGiftListByGpgidV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                JsonArray rows = new JsonArray();
                for (JsonElement e : Backend.list("gifts")) {
                    JsonObject gift = e.getAsJsonObject();
                    if (!gift.get("gpg_id").getAsString().equals(call.param("gpg_id"))) {
                        continue;
                    }
                    int total = gift.get("total_count").getAsInt();
                    JsonObject o = new JsonObject();
                    o.addProperty("gift_id", gift.get("gift_id").getAsString());
                    o.addProperty("name", gift.get("name").getAsString());
                    o.addProperty("content", gift.get("content").getAsString());
                    o.addProperty("total_count", total);
                    o.addProperty("get_count", total - gift.getAsJsonArray("codes").size());
                    o.addProperty("player_ever_get", String.valueOf(claimOf(player, gift) != null));
                    rows.add(o);
                }
                // a gpg without gifts answers null data
                return Backend.ok(rows.size() == 0 ? JsonNull.INSTANCE : rows);
            }
        });
        // Takes a code from the gift's stock and records it for the player; one code per player.
        Backend.register("public/getGiftCode", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject gift = Backend.find("gifts", "gift_id", call.param("gift_id"));
                if (gift == null) {
                    return Backend.fail("礼包不存在");
                }
                if (claimOf(player, gift) != null) {
                    return Backend.fail("您已经领取过该礼包");
                }
                JsonArray codes = gift.getAsJsonArray("codes");
                if (codes.size() == 0) {
                    return Backend.fail("礼包已被领完");
                }
                String code = codes.remove(0).getAsString();
                JsonObject claim = new JsonObject();
                claim.addProperty("gift_id", gift.get("gift_id").getAsString());
                claim.addProperty("player_id", player.get("id").getAsString());
                claim.addProperty("code", code);
                Backend.list("gift_claims").add(claim);
                JsonObject o = Backend.ok(new com.google.gson.JsonPrimitive(code));
                o.addProperty("msg", "领取成功");
                return o;
            }
        });
        // The games still to come out, with their pre-order count and whether this player has one.
        Backend.register("public/getMyPreOrderGame", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                JsonArray rows = new JsonArray();
                for (JsonElement e : Backend.list("games")) {
                    JsonObject g = e.getAsJsonObject();
                    if (!g.get("pre").getAsString().equals("yes")) {
                        continue;
                    }
                    List<JsonObject> gpgs = HomeApi.gpgsOf(g.get("id").getAsString());
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.get("id").getAsString());
                    o.addProperty("name", g.get("name").getAsString());
                    o.addProperty("platform_name", gpgs.isEmpty() ? "" : BrowseApi.platformName(gpgs.get(0)));
                    o.addProperty("discount_first", gpgs.isEmpty() ? "" : gpgs.get(0).get("my_discount_first").getAsString());
                    o.addProperty("icon", g.get("icon").getAsString());
                    o.addProperty("up_time", g.get("up_time").getAsString());
                    o.addProperty("category_name", g.get("category_name").getAsString());
                    o.addProperty("size", BrowseApi.size(g));
                    o.addProperty("preorder_num", String.valueOf(g.get("preorder_num").getAsInt() + preorderCount(g)));
                    o.addProperty("is_mine", preorderOf(player, g) != null ? "yes" : "no");
                    rows.add(o);
                }
                return Backend.ok(rows);
            }
        });
        // Records the player's pre-order of a game still to come out.
        Backend.register("game/addMyPreOrder", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject g = Backend.find("games", "id", call.param("game_id"));
                if (g == null || !g.get("pre").getAsString().equals("yes")) {
                    return Backend.fail("该游戏不能预约");
                }
                if (preorderOf(player, g) != null) {
                    return Backend.fail("您已预约过该游戏");
                }
                JsonObject p = new JsonObject();
                p.addProperty("player_id", player.get("id").getAsString());
                p.addProperty("game_id", g.get("id").getAsString());
                Backend.list("preorders").add(p);
                return Backend.ok("预约成功");
            }
        });
        // The newest discounts.
        Backend.register("public/getNewSellGpg", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray rows = new JsonArray();
                for (JsonObject gpg : BrowseApi.sortedGpgs("created")) {
                    if (rows.size() < NEW_SELL_COUNT) {
                        rows.add(BrowseApi.gpgRow(gpg));
                    }
                }
                return Backend.ok(rows);
            }
        });
        // The player's games, the last added first, paged.
        Backend.register("game/getPgpg", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonArray all = new JsonArray();
                JsonArray mine = Backend.list("my_games");
                for (int i = mine.size() - 1; i >= 0; i--) {
                    JsonObject m = mine.get(i).getAsJsonObject();
                    if (m.get("player_id").getAsString().equals(player.get("id").getAsString())) {
                        all.add(pgpgRow(Backend.find("gpgs", "gpg_id", m.get("gpg_id").getAsString()), player));
                    }
                }
                return Backend.ok(Backend.page(all, call.intParam("query_page", 1), PAGE_SIZE));
            }
        });
        // AddGameActivity: every gpg of the platform, newest first, with is_mine for this player, paged.
        Backend.register("game/addGpgPrev", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonArray all = new JsonArray();
                for (JsonObject gpg : BrowseApi.sortedGpgs("created")) {
                    all.add(pgpgRow(gpg, player));
                }
                return Backend.ok(Backend.page(all, call.intParam("query_page", 1), PAGE_SIZE));
            }
        });
        // AddGameActivity: adds a gpg to the player's games or removes it.
        Backend.register("game/setMyGameItem", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject player = call.player();
                if (player == null) {
                    return Backend.needLogin();
                }
                JsonObject gpg = Backend.find("gpgs", "gpg_id", call.param("game_id"));
                if (gpg == null) {
                    return Backend.fail("游戏不存在");
                }
                JsonObject mine = myGame(player, gpg);
                if (call.param("action").equals("add")) {
                    if (mine != null) {
                        return Backend.fail("该游戏已在我的游戏中");
                    }
                    addMyGame(player, gpg);
                    return Backend.ok("添加成功");
                } else if (call.param("action").equals("remove")) {
                    if (mine == null) {
                        return Backend.fail("该游戏不在我的游戏中");
                    }
                    Backend.list("my_games").remove(mine);
                    return Backend.ok("删除成功");
                }
                return Backend.fail("未知操作");
            }
        });
        // The explanation pages GameDetailActivity opens in a popup.
        Backend.register("public/aboutDiscount", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.html("折扣说明", "<p>首充折扣只用于每个游戏账号的第一笔充值，之后的充值按续充折扣计算。</p>"
                        + "<p>折扣以实际支付金额计算，例如3.8折充值100元只需支付38元。</p>");
            }
        });
        Backend.register("public/aboutRebate", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.html("返利说明", "<p>返利游戏按原价充值，充值后按返利比例以金币返还到您的账户。</p>"
                        + "<p>金币可用于游戏充值，1金币=1元。</p>");
            }
        });
    }

    /** A gpg as my games and the add list show it (the gpg_id rows of NetDataConvertUtility). */
    static JsonObject pgpgRow(JsonObject gpg, JsonObject player) {
        JsonObject o = BrowseApi.gpgRow(gpg);
        o.addProperty("discount_first", gpg.get("my_discount_first").getAsString());
        o.addProperty("is_mine", myGame(player, gpg) != null ? "yes" : "no");
        return o;
    }

    static JsonObject myGame(JsonObject player, JsonObject gpg) {
        for (JsonElement e : Backend.list("my_games")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("player_id").getAsString().equals(player.get("id").getAsString())
                    && m.get("gpg_id").getAsString().equals(gpg.get("gpg_id").getAsString())) {
                return m;
            }
        }
        return null;
    }

    static void addMyGame(JsonObject player, JsonObject gpg) {
        JsonObject m = new JsonObject();
        m.addProperty("player_id", player.get("id").getAsString());
        m.addProperty("gpg_id", gpg.get("gpg_id").getAsString());
        Backend.list("my_games").add(m);
    }

    static JsonObject claimOf(JsonObject player, JsonObject gift) {
        if (player == null) {
            return null;
        }
        for (JsonElement e : Backend.list("gift_claims")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("player_id").getAsString().equals(player.get("id").getAsString())
                    && c.get("gift_id").getAsString().equals(gift.get("gift_id").getAsString())) {
                return c;
            }
        }
        return null;
    }

    static JsonObject preorderOf(JsonObject player, JsonObject game) {
        if (player == null) {
            return null;
        }
        for (JsonElement e : Backend.list("preorders")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("player_id").getAsString().equals(player.get("id").getAsString())
                    && p.get("game_id").getAsString().equals(game.get("id").getAsString())) {
                return p;
            }
        }
        return null;
    }

    static int preorderCount(JsonObject game) {
        int n = 0;
        for (JsonElement e : Backend.list("preorders")) {
            if (e.getAsJsonObject().get("game_id").getAsString().equals(game.get("id").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
