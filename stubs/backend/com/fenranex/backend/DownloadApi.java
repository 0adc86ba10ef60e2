/* Backend stand-in: the app's update check (see Backend). */
package com.fenranex.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class DownloadApi {

    static void register() {
        // AppInfo's update check (a GET): the newest of data's app_versions, as a bare object. It is
        // offered (update_switch "on") only when its version_code is above the caller's local_vc.
        Backend.register("public/getCurrentVersion", new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                JsonObject newest = null;
                for (JsonElement e : Backend.list("app_versions")) {
                    JsonObject v = e.getAsJsonObject();
                    if (newest == null || v.get("version_code").getAsInt() > newest.get("version_code").getAsInt()) {
                        newest = v;
                    }
                }
                JsonObject o = new JsonObject();
                o.addProperty("version_name", newest.get("version_name").getAsString());
                o.addProperty("version_code", newest.get("version_code").getAsString());
                o.addProperty("description", newest.get("description").getAsString());
                o.addProperty("url", newest.get("url").getAsString());
                o.addProperty("update_switch",
                        newest.get("version_code").getAsInt() > call.intParam("local_vc", 0) ? "on" : "off");
                return o;
            }
        });
    }
}
