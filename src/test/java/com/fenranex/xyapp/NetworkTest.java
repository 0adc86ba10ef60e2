/*
 * Exercises the app's networking layer: CustomRequest posting a form through a Volley queue,
 * session cookies kept by PersistentCookieStore across store instances, HomeGamesRequest building
 * a HomeGamesBean, VolleyLoadUtility's error hook, and whether repeated searches leave extra
 * Volley dispatcher threads. Every request is asynchronous. Each test therefore stores the
 * callback's result in a field or a one-element array and polls with waitFor until it is non-null.
 * Replies are checked against the backend's own tables, read through Backend and AccountApi.
 */
package com.fenranex.xyapp;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.NetworkRequest.AfterRequest;
import com.fenranex.xyapp.NetworkRequest.HomeGamesRequest;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NetworkTest extends AppTestBase {

    /**
     * Reply of the latest volleyPost; it is reset to null before each request so the wait sees
     * only the new one, and since one field holds it, only one volleyPost may be pending at a
     * time.
     */
    private JSONObject answer;

    private JSONObject volleyPost(String url, Map<String, String> params) throws Exception {
        answer = null;
        // Each call builds a new request queue, and the error listener does nothing, so a request
        // that fails never sets answer and the wait never ends with a reply.
        Volley.newRequestQueue(RuntimeEnvironment.getApplication()).add(new CustomRequest(Request.Method.POST, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        answer = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer != null;
            }
        });
        return answer;
    }

    @Test
    public void customRequestPostsItsFormToTheStandIn() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", "123");
        // The same endpoint answers status fail for a malformed phone and ok for a well-formed
        // one.
        JSONObject bad = volleyPost(ServerApi.getSmsCode, params);
        assertEquals("fail", bad.getString("status"));
        params.put("phone", "13900000009");
        assertEquals("ok", volleyPost(ServerApi.getSmsCode, params).getString("status"));
    }

    @Test
    public void loginCookieSurvivesANewCookieStore() throws Exception {
        assertEquals("https", new java.net.URL(ServerApi.player_login).getProtocol());   // the session travels encrypted
        // Volley's HTTP stack uses the JVM's default CookieHandler, so the login's session cookie
        // is saved into a PersistentCookieStore.
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(RuntimeEnvironment.getApplication()),
                CookiePolicy.ACCEPT_ALL));
        Map<String, String> params = new HashMap<String, String>();
        params.put("phone", "13900000008");
        volleyPost(ServerApi.getSmsCode, params);
        // The login code is read from AccountApi.SMS, where the getSmsCode call just above left
        // it.
        params.put("code", com.fenranex.backend.AccountApi.SMS.get("13900000008"));
        assertEquals("ok", volleyPost(ServerApi.player_login, params).getString("status"));

        // A fresh store instance reads back the saved cookies, showing they outlive the object
        // that stored them.
        List<HttpCookie> cookies = new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies();
        assertFalse(cookies.isEmpty());
        // a new store, as after a restart, still sends the session: the stand-in knows the player
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(RuntimeEnvironment.getApplication()),
                CookiePolicy.ACCEPT_ALL));
        assertEquals("ok", volleyPost(ServerApi.getMyBalanceRaw, null).getString("status"));
        // A plain in-memory CookieManager holds no session, so the balance call is refused with
        // code 101.
        CookieHandler.setDefault(new CookieManager());
        assertEquals("101", volleyPost(ServerApi.getMyBalanceRaw, null).get("code").toString());
    }

    @Test
    public void homeGamesRequestBuildsTheBeanFromTheStandIn() throws Exception {
        final HomeGamesBean[] got = new HomeGamesBean[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gild_id", "3");
        // do_request posts the params and hands the parsed bean to the AfterRequest hook's action.
        new HomeGamesRequest(RuntimeEnvironment.getApplication(), new AfterRequest() {
            @Override
            public void action(Object data) {
                got[0] = (HomeGamesBean) data;
            }
        }).do_request(ServerApi.get_home_hot_games, params);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertFalse(got[0].getData().isEmpty());
        // The first game's name must match the games table row with the same id, so the bean's
        // fields are mapped correctly.
        assertEquals(com.fenranex.backend.Backend.find("games", "id", got[0].getData().get(0).getId()).get("name").getAsString(),
                got[0].getData().get(0).getName());
    }

    /** Slip: an unreachable or failing server only got logged, so the caller waited for ever. */
    @Test
    public void aFailedRequestReachesTheCallersErrorHook() throws Exception {
        final JSONObject[] got = new JSONObject[1];
        // A request to this module and action is expected to fail, and the callback's onError must
        // still receive a JSON object carrying a message.
        new VolleyLoadUtility(RuntimeEnvironment.getApplication()).LoadPost(ServerApi.prefix + "g=discount&m=none&a=none",
                null, new NetLoadedCallback() {
                    @Override
                    public void onError(JSONObject data) {
                        got[0] = data;
                    }
                });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertEquals("网络错误", got[0].getString("msg"));
    }

    /** Slip: every load started a request queue of its own whose threads never stopped. */
    @Test
    public void loadsShareOneRequestQueue() throws Exception {
        // Dispatcher threads are counted before and after three searches; reusing one queue means
        // the count cannot grow.
        int before = volleyThreads();
        final SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        for (int i = 0; i < 3; i++) {
            ((android.widget.EditText) a.findViewById(R.id.search_keyword)).setText("三国");
            a.findViewById(R.id.do_search_btn).performClick();
        }
        settle(500);
        assertTrue(volleyThreads() <= before);
    }

    private static int volleyThreads() {
        int n = 0;
        // getAllStackTraces covers every live thread in the JVM, including queues left by earlier
        // tests, which is why the test compares against a baseline rather than zero.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t instanceof com.android.volley.NetworkDispatcher && t.isAlive()) {
                n++;
            }
        }
        return n;
    }
}
