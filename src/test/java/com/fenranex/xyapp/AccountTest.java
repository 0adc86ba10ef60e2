/*
 * Robolectric tests that drive the app's login screen, user centre, message tab and web containers
 * through their views, and check what they start, show and store. Small static helpers build
 * activities, click views, idle the main looper and pull started intents off the application
 * shadow, so each test can assert which activity a click started. drain() empties that queue first
 * so older starts are not matched. Backend state is changed through Backend and TestAnswers, and a
 * reply set with TestAnswers.answer stays until restore(). bridgeWorks and callFromPage reach the
 * JavaScript bridge registered as "xyapp" by reflection, the second from a thread with no Looper.
 */
package com.fenranex.xyapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.backend.AccountApi;
import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Login, the user centre, messages, the web containers and their JS bridge, MyWebViewClient. */
public class AccountTest extends AppTestBase {

    /**
     * Phone number used for every login here: AccountApi.SMS is keyed by it, and the user-centre
     * entries expect it as player_name in their urls.
     */
    static final String PHONE = "13800000001";

    /**
     * Reads a TextView's current text; a view of another type throws ClassCastException.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Hands waitFor a condition that holds once the view's text equals expected exactly, so a
     * prefix or extra spaces do not count.
     */
    static void waitText(Activity a, int id, String expected) throws Exception {
        waitFor(() -> expected.equals(text(a, id)));
    }

    /**
     * Same pattern for the latest toast only: an earlier toast with the expected text no longer
     * counts once another has replaced it.
     */
    static void waitToast(String expected) throws Exception {
        waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads from the app's default shared preferences; a missing key reads the same as a key set
     * to the empty string.
     */
    static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }

    /** The next activity started anywhere in the app. */
    static Intent next() {
        // Idling the main looper first runs queued posts, so starts that a click posts, rather
        // than does at once, are recorded before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Each call removes one intent from the application's record of started activities and
        // gives null once none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void drain() {
        // Discards starts left by setup or earlier clicks, so the following assertStarted sees
        // only the intent caused by the click under test.
        while (next() != null) {
        }
    }

    static Intent assertStarted(Class<?> c, String urlPart) {
        Intent in = next();
        assertNotNull("nothing started, expected " + c.getSimpleName(), in);
        assertEquals(c.getName(), in.getComponent().getClassName());
        // A null urlPart skips the url check, for targets that get no url extra.
        if (urlPart != null) {
            // Substring match on the url extra, which is also the failure message; e.g. the gift
            // entry only needs a=myGiftCodes&player_name= and the phone somewhere in it.
            assertTrue(in.getStringExtra("url"), in.getStringExtra("url").contains(urlPart));
        }
        return in;
    }

    /**
     * Clicks a button of the latest dialog, which must be an AlertDialog; which is one of the
     * DialogInterface.BUTTON_ constants.
     */
    static void clickDialogButton(int which) {
        // Idling before the click makes a dialog shown through a posted runnable exist; idling
        // after it runs what the button posted before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds MainActivity through setup() and switches to the mine tab; the idle lets the tab's
     * fragment attach, so its views can be found through the activity.
     */
    static MainActivity userCentre() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_mine);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Fetches a page the way the WebView would: with exactly the cookies the app handed to it. */
    static String page(String url) throws Exception {
        // Clears the default CookieHandler so HttpURLConnection adds no cookies of its own; the
        // only cookies sent are those the WebView CookieManager holds for url.
        CookieHandler.setDefault(null);
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookie = android.webkit.CookieManager.getInstance().getCookie(url);
        // No Cookie header is set when the CookieManager has nothing for this url.
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // The body is decoded as UTF-8 so the Chinese text the tests look for compares correctly.
        return new String(readAll(c), "UTF-8");
    }

    /**
     * Starts a web container with url and title extras, and setup() runs it through create, start
     * and resume.
     */
    static <T extends Activity> T open(Class<T> c, String url) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), c);
        in.putExtra("url", url);
        in.putExtra("title", "页面");
        return Robolectric.buildActivity(c, in).setup().get();
    }

    /**
     * Covers a whole login: requesting a code, a refused resend during the countdown, a missing
     * agreement, a wrong code, and then the right code, which stores the player and fills the user
     * centre.
     */
    @Test
    public void loginNeedsTheAgreementAndTheCodeTheStandInIssued() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_page_phone)).setText(PHONE);
        click(login, R.id.login_send_code_btn);
        waitFor(() -> text(login, R.id.login_send_code_btn).startsWith("已发送"));
        // Reads the code the backend recorded for this phone.
        String code = AccountApi.SMS.get(PHONE);
        click(login, R.id.login_send_code_btn);   // the countdown blocks a resend
        // The code read after the pause must be the same one, so the second click issued no new
        // code.
        settle(300);
        assertEquals(code, AccountApi.SMS.get(PHONE));
        // Cancelling the countdown timer keeps its ticks from running during the later steps.
        login.timer.cancel();

        EditText codeInput = (EditText) login.findViewById(R.id.login_page_code);
        // Picks whichever of two six-digit codes differs from the real one, so the wrong-code
        // branch is hit whatever was issued: if the code is 111111, 222222 is entered.
        codeInput.setText(code.equals("111111") ? "222222" : "111111");
        click(login, R.id.login_page_do_login_btn);
        // Checked without waiting, so this refusal happens within the click itself.
        assertEquals("请认真阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());
        click(login, R.id.login_agree_check);
        click(login, R.id.login_page_do_login_btn);
        // With the agreement ticked, the wrong code's refusal arrives as a toast and leaves no
        // username stored.
        waitToast("登录失败 验证码错误");
        assertEquals("", pref("username"));

        codeInput.setText(code);
        click(login, R.id.login_page_do_login_btn);
        // Waits for the activity to close itself; the stored username and player id come from that
        // login.
        waitFor(login::isFinishing);
        assertEquals(PHONE, pref("username"));
        assertEquals("1001", pref("player_id"));

        click(login, R.id.login_page_agreement_btn);
        assertStarted(WebContentActivity.class, "http://xyapp.example/access/core/agreement.html");

        // the session cookie makes getMyBalance answer for this player
        MainActivity main = userCentre();
        // Only the first value is waited for: the points, name and invite hint are asserted
        // straight after, so they are filled by the same answer.
        waitText(main, R.id.tv_mb_count, "500");
        assertEquals("1200", text(main, R.id.tv_jf_count));
        assertEquals(PHONE, text(main, R.id.tv_username));
        assertEquals("每邀请一位好友得200积分，已邀请1位", text(main, R.id.invite_hint));
        assertEquals(View.GONE, main.findViewById(R.id.user_center_login_btn).getVisibility());
    }

    @Test
    public void loggedOutUserCentreOffersLogin() throws Exception {
        MainActivity main = userCentre();
        // Once the hint shows the logged-out text, the name and the hidden coin row are checked
        // without waiting.
        waitText(main, R.id.invite_hint, "登录后邀请好友可获得积分");
        assertEquals("请登录", text(main, R.id.tv_username));
        assertEquals(View.GONE, main.findViewById(R.id.user_center_coins).getVisibility());
        // Setup may have started activities; draining them makes the login button's start the next
        // one.
        drain();
        click(main, R.id.user_center_login_btn);
        assertStarted(LoginActivity.class, null);
        // Logout without a session only shows a toast, within the click.
        click(main, R.id.ll_exit_login);
        assertEquals("您还没有登录哦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userCentreOpensItsEntriesRefreshesAndLogsOut() throws Exception {
        loginAs(PHONE);
        // Written before MainActivity is built, and commit() writes synchronously, so the user
        // centre reads the value when it is set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("is_promoter", "yes").commit();
        MainActivity main = userCentre();
        waitText(main, R.id.tv_mb_count, "500");
        // Each row is a view id, the activity class it must start, and a url fragment or null.
        Object[][] entries = {
                {R.id.ll_my_gift, WebContentActivity.class, "a=myGiftCodes&player_name=" + PHONE},
                {R.id.ll_invite_code, WebContentActivity.class, "a=myInviteStatus&player_name=" + PHONE},
                {R.id.ll_jf_exchange, JfExchangeActivity.class, null},
                {R.id.buy_jb, WalletActivity.class, null},
                {R.id.ll_kefu_center, WebContentFloatBtnActivity.class, "a=getCsCenterPage&gild_id=3&player_name=" + PHONE},
                {R.id.ll_order_detail, OrderDetailActivity.class, null},
                {R.id.ll_download_center, DownloadActivity.class, null},
                {R.id.ll_invite_friends, InviteFriendActivity.class, null},
                {R.id.ll_my_djq, WebContentActivity.class, "a=getMyDjqList"},
                {R.id.ll_feedback, WebContentActivity.class, "a=addFeedback&gild_id="},
                {R.id.my_promot, BeautifyWebContentActivity.class, "m=Subpromot&a=mypage"},
        };
        drain();
        // Clicks each entry in order; the next started intent must be that row's.
        for (Object[] e : entries) {
            click(main, (Integer) e[0]);
            assertStarted((Class<?>) e[1], (String) e[2]);
        }
        // My game starts no activity but switches MainActivity's tab; StartTest.shownTab reports
        // the shown fragment, and the mine tab is selected again for the pull below.
        click(main, R.id.ll_my_game);
        assertEquals(MyGameFragment.class, StartTest.shownTab(main));
        click(main, R.id.main_tab_mine);

        // a pull reloads the balance after 2 s
        Backend.find("players", "id", "1001").addProperty("jb", 777);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.user_center_swipe);
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private mListener field and onRefresh is called directly, as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Advances the main looper clock two seconds, so the delayed reload runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitText(main, R.id.tv_mb_count, "777");

        click(main, R.id.ll_exit_login);
        // The logout confirmation's positive button clears the stored username and resets the name
        // view.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("请登录", text(main, R.id.tv_username));
        assertEquals("", pref("username"));
        // After logout, a balance request posted with an empty body must in time answer with code
        // 101.
        waitFor(() -> post(ServerApi.getMyBalanceRaw, "").contains("\"code\":101"));
    }

    /** Slips: a message list without new_status crashed, and so did answers and the pull's timer after the user left. */
    @Test
    public void messagesAndThePullSurviveOddAnswersAndALeftScreen() throws Exception {
        loginAs(PHONE);
        // The canned reply has data but no new_status; it is restored once the adapter exists, so
        // later requests see the backend's real answers.
        TestAnswers.answer("message/getMyMessageListV2", "{\"status\":\"ok\",\"data\":[]}");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.id.main_tab_message);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) c.get().findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter() != null);
        TestAnswers.restore();
        click(c.get(), R.id.main_tab_mine);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) c.get().findViewById(R.id.user_center_swipe);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The tab switch, the category click and the pull all send requests inside this block, and
        // destroy runs before any of them can be answered.
        synchronized (Backend.class) {   // the stand-in answers only after the user has left
            click(c.get(), R.id.main_tab_message);
            click(c.get(), R.id.mm_2);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
            // Pause, stop and destroy run in the lifecycle order the controller expects.
            c.pause().stop().destroy();
        }
        // The pull's two-second delay and the held answers then run against the destroyed
        // activity; the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        settle(1000);
    }

    /** Slip: 确定 showed the toast but deleted nothing. */
    @Test
    public void clearCacheEmptiesTheCacheFolder() throws Exception {
        // The file sits in a subfolder of the cache dir, so clearing must remove nested entries
        // and not just top-level files.
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "image_manager_disk_cache/1.0");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[]{1});
        MainActivity main = userCentre();
        click(main, R.id.ll_clear_cache);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Asserted right after the button, so the toast comes from the click itself.
        assertEquals("缓存清理完毕", ShadowToast.getTextOfLatestToast());
        // Image and request loaders running meanwhile may write new entries; the old one is gone.
        assertFalse(cached.exists());
    }

    @Test
    public void tappingAMessageMarksItReadAndOpensIt() throws Exception {
        loginAs(PHONE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.main_tab_message);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.findViewById(R.id.message_list);
        // Waits until the adapter holds exactly one message before checking the four category
        // dots.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        int[] dots = {R.id.mhint1, R.id.mhint2, R.id.mhint3, R.id.mhint4};
        int[] shown = {View.INVISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE};   // message 1 is already read
        for (int i = 0; i < 4; i++) {
            assertEquals("dot " + i, shown[i], main.findViewById(dots[i]).getVisibility());
        }
        // mm_4 selects the fourth category; the wait ends when the list's first item has that
        // category's expected title.
        click(main, R.id.mm_4);
        waitFor(() -> "您的充值已到账".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("title")));
        assertEquals(1, list.getAdapter().getCount());   // message 6 is another player's
        // An item's read value is a drawable id: red_dot while unread, no_dot once opened.
        assertEquals(R.drawable.red_dot, ((Map<?, ?>) list.getAdapter().getItem(0)).get("read"));
        drain();
        // A null view at position 0 is enough to reach the list's item listener, which opens
        // message 4 and marks it read.
        list.performItemClick(null, 0, 0);
        assertStarted(WebContentActivity.class, "a=getMyMessageItem&message_id=4");
        waitFor(() -> Integer.valueOf(R.drawable.no_dot).equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("read")));
        // Once the message is read, the fourth category's dot hides as well.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mhint4).getVisibility());
    }

    @Test
    public void webContainersLoadTheirUrlWithTheSessionWhereTheyCopyIt() throws Exception {
        loginAs(PHONE);
        // Message 4 belongs to the logged-in player and message 6 does not, so fetching each with
        // the WebView's cookies shows whether the session was handed over.
        String mine = ServerApi.getMyMessageItem + "&message_id=4";
        for (Class<? extends BackBaseActivity> c : new Class[]{WebContentActivity.class, BeautifyWebContentActivity.class}) {
            // Cookies are cleared before each container, so whatever page() sends was copied by
            // that container's own setup.
            android.webkit.CookieManager.getInstance().removeAllCookies(null);
            BackBaseActivity a = open(c, mine);
            assertEquals(mine, shadowOf((WebView) a.findViewById(R.id.web_content_div)).getLastLoadedUrl());
            assertTrue(page(mine).contains("您为《龙城霸业》的充值已到账"));
            assertTrue(page(ServerApi.getMyMessageItem + "&message_id=6").contains("消息不存在"));
        }
        assertTrue(page("http://xyapp.example/access/core/agreement.html").contains("用户协议"));
    }

    /** Checks the container loads the url, then calls each bridge method on a fresh container and checks its work. */
    static void bridgeWorks(Callable<Activity> make, int webId, String url, Class<?> newWindow) throws Exception {
        // probe only registers the receiver and lists the bridge's methods; each method then runs
        // on a fresh activity, so one call's finish or dialog cannot affect the next.
        Activity probe = make.call();
        final Intent[] payOk = new Intent[1];
        // Captures the GamePayOK local broadcast that ShowPayOkCallback must send; the receiver
        // stays registered for the rest of the run.
        LocalBroadcastManager.getInstance(probe).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                payOk[0] = intent;
            }
        }, new IntentFilter("GamePayOK"));
        assertEquals(url, shadowOf((WebView) probe.findViewById(webId)).getLastLoadedUrl());
        Class<?> bridge = shadowOf((WebView) probe.findViewById(webId)).getJavascriptInterface("xyapp").getClass();
        // getMethods lists every public method, inherited ones too; only those annotated with
        // JavascriptInterface are called.
        for (Method m : bridge.getMethods()) {
            if (!m.isAnnotationPresent(JavascriptInterface.class)) {
                continue;
            }
            Activity a = make.call();
            WebView wv = (WebView) a.findViewById(webId);
            Object js = shadowOf(wv).getJavascriptInterface("xyapp");
            // The first argument is always the digit string and any later one the url string, so a
            // method that takes the url second is checked against that url.
            Object[] args = new Object[m.getParameterCount()];
            for (int i = 0; i < args.length; i++) {
                args[i] = i == 0 ? "4000123456" : "https://sdk.appvendor.example/x";
            }
            // Drained before the call, so next() below gives only what this method started.
            drain();
            m.invoke(js, args);
            shadowOf(Looper.getMainLooper()).idle();
            String name = m.getName();
            // Takes the start this call caused, or null for methods that start nothing, such as
            // showToast.
            Intent in = next();
            switch (name) {
                case "showToast":
                    assertEquals("4000123456", ShadowToast.getTextOfLatestToast());
                    break;
                case "showQQChat":
                    assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=4000123456", in.getDataString());
                    break;
                case "CallPhone":
                    // Joins action and data into one string so both are checked in one assertion.
                    assertEquals(Intent.ACTION_DIAL + " tel:4000123456", in.getAction() + " " + in.getDataString());
                    break;
                case "CopyToClipboard":
                    assertEquals("4000123456", ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
                    break;
                case "shareTextSys":
                    // shareTextSys starts a chooser, so the text is read from the intent wrapped
                    // in its EXTRA_INTENT.
                    assertEquals("4000123456", ((Intent) in.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
                    break;
                case "OpenNewWindow":
                case "OpenNewPopupWindow":
                    // OpenNewWindow must open the class passed as newWindow, while
                    // OpenNewPopupWindow opens CommonPopupWebActivity.
                    assertEquals((name.equals("OpenNewWindow") ? newWindow : CommonPopupWebActivity.class).getName(),
                            in.getComponent().getClassName());
                    assertEquals("https://sdk.appvendor.example/x", in.getStringExtra("url"));
                    break;
                case "GotoWallet":
                case "GotoWalletCharge":
                    assertEquals((name.equals("GotoWallet") ? WalletActivity.class : BuyJbActivity.class).getName(),
                            in.getComponent().getClassName());
                    break;
                case "showDatePickerDialog":
                case "showDateTimePicker":
                    clickDialogButton(DialogInterface.BUTTON_POSITIVE);   // today, or now for the time picker
                    // The picker hands its result back by loading a javascript: url that calls
                    // setDateCallback; only the current year is checked, as the rest depends on
                    // the clock.
                    assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("javascript:setDateCallback('"
                            + Calendar.getInstance().get(Calendar.YEAR) + "-"));
                    break;
                case "CloseWindowAndToast":
                    assertTrue(a.isFinishing());
                    break;
                case "ShowPayOk":
                    SweetAlertDialog d = (SweetAlertDialog) ShadowDialog.getLatestDialog();
                    assertEquals("4000123456", d.getTitleText());
                    // Confirming the success dialog finishes the activity.
                    d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
                    assertTrue(a.isFinishing());
                    break;
                case "ShowPayOkCallback":
                    assertTrue(a.isFinishing());
                    assertEquals("4000123456", payOk[0].getStringExtra("title"));
                    break;
                // A newly annotated bridge method fails here until a case checks it.
                default:
                    fail("unchecked bridge method " + name);
            }
        }
    }

    @Test
    public void everyJsBridgeMethodDoesItsWork() throws Exception {
        // Every container gets the same url; the last argument is the class OpenNewWindow must
        // start from it, or null.
        String url = ServerApi.jifen_rule_invite;
        bridgeWorks(() -> open(WebContentActivity.class, url), R.id.web_content_div, url, WebContentActivity.class);
        bridgeWorks(() -> open(BeautifyWebContentActivity.class, url), R.id.web_content_div, url, BeautifyWebContentActivity.class);
        bridgeWorks(() -> open(CommonPopupWebActivity.class, url), R.id.popup_web_content, url, WebContentActivity.class);
        bridgeWorks(() -> open(RawPopupWebActivity.class, url), R.id.popup_web_content, url, null);
        bridgeWorks(() -> open(RawWebContentActivity.class, url), R.id.web_content_div, url, null);
        bridgeWorks(() -> open(WebContentFloatBtnActivity.class, url), R.id.web_content_div, url, WebContentActivity.class);
        // Order pages need a logged-in player because their urls carry player_name.
        loginAs(PHONE);
        bridgeWorks(() -> Robolectric.buildActivity(OrderDetailActivity.class).setup().get(), R.id.order_pay_wrapper,
                ServerApi.getMyOrders + "&player_name=" + PHONE, WebContentActivity.class);
        // The exchange-order list is the same activity after its record_exchange_btn is clicked,
        // with its own url loaded.
        bridgeWorks(() -> {
            OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
            click(a, R.id.record_exchange_btn);
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        }, R.id.order_pay_wrapper, ServerApi.getMyExchangeOrders + "&player_name=" + PHONE, WebContentActivity.class);
    }

    /** Each link leaves a WebContentActivity (whose MyWebViewClient got no context) for another app. */
    static void linksOpenOtherApps(String... links) {
        // The container starts on an ordinary page, which must still be the last loaded url after
        // all the links, so no link was loaded inside the WebView.
        WebContentActivity a = open(WebContentActivity.class, ServerApi.jifen_rule_invite);
        WebViewClient client = shadowOf(a.wv).getWebViewClient();
        drain();
        for (String link : links) {
            // Each link must be claimed by returning true, and the next started intent's data must
            // be the exact link.
            assertTrue(client.shouldOverrideUrlLoading(a.wv, link));
            assertEquals(link, next().getDataString());
        }
        assertEquals(ServerApi.jifen_rule_invite, shadowOf(a.wv).getLastLoadedUrl());
    }

    @Test
    public void webViewClientOpensAppLinksWithoutAContextSet() {
        linksOpenOtherApps("weixin://wap/pay?prepayid=1", "alipays://platformapi/startapp");
    }

    @Test
    public void webViewClientHandsMailtoAndTelLinksToOtherApps() {
        linksOpenOtherApps("mailto:kefu@xyapp.example", "tel:4000123456");
    }

    /** Calls a bridge method as a page does: on the bridge's own thread, which has no Looper. */
    static void callFromPage(Object js, String name, Object... args) throws Exception {
        // Keeps the last public method with that name; overloads are not told apart.
        Method m = null;
        for (Method each : js.getClass().getMethods()) {
            if (each.getName().equals(name)) {
                m = each;
            }
        }
        Method method = m;
        Throwable[] thrown = new Throwable[1];
        // Runs the call on a new thread without a Looper; a throw is unwrapped from
        // InvocationTargetException, kept, and rethrown on the test thread after join.
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(js, args);
            } catch (Exception e) {
                thrown[0] = e.getCause() != null ? e.getCause() : e;
            }
        });
        bridge.start();
        bridge.join();
        if (thrown[0] != null) {
            throw new AssertionError(name + " threw on the bridge thread", thrown[0]);
        }
        // Then the main looper runs whatever the method posted to the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pickersAndToastsCalledFromThePageShow() throws Exception {
        for (Class<? extends BackBaseActivity> c : new Class[]{WebContentActivity.class, BeautifyWebContentActivity.class}) {
            WebView wv = (WebView) open(c, ServerApi.jifen_rule_invite).findViewById(R.id.web_content_div);
            Object js = shadowOf(wv).getJavascriptInterface("xyapp");
            for (String picker : new String[]{"showDatePickerDialog", "showDateTimePicker"}) {
                // Reloading the page before each picker makes the later javascript: url check see
                // only this picker's callback.
                wv.loadUrl(ServerApi.jifen_rule_invite);
                callFromPage(js, picker);
                clickDialogButton(DialogInterface.BUTTON_POSITIVE);
                assertTrue(c + " " + picker, shadowOf(wv).getLastLoadedUrl().startsWith("javascript:setDateCallback('"
                        + Calendar.getInstance().get(Calendar.YEAR) + "-"));
            }
            callFromPage(js, "showToast", "已复制");
            assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void qqChatWithoutQqInstalledSaysSoInEveryContainer() throws Exception {
        loginAs(PHONE);
        // With checkActivities on, starting an activity that nothing installed can handle throws,
        // so each container has to handle that case and show the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String url = ServerApi.jifen_rule_invite;
        // Keyed by activity, with the id of the WebView holding the bridge in each.
        Map<Activity, Integer> pages = new HashMap<>();
        pages.put(open(WebContentActivity.class, url), R.id.web_content_div);
        pages.put(open(BeautifyWebContentActivity.class, url), R.id.web_content_div);
        pages.put(open(CommonPopupWebActivity.class, url), R.id.popup_web_content);
        pages.put(open(RawPopupWebActivity.class, url), R.id.popup_web_content);
        pages.put(open(RawWebContentActivity.class, url), R.id.web_content_div);
        pages.put(Robolectric.buildActivity(OrderDetailActivity.class).setup().get(), R.id.order_pay_wrapper);
        OrderDetailActivity exchange = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        click(exchange, R.id.record_exchange_btn);
        shadowOf(Looper.getMainLooper()).idle();
        pages.put(exchange, R.id.order_pay_wrapper);
        for (Map.Entry<Activity, Integer> page : pages.entrySet()) {
            // Toasts are reset for each page, so each assertion sees only that container's toast.
            ShadowToast.reset();
            callFromPage(shadowOf((WebView) page.getKey().findViewById(page.getValue())).getJavascriptInterface("xyapp"),
                    "showQQChat", "4000123456");
            assertEquals(page.getKey().getClass().getSimpleName(), "您的手机里好像没有安装QQ", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void webContainersGiveAPageOnlyItsHostsCookiesEachOnItsOwn() throws Exception {
        loginAs(PHONE);
        // Adds a lang cookie to the app's persistent cookie store, alongside the login session.
        new PersistentCookieStore(RuntimeEnvironment.getApplication())
                .add(URI.create("https://sdk.appvendor.example"), new HttpCookie("lang", "zh"));
        String mine = ServerApi.getMyMessageItem + "&message_id=4";
        String agreement = "http://xyapp.example/access/core/agreement.html";
        android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();
        for (Class<? extends BackBaseActivity> c : new Class[]{WebContentActivity.class, BeautifyWebContentActivity.class}) {
            cookies.removeAllCookies(null);
            open(c, mine);
            String sent = cookies.getCookie(mine);
            // Both the session cookie and the lang cookie must have been set in the WebView for
            // the page url.
            assertTrue(c + " " + sent, sent.contains("PHPSESSID=") && sent.contains("lang="));
            assertTrue(page(mine).contains("您为《龙城霸业》的充值已到账"));
            open(c, agreement);
            // No cookie may be set for the agreement page's host.
            assertNull(c.getName(), cookies.getCookie(agreement));
        }
    }

    /**
     * A minimal request for driving onReceivedError; only the url and the main-frame flag vary.
     */
    static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    @Test
    public void webViewClientReplacesOnlyAFailedPageAndShowsTheWholeErrorText() {
        WebContentActivity a = open(WebContentActivity.class, ServerApi.jifen_rule_invite);
        WebViewClient client = shadowOf(a.wv).getWebViewClient();
        WebResourceError offline = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_CONNECT; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
        // A failed sub-resource must leave the page alone: no data loaded, and the first url still
        // the last one loaded.
        client.onReceivedError(a.wv, request("https://sdk.appvendor.example/img/banner.png", false), offline);
        assertNull(shadowOf(a.wv).getLastLoadData());
        assertNull(shadowOf(a.wv).getLastLoadDataWithBaseURL());
        assertEquals(ServerApi.jifen_rule_invite, shadowOf(a.wv).getLastLoadedUrl());

        // The same error on the main frame replaces the page with an error text given through
        // loadDataWithBaseURL.
        client.onReceivedError(a.wv, request(ServerApi.jifen_rule_invite, true), offline);
        // given as text, not as a data URL, so the '#' of its colour does not cut it off
        assertNull(shadowOf(a.wv).getLastLoadData());
        String shown = shadowOf(a.wv).getLastLoadDataWithBaseURL().data;
        // The check includes the closing tags, so the whole text after the colour came through.
        assertTrue(shown, shown.contains("color:#aaa;'>网络错误</span></div>"));
    }
}
