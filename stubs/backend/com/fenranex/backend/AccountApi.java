/* Backend stand-in: SMS codes, login and logout. The SMS gateway's stand-in writes each code to the log. */
package com.fenranex.backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AccountApi {

    /** The last code issued per phone, as the SMS gateway would have sent it. */
    public static final Map<String, String> SMS = new HashMap<String, String>();
    private static final Random RANDOM = new Random();

    static void register() {
        Backend.register("public/getSmsCode", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                String phone = call.param("phone");
                if (!phone.matches("1\\d{10}")) {
                    return Backend.fail("手机号码格式不正确");
                }
                String code = String.valueOf(100000 + RANDOM.nextInt(900000));
                SMS.put(phone, code);
                Backend.log("sms to " + phone + ": " + code);
                return Backend.ok("验证码已发送");
            }
        });
        Backend.register("public/player_login", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                String phone = call.param("phone");
                String code = SMS.get(phone);
                if (code == null || !code.equals(call.param("code"))) {
                    return Backend.fail("验证码错误");
                }
                SMS.remove(phone);
                JsonObject player = Backend.find("players", "phone", phone);
                if (player == null) {
                    player = new JsonObject();
                    int id = 1000;
                    for (com.google.gson.JsonElement e : Backend.list("players")) {
                        id = Math.max(id, e.getAsJsonObject().get("id").getAsInt());
                    }
                    player.addProperty("id", String.valueOf(id + 1));
                    player.addProperty("phone", phone);
                    player.addProperty("jb", 0);
                    player.addProperty("jf", 0);
                    player.addProperty("invite_code", "X" + player.get("id").getAsString());
                    Backend.list("players").add(player);
                }
                call.login(player);
                JsonObject data = new JsonObject();
                data.addProperty("player_id", player.get("id").getAsString());
                return Backend.ok(data);
            }
        });
        Backend.register("account/logout", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                call.logout();
                return Backend.ok("已退出");
            }
        });
    }
}
