/*
 * Shows a paged list of games fetched from the server and lets the user toggle each game in or out
 * of their own list. onCreate requests the first page through setGameList, which posts gild_id and
 * query_page, appends each returned entry to both current_game_list and game_obj_list, then
 * creates the adapter through showGameList on the first reply or refreshes it on later ones.
 * setLoadMore asks for the next page when scrolling stops on the last row, using isLoading to
 * block overlapping requests and add_n to choose the toast. Tapping a row flips its is_mine flag,
 * sends add or remove through setMyGameItem, and an ok reply triggers a broadcast.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.GameAddListAdapter;
import com.fenranex.xyapp.tools.NetDataConvertUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGameActivity extends BackBaseActivity {

    private ListView lv_game_list;
    private GameAddListAdapter game_list_adapter;
    /**
     * Map form of each loaded entry, filled in step with game_obj_list; the adapter is given
     * game_obj_list, not this list.
     */
    private List<Map<String, Object>> current_game_list = new ArrayList<Map<String, Object>>();
    /**
     * Backing list of the adapter and the lookup for taps, so ListView positions index straight
     * into it; entries are only ever appended.
     */
    private List<Game> game_obj_list = new ArrayList<Game>();
    /**
     * Next page to request, starting at 1 and advanced only after a reply that carries a data
     * array.
     */
    private int query_page = 1;
    /**
     * Entry count of the most recent data array; 0 makes the next scroll to the end show the
     * no-more toast.
     */
    private int add_n = 0;
    /**
     * Set when a scroll starts a page load and cleared in both callbacks, so repeated idle scrolls
     * at the bottom do not stack requests.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_game);

        // Base-class helpers: the back button calls finish() and the title view gets its text.
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "添加游戏");
        this.lv_game_list = (ListView)findViewById(R.id.add_game_list);
        // The first page is requested before the scroll listener is attached; the list gets its
        // adapter only when that reply arrives.
        this.setGameList();
        this.setLoadMore();

        ImageView iv_search = (ImageView) findViewById(R.id.search_btn);
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(AddGameActivity.this, SearchActivity.class);
                startActivity(in);
            }
        });
    }

    /**
     * Posts gild_id and the current query_page through VolleyLoadUtility; the callback runs when
     * the reply arrives, so the list grows asynchronously.
     */
    public void setGameList()  {
        Map<String, String> params = new HashMap<String, String>();
        params.put("gild_id", this.getGildId());
        params.put("query_page", String.valueOf(query_page));
        // use the loader to get data
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.addGpgPrev, params, new NetLoadedCallback(){
            @Override
            public void onOk(JSONObject response)  {
                // Cleared before parsing, so even a reply without data lets the next scroll try
                // again.
                isLoading = false;
                // optJSONArray returns null when data is absent or not an array; then nothing
                // changes, query_page included.
                JSONArray dataj = response.optJSONArray("data");
                if (dataj != null) {
                    final String data = dataj.toString();
                    // convert to map list
                    add_n = dataj.length();
                    NetDataConvertUtility ndcu = new NetDataConvertUtility();
                    for(int j=0; j< dataj.length(); j++)  {
                        JSONObject tmp = dataj.optJSONObject(j);
                        Map<String, Object> m = ndcu.gpg_to_map(tmp);
                        current_game_list.add(m);
                        // set the game object
                        Game item = ndcu.pgpg_to_game(tmp);
                        game_obj_list.add(item);
                    }
                    // The adapter holds game_obj_list itself, so later pages only need a refresh;
                    // only the first page with data creates it.
                    if(game_list_adapter != null) {
                        game_list_adapter.notifyDataSetChanged();
                    }
                    else  {
                        showGameList();
                    }
                    query_page += 1;
                    Log.i("XYAPPTAG", data);
                }
            }

            @Override
            public void onError(JSONObject data) {
                isLoading = false;
            }
        });
    }
    /**
     * Builds the adapter over game_obj_list with the item_game_pre row layout and installs the tap
     * handler that toggles ownership.
     */
    public void showGameList() {
        this.game_list_adapter = new GameAddListAdapter(this, this.game_obj_list, R.layout.item_game_pre, R.id.game_item_icon);
        lv_game_list.setAdapter(this.game_list_adapter);

        lv_game_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String status = game_obj_list.get(position).is_mine;
                TextView add_btn = (TextView)view.findViewById(R.id.game_item_preorder);
                String game_id = game_obj_list.get(position).id;
                // Anything other than exactly "yes" counts as not owned and becomes "yes"; the
                // flag and toast change when the request is queued, not when the server replies.
                if(status.equals("yes")) {
                    game_obj_list.get(position).is_mine = "no";
                    setMyGameItem("remove", game_id);
                    Toast.makeText(AddGameActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                else {
                    game_obj_list.get(position).is_mine = "yes";
                    setMyGameItem("add", game_id);
                    Toast.makeText(AddGameActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                }
                // Restyles the button in the tapped row's own view from the new flag: "已添加" in
                // accent on white when owned, "添加" in white on accent otherwise.
                if(game_obj_list.get(position).is_mine.equals("yes")) {
                    add_btn.setText("已添加");
                    add_btn.setTextColor(ContextCompat.getColor(AddGameActivity.this, R.color.colorAccent));
                    add_btn.setBackgroundColor(ContextCompat.getColor(AddGameActivity.this, R.color.colorWhite));
                }
                else  {
                    add_btn.setText("添加");
                    add_btn.setTextColor(ContextCompat.getColor(AddGameActivity.this, R.color.colorWhite));
                    add_btn.setBackgroundColor(ContextCompat.getColor(AddGameActivity.this, R.color.colorAccent));
                }
            }
        });
    }

    /**
     * Posts action ("add" or "remove") and game_id to ServerApi.setMyGameItem through the
     * application-wide request queue.
     */
    public void setMyGameItem(String action, String game_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("game_id", game_id);
        // Replaces the process-wide default CookieHandler with one backed by PersistentCookieStore
        // that accepts all cookies; this is done on every call, before the request is queued.
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
                ServerApi.setMyGameItem, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XYAPPTAG", "my game json data");
                        Log.i("XYAPPTAG", response.toString());
                        try {
                            // Only a status of "ok" triggers the broadcast; a missing status or
                            // msg key throws JSONException, which is only printed.
                            if(response.get("status").toString().equals("ok")) {
                                SendUpdateMyGameListSignal();
                            }
                            else {
                                String msg = response.get("msg").toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("XYAPPTAG", error.getMessage(), error);
                    }
                }
        );
        mrq.add(jsonObjectRequest);
    }
    public void setLoadMore() {
        lv_game_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleIndex = view.getLastVisiblePosition();
                // Loads the next page only when scrolling has stopped, the last visible row is the
                // last game and no load is running; with 10 games loaded that means
                // lastVisibleIndex 9.
                if(scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == game_obj_list.size()-1 && !isLoading) {
                    isLoading = true;
                    // add_n 0 means the previous page was empty; a request is still sent below, so
                    // a later page can still appear.
                    if(add_n==0) {
                        Toast.makeText(getApplicationContext(),"没有更多了",Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(getApplicationContext(),"正在加载更多",Toast.LENGTH_SHORT).show();
                    }
                    setGameList();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisibleIndex = view.getLastVisiblePosition();
            }
        });
    }
    /**
     * Broadcasts the action com.fenranex.xyapp.updateGameListReceiver with extra data="ok" through
     * the application context, so any receiver registered for that action gets it.
     */
    public void SendUpdateMyGameListSignal() {
        Intent intent = new Intent("com.fenranex.xyapp.updateGameListReceiver");
        Bundle bundle =new Bundle();
        bundle.putString("data", "ok");
        intent.putExtras(bundle);
        getApplicationContext().sendBroadcast(intent);
    }
}
