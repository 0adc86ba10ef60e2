/*
 * Exercises MainActivity's home screen: the unread-message badge, contact buttons, exit on a
 * double back press, the banner, the home ad, and the paged home list with its new and hot modes.
 * It also covers the horizontal lists, the shortcut buttons, and keeping the shown tab across a
 * login. startMain builds the activity and waits for home rows. Tests then click views and collect
 * intents with started or clickAndGet, both of which drain StartTest.nextStarted. The list pages
 * through simulated drags on its wrapper (pull, pullHomeList), and row order is checked against
 * the Backend games table. Tests change Backend rows before startMain so the first load sees them.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.fenranex.xyapp.bean.Game;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static com.fenranex.xyapp.StartTest.nextStarted;
import static com.fenranex.xyapp.StartTest.shownTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity and HomeFragment against the stand-in. */
public class MainHomeTest extends AppTestBase {

    /**
     * Set by startMain, or directly in the login test. list() reads through it, so it must be
     * assigned first.
     */
    private MainActivity main;

    private MainActivity startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returning only once rows exist gives every test the first page (5 rows) to work on.
        waitFor(() -> list().getCount() > 0);
        return main;
    }

    private ListView list() {
        return (ListView) main.findViewById(R.id.home_game_list);
    }

    /** The first activity started since the last call whose class name or data is what; the others are dropped. */
    static Intent started(String what) {
        // Consumes intents until one matches or the queue is empty, so the skipped ones are lost
        // to later calls. Intents without a component, such as dial or chat URIs, are matched by
        // their data string.
        for (Intent i; (i = nextStarted()) != null; ) {
            if (i.getComponent() != null ? i.getComponent().getClassName().equals(what) : what.equals(i.getDataString())) {
                return i;
            }
        }
        return null;
    }

    static Intent clickAndGet(View v, Class<?> opened) {
        // The empty loop drains earlier starts so only those caused by this click can match.
        while (nextStarted() != null) {
        }
        v.performClick();
        // Runs work the click posted to the main thread, so starts that are posted rather than
        // immediate are recorded too.
        shadowOf(Looper.getMainLooper()).idle();
        return started(opened.getName());
    }

    /** A finger drags over the view by dy pixels and lets go. */
    static void pull(View v, float dy) {
        // All events share down time t, and moves are stamped 10 ms apart.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move covers a quarter of dy. For dy 400 that is y+100, +200, +300 and +400, then UP
        // at y+400 at t+50; a negative dy drags upward.
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** Pulls the home list down (refresh) or, scrolled to its end, up (load more), and waits for the answer. */
    private void pullHomeList(boolean more, final int expectedRows) throws Exception {
        ViewGroup wrapper = (ViewGroup) main.findViewById(R.id.list_wrapper);
        // The wrapper's last child is the ScrollView. Scrolling to its child's height puts it at
        // the end for load-more, and 0 puts it at the top for refresh.
        ScrollView scroll = (ScrollView) wrapper.getChildAt(wrapper.getChildCount() - 1);
        scroll.scrollTo(0, more ? scroll.getChildAt(0).getHeight() : 0);
        pull(wrapper, more ? -400 : 400);
        // Two seconds of looper time let the wrapper finish its delayed work before the row count
        // is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> list().getCount() == expectedRows);
    }

    /**
     * Counts games whose "pre" is "no", the ceiling on how many the home lists can hold.
     */
    private static int gamesOut() {
        int n = 0;
        for (JsonElement e : Backend.list("games")) {
            n += e.getAsJsonObject().get("pre").getAsString().equals("no") ? 1 : 0;
        }
        return n;
    }

    /** The rows are distinct games, ordered by the field, the largest first. */
    private void assertRowsOrderedBy(String field) {
        Set<String> ids = new HashSet<String>();
        String prev = null;
        for (int i = 0; i < list().getCount(); i++) {
            String id = ((Game) list().getAdapter().getItem(i)).id;
            assertTrue("row " + i + " repeats", ids.add(id));
            String v = Backend.find("games", "id", id).get(field).getAsString();
            // Compares by length and then by text, which orders non-negative integers without
            // leading zeros: "99" after "100" passes because it is shorter. Equal values pass, and
            // the ids set keeps a game from appearing twice.
            assertTrue(field + " order at row " + i, prev == null || v.length() < prev.length()
                    || v.length() == prev.length() && v.compareTo(prev) <= 0);
            prev = v;
        }
    }

    @Test
    public void redDotShowsTheUnreadMessageCount() throws Exception {
        loginAs("13800000001");
        startMain();
        final TextView dot = (TextView) main.findViewById(R.id.main_tab_message_red_dot);
        waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The badge's current number is the baseline for the added message.
        final int unread = Integer.parseInt(dot.getText().toString());
        // deepCopy leaves the original message unchanged; the copy gets a new id and is addressed
        // to player 1001.
        JsonObject message = Backend.list("messages").get(0).getAsJsonObject().deepCopy();
        message.addProperty("id", "900");
        message.addProperty("player_id", "1001");
        Backend.list("messages").add(message);
        // Switching tabs makes the activity fetch the count again, now baseline + 1.
        main.findViewById(R.id.main_tab_new).performClick();
        waitFor(() -> dot.getText().toString().equals(String.valueOf(unread + 1)));
        // Marks every message read for player 1001. The next tab switch should hide the badge
        // (INVISIBLE, not GONE).
        for (JsonElement m : Backend.list("messages")) {
            JsonObject read = new JsonObject();
            read.addProperty("player_id", "1001");
            read.add("message_id", m.getAsJsonObject().get("id"));
            Backend.list("message_reads").add(read);
        }
        main.findViewById(R.id.main_tab_home).performClick();
        waitFor(() -> dot.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void floatingButtonsAndContactScreenCallTheOfficialContact() throws Exception {
        startMain();
        final View qq = main.findViewById(R.id.user_center_qq);
        final View phone = main.findViewById(R.id.user_center_phone);
        // Listeners are attached only after the contact data loads, so the test waits for them.
        waitFor(() -> qq.hasOnClickListeners() && phone.hasOnClickListeners());
        qq.performClick();
        assertNotNull(started("mqqwpa://im/chat?chat_type=wpa&uin=800012345"));
        phone.performClick();
        assertEquals(Intent.ACTION_DIAL, started("tel:4000123456").getAction());

        // ContactCsActivity dials and chats with the numbers the splash stored
        StartTest.prefs().edit().putString("ever_show_guide", "true").commit();
        StartTest.runSplash();
        Intent cs = clickAndGet(main.findViewById(R.id.user_center_cs), ContactCsActivity.class);
        ContactCsActivity contact = Robolectric.buildActivity(ContactCsActivity.class, cs).setup().get();
        contact.findViewById(R.id.btn_phone).performClick();
        assertNotNull(started("tel:4000123456"));
        contact.findViewById(R.id.btn_qq).performClick();
        assertNotNull(started("mqqwpa://im/chat?chat_type=wpa&uin=800012345"));
        contact.findViewById(R.id.popup_web_close).performClick();
        assertTrue(contact.isFinishing());
    }

    @Test
    public void hiddenContactLeavesItsButtonInert() throws Exception {
        // show_qq "false" on gild 3 is set before loading. The test waits for the phone button so
        // the qq check is not made before the data arrives.
        Backend.find("gilds", "gild_id", "3").addProperty("show_qq", "false");
        startMain();
        final View phone = main.findViewById(R.id.user_center_phone);
        waitFor(phone::hasOnClickListeners);
        assertFalse(main.findViewById(R.id.user_center_qq).hasOnClickListeners());
    }

    @Test
    public void backPressedTwiceExits() throws Exception {
        startMain();
        // The first back press only shows the toast; the second, sent right after, finishes the
        // activity.
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(main.isFinishing());
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void bannerCyclesItsSlidesAndTapsOpenTheirTargets() throws Exception {
        startMain();
        final Banner banner = (Banner) main.findViewById(R.id.home_banner);
        // Three children means the three slides are in place.
        waitFor(() -> banner.getChildCount() == 3);
        Intent page = clickAndGet(banner, WebContentActivity.class);
        assertEquals("充值满减活动", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("a=amountOff"));
        // Five seconds of looper time move the banner to its next slide: a web page, then game
        // 101, then a web page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("101", clickAndGet(banner, GameDetailActivity.class).getStringExtra("game_id"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNotNull(clickAndGet(banner, WebContentActivity.class));
    }

    @Test
    public void homeAdOpensWhenTheServerSaysSoAndItsTapOpensThePage() throws Exception {
        // show_ad "yes" on gild 3 makes startMain open HomeAdActivity with the gild's picture.
        Backend.find("gilds", "gild_id", "3").addProperty("show_ad", "yes");
        startMain();
        // One-slot array, because the lambda cannot assign a local variable.
        final Intent[] ad = new Intent[1];
        waitFor(() -> (ad[0] = started(HomeAdActivity.class.getName())) != null);
        JsonObject gild = Backend.find("gilds", "gild_id", "3");
        assertEquals(gild.get("ad_pic").getAsString(), ad[0].getStringExtra("pic"));
        HomeAdActivity shown = Robolectric.buildActivity(HomeAdActivity.class, ad[0]).setup().get();
        Intent page = clickAndGet(shown.findViewById(R.id.home_ad_pic), WebContentActivity.class);
        assertEquals(gild.get("ad_page_url").getAsString(), page.getStringExtra("url"));
        shown.findViewById(R.id.home_ad_close).performClick();
        assertTrue(shown.isFinishing());
    }

    @Test
    public void homeListPagesRefreshesAndRowsOpenTheGame() throws Exception {
        startMain();
        // The first page has 5 rows, the first load-more gives 10, and the second gives 15 capped
        // by gamesOut; a refresh goes back to 5.
        assertEquals(5, list().getCount());
        pullHomeList(true, 10);
        assertRowsOrderedBy("created");
        pullHomeList(true, Math.min(15, gamesOut()));
        pullHomeList(false, 5);
        assertRowsOrderedBy("created");
        Game first = (Game) list().getAdapter().getItem(0);
        list().performItemClick(list().getChildAt(0), 0, 0);
        // A home row opens SearchActivity, not GameDetailActivity, carrying the tapped game's id.
        assertEquals(first.id, started(SearchActivity.class.getName()).getStringExtra("game_id"));
    }

    /** Slip: a refresh that got no games emptied the rows without telling the list. */
    @Test
    public void aFailedRefreshLeavesTheListInStep() throws Exception {
        startMain();
        // TestAnswers makes getGildNewGameV3 answer with a fail status, so the refresh must leave
        // 0 rows in both the list and its adapter.
        TestAnswers.answer("public/getGildNewGameV3", "{\"status\":\"fail\",\"msg\":\"维护中\"}");
        pullHomeList(false, 0);
        assertEquals(0, list().getAdapter().getCount());
    }

    @Test
    public void newAndHotButtonsSwitchTheListAndItsPaging() throws Exception {
        startMain();
        // Identity comparison detects that the hot button replaced the list's items.
        final Object newFirst = list().getAdapter().getItem(0);
        main.findViewById(R.id.home_fragment_hot_game_btn).performClick();
        waitFor(() -> list().getCount() == 5 && list().getAdapter().getItem(0) != newFirst);
        assertRowsOrderedBy("download_count");
        pullHomeList(true, 10);
        assertRowsOrderedBy("download_count");
        main.findViewById(R.id.home_fragment_new_game_btn).performClick();
        waitFor(() -> list().getCount() == 5);
        assertRowsOrderedBy("created");
    }

    @Test
    public void horizontalListsFillAndOpenTheirScreens() throws Exception {
        startMain();
        final RecyclerView hot = (RecyclerView) main.findViewById(R.id.home_h5_game_list);
        final RecyclerView fresh = (RecyclerView) main.findViewById(R.id.new_game_list);
        final RecyclerView platforms = (RecyclerView) main.findViewById(R.id.recommend_platform_list);
        waitFor(() -> hot.getAdapter() != null && fresh.getAdapter() != null && platforms.getAdapter() != null);
        // The hot list holds at most 10 games, or fewer if fewer are out.
        assertEquals(Math.min(10, gamesOut()), hot.getAdapter().getItemCount());
        assertEquals(Backend.list("recommend_platforms").size(), platforms.getAdapter().getItemCount());
        // A short looper advance lays out the RecyclerView children before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        String id = clickAndGet(hot.getChildAt(0), SearchActivity.class).getStringExtra("game_id");
        assertEquals(Backend.find("games", "id", id).get("name").getAsString(),
                ((TextView) hot.getChildAt(0).findViewById(R.id.h5_game_item_name)).getText().toString());
        // The second platform child carries platform id "2" and that platform's name.
        Intent platform = clickAndGet(platforms.getChildAt(1), PlatformGameListActivity.class);
        assertEquals("2", platform.getStringExtra("platform_id"));
        assertEquals(Backend.find("platforms", "id", "2").get("name").getAsString(), platform.getStringExtra("platform_name"));
    }

    @Test
    public void shortcutButtonsOpenTheirScreens() throws Exception {
        startMain();
        // Each pair is a view id and the activity its click must start; the id is unboxed by the
        // Integer cast.
        Object[][] shortcuts = {
                {R.id.home_search_btn, SearchActivity.class}, {R.id.home_rank_btn, RankActivity.class},
                {R.id.home_server_btn, ServerListActivity.class}, {R.id.home_game_center_btn, GameCenterActivity.class},
                {R.id.home_fragment_all_game_btn, GameCenterActivity.class}, {R.id.all_game_more, GameCenterActivity.class},
                {R.id.home_invite_friend_btn, InviteFriendActivity.class}, {R.id.home_djq_btn, WebContentActivity.class},
                {R.id.mtv_text, WebContentActivity.class}, {R.id.home_discount_btn, DiscountDesActivity.class}};
        for (Object[] s : shortcuts) {
            assertNotNull("button opens " + s[1], clickAndGet(main.findViewById((Integer) s[0]), (Class<?>) s[1]));
        }
        assertEquals("hot_game", clickAndGet(main.findViewById(R.id.hot_recommend_more), GameListActivity.class).getStringExtra("type"));
        assertEquals("new_game", clickAndGet(main.findViewById(R.id.new_game_more), GameListActivity.class).getStringExtra("type"));
        // This button only shows a toast and starts nothing.
        main.findViewById(R.id.home_kf_btn).performClick();
        assertEquals("即将上线", ShadowToast.getTextOfLatestToast());

        // DiscountDesActivity is also built on its own, without an intent, to check its title and
        // back button.
        DiscountDesActivity des = Robolectric.buildActivity(DiscountDesActivity.class).setup().get();
        assertEquals("折扣说明", ((TextView) des.findViewById(R.id.page_title)).getText().toString());
        des.findViewById(R.id.back_btn).performClick();
        assertTrue(des.isFinishing());

        // Tapping the head switches MainActivity to the user-centre tab instead of starting an
        // activity.
        main.findViewById(R.id.home_user_head).performClick();
        assertEquals(UserCenterFragment.class, shownTab(main));
    }

    @Test
    public void loginKeepsTheShownTabAndRenewsTheUserCentre() throws Exception {
        // The controller is kept so that pause and resume can follow the login made while the
        // new-game tab is shown. After that the tab must stay the same, and exactly one
        // UserCenterFragment may exist.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        main.findViewById(R.id.main_tab_new).performClick();
        loginAs("13800000001");
        controller.pause().resume();
        assertEquals(NewGameFragment.class, shownTab(main));
        int userCentres = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            userCentres += f instanceof UserCenterFragment ? 1 : 0;
        }
        assertEquals(1, userCentres);
        main.findViewById(R.id.main_tab_mine).performClick();
        assertEquals(UserCenterFragment.class, shownTab(main));
    }
}
