/*
 * Gives every Robolectric test a running backend with its data and canned answers reset, plus
 * helpers that the test classes share. Network answers arrive on other threads and are delivered
 * through the main looper, so waitFor and settle keep running that looper in 20 ms steps. post and
 * readAll talk to the backend directly over HttpURLConnection. loginAs uses them to log in the way
 * the app does, and leaves the app's cookie store and preferences filled.
 */
package com.fenranex.xyapp;

import android.os.Looper;
import android.preference.PreferenceManager;

import com.fenranex.backend.AccountApi;
import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.fenranex.xyapp.tools.PersistentCookieStore;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the backend stand-in with fresh data before each test; helpers to wait for answers and log in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void startBackend() throws Exception {
        // Reset and restore run before every test, so data changes and answers overridden through
        // TestAnswers in one test do not carry into the next.
        Backend.start();
        Backend.reset();
        TestAnswers.restore();
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // This sets a ten-second deadline. With 20 ms sleeps between polls, that allows roughly
        // 500 polls before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // The looper is idled before the condition is read, so callbacks already posted by a
            // network thread have run when it is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in time");
    }

    /** Lets the main looper run for a while, for asserting that something did not happen. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        OutputStream out = c.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new String(readAll(c), "UTF-8");
    }

    static byte[] readAll(HttpURLConnection c) throws Exception {
        java.io.InputStream in = c.getInputStream();
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // The loop reads until read returns -1 at end of stream, then returns everything collected
        // as one array.
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }

    /** Logs the phone in through the backend's SMS code, with the app's cookie store and preferences. */
    public static void loginAs(String phone) throws Exception {
        // The default handler is set before the first request, so the session cookie in the login
        // answer is stored in the app's PersistentCookieStore for later requests.
        CookieHandler.setDefault(new CookieManager(new PersistentCookieStore(RuntimeEnvironment.getApplication()),
                CookiePolicy.ACCEPT_ALL));
        post(com.fenranex.xyapp.bean.ServerApi.getSmsCode, "phone=" + phone);
        // The code is read from AccountApi.SMS, where the backend keeps the code it issued for
        // this phone. The getSmsCode post above must therefore come first.
        String answer = post(com.fenranex.xyapp.bean.ServerApi.player_login,
                "phone=" + phone + "&code=" + AccountApi.SMS.get(phone));
        // player_id comes from the answer's data object. commit writes synchronously, so
        // activities built right after this call see the login.
        String playerId = new org.json.JSONObject(answer).getJSONObject("data").getString("player_id");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", phone).putString("player_id", playerId).commit();
    }
}
