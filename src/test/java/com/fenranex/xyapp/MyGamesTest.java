/*
 * Drives MainActivity's new-games and my-games tabs and AddGameActivity under Robolectric, and
 * checks the rows they show against the backend tables read and edited through Backend and
 * TestAnswers. Each test builds a fresh activity and clicks a tab. It then polls with waitFor
 * until the asynchronous load lands, and runs the main looper with frames so the ListView lays out
 * its children before rows are read by position. A test cannot drag, so refreshes and end-of-list
 * loads are started by reading the listeners out of private framework fields and calling them
 * directly. Two tests hold Backend's monitor while they act, so that, as their own comments say,
 * no reply arrives in between.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The new-games tab (new discounts, pre-orders) and the my-games tab (my games, AddGameActivity, installed games). */
@Config(qualifiers = "w360dp-h740dp")
public class MyGamesTest extends AppTestBase {

    /**
     * Returns a fully set-up MainActivity with the given tab clicked and its first frames run; the
     * tab's first load may still be in flight, so callers still wait for their data.
     */
    static MainActivity main(int tab) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tab).performClick();
        frames();
        return main;
    }

    /** Lets the frames run that lay out rows. */
    static void frames() {
        // Three hundred milliseconds of main-looper time lets the posted layout passes run; a
        // ListView has children only after layout, so without this getChildAt can return null or
        // stale rows even when the adapter already holds data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static String text(View row, int id) {
        // A missing id or a non-TextView fails the test with an exception rather than yielding an
        // empty string.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static void tapRow(ListView lv, int position) {
        // Passes the position as both position and row id, with the visible child at that index as
        // the view; getChildAt counts visible children, so this matches the adapter position only
        // while the list is scrolled to the top.
        lv.performItemClick(lv.getChildAt(position), position, position);
    }

    /**
     * getDeclaredField sees only fields declared on exactly class c, so callers pass the framework
     * class that declares the field (SwipeRefreshLayout, AbsListView) rather than the view's
     * runtime class.
     */
    static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void newDiscountsRefreshAndOpenTheDetail() throws Exception {
        MainActivity main = main(R.id.main_tab_new);
        ListView lv = (ListView) main.findViewById(R.id.new_sell_list);
        // The first page holds ten discounts; waiting on the count rather than a fixed time keeps
        // the test from reading an empty adapter.
        waitFor(() -> lv.getAdapter().getCount() == 10);
        frames();
        assertEquals("龙城霸业", text(lv.getChildAt(0), R.id.game_item_name));

        // a discount added on the backend shows after a pull to refresh
        JsonObject gpg = Backend.find("gpgs", "gpg_id", "112").deepCopy();
        // A deep copy of an existing discount, given a new id and a later created value, becomes a
        // new row that keeps every other field it needs to render; the list is expected to put it
        // first, as the wait on item 0 below checks.
        gpg.addProperty("gpg_id", "150");
        gpg.addProperty("created", "2027-01-01");
        Backend.list("gpgs").add(gpg);
        // onRefresh is called on the listener read from mListener; two seconds of looper time then
        // lets the reply and its toast be posted.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.game_rank_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("刷新成功", ShadowToast.getTextOfLatestToast());
        // The adapter item is checked, not the visible row, because the rows may not be laid out
        // again yet.
        waitFor(() -> ((com.fenranex.xyapp.bean.Game) lv.getAdapter().getItem(0)).id.equals("150"));

        tapRow(lv, 0);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("150", in.getStringExtra("game_id"));
    }

    /** Slip: a reply with an incomplete game emptied and refilled the rows without telling the list. */
    @Test
    public void anIncompleteNewDiscountLeavesTheListInStep() throws Exception {
        MainActivity main = main(R.id.main_tab_new);
        ListView lv = (ListView) main.findViewById(R.id.new_sell_list);
        waitFor(() -> lv.getAdapter().getCount() == 10);
        // TestAnswers scripts the next reply of this endpoint: one complete game and one with only
        // an id, which the list is expected to drop, leaving one row.
        TestAnswers.answer("public/getNewSellGpg", "{\"status\":\"ok\",\"data\":[{\"gpg_id\":\"150\",\"name\":\"赛车\","
                + "\"platform_name\":\"百度\",\"my_discount_first\":\"3.5\",\"icon\":\"\",\"size\":\"80\"},{\"gpg_id\":\"151\"}]}");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.game_rank_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // ListView.getCount returns the count the list last took from its adapter, so waiting on
        // it and then checking the adapter's own count shows the two agree.
        waitFor(() -> lv.getCount() == 1);
        assertEquals(1, lv.getAdapter().getCount());
    }

    @Test
    public void aPreOrderMarksTheRowAndIsCounted() throws Exception {
        loginAs(GameDetailTest.PHONE);
        MainActivity main = main(R.id.main_tab_new);
        // The pre-order sub-tab's fragment sits under a child fragment manager, so find searches
        // nested managers for it.
        main.findViewById(R.id.new_game_tab_pre).performClick();
        frames();
        NewPreFragment pre = find(main.getSupportFragmentManager(), NewPreFragment.class);
        waitFor(() -> pre.getView() != null && list(pre).getAdapter() != null);
        frames();
        ListView lv = list(pre);
        // Three rows are laid out; row 0 carries a count of 170 and is not yet pre-ordered, while
        // row 1 is already pre-ordered by this player.
        assertEquals(3, lv.getChildCount());
        assertEquals("篮球风暴", text(lv.getChildAt(0), R.id.game_item_name));
        assertEquals("2027-01-15", text(lv.getChildAt(0), R.id.game_item_time));
        assertEquals("170", text(lv.getChildAt(0), R.id.game_item_preorder_num));
        assertEquals("已预约", text(lv.getChildAt(1), R.id.game_item_preorder));
        // a row that showed a pre-ordered game, reused for one that is not
        View reused = lv.getAdapter().getView(0, lv.getAdapter().getView(1, null, lv), lv);
        assertEquals("预约", text(reused, R.id.game_item_preorder));

        // Tapping a row that is not yet pre-ordered flips its label at once, before the reply's
        // toast arrives.
        tapRow(lv, 0);
        assertEquals("已预约", text(lv.getChildAt(0), R.id.game_item_preorder));
        waitFor(() -> "预约成功".equals(ShadowToast.getTextOfLatestToast()));

        // listed again: the pre-order is the player's and is counted
        Object before = lv.getAdapter();
        // setListContentNet reloads from the backend and installs a new adapter, so a different
        // adapter object marks the reload; row 0's count goes from 170 to 171 after this player's
        // pre-order.
        pre.setListContentNet();
        waitFor(() -> lv.getAdapter() != before);
        frames();
        assertEquals("171", text(lv.getChildAt(0), R.id.game_item_preorder_num));
        assertEquals("已预约", text(lv.getChildAt(0), R.id.game_item_preorder));
    }

    static ListView list(NewPreFragment pre) {
        // getView is null before the fragment creates its view, so callers wait for it first.
        return (ListView) pre.getView().findViewById(R.id.new_game_list);
    }

    static <T> T find(FragmentManager fm, Class<T> type) {
        // Depth-first search: each fragment is tested before its child manager is searched, the
        // first match wins, and null means no fragment of that type is attached anywhere below fm.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** Logs the test player in and opens the my-games tab once its count shows the player's two games. */
    private MainActivity myGamesTabWithTwoGames() throws Exception {
        loginAs(GameDetailTest.PHONE);
        MainActivity main = main(R.id.main_tab_charge);
        TextView count = (TextView) main.findViewById(R.id.my_game_mobile_count);
        // The count label is the sign that the player's list arrived; the rows are laid out only
        // after the frames that follow.
        waitFor(() -> count.getText().toString().equals("2个游戏"));
        frames();
        return main;
    }

    @Test
    public void myGamesCountWhatArrivedAndOpenTheDetailToCharge() throws Exception {
        MainActivity main = myGamesTabWithTwoGames();
        ListView lv = (ListView) main.findViewById(R.id.my_game_mobile_list);
        assertEquals("龙城霸业", text(lv.getChildAt(0), R.id.game_item_name));
        // Row 1 is the second of the player's two games, whose detail intent carries id 105.
        tapRow(lv, 1);
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), in.getComponent().getClassName());
        assertEquals("105", in.getStringExtra("game_id"));
    }

    /** Slips: a second stop at the end asked for the same page again, and a list update emptied the rows
     *  without telling the list. */
    @Test
    public void myGamesAskForEachPageOnceAndKeepTheListInStep() throws Exception {
        MainActivity main = myGamesTabWithTwoGames();
        ListView lv = (ListView) main.findViewById(R.id.my_game_mobile_list);
        // The end-of-list loader is the list's scroll listener, read from AbsListView's private
        // field; with two games every row is visible, so each IDLE call counts as a stop at the
        // end.
        AbsListView.OnScrollListener end = (AbsListView.OnScrollListener) field(lv, AbsListView.class, "mOnScrollListener");
        synchronized (Backend.class) {   // the stand-in answers only after these steps
            ShadowToast.reset();
            end.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            end.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            // One toast for two stops shows that the second stop sent no request of its own.
            assertEquals(1, ShadowToast.shownToastCount());
            // This action makes my games reload; while the reply is held, the list must already
            // show zero rows, in step with its emptied adapter.
            main.sendBroadcast(new Intent("com.fenranex.xyapp.updateGameListReceiver"));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, lv.getCount());
        }
        // Once Backend's monitor is released, the reload completes and both games come back.
        waitFor(() -> lv.getCount() == 2);
    }

    @Test
    public void addingAndRemovingInAddGameActivityChangesMyGames() throws Exception {
        loginAs(GameDetailTest.PHONE);
        // The controller is kept so MainActivity can be paused and stopped while AddGameActivity
        // is in front.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.main_tab_charge).performClick();
        frames();
        TextView count = (TextView) main.findViewById(R.id.my_game_mobile_count);
        waitFor(() -> count.getText().toString().equals("2个游戏"));
        main.findViewById(R.id.my_game_add_btn).performClick();
        controller.pause().stop(); // AddGameActivity covers my games while it sends its broadcast
        // AddGameActivity is built from the intent MainActivity actually started, so it receives
        // whatever extras the add button passed.
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView lv = (ListView) add.findViewById(R.id.add_game_list);
        waitFor(() -> lv.getAdapter() != null);
        frames();
        // Row 0 is a game already in my games and row 1 one that is not.
        assertEquals("已添加", text(lv.getChildAt(0), R.id.game_item_preorder));
        assertEquals("王者荣光", text(lv.getChildAt(1), R.id.game_item_name));
        assertEquals("添加", text(lv.getChildAt(1), R.id.game_item_preorder));

        // Adding row 1 changes its label at once and, through the broadcast, raises the stopped
        // MainActivity's count from two to three, with the new game listed first.
        tapRow(lv, 1);
        assertEquals("已添加", text(lv.getChildAt(1), R.id.game_item_preorder));
        waitFor(() -> count.getText().toString().equals("3个游戏"));
        frames();
        ListView mine = (ListView) main.findViewById(R.id.my_game_mobile_list);
        assertEquals("王者荣光", text(mine.getChildAt(0), R.id.game_item_name));

        // Removing row 0 brings the count back from three to two.
        tapRow(lv, 0);
        assertEquals("添加", text(lv.getChildAt(0), R.id.game_item_preorder));
        waitFor(() -> count.getText().toString().equals("2个游戏"));
    }

    @Test
    public void addGameActivityLoadsTheNextPageAtTheEnd() throws Exception {
        loginAs(GameDetailTest.PHONE);
        AddGameActivity add = Robolectric.buildActivity(AddGameActivity.class).setup().get();
        ListView lv = (ListView) add.findViewById(R.id.add_game_list);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
        // Selecting row 9, the last of the first ten, puts the list at its end before the listener
        // is called.
        lv.setSelection(9);
        frames();
        AbsListView.OnScrollListener end = (AbsListView.OnScrollListener) field(lv, AbsListView.class, "mOnScrollListener");
        synchronized (Backend.class) {   // a second stop at the end before the page arrives asks for nothing more
            end.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            end.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        }
        // The second page brings the count to 20, or to the table size if there are fewer games;
        // settle then gives any extra request time to arrive, and the count must not move past
        // that.
        waitFor(() -> lv.getAdapter().getCount() == Math.min(20, Backend.list("gpgs").size()));
        settle(500);
        assertEquals(Math.min(20, Backend.list("gpgs").size()), lv.getAdapter().getCount());
    }
}
