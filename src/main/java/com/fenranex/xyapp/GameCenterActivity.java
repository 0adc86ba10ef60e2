/*
 * Shows a paged list of games fetched from the server and lets the user change the query through
 * tab labels, spinners, a letter grid, a category grid and a drop-down menu. Every filter path
 * ends in setCurrentQueryWhere, which stores query_type and query_where, highlights a tab, empties
 * the list and asks for page 1 through getGameListData. Each response appends Game objects to
 * game_obj_list, the list the adapter reads, and moves current_page on when rows arrive. The
 * scroll listener asks for the next page with the stored query. onCreate runs initView first
 * because the adapter, wrappers and tab views it creates are used by every later step.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jayfang.dropdownmenu.DropDownMenu;
import com.jayfang.dropdownmenu.OnMenuSelectedListener;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GpgListAdapter;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameCenterActivity extends BackBaseActivity {
    private List<String> data;

    private Spinner discount_btn;
    private Spinner alphabet_btn;
    private Spinner category_btn;

    private List<String> filter_discount_list = new ArrayList<>();
    private List<String> filter_alphabet_list = new ArrayList<>();
    private List<String> filter_category_list = new ArrayList<>();

    private ArrayAdapter<String> filter_discount_adapter;
    private ArrayAdapter<String> filter_alphabet_adapter;
    private ArrayAdapter<String> filter_category_adapter;

    /**
     * Start as "new"/"new" to match the first request made in onCreate; load-more and the
     * stale-response check in getGameListData both read these two fields.
     */
    private String query_where = "new";
    private String query_type = "new";
    private int total_pages;
    /**
     * The adapter is built over this same list object, so rows are shown by appending to it and
     * notifying, never by replacing it; item clicks index into it by list position.
     */
    private List<Game> game_obj_list = new ArrayList<>();
    private GpgListAdapter game_list_adapter;

    private GridView gv_alphabet_list;
    private GridView gv_category_list;
    /**
     * Filled by getCategories with "全部" first and then the server names, and given as the same
     * object to the SimpleAdapter in setCategoryList, so it is cleared and refilled in place.
     */
    public ArrayList<HashMap<String, Object>> cates_list;


    /**
     * These five arrays are the drop-down rows, added to the menu in this order; a menu RowIndex
     * is an index into the array of its column.
     */
    final String[] arrnew = {"最新", "最早"};
    final String[] arrhot = {"最热", "最冷"};
    final String[] arr_alphabet = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"};
    final String[] arr_discount = {"从高到低", "从低到高"};
    final String[] arr_category = {"角色扮演", "体育竞技", "赛车"};

    final String[] menu_titles = {"时间", "热度", "字母", "折扣", "分类"};
    private DropDownMenu mMenu;

    private TextView tv_new_btn;
    private TextView tv_hot_btn;
    private TextView tv_category_btn;
    private TextView tv_alphabet_btn;
    private TextView tv_discount_btn;

    /**
     * True while the letter panel is open; the trigger click flips it, and setTabHighlight and
     * grid item clicks set it back to false.
     */
    private boolean filter_alphabet_show = false;
    private boolean filter_category_show = false;

    private LinearLayout filter_alphabet_wrapper;
    private LinearLayout filter_category_wrapper;

    /**
     * Says which order the next discount-tab click asks for: true sends "从低到高", and the click then
     * flips it.
     */
    private boolean Discount_asc = true;
    /**
     * The page to request next; starts at 1, goes back to 1 in clearCurrentData and grows only
     * when a response brings at least one row.
     */
    private int current_page = 1;

    private View search_btn;
    private ListView lv_game_list;

    /**
     * Set when a request starts and cleared after a response with a data array is appended; the
     * scroll listener will not start a page while it is true.
     */
    private boolean isLoading = false;
    /**
     * Row count of the last appended page; 0 makes the scroll listener show the "没有更多了" toast
     * instead of the loading one.
     */
    private int add_n;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_center);
        func_close_this(R.id.back_btn);
        initView();
        setDropDownMenu();
        getGameListData("new", "new");
        setAlphabetList();
        getCategories();
        setTabChangeEffect();
    }


    /**
     * Finds the views, builds the three spinners, wires the list and its load-more listener, and
     * creates cates_list empty so the category callback has a list to fill.
     */
    public void initView() {
        search_btn = findViewById(R.id.search_keyword_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GameCenterActivity.this, SearchActivity.class));
            }
        });

        tv_new_btn = (TextView) findViewById(R.id.game_center_filter_new);
        tv_hot_btn = (TextView) findViewById(R.id.game_center_filter_hot);
        tv_category_btn = (TextView) findViewById(R.id.game_center_filter_category_trigger);
        tv_alphabet_btn = (TextView) findViewById(R.id.game_center_filter_alphabet_trigger);
        tv_discount_btn = (TextView) findViewById(R.id.game_center_filter_discount_trigger);
        discount_btn = (Spinner) findViewById(R.id.game_center_filter_discount);
        alphabet_btn = (Spinner) findViewById(R.id.game_center_filter_alphabet);
        category_btn = (Spinner) findViewById(R.id.game_center_filter_category);

        // Each spinner's first entry is a placeholder label that setCurrentQueryWhere ignores, so
        // a spinner reporting position 0 loads nothing.
        filter_discount_list.addAll(Arrays.asList("折扣", "从高到低", "从低到高"));
        filter_category_list.addAll(Arrays.asList("类别", "角色扮演", "体育竞技", "赛车"));
        filter_alphabet_list.addAll(Arrays.asList("字母", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L"));

        filter_discount_adapter = new ArrayAdapter<String>(this, R.layout.item_history_account, filter_discount_list);
        filter_discount_adapter.setDropDownViewResource(R.layout.item_history_account_check);
        discount_btn.setAdapter(filter_discount_adapter);

        filter_category_adapter = new ArrayAdapter<String>(this, R.layout.item_history_account, filter_category_list);
        filter_category_adapter.setDropDownViewResource(R.layout.item_history_account_check);
        category_btn.setAdapter(filter_category_adapter);

        filter_alphabet_adapter = new ArrayAdapter<String>(this, R.layout.item_history_account, filter_alphabet_list);
        filter_alphabet_adapter.setDropDownViewResource(R.layout.item_history_account_check);
        alphabet_btn.setAdapter(filter_alphabet_adapter);

        lv_game_list = (ListView) findViewById(R.id.game_center_game_list);
        setLoadMore();

        showGameList();


        filter_alphabet_wrapper = (LinearLayout) findViewById(R.id.filter_alphabet_wrapper);
        filter_category_wrapper = (LinearLayout) findViewById(R.id.filter_category_wrapper);

        cates_list = new ArrayList<HashMap<String, Object>>();
    }

    /**
     * Builds the letter panel: "全部" followed by one entry per capital letter, shown in a grid
     * whose clicks close the panels and query by the chosen value; also wires the letter tab to
     * open and close that panel.
     */
    public void setAlphabetList() {
        final ArrayList<HashMap<String, Object>> alphabet_list = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("value", "全部");

        alphabet_list.add(map);
        // 65 is the code of 'A', so i = 0 gives "A" and i = 25 gives "Z", 27 entries with "全部".
        for (int i = 0; i < 26; i++) {
            map = new HashMap<String, Object>();
            map.put("value", String.valueOf((char) (65 + i)));
            alphabet_list.add(map);
        }

        gv_alphabet_list = (GridView) findViewById(R.id.alphabet_list);
        gv_alphabet_list.setAdapter(new SimpleAdapter(this, alphabet_list, R.layout.item_filter_grid
                , new String[]{"value"}, new int[]{R.id.text1}));
        gv_alphabet_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid shows alphabet_list in order, so position maps straight to its entry;
                // "全部" is passed on as the query key like any letter.
                String v = alphabet_list.get(position).get("value").toString();
                resetAllFilterWrapper();
                resetAllFilterWrapperState();
                setCurrentQueryWhere("alphabet", v);
            }
        });

        TextView alphabet_txt = (TextView) findViewById(R.id.game_center_filter_alphabet_trigger);
        alphabet_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTabHighlight clears the show flags, so the toggle reads this one first.
                boolean show = !filter_alphabet_show;
                resetAllFilterWrapper();
                // The letter tab is highlighted on every click, also when the click closes the
                // panel.
                setTabHighlight(2);

                if (show) {
                    filter_alphabet_wrapper.setVisibility(View.VISIBLE);
                } else {
                    filter_alphabet_wrapper.setVisibility(View.GONE);
                }

                filter_alphabet_show = show;

            }
        });
    }

    /**
     * Only hides the panels; callers that close a panel for good also call
     * resetAllFilterWrapperState, else a flag left true makes the next trigger click compute show
     * = false and keep the panel hidden.
     */
    public void resetAllFilterWrapper() {
        filter_alphabet_wrapper.setVisibility(View.GONE);
        filter_category_wrapper.setVisibility(View.GONE);
    }

    public void resetAllFilterWrapperState() {
        filter_alphabet_show = false;
        filter_category_show = false;
    }

    /**
     * Runs from the getCategories callback once cates_list holds the data, so the category grid
     * and its tab click listener exist only after the categories have loaded.
     */
    public void setCategoryList() {
        gv_category_list = (GridView) findViewById(R.id.category_list);
        gv_category_list.setAdapter(new SimpleAdapter(this, cates_list, R.layout.item_filter_grid
                , new String[]{"value"}, new int[]{R.id.text1}));
        gv_category_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String v = cates_list.get(position).get("value").toString();
                resetAllFilterWrapper();
                resetAllFilterWrapperState();
                setCurrentQueryWhere("category", v);
            }
        });

        TextView category_txt = (TextView) findViewById(R.id.game_center_filter_category_trigger);
        category_txt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setTabHighlight clears the show flags, so the toggle reads this one first.
                boolean show = !filter_category_show;
                resetAllFilterWrapper();
                // In setTabHighlight, index 3 is the category tab and 4 the discount tab, the
                // reverse of the drop-down menu's columns 3 and 4.
                setTabHighlight(3);

                if (show) {
                    filter_category_wrapper.setVisibility(View.VISIBLE);
                } else {
                    filter_category_wrapper.setVisibility(View.GONE);
                }

                filter_category_show = show;

            }
        });
    }

    /**
     * Configures the drop-down widget with the titles, colours and icons, then hands it one row
     * array per column; its selection listener maps each column to a query type.
     */
    public void setDropDownMenu() {
        mMenu = (DropDownMenu) findViewById(R.id.menu);
        // The count must match the five titles in menu_titles and the five arrays added to items
        // below.
        mMenu.setmMenuCount(5);
        mMenu.setmShowCount(6);
        mMenu.setShowCheck(true);
        mMenu.setmMenuTitleTextSize(12);
        mMenu.setmMenuTitleTextColor(Color.parseColor("#777777"));
        mMenu.setmMenuListTextSize(12);
        mMenu.setmMenuListTextColor(Color.BLACK);
        mMenu.setmMenuBackColor(Color.parseColor("#eeeeee"));
        mMenu.setmMenuPressedBackColor(Color.WHITE);
        mMenu.setmMenuPressedTitleTextColor(Color.BLACK);
        mMenu.setmCheckIcon(R.drawable.ico_make);
        mMenu.setmUpArrow(R.drawable.arrow_up);
        mMenu.setmDownArrow(R.drawable.arrow_down);
        mMenu.setDefaultMenuTitle(menu_titles);
        mMenu.setShowDivider(false);
        mMenu.setmMenuListBackColor(this.getResources().getColor(R.color.white));
        mMenu.setmMenuListSelectorRes(R.color.white);
        mMenu.setmArrowMarginTitle(10);

        mMenu.setMenuSelectedListener(new OnMenuSelectedListener() {

            @Override
            public void onSelected(View listview, int RowIndex, int ColumnIndex) {

                // ColumnIndex follows the order of menu_titles and items: 0 time, 1 heat, 2 letter,
                // 3 discount, 4 category. Columns 0 and 1 ignore RowIndex, so both of their rows
                // send the same query.
                if (ColumnIndex == 0) {
                    setCurrentQueryWhere("new", "new");
                } else if (ColumnIndex == 1) {
                    setCurrentQueryWhere("hot", "hot");
                } else {
                    if (ColumnIndex == 2) { //alphabet
                        // RowIndex indexes the same array given to the menu for this column, so
                        // arr_alphabet, arr_discount and arr_category must stay in step with items.
                        setCurrentQueryWhere("alphabet", arr_alphabet[RowIndex]);
                    } else if (ColumnIndex == 3) { //discount
                        setCurrentQueryWhere("discount", arr_discount[RowIndex]);
                    } else { //category
                        setCurrentQueryWhere("category", arr_category[RowIndex]);
                    }
                }
            }
        });

        // The order of these adds fixes the ColumnIndex values used by the listener above.
        List<String[]> items = new ArrayList<String[]>();

        items.add(arrnew);
        items.add(arrhot);
        items.add(arr_alphabet);
        items.add(arr_discount);
        items.add(arr_category);

        mMenu.setmMenuItems(items);
        mMenu.setIsDebug(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the arrow from Discount_asc as it stands before the click handler flips it;
     * setCompoundDrawables uses the drawable's bounds, so they are set from its minimum size
     * first.
     */
    public void setDiscountDrawable() {
        Drawable nav_arrow = null;

        if (Discount_asc) {
            nav_arrow = ContextCompat.getDrawable(this, R.drawable.ic_up_small);
        } else {
            nav_arrow = ContextCompat.getDrawable(this, R.drawable.ic_down_small);
        }

        nav_arrow.setBounds(0, 0, nav_arrow.getMinimumWidth(), nav_arrow.getMinimumHeight());
        tv_discount_btn.setCompoundDrawables(null, null, nav_arrow, null);
    }

    /**
     * Going back to page 1 makes the next request start over, and any response still in flight for
     * an older page fails the page check in getGameListData and is dropped.
     */
    public void clearCurrentData() {
        game_obj_list.clear();
        game_list_adapter.notifyDataSetChanged();
        current_page = 1;
    }

    /**
     * Wires the new and hot tabs, the discount tab's two-way toggle and the two spinners to
     * setCurrentQueryWhere.
     */
    public void setTabChangeEffect() {

        tv_new_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQueryWhere("new", "new");
            }
        });

        tv_hot_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentQueryWhere("hot", "hot");
            }
        });

        tv_discount_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with Discount_asc true the click sends "从低到高", shows the up arrow and
                // sets the flag to false, so the next click sends "从高到低" with the down arrow.
                if (Discount_asc) {
                    setCurrentQueryWhere("discount", "从低到高");
                } else {
                    setCurrentQueryWhere("discount", "从高到低");
                }

                setDiscountDrawable();
                Discount_asc = !Discount_asc;

            }
        });

        alphabet_btn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the shown label, so the placeholder at position 0 reaches
                // setCurrentQueryWhere as "字母" and is ignored there.
                setCurrentQueryWhere("alphabet", filter_alphabet_adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        category_btn.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                setCurrentQueryWhere("category", filter_category_adapter.getItem(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Closes both panels, clears their flags, greys all five tabs, then colours the one chosen: 0
     * new, 1 hot, 2 letter, 3 category, 4 discount; any other value leaves all five grey.
     */
    public void setTabHighlight(int position) {
        resetAllFilterWrapper();
        resetAllFilterWrapperState();
        tv_new_btn.setTextColor(ContextCompat.getColor(this, R.color.GrayTextDark));
        tv_hot_btn.setTextColor(ContextCompat.getColor(this, R.color.GrayTextDark));
        tv_category_btn.setTextColor(ContextCompat.getColor(this, R.color.GrayTextDark));
        tv_discount_btn.setTextColor(ContextCompat.getColor(this, R.color.GrayTextDark));
        tv_alphabet_btn.setTextColor(ContextCompat.getColor(this, R.color.GrayTextDark));

        switch (position) {
            case 0:
                tv_new_btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case 1:
                tv_hot_btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case 2:
                tv_alphabet_btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case 3:
                tv_category_btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;

            case 4:
                tv_discount_btn.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                break;
        }
    }

    /**
     * w must not be null because equals is called on it. The fields are set before clear and load
     * so the response check compares against the new query; a type not in the switch still loads
     * but highlights no tab.
     */
    public void setCurrentQueryWhere(String type, String w) {
        // A placeholder changes nothing: load-more keeps reading the query shown.
        if (w.equals("折扣") || w.equals("字母") || w.equals("类别")) {
            return ;
        }
        query_where = w;
        query_type = type;

        switch (type) {
            case "new":
                setTabHighlight(0);
                break;

            case "hot":
                setTabHighlight(1);
                break;

            case "alphabet":
                setTabHighlight(2);
                break;

            case "category":
                setTabHighlight(3);
                break;

            case "discount":
                setTabHighlight(4);
                break;
        }


        // Clearing first resets current_page, so the request below asks for page 1.
        clearCurrentData();
        getGameListData(type, w);
        Log.i("XYAPPTAG", type + " " + w);
    }

    /**
     * Posts the query, its key and the current page, with the gild id from preferences added to
     * the URL, and appends the returned games to the shared list.
     */
    public void getGameListData(final String query_type, final String query_key) {
        // Kept so the callback can tell whether current_page has moved on since this request was
        // sent.
        final int page = current_page;

        Map<String, String> params = new HashMap<>();
        params.put("query_type", query_type);
        params.put("query_key", query_key);
        params.put("query_page", String.valueOf(current_page));
        Log.i("LOADMORE","current page is " + current_page);
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        isLoading = true; // 正在加载

        final String url = ServerApi.GameCenterSearchGpg + "&gild_id=" + gild_id;
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(url, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                // The answer of a query or page the user has since left is dropped.
                if (!query_type.equals(GameCenterActivity.this.query_type) || !query_key.equals(query_where) || page != current_page) {
                    return;
                }
                // optJSONArray gives null when "data" is absent or not an array; then nothing is
                // appended and the page and counters keep their values.
                JSONArray dataj = response.optJSONArray("data");
                Log.i("LOADMORE", "more data " + dataj);
                if (dataj != null) {
                    for (int j = 0; j < dataj.length(); j++) {
                        JSONObject tmp = dataj.optJSONObject(j);
                        Game item = new Game();
                        item.id = tmp.optString("gpg_id");
                        item.name = tmp.optString("name");
                        item.discount_first = tmp.optString("my_discount_first");
                        item.icon = tmp.optString("icon");
                        item.platform_name = tmp.optString("platform_name");
                        item.size = tmp.optString("size");
                        item.category_name = tmp.optString("category_name");
                        item.benefit_txt = tmp.optString("benefit_txt");
                        item.benefit_type = tmp.optString("benefit_type");

                        game_obj_list.add(item);
                    }

                    isLoading = false; // 表示加载完成

                    // Example: page 1 returning 10 rows sets add_n to 10 and current_page to 2; an
                    // empty page sets add_n to 0 and leaves current_page as it is, so the next
                    // scroll asks for the same page again.
                    add_n = dataj.length();

                    if(add_n >= 1) {
                        current_page ++;
                        game_list_adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onError(JSONObject data) {

            }
        });
    }


    /**
     * The adapter is built over game_obj_list, which later responses fill; a row click opens
     * GameDetailActivity with that game's id under "game_id".
     */
    public void showGameList() {
        game_list_adapter = new GpgListAdapter(this, game_obj_list);
        lv_game_list.setAdapter(game_list_adapter);

        lv_game_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String Game_id = game_obj_list.get(position).id;
                Intent in = new Intent();
                in.putExtra("game_id", Game_id);
                in.setClass(GameCenterActivity.this, GameDetailActivity.class);
                startActivity(in);
            }
        });
    }

    /**
     * Loads the next page when scrolling stops with the last row in view. Example: with 10 rows
     * shown, lastVisibleIndex must be 9; isLoading stops a second request while one is running.
     */
    public void setLoadMore() {
        lv_game_list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleIndex = view.getLastVisiblePosition();

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == game_obj_list.size() - 1 && !isLoading) {
                    if (add_n == 0) {
                        Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "正在加载更多", Toast.LENGTH_SHORT).show();
                    }

                    // current_page was already moved on by the last response, so this asks for the
                    // following page with the stored query.
                    getGameListData(query_type, query_where);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                view.getLastVisiblePosition();
            }
        });
    }

    /**
     * Posts with no parameters, rebuilds cates_list in place as "全部" plus each returned entry
     * turned into text, then builds the category grid from it.
     */
    public void getCategories() {
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        String url = ServerApi.getAllGameCategories;

        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                data.optString("msg");
                JSONArray cates = data.optJSONArray("data");

                cates_list.clear();
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("value", "全部");
                cates_list.add(map);
                for (int i = 0; i < cates.length(); i++) {
                    map = new HashMap<String, Object>();
                    String name = cates.opt(i).toString();
                    map.put("value", name);
                    cates_list.add(map);
                }

                setCategoryList();
            }

            @Override
            public void onError(JSONObject data) {
                data.optString("msg");
            }
        });
    }
}
