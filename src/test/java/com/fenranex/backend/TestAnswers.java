package com.fenranex.backend;

import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

/** Makes the backend stand-in give one call a fixed reply, as a server in another state would, until restore(). */
public class TestAnswers {

    private static final Map<String, Backend.Api> SAVED = new HashMap<String, Backend.Api>();

    /** ma is the call's "m/a", as the stand-in registers it. */
    public static void answer(String ma, final String json) {
        if (!SAVED.containsKey(ma)) {
            SAVED.put(ma, Backend.APIS.get(ma));
        }
        Backend.APIS.put(ma, new Backend.Api() {
            @Override
            public Object answer(Backend.Call call) {
                return JsonParser.parseString(json).getAsJsonObject();
            }
        });
    }

    public static void restore() {
        Backend.APIS.putAll(SAVED);
        SAVED.clear();
    }
}
