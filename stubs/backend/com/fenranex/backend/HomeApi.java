/* Backend stand-in: the start path and the home tab's calls (see Backend). */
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

    static void register() {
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
