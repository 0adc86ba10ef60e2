/*
 * Drives the browsing activities against the backend and checks what their lists show and which
 * activity a tap opens. Each test builds an activity with start and waits for its adapter to reach
 * an expected row count. It then reads rows by binding them through the adapter rather than from
 * the visible views, so rows that are off screen can be checked too. Some tests hold the Backend
 * class lock while they switch a tab or filter. This lets them see the list already emptied and
 * check that an answer arriving late for the earlier choice is not appended.
 */
package com.fenranex.xyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game lists, rank, game centre, search and server lists against the backend stand-in. */
public class BrowseTest extends AppTestBase {

    /**
     * Extras come in key, value pairs. setup runs create, start and resume, so the first load
     * request has already been sent when this returns.
     */
    private static <T extends Activity> T start(Class<T> cls, String... extras) {
        Intent in = new Intent();
        for (int i = 0; i < extras.length; i += 2) {
            in.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(cls, in).setup().get();
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /**
     * Returning -1 when there is no adapter keeps waitCount(v, 0) from passing before the activity
     * has set one.
     */
    private static int count(AdapterView<?> v) {
        return v.getAdapter() == null ? -1 : v.getAdapter().getCount();
    }

    private static void waitCount(final AdapterView<?> v, final int n) throws Exception {
        waitFor(() -> count(v) == n);
    }

    /** The text of a view of one row, as the list's adapter binds it. */
    private static String text(AdapterView<?> v, int position, int id) {
        // Passing a null convertView makes the adapter inflate a fresh row, so this also works for
        // positions that are not on screen.
        View row = v.getAdapter().getView(position, null, v);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void tapRow(AdapterView<?> v, int position) {
        // Calls the list's item click handling directly with a freshly bound row, so no layout or
        // touch event is needed.
        v.performItemClick(v.getAdapter().getView(position, null, v), position, position);
    }

    /** A pull on a PullToRefreshLayout: the app's listener runs its delayed load two seconds later. */
    private static void pull(View layout, boolean refresh) {
        // Reads the layout's private mListener and calls it as a pull would. idleFor then moves
        // the main looper's clock two seconds ahead, so the delayed load gets its turn.
        BaseRefreshListener l = ReflectionHelpers.getField(layout, "mListener");
        if (refresh) {
            l.refresh();
        } else {
            l.loadMore();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Scrolls the list to its last row and stops there, as a fling to the end would. */
    private static void scrollToEnd(ListView lv) {
        // setSelection alone moves no rows until a layout happens, so the list is measured and
        // laid out again at its current size. Robolectric performs no fling, so the IDLE state
        // change is handed straight to the list's own scroll listener.
        lv.setSelection(count(lv) - 1);
        lv.measure(View.MeasureSpec.makeMeasureSpec(lv.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(lv.getHeight(), View.MeasureSpec.EXACTLY));
        lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
        AbsListView.OnScrollListener l = ReflectionHelpers.getField(lv, "mOnScrollListener");
        l.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static void assertOpened(Activity from, Class<?> cls, String key, String value) {
        // getNextStartedActivity consumes the intent. Each call therefore checks the next activity
        // started since the last check.
        Intent in = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), in.getComponent().getClassName());
        assertEquals(value, in.getStringExtra(key));
    }

    @Test
    public void gameListSecondPageFollowsTheFirstAndRefreshRestarts() throws Exception {
        // The hot_game type gives a first page of ten rows.
        GameListActivity a = start(GameListActivity.class, "type", "hot_game");
        ListView lv = list(a, R.id.game_list);
        waitCount(lv, 10);
        assertEquals("热门游戏", ((TextView) a.findViewById(R.id.page_title)).getText().toString());
        assertEquals("龙城霸业", text(lv, 0, R.id.name));
        assertEquals("神域传说", text(lv, 9, R.id.name));
        // A load-more pull appends page two, which holds two rows, so the count becomes 12.
        pull(a.pullToRefreshLayout, false);
        waitCount(lv, 12);
        assertEquals("飞车狂人", text(lv, 10, R.id.name));
        synchronized (Backend.class) {   // the list is told it was emptied before the answer comes
            pull(a.pullToRefreshLayout, true);
            assertEquals(0, lv.getCount());
        }
        waitCount(lv, 10);
        // settle gives any second answer time to arrive. The count must stay at ten, which shows
        // that a refresh replaces the rows rather than adding to them.
        settle(300);
        assertEquals(10, count(lv));
        // The click goes to the bound row's own view, not to an item click. Row 1 is game 2.
        lv.getAdapter().getView(1, null, lv).performClick();
        assertOpened(a, SearchActivity.class, "game_id", "2");
    }

    @Test
    public void platformGameListShowsThatPlatformsGpgsAndOpensTheirDetail() throws Exception {
        // The platform id and name are passed as extras, and the page title is built from that
        // name.
        PlatformGameListActivity a = start(PlatformGameListActivity.class, "platform_id", "17", "platform_name", "百度");
        ListView lv = list(a, R.id.game_list);
        waitCount(lv, 5);
        assertEquals("推荐平台: 百度", ((TextView) a.findViewById(R.id.page_title)).getText().toString());
        // Every row shows the platform's name as its one_des text.
        for (int i = 0; i < 5; i++) {
            assertEquals("百度", text(lv, i, R.id.one_des));
        }
        assertEquals("足球经理", text(lv, 2, R.id.name));
        assertEquals("3.5折", text(lv, 2, R.id.benefit_txt));
        lv.getAdapter().getView(2, null, lv).performClick();
        assertOpened(a, GameDetailActivity.class, "game_id", "108");
    }

    @Test
    public void rankPutsTheTopThreeOnThePodiumAndTheRestInTheList() throws Exception {
        RankActivity a = start(RankActivity.class);
        final TextView first = (TextView) a.findViewById(R.id.rank_game_top_1_text);
        // The podium has no adapter to count, so the wait is for the first-place text to be
        // filled.
        waitFor(() -> first.getText().length() > 0);
        assertEquals("龙城霸业", first.getText().toString());
        assertEquals("风云三国", ((TextView) a.findViewById(R.id.rank_game_top_2_text)).getText().toString());
        assertEquals("3.8折", ((TextView) a.findViewById(R.id.rank_game_top_1_btn)).getText().toString());
        ListView lv = list(a, R.id.rank_game_list);
        // With twelve ranked games, three go on the podium and nine fill the list, so list row 0
        // holds rank 4.
        assertEquals(9, count(lv));
        assertEquals("4", text(lv, 0, R.id.game_item_rank));
        assertEquals("足球经理", text(lv, 0, R.id.game_item_name));
        assertEquals("体育竞技 | 140M", text(lv, 0, R.id.game_item_info));
        // The third-place button opens game 3 and list row 0 opens game 4. List positions are
        // therefore ranks minus four.
        a.findViewById(R.id.rank_game_top_3_btn).performClick();
        assertOpened(a, SearchActivity.class, "game_id", "3");
        tapRow(lv, 0);
        assertOpened(a, SearchActivity.class, "game_id", "4");
    }

    /** Slip: fewer than three ranked games showed nothing, and a refresh to fewer kept the old rows. */
    @Test
    public void rankWithFewerThanThreeGamesShowsThem() throws Exception {
        RankActivity a = start(RankActivity.class);
        ListView lv = list(a, R.id.rank_game_list);
        waitCount(lv, 9);
        // Overrides the rank endpoint with two games before the refresh. Both fit on the podium,
        // so the list must end with no rows.
        TestAnswers.answer("public/getGildRankList", "{\"status\":\"ok\",\"data\":[{\"id\":\"8\",\"name\":\"赛车\"},"
                + "{\"id\":\"9\",\"name\":\"篮球\"}]}");
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) a.findViewById(R.id.game_rank_swipe);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitCount(lv, 0);
        assertEquals("篮球", ((TextView) a.findViewById(R.id.rank_game_top_2_text)).getText().toString());
    }

    @Test
    public void gameCentreCategoryFilterListsOnlyThatCategory() throws Exception {
        GameCenterActivity a = start(GameCenterActivity.class);
        ListView lv = list(a, R.id.game_center_game_list);
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.category_list);
        // Both the five-entry category grid and the ten-row first page must load before a filter
        // is used.
        waitFor(() -> count(grid) == 5 && count(lv) == 10);
        a.findViewById(R.id.game_center_filter_category_trigger).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.filter_category_wrapper).getVisibility());
        assertEquals("全部", text(grid, 0, R.id.text1));
        assertEquals("赛车", text(grid, 2, R.id.text1));
        // Grid position 2 is a category with five games, and each of their info texts starts with
        // that category.
        tapRow(grid, 2);
        waitCount(lv, 5);
        assertEquals(View.GONE, a.findViewById(R.id.filter_category_wrapper).getVisibility());
        for (int i = 0; i < 5; i++) {
            assertTrue(text(lv, i, R.id.game_item_info).startsWith("赛车 | "));
        }
        tapRow(lv, 0);
        assertOpened(a, GameDetailActivity.class, "game_id", "116");
    }

    /** Slips: a spinner's placeholder became the query load-more asks for, a new filter emptied the rows without
     *  telling the list, and a late answer of the old filter joined the new one. */
    @Test
    public void gameCentreFiltersReplaceTheRowsCleanly() throws Exception {
        GameCenterActivity a = start(GameCenterActivity.class);
        ListView lv = list(a, R.id.game_center_game_list);
        waitCount(lv, 10);
        String newest = text(lv, 0, R.id.game_item_name);
        Spinner category = (Spinner) a.findViewById(R.id.game_center_filter_category);
        category.getOnItemSelectedListener().onItemSelected(category, null, 0, 0);   // "类别", as on first layout
        // With the placeholder selected, load-more must still fetch the unfiltered second page,
        // which gives 20 rows.
        scrollToEnd(lv);
        waitCount(lv, 20);
        synchronized (Backend.class) {   // the stand-in answers only after these steps
            a.findViewById(R.id.game_center_filter_hot).performClick();
            assertEquals(0, lv.getCount());
            a.findViewById(R.id.game_center_filter_new).performClick();
        }
        // After settle there must still be ten rows, headed by the game that headed the first
        // list, so the hot answer released late was dropped.
        waitCount(lv, 10);
        settle(500);
        assertEquals(10, count(lv));
        assertEquals(newest, text(lv, 0, R.id.game_item_name));
    }

    /** Slip: setTabHighlight cleared the show flags before the toggle read them, so a second tap opened the grid again. */
    @Test
    public void aSecondTapOnAFilterTriggerClosesItsGrid() throws Exception {
        GameCenterActivity a = start(GameCenterActivity.class);
        final AdapterView<?> grid = (AdapterView<?>) a.findViewById(R.id.category_list);
        waitFor(() -> count(grid) == 5);
        // Each pair holds a trigger id and the wrapper it shows. Each trigger is tapped twice:
        // once to open, once to close.
        int[][] triggers = {{R.id.game_center_filter_alphabet_trigger, R.id.filter_alphabet_wrapper},
                {R.id.game_center_filter_category_trigger, R.id.filter_category_wrapper}};
        for (int[] t : triggers) {
            a.findViewById(t[0]).performClick();
            assertEquals(View.VISIBLE, a.findViewById(t[1]).getVisibility());
            a.findViewById(t[0]).performClick();
            assertEquals(View.GONE, a.findViewById(t[1]).getVisibility());
        }
    }

    @Test
    public void gameCentreLoadsTheNextPageAtTheListEndUntilNoneIsLeft() throws Exception {
        GameCenterActivity a = start(GameCenterActivity.class);
        final ListView lv = list(a, R.id.game_center_game_list);
        waitCount(lv, 10);
        // the discount tab, first tap: lowest discount first
        a.findViewById(R.id.game_center_filter_discount_trigger).performClick();
        // The wait checks the first row's discount, because the count stays at ten while the
        // sorted page replaces the default one.
        waitFor(() -> count(lv) == 10 && "3.3折".equals(text(lv, 0, R.id.game_item_discount)));
        assertEquals("3.5折", text(lv, 1, R.id.game_item_discount));
        // Pages hold ten rows. Reaching the end loads page two (20 rows), and page three adds one
        // row (21).
        scrollToEnd(lv);
        waitCount(lv, 20);
        scrollToEnd(lv);
        waitCount(lv, 21);
        assertEquals("4.9折", text(lv, 10, R.id.game_item_discount));
        assertEquals("6.7折", text(lv, 20, R.id.game_item_discount));
        // The third scroll comes straight after page two and its toast is checked. After settle, a
        // fourth scroll shows the other toast and the count stays at 21.
        scrollToEnd(lv);
        assertEquals("正在加载更多", ShadowToast.getTextOfLatestToast());
        settle(500);
        scrollToEnd(lv);
        assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
        assertEquals(21, count(lv));
    }

    @Test
    public void keywordSearchListsOnlyMatchingGpgsAndSaysWhenThereIsNone() throws Exception {
        // Without extras the activity lists five hot keywords.
        SearchActivity a = start(SearchActivity.class);
        ListView hot = list(a, R.id.search_hot_keywords);
        waitCount(hot, 5);
        assertEquals("三国", text(hot, 0, R.id.text1));
        // Tapping a keyword puts it in the search box, hides the keyword list and lists the two
        // matching games.
        tapRow(hot, 0);
        ListView lv = list(a, R.id.search_result_list);
        waitCount(lv, 2);
        assertEquals(View.GONE, a.findViewById(R.id.search_hot_keywords_wrapper).getVisibility());
        assertEquals("三国", ((EditText) a.findViewById(R.id.search_keyword)).getText().toString());
        assertEquals("风云三国", text(lv, 0, R.id.game_item_name));
        assertEquals("风云三国", text(lv, 1, R.id.game_item_name));
        tapRow(lv, 1);
        assertOpened(a, GameDetailActivity.class, "game_id", "103");
        ((EditText) a.findViewById(R.id.search_keyword)).setText("仙剑");
        a.findViewById(R.id.do_search_btn).performClick();
        // The list is looked up on each poll and its first name is checked, because the count was
        // already two from the previous search.
        waitFor(() -> count(list(a, R.id.search_result_list)) == 2
                && "仙剑情缘".equals(text(list(a, R.id.search_result_list), 0, R.id.game_item_name)));
        ((EditText) a.findViewById(R.id.search_keyword)).setText("不存在的游戏");
        // A keyword with no match leaves the list empty and shows a toast.
        a.findViewById(R.id.do_search_btn).performClick();
        waitCount(list(a, R.id.search_result_list), 0);
        assertEquals("没有找到这款游戏", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWithAGameIdListsThatGamesGpgs() throws Exception {
        // With a game_id extra the activity searches at once and never sets an adapter on the hot
        // keyword list.
        SearchActivity a = start(SearchActivity.class, "game_id", "4");
        ListView lv = list(a, R.id.search_result_list);
        waitCount(lv, 2);
        assertEquals(View.GONE, a.findViewById(R.id.search_hot_keywords_wrapper).getVisibility());
        // Row 0 is the official platform with a rebate text, and row 1 is a platform with a
        // discount.
        assertEquals("官方平台", text(lv, 0, R.id.game_item_des));
        assertEquals("百度", text(lv, 1, R.id.game_item_des));
        assertEquals("返利5%", text(lv, 0, R.id.game_item_discount));
        assertEquals("3.5折", text(lv, 1, R.id.game_item_discount));
        assertNull(list(a, R.id.search_hot_keywords).getAdapter());
    }

    @Test
    public void serverListTodayAndTomorrowDifferAndPage() throws Exception {
        ServerListActivity a = start(ServerListActivity.class);
        ListView lv = list(a, R.id.server_list);
        waitCount(lv, 10);
        // Today's first page starts with its earliest opening time.
        assertEquals("今天 08:00 开服", text(lv, 0, R.id.game_item_uptime));
        pull(a.pullToRefreshLayout, false);
        waitCount(lv, 12);
        assertEquals("今天 20:00 开服", text(lv, 11, R.id.game_item_uptime));
        // Switching to tomorrow replaces the rows with four openings.
        a.findViewById(R.id.server_tomorrow_btn).performClick();
        waitCount(lv, 4);
        assertEquals("足球经理", text(lv, 0, R.id.game_item_name));
        assertEquals("明天 09:00 开服", text(lv, 0, R.id.game_item_uptime));
        assertEquals("双线2服", text(lv, 0, R.id.game_item_server_name));
        // A tap opens the row's game page, game 4, in WebContentActivity with a title extra.
        tapRow(lv, 0);
        Intent in = shadowOf(a).getNextStartedActivity();
        assertEquals(WebContentActivity.class.getName(), in.getComponent().getClassName());
        assertTrue(in.getStringExtra("url").endsWith("a=getGameInfoPage&id=4"));
        assertEquals("游戏详情", in.getStringExtra("title"));
        // The search button opens SearchServerListActivity.
        a.findViewById(R.id.search_btn).performClick();
        assertEquals(SearchServerListActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Slips: a tab switch or a pull emptied the rows without telling the list, and a late answer of the old tab joined the new one. */
    @Test
    public void serverListTabsAndPullsReplaceTheRowsCleanly() throws Exception {
        ServerListActivity a = start(ServerListActivity.class);
        ListView lv = list(a, R.id.server_list);
        waitCount(lv, 10);
        synchronized (Backend.class) {   // the stand-in answers only after these steps
            a.findViewById(R.id.server_tomorrow_btn).performClick();
            assertEquals(0, lv.getCount());
            // Switching back to today inside the lock makes the tomorrow answer arrive late. After
            // settle only today's ten rows may be listed.
            a.findViewById(R.id.server_today_btn).performClick();
        }
        waitCount(lv, 10);
        settle(500);
        assertEquals(10, count(lv));
        synchronized (Backend.class) {
            // A refresh pull must also report zero rows before its answer arrives.
            pull(a.pullToRefreshLayout, true);
            assertEquals(0, lv.getCount());
        }
        waitCount(lv, 10);
    }

    @Test
    public void serverSearchListsTheOpeningsOfMatchingGames() throws Exception {
        SearchServerListActivity a = start(SearchServerListActivity.class);
        // Waiting for the hot keywords means the activity's first load is done before the search
        // starts.
        waitCount(list(a, R.id.search_hot_keywords), 5);
        ((EditText) a.findViewById(R.id.search_keyword)).setText("风云");
        a.findViewById(R.id.do_search_btn).performClick();
        // Three openings match. Row 2's time text starts with a date instead of a day word.
        waitFor(() -> count(list(a, R.id.search_result_list)) == 3);
        ListView lv = list(a, R.id.search_result_list);
        assertEquals("今天 09:00 开服", text(lv, 0, R.id.game_item_uptime));
        assertEquals("01-01 10:00 开服", text(lv, 2, R.id.game_item_uptime));
        tapRow(lv, 2);
        assertOpened(a, WebContentActivity.class, "title", "游戏详情");
    }
}
