/*
 * Shows a ranked list of games loaded from the server: the first three entries fill fixed podium
 * views and the rest go to a ListView, and each of them opens SearchActivity with the chosen
 * game's id. onCreate creates the lists and calls setGameListNet, whose success callback refills
 * game_obj_list, splits it into top and below, and calls showGameList. Pull-to-refresh goes
 * through mHandler, which reloads after a delay. A scroll listener lets the swipe gesture start
 * only when the list sits at its very top.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GameRankListAdapter;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankActivity extends BackBaseActivity {

    /**
     * Filled alongside game_obj_list on each load, one map per game keyed by display field names,
     * and cleared at the start of each successful load.
     */
    private List<Map<String, Object>> current_game_list;
    private GameRankListAdapter sa;
    private ListView lv;
    /**
     * game_obj_list holds every game in server order. top and below are rebuilt from it on each
     * load, top with up to the first three and below with the rest, so below index 0 is overall
     * rank 4.
     */
    private List<Game> game_obj_list, game_obj_list_top, game_obj_list_below;
    private SwipeRefreshLayout mSwipeLayout;

    private static final int REFRESH_COMPLETE = 1;

    /**
     * Created without an explicit Looper, so it binds to the thread that builds the activity and
     * handleMessage runs on the UI thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    // This only starts the reload; the toast and the end of the spinner follow at
                    // once, before the server reply arrives.
                    setGameListNet();
                    Toast.makeText(RankActivity.this, "刷新成功", Toast.LENGTH_LONG).show();
                    mSwipeLayout.setRefreshing(false);//刷新结束
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fills one podium slot. position is 1-based (1 to 3), and any other value writes into slot
     * 1's views.
     */
    public void setTopGameInfo(int position, final Game item) {
        ImageView iv;
        TextView tv_game, tv_discount, tv_dc;
        if (position == 1) {
            iv = (ImageView)findViewById(R.id.rank_game_top_1_icon);
            tv_game = (TextView)findViewById(R.id.rank_game_top_1_text);
            tv_discount = (TextView)findViewById(R.id.rank_game_top_1_btn);
            tv_dc = (TextView)findViewById(R.id.rank_game_top_1_dc);
        } else if (position == 2) {
            iv = (ImageView)findViewById(R.id.rank_game_top_2_icon);
            tv_game = (TextView)findViewById(R.id.rank_game_top_2_text);
            tv_discount = (TextView)findViewById(R.id.rank_game_top_2_btn);
            tv_dc = (TextView)findViewById(R.id.rank_game_top_2_dc);
        } else if (position == 3) {
            iv = (ImageView)findViewById(R.id.rank_game_top_3_icon);
            tv_game = (TextView)findViewById(R.id.rank_game_top_3_text);
            tv_discount = (TextView)findViewById(R.id.rank_game_top_3_btn);
            tv_dc = (TextView)findViewById(R.id.rank_game_top_3_dc);
        } else {
            iv = (ImageView)findViewById(R.id.rank_game_top_1_icon);
            tv_game = (TextView)findViewById(R.id.rank_game_top_1_text);
            tv_discount = (TextView)findViewById(R.id.rank_game_top_1_btn);
            tv_dc = (TextView)findViewById(R.id.rank_game_top_1_dc);
        }
        Glide.with(this).load(item.icon).into(iv);
        tv_game.setText(item.name);
        // Appends 折 to the raw discount string, so "8" shows as "8折".
        tv_discount.setText(item.discount_first+"折");
        tv_dc.setText(item.download_count);

        // item is final, so the listener captures this game and opens SearchActivity with its id
        // as "game_id". Each call replaces the slot's earlier listener.
        tv_discount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.putExtra("game_id", item.id);
                in.setClass(RankActivity.this, SearchActivity.class);
                startActivity(in);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rank);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title,"热门游戏排行");

        mSwipeLayout = (SwipeRefreshLayout)findViewById(R.id.game_rank_swipe);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The reload waits 2000 ms in the handler instead of running here; the spinner
                // keeps turning until REFRESH_COMPLETE is handled.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }
        });

        lv = (ListView)findViewById(R.id.rank_game_list);
        // Both lists must exist before setGameListNet, because its callback clears and fills them.
        current_game_list = new ArrayList<Map<String, Object>>();
        game_obj_list = new ArrayList<Game>();
        setGameListNet();

        // Replaces any scroll listener on lv; from here on, whether a swipe can start depends on
        // the list's scroll position.
        enableRefreshOnlyAtTop(lv, mSwipeLayout);
    }

    /**
     * Posts the gild id to the rank endpoint and, on success, replaces all game data and redraws.
     * A reply with no "data" array leaves the previous lists and views untouched.
     */
    public void setGameListNet() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gild_id", getGildId());
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());

        vlu.LoadPost(ServerApi.getGildRankList, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONArray dataj = response.optJSONArray("data");
                if (dataj != null) {
                    String data = dataj.toString();
                    current_game_list.clear();
                    game_obj_list.clear();
                    // Missing fields become empty strings through optString. rank is the 1-based
                    // position in the reply, so the third element gets "3".
                    for(int j=0;j<dataj.length();j++) {
                        JSONObject tmp = dataj.optJSONObject(j);

                        Map<String, Object> m = new HashMap<String, Object>();
                        m.put("game_id", tmp.optString("id"));
                        m.put("charge_game_item_name", tmp.optString("name"));
                        m.put("charge_game_item_platform", tmp.optString("platform_name"));
                        m.put("charge_game_item_discount", tmp.optString("discount_first")+"折");
                        // Every map gets the same bundled drawable as its icon, while the Game
                        // objects keep the server's icon string.
                        m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                        current_game_list.add(m);

                        Game item = new Game();
                        item.id = tmp.optString("id");
                        item.name = tmp.optString("name");
                        item.discount_first = tmp.optString("discount_first");
                        item.icon = tmp.optString("icon");
                        item.platform_name = tmp.optString("platform_name");
                        item.category_name = tmp.optString("category_name");
                        item.size = tmp.optString("size");
                        item.rank = String.valueOf(j+1);
                        item.download_count = tmp.optString("download_count");
                        game_obj_list.add(item);
                    }

                    game_obj_list_top = new ArrayList<Game>();
                    game_obj_list_below = new ArrayList<Game>();
                    // The podium takes up to three games and the list the rest; fewer games leave
                    // the list empty.
                    for (int k=0;k<3&&k<dataj.length();k++) {
                        game_obj_list_top.add(game_obj_list.get(k));
                    }
                    // With 5 games, k runs 0 to 2 and p runs 3 to 4, so below gets two entries.
                    for(int p=3;p<dataj.length();p++) {
                        game_obj_list_below.add(game_obj_list.get(p));
                    }
                    showGameList();
                    Log.i("XYAPPTAG", data);
                }
            }
            @Override
            public void onError(JSONObject data) {

            }
        });
    }

    /**
     * Podium slots are filled only for the games present; with fewer than three games, the unused
     * slots keep whatever they showed before. A new adapter and click listener are built on every
     * call.
     */
    public void showGameList() {
        for (int i=0;i<game_obj_list_top.size();i++) {
            setTopGameInfo(i+1, game_obj_list_top.get(i));
        }

        sa = new GameRankListAdapter(this, game_obj_list_below, R.layout.item_game, R.id.game_item_icon);
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes game_obj_list_below directly, because the list view holds only
                // the games after the podium.
                String Game_id = game_obj_list_below.get(position).id.toString();
                Intent in = new Intent();
                in.setClass(RankActivity.this, SearchActivity.class);
                in.putExtra("game_id", Game_id);
                startActivity(in);
            }
        });
    }

    /**
     * Enables the swipe layout only while the first row is at index 0 and its top edge is at y 0.
     * Any further scroll disables it, so the gesture scrolls the list instead.
     */
    public void enableRefreshOnlyAtTop(final ListView the_lv, final SwipeRefreshLayout the_srl) {
        the_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                boolean enable = false;
                // With no child views, for example an empty list, enable stays false and the swipe
                // gesture is off.
                if(the_lv != null && the_lv.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = the_lv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = the_lv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                the_srl.setEnabled(enable);
            }
        });
    }
}
