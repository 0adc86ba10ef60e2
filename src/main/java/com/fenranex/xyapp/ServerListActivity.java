/*
 * Shows a paged list of game servers for a today or tomorrow tab and opens a game's detail page on
 * tap. onCreate binds the adapter to game_obj_list, wires pull-to-refresh and load-more, makes the
 * first request and sets up the tabs and search button. Each reload path changes
 * current_query_string or current_query_page, clears the list when going back to page 1, and calls
 * setGameListNet. Its response handler appends parsed Game objects to the same list that the
 * adapter and the click handler read by position.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.ServerListAdapter;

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

public class ServerListActivity extends BackBaseActivity {

    private ListView lv;
    private List<Map<String, Object>> current_game_list;
    public ServerListAdapter sa;
    /**
     * Tab key sent as the time parameter; setTabEffect switches it between today and tomorrow.
     */
    public String current_query_string = "today";
    /**
     * 1-based page sent with each request; load-more raises it and every full reload sets it back
     * to 1.
     */
    public int current_query_page = 1;
    /**
     * The adapter holds this list object, so it is cleared and appended in place, never replaced;
     * a new list here would leave the adapter showing the old one.
     */
    private List<Game> game_obj_list;
    private RadioGroup rg;

    public PullToRefreshLayout pullToRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_server_list);

        func_close_this(R.id.back_btn);

        game_obj_list = new ArrayList<>();
        sa = new ServerListAdapter(this, game_obj_list);

        // Attaches the adapter to the ListView before the first request below, so the first
        // response has a view to update.
        showGameList();
        pullToRefreshLayout = findViewById(R.id.list_wrapper);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // After a two-second delay, goes back to page 1 and empties the list and
                        // its view before requesting, because the response only appends.
                        ServerListActivity.this.current_query_page = 1;
                        ServerListActivity.this.game_obj_list.clear();
                        sa.notifyDataSetChanged();
                        setGameListNet();
                        // Closes the refresh indicator as soon as the request is queued; the rows
                        // appear later, when onResponse appends them.
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        // Asks for the next page of the same tab; e.g. with pages 1 and 2 shown
                        // this requests page 3, whose items are appended below the existing ones.
                        ServerListActivity.this.current_query_page++;
                        setGameListNet();
                        pullToRefreshLayout.finishLoadMore();
                    }
                }, 2000);
            }
        });

        setGameListNet();

        setTabEffect();
    }

    public void setTabEffect() {

        rg = (RadioGroup)findViewById(R.id.server_list_rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // get selected radio button from radioGroup
                if (checkedId == R.id.server_today_btn) {
                    ServerListActivity.this.current_query_string = "today";
                } else if (checkedId == R.id.server_tomorrow_btn) {
                    ServerListActivity.this.current_query_string = "tomorrow";
                }
                // Any checked change empties the list and reloads from page 1, even an id other
                // than the two tabs, which leaves the tab key as it was. The page is reset before
                // setGameListNet so that its page-1 check runs.
                game_obj_list.clear();
                sa.notifyDataSetChanged();
                ServerListActivity.this.current_query_page = 1;
                setGameListNet();
            }
        });


        ImageView btn_search = (ImageView)findViewById(R.id.search_btn);
        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The search button opens SearchServerListActivity and leaves this list as it is.
                Intent in = new Intent();
                in.setClass(ServerListActivity.this, SearchServerListActivity.class);
                ServerListActivity.this.startActivity(in);
            }
        });
    }

    /**
     * Posts the current tab and page. On an "ok" status it only appends to game_obj_list and never
     * clears it, so callers must clear it before asking for page 1; asking for page 1 cancels the
     * answers still pending for the old list.
     */
    public void setGameListNet() {


        Map<String, String> params = new HashMap<>();
        params.put("time", current_query_string);
        params.put("page", String.valueOf(current_query_page));


        // Installs, on every call, a new process-wide default CookieManager that is backed by
        // PersistentCookieStore and accepts all cookies. Connections that consult the default
        // cookie handler then read and store cookies through that store.
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.getServerListV2, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        Log.i("XYAPPTAG", "my game json data");
                        Log.i("XYAPPTAG", response.toString());

                        try {
                            // Only a status of ok is parsed; the status is compared through its
                            // string form.
                            if (response.get("status").toString().equals("ok")) {
                                JSONArray dataj = response.getJSONArray("data");
                                if (dataj != null) {
                                    String data =  dataj.toString();

                                    current_game_list = new ArrayList<Map<String, Object>>();


                                    for(int j = 0; j < dataj.length(); j++) {
                                        JSONObject tmp = (JSONObject)dataj.getJSONObject(j);

                                        Map<String, Object> m = new HashMap<String, Object>();

                                        m.put("game_id", tmp.getString("id"));

                                        m.put("charge_game_item_name", tmp.getString("name"));
                                        // The map gets a drawable resource id as a placeholder
                                        // icon, while the Game object keeps the icon string from
                                        // the response.
                                        m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                                        current_game_list.add(m);

                                        Game item = new Game();


                                        // Game.id comes from the game_id key, not the id key used
                                        // for the map; the click handler builds the detail URL
                                        // from this value.
                                        item.id = tmp.getString("game_id");

                                        // getString throws when a key is missing, which ends the
                                        // loop. Items added before that stay in the list, and the
                                        // catch shows them.
                                        item.name = tmp.getString("name");
                                        item.server_name = tmp.getString("server_name");
                                        item.icon = tmp.getString("icon");
                                        item.up_time = tmp.getString("up_time_txt");
                                        item.size = tmp.getString("size");

                                        // optString returns an empty string for a missing key, so
                                        // these two fields never end the loop the way the
                                        // getString calls above can.
                                        item.category_name = tmp.optString("category_name");
                                        item.one_des = tmp.optString("one_des");
                                        game_obj_list.add(item);
                                    }

                                    sa.notifyDataSetChanged();


                                    Log.i("XYAPPTAG", data);
                                }

                            } else {
                                String msg = response.get("msg").toString();
                            }

                        } catch (JSONException e) {

                            e.printStackTrace();
                            sa.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("XYAPPTAG", error.getMessage(), error);

            }
        });

        // Tagging with the activity lets cancelAll(this) drop only this screen's requests from the
        // shared queue; e.g. a pending page 3 of today is dropped when the tomorrow tab asks for
        // page 1.
        jsonObjectRequest.setTag(this);
        if (current_query_page == 1) {
            mrq.cancelAll(this);
        }
        mrq.add(jsonObjectRequest);

    }



    public void showGameList() {

        ListView lv = (ListView) findViewById(R.id.server_list);
        lv.setAdapter(sa);

        lv.setOnItemClickListener (new AdapterView.OnItemClickListener() {
                                       @Override
                                       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                           // Reads the tapped game from game_obj_list by position;
                                           // the adapter was built on this same list.
                                           String game_id = game_obj_list.get(position).id.toString();

                                           // Appends &id= and the game id to getGameInfoPage, e.g.
                                           // an id of 42 adds &id=42.
                                           String url = ServerApi.getGameInfoPage+ "&id=" + game_id;
                                           Intent in = new Intent();

                                           in.setClass( ServerListActivity.this,  WebContentActivity.class );

                                           in.putExtra("url", url);
                                           in.putExtra("title", "游戏详情");
                                           Log.i("XYAPPTAG", url);
                                           startActivity(in);
                                       }
                                   }
        );

    }


}
