/*
 * Backend stand-in: browsing the catalogue (see Backend). One platform's gpgs, the game centre's
 * filtered gpg list and its categories, the rank list, hot keywords, keyword search, one game's
 * gpgs, the server openings (data/servers.json) and the game info page.
 */
package com.fenranex.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowseApi {

    static final int PAGE_SIZE = 10;

    static void register() {
        // One platform's gpgs, newest first, as home-game rows whose id is the gpg id.
        Backend.register("front/home_rec_plat_games", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray all = new JsonArray();
                for (JsonObject gpg : sortedGpgs("created")) {
                    if (gpg.get("platform_id").getAsString().equals(call.param("platform_id"))) {
                        JsonObject g = gameOf(gpg);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", gpg.get("gpg_id").getAsString());
                        o.addProperty("name", g.get("name").getAsString());
                        o.addProperty("icon", g.get("icon").getAsString());
                        o.addProperty("info_txt", g.get("info_txt").getAsString());
                        o.addProperty("platform_name", platformName(gpg));
                        o.addProperty("benefit_txt", gpg.get("my_discount_first").getAsString() + "折");
                        all.add(o);
                    }
                }
                return Backend.ok(Backend.page(all, call.intParam("page", 1), PAGE_SIZE));
            }
        });
        // The game centre's list of all gpgs by one query_type and its query_key.
        Backend.register("public/GameCenterSearchGpg", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                String type = call.param("query_type");
                String key = call.param("query_key");
                List<JsonObject> gpgs;
                if (type.equals("new")) {
                    gpgs = sortedGpgs("created");
                } else if (type.equals("hot")) {
                    gpgs = new ArrayList<JsonObject>();
                    for (JsonObject g : HomeApi.sortedGames("download_count")) {
                        gpgs.addAll(HomeApi.gpgsOf(g.get("id").getAsString()));
                    }
                } else if (type.equals("alphabet") || type.equals("category")) {
                    String field = type.equals("alphabet") ? "letter" : "category_name";
                    gpgs = new ArrayList<JsonObject>();
                    for (JsonObject gpg : sortedGpgs("created")) {
                        if (key.equals("全部") || gameOf(gpg).get(field).getAsString().equals(key)) {
                            gpgs.add(gpg);
                        }
                    }
                } else if (type.equals("discount")) {
                    gpgs = sortedGpgs("my_discount_first");
                    if (key.equals("从低到高")) {
                        Collections.reverse(gpgs);
                    } else if (!key.equals("从高到低")) {
                        return Backend.fail("未知的排序: " + key);
                    }
                } else {
                    return Backend.fail("未知的查询类型: " + type);
                }
                JsonArray all = new JsonArray();
                for (JsonObject gpg : gpgs) {
                    all.add(gpgRow(gpg));
                }
                return Backend.ok(Backend.page(all, call.intParam("query_page", 1), PAGE_SIZE));
            }
        });
        // The category names of the games, in catalogue order, each once.
        Backend.register("public/getAllGameCategories", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray cates = new JsonArray();
                for (JsonElement e : Backend.list("games")) {
                    JsonElement name = e.getAsJsonObject().get("category_name");
                    if (!cates.contains(name)) {
                        cates.add(name);
                    }
                }
                return Backend.ok(cates);
            }
        });
        // The games by download count, each with its best discount.
        Backend.register("public/getGildRankList", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray rows = new JsonArray();
                for (JsonObject g : HomeApi.sortedGames("download_count")) {
                    List<JsonObject> gpgs = HomeApi.gpgsOf(g.get("id").getAsString());
                    if (gpgs.isEmpty()) {
                        continue;
                    }
                    JsonObject best = gpgs.get(0);
                    for (JsonObject gpg : gpgs) {
                        if (gpg.get("my_discount_first").getAsDouble() < best.get("my_discount_first").getAsDouble()) {
                            best = gpg;
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("id", g.get("id").getAsString());
                    o.addProperty("name", g.get("name").getAsString());
                    o.addProperty("platform_name", platformName(best));
                    o.addProperty("discount_first", best.get("my_discount_first").getAsString());
                    o.addProperty("icon", g.get("icon").getAsString());
                    o.addProperty("category_name", g.get("category_name").getAsString());
                    o.addProperty("size", size(g));
                    o.addProperty("download_count", g.get("download_count").getAsString());
                    rows.add(o);
                }
                return Backend.ok(rows);
            }
        });
        // The hot keywords (data/browse.json).
        Backend.register("public/getSearchHotKeywords", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return Backend.ok(Backend.list("hot_keywords"));
            }
        });
        // Every gpg of one game.
        Backend.register("public/getGpgOfGList", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonArray rows = new JsonArray();
                for (JsonObject gpg : HomeApi.gpgsOf(call.param("game_id"))) {
                    rows.add(gpgRow(gpg));
                }
                return Backend.ok(rows);
            }
        });
        // The gpgs of the games whose name holds the keyword; a blank keyword finds nothing.
        Backend.register("public/searchGpgV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                String keyword = call.param("keyword").trim();
                JsonArray rows = new JsonArray();
                for (JsonObject gpg : sortedGpgs("created")) {
                    if (!keyword.isEmpty() && gameOf(gpg).get("name").getAsString().contains(keyword)) {
                        rows.add(gpgRow(gpg));
                    }
                }
                return Backend.ok(rows);
            }
        });
        // Server openings of one day ("today"/"tomorrow", paged), or of the games whose name
        // holds the keyword (all of them, by date).
        Backend.register("public/getServerListV2", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                LocalDate today = LocalDate.now();
                LocalDate day = null;
                String keyword = call.param("keyword").trim();
                boolean byKeyword = call.form.containsKey("keyword");
                if (!byKeyword) {
                    if (call.param("time").equals("today")) {
                        day = today;
                    } else if (call.param("time").equals("tomorrow")) {
                        day = today.plusDays(1);
                    } else {
                        return Backend.fail("未知的日期: " + call.param("time"));
                    }
                }
                List<JsonObject> servers = new ArrayList<JsonObject>();
                for (JsonElement e : Backend.list("servers")) {
                    JsonObject s = e.getAsJsonObject();
                    JsonObject g = Backend.find("games", "id", s.get("game_id").getAsString());
                    if (byKeyword ? !keyword.isEmpty() && g.get("name").getAsString().contains(keyword)
                            : dateOf(s, today).equals(day)) {
                        servers.add(s);
                    }
                }
                final LocalDate now = today;
                Collections.sort(servers, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        int c = dateOf(a, now).compareTo(dateOf(b, now));
                        return c != 0 ? c : a.get("time").getAsString().compareTo(b.get("time").getAsString());
                    }
                });
                JsonArray rows = new JsonArray();
                for (JsonObject s : servers) {
                    JsonObject g = Backend.find("games", "id", s.get("game_id").getAsString());
                    LocalDate date = dateOf(s, today);
                    JsonObject o = new JsonObject();
                    o.addProperty("id", s.get("id").getAsString());
                    o.addProperty("game_id", g.get("id").getAsString());
                    o.addProperty("name", g.get("name").getAsString());
                    o.addProperty("server_name", s.get("server_name").getAsString());
                    o.addProperty("icon", g.get("icon").getAsString());
                    o.addProperty("up_time_txt", (date.equals(today) ? "今天" : date.equals(today.plusDays(1)) ? "明天"
                            : date.toString().substring(5)) + " " + s.get("time").getAsString() + " 开服");
                    o.addProperty("size", size(g));
                    o.addProperty("category_name", g.get("category_name").getAsString());
                    o.addProperty("one_des", g.get("one_des").getAsString());
                    rows.add(o);
                }
                return Backend.ok(byKeyword ? rows : Backend.page(rows, call.intParam("page", 1), PAGE_SIZE));
            }
        });
        // The game info page a server row opens (GET ...&id=<game id>).
        Backend.register("public/getGameInfoPage", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject g = Backend.find("games", "id", call.param("id"));
                if (g == null) {
                    return Backend.html("游戏详情", "<p>没有这款游戏</p>");
                }
                StringBuilder body = new StringBuilder();
                body.append("<h2>").append(g.get("name").getAsString()).append("</h2><p>")
                        .append(g.get("category_name").getAsString()).append(" | ").append(g.get("size").getAsString())
                        .append("</p><p>").append(g.get("des").getAsString()).append("</p><ul>");
                for (JsonObject gpg : HomeApi.gpgsOf(g.get("id").getAsString())) {
                    body.append("<li>").append(platformName(gpg)).append(" ")
                            .append(gpg.get("my_discount_first").getAsString()).append("折</li>");
                }
                body.append("</ul>");
                return Backend.html("游戏详情", body.toString());
            }
        });
    }

    static JsonObject gameOf(JsonObject gpg) {
        return Backend.find("games", "id", gpg.get("game_id").getAsString());
    }

    static String platformName(JsonObject gpg) {
        return Backend.find("platforms", "id", gpg.get("platform_id").getAsString()).get("name").getAsString();
    }

    /** The size in MB (the app's rows add the "M" themselves). */
    static String size(JsonObject game) {
        return game.get("size").getAsString();
    }

    /** The gpgs, the largest value of the field first (a date, or a number). */
    static List<JsonObject> sortedGpgs(final String field) {
        List<JsonObject> gpgs = new ArrayList<JsonObject>();
        for (JsonElement e : Backend.list("gpgs")) {
            gpgs.add(e.getAsJsonObject());
        }
        Collections.sort(gpgs, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                String x = a.get(field).getAsString();
                String y = b.get(field).getAsString();
                return field.equals("created") ? y.compareTo(x) : Double.compare(Double.parseDouble(y), Double.parseDouble(x));
            }
        });
        return gpgs;
    }

    /** A gpg as the gpg lists show it. */
    static JsonObject gpgRow(JsonObject gpg) {
        JsonObject g = gameOf(gpg);
        JsonObject o = new JsonObject();
        o.addProperty("gpg_id", gpg.get("gpg_id").getAsString());
        o.addProperty("name", g.get("name").getAsString());
        o.addProperty("my_discount_first", gpg.get("my_discount_first").getAsString());
        o.addProperty("icon", g.get("icon").getAsString());
        o.addProperty("platform_name", platformName(gpg));
        o.addProperty("size", size(g));
        o.addProperty("category_name", g.get("category_name").getAsString());
        o.addProperty("benefit_type", gpg.get("benefit_type").getAsString());
        o.addProperty("benefit_txt", gpg.get("benefit_type").getAsString().equals("2")
                ? "返利" + gpg.get("my_rebate").getAsString() + "%" : "");
        return o;
    }

    /** The date of a server opening: "today" and "tomorrow" count from the day asked, else a yyyy-MM-dd date. */
    static LocalDate dateOf(JsonObject server, LocalDate today) {
        String day = server.get("day").getAsString();
        return day.equals("today") ? today : day.equals("tomorrow") ? today.plusDays(1) : LocalDate.parse(day);
    }
}
