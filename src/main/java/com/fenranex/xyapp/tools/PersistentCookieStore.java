/*
 * Wraps an in-memory CookieStore and mirrors each add and remove into a SharedPreferences file,
 * one JSON entry per cookie. The constructor reloads those entries into memory and drops any that
 * have expired. Reads go straight to the memory store.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * A CookieStore kept in SharedPreferences, so that the login cookie outlives the instance and the app.
 */
public class PersistentCookieStore implements CookieStore {
    private static final String COOKIE_PREFS = "CookiePrefsFile";
    private final SharedPreferences prefs;
    private final CookieStore store = new CookieManager().getCookieStore();

    public PersistentCookieStore(Context context) {
        prefs = context.getSharedPreferences(COOKIE_PREFS, Context.MODE_PRIVATE);
        // Each entry is rebuilt from its JSON. An entry that fails to parse is printed and
        // skipped, so one bad entry does not stop the rest from loading.
        for (Object saved : prefs.getAll().values()) {
            try {
                JSONObject o = new JSONObject(saved.toString());
                HttpCookie cookie = new HttpCookie(o.getString("name"), o.getString("value"));
                cookie.setDomain(o.optString("domain", null));
                cookie.setPath(o.optString("path", null));
                long expires = o.optLong("expires", -1);
                if (expires != -1) {
                    // Expiry is saved as an absolute time and turned back into a remaining age, so
                    // an entry saved as expiring at now + 60000 ms gets a max age of 60 s. A value
                    // of -1 leaves the cookie with no age, so it is restored on every start.
                    cookie.setMaxAge((expires - System.currentTimeMillis()) / 1000);
                }
                if (!cookie.hasExpired()) {
                    store.add(URI.create(o.getString("uri")), cookie);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static String key(URI uri, HttpCookie cookie) {
        // Keys combine the domain, or the host when there is no domain, with the name. Cookie sid
        // for host example.com gives "example.com|sid", and a later cookie with the same key
        // replaces the saved one.
        return (cookie.getDomain() != null ? cookie.getDomain() : uri.getHost()) + "|" + cookie.getName();
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        store.add(uri, cookie);
        SharedPreferences.Editor editor = prefs.edit();
        // A server deletes a cookie by sending it already expired, so the saved entry is removed
        // instead of written.
        if (cookie.hasExpired()) {
            editor.remove(key(uri, cookie));
        } else {
            JSONObject o = new JSONObject();
            try {
                // Only the scheme and host are kept, so the restored cookie is filed under the
                // site root.
                o.put("uri", new URI(uri.getScheme(), uri.getHost(), null, null).toString());
                o.put("name", cookie.getName());
                o.put("value", cookie.getValue());
                o.put("domain", cookie.getDomain());
                o.put("path", cookie.getPath());
                o.put("expires", cookie.getMaxAge() < 0 ? -1 : System.currentTimeMillis() + cookie.getMaxAge() * 1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
            editor.putString(key(uri, cookie), o.toString());
        }
        // apply writes to disk in the background, while the memory store already holds the change.
        editor.apply();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        prefs.edit().remove(key(uri, cookie)).apply();
        return store.remove(uri, cookie);
    }

    @Override
    public boolean removeAll() {
        prefs.edit().clear().apply();
        return store.removeAll();
    }
}
