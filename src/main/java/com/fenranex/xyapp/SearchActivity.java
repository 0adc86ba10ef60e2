/*
 * Lets the user search for games, either by a game_id passed in the launching Intent or by typing
 * or picking a keyword. onCreate binds the views, then getIn picks a mode. With a game_id, it
 * fetches that game's entries through setGameListByGid and shows the result list at once.
 * Otherwise it loads hot keywords into a clickable list and wires the search button, and both
 * keyword paths store the keyword in params and call setGameListNet. Either response rebuilds the
 * parallel current_game_list and game_obj_list before showGameList renders them, and a row click
 * opens GameDetailActivity with that row's game_id.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import com.fenranex.xyapp.tools.GpgListAdapter;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;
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

public class SearchActivity extends BackBaseActivity {
    private ListView lv;
    /**
     * Row maps for each result, kept index-aligned with game_obj_list so a position clicked in the
     * adapter built from game_obj_list finds its game_id here.
     */
    private List<Map<String, Object>> current_game_list;
    /**
     * Result objects handed to GpgListAdapter; each successful response replaces this list rather
     * than appending to it.
     */
    private List<Game> game_obj_list;
    private String current_keyword;
    /**
     * POST body for setGameListNet; set to a fresh map holding only keyword right before each
     * call, so it must be assigned before setGameListNet runs.
     */
    private Map<String, String> params;
    private View hot_keywords_wrapper;
    private ListView lv_hot_keywords_list;
    private ListView lv_search_result_list;
    private EditText et_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        this.func_close_this(R.id.back_btn);
        // initView has to run before getIn, because every later step and listener reads the views
        // it looks up.
        initView();
        getIn();
    }

    /**
     * A non-null, non-empty game_id skips the hot keyword load and the search button wiring, so in
     * that mode the button gets no click listener and only the fetched list is shown. A null or
     * empty extra falls through to keyword mode.
     */
    public void getIn() {
        String g_id = this.getIntent().getStringExtra("game_id");
        Log.i("XYAPPSEARCH", "game id is " + g_id);
        if (g_id != null && !g_id.equals("")) {
            setGameListByGid(g_id);
            hot_keywords_wrapper.setVisibility(View.GONE);
            lv_search_result_list.setVisibility(View.VISIBLE);
        } else {
            getHotKeywords();
            setSearchAction();
        }
    }

    public void initView() {
        et_search = (EditText) findViewById(R.id.search_keyword);
        hot_keywords_wrapper = findViewById(R.id.search_hot_keywords_wrapper);
        lv_search_result_list = (ListView) findViewById(R.id.search_result_list);
        lv_hot_keywords_list = (ListView) findViewById(R.id.search_hot_keywords);
    }

    /**
     * Posts gild_id to the hot keyword endpoint and wraps each element of the response's data
     * array in a one-entry map under value, the key setHot binds to R.id.text1. A missing data key
     * throws JSONException, which is caught and printed, so no list is shown.
     */
    public void getHotKeywords() {
        Map<String, String> hkparams = new HashMap<>();
        hkparams.put("gild_id", getGildId());
        volleyLoadPost(ServerApi.getSearchHotKeywords, hkparams, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                try {
                    Log.i("XYAPPTAGHK", "hot keyword " + response.toString());
                    JSONArray dataj = response.getJSONArray("data");
                    if (dataj != null) {
                        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < dataj.length(); i++) {
                            HashMap<String, Object> tmp = new HashMap<>();
                            tmp.put("value", dataj.getString(i).toString());
                            list.add(tmp);
                        }
                        Log.i("XYAPPTAGHK", "hot keyword about to show" + list.toString());

                        setHot(list);
                    } else {
                        Log.i("XYAPPTAGHK", "hot keyword data is not array");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds the keyword maps to the hot list, then registers a click listener and a TextWatcher;
     * it runs once per hot keyword response, so one watcher is added per response.
     */
    public void setHot(final ArrayList<HashMap<String, Object>> list) {
        lv_hot_keywords_list.setAdapter(new SimpleAdapter(SearchActivity.this,
                list,
                R.layout.item_full,
                new String[]{"value"},
                new int[]{R.id.text1}));
        lv_hot_keywords_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hot_keywords_wrapper.setVisibility(View.GONE);
                lv_search_result_list.setVisibility(View.VISIBLE);
                // list.get(i) matches the clicked row because the SimpleAdapter wraps this same
                // list.
                String keyword = list.get(i).get("value").toString();
                // Setting non-empty text fires onTextChanged, which only reacts to empty text, so
                // the result list stays visible.
                et_search.setText(keyword);
                current_keyword = keyword;
                params = new HashMap<String, String>();
                params.put("keyword", current_keyword);
                setGameListNet();
            }
        });

        TextWatcher tw = new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Only clearing the field switches back to hot keywords; typing new text leaves the
            // current view until a search is made.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().equals("")) {
                    hot_keywords_wrapper.setVisibility(View.VISIBLE);
                    lv_search_result_list.setVisibility(View.GONE);
                }
            }
        };
        this.et_search.addTextChangedListener(tw);
    }

    public void setSearchAction() {
        TextView tv_search = (TextView) this.findViewById(R.id.do_search_btn);
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hot_keywords_wrapper.setVisibility(View.GONE);
                lv_search_result_list.setVisibility(View.VISIBLE);

                // The field text is sent as is, so an empty field still issues a search with an
                // empty keyword.
                current_keyword = et_search.getText().toString();
                params = new HashMap<String, String>();
                params.put("keyword", current_keyword);
                setGameListNet();
            }
        });
    }

    /**
     * Fetches the entries for one game: gild_id from preferences and the game id go into the URL
     * as query parameters, and the POST body is null. Unlike setGameListNet, the response status
     * is not checked; only data is read.
     */
    public void setGameListByGid(String g_id) {
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        String url = ServerApi.getGpgOfGList + "&gild_id=" + gild_id + "&game_id=" + g_id;
        Log.i("XYAPPSEARCH", url);
        vlu.LoadPost(url, null, new NetLoadedCallback() {

            @Override
            public void onOk(JSONObject response) {
                try {
                    Log.i("XYAPPSEARCH", response.toString());
                    JSONArray dataj = response.getJSONArray("data");
                    if (dataj != null) {
                        current_game_list = new ArrayList<Map<String, Object>>();
                        game_obj_list = new ArrayList<Game>();
                        // getString throws on any missing required key, which aborts the loop
                        // before showGameList, so the previous list stays; optString fields fall
                        // back to an empty string. Example: a my_discount_first of 8.5 gives the
                        // row text 8.5折.
                        for (int j = 0; j < dataj.length(); j++) {
                            JSONObject tmp = dataj.getJSONObject(j);
                            Map<String, Object> m = new HashMap<String, Object>();
                            m.put("game_id", tmp.getString("gpg_id"));
                            m.put("charge_game_item_name", tmp.getString("name"));
                            m.put("charge_game_item_platform", tmp.getString("platform_name"));
                            m.put("charge_game_item_discount", tmp.getString("my_discount_first") + "折");
                            // Every row map carries the same bundled drawable; the adapter
                            // receives the Game objects, whose icon field holds the server value.
                            m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                            current_game_list.add(m);

                            Game item = new Game();
                            item.id = tmp.getString("gpg_id");
                            item.name = tmp.getString("name");
                            item.discount_first = tmp.getString("my_discount_first");
                            item.icon = tmp.getString("icon");
                            item.platform_name = tmp.getString("platform_name");
                            item.size = tmp.getString("size");
                            item.benefit_txt = tmp.optString("benefit_txt");
                            item.benefit_type = tmp.optString("benefit_type");
                            game_obj_list.add(item);
                        }
                        Log.i("XYAPPSEARCH", "setGameListByGid " + game_obj_list.size());
                        showGameList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * On every call, installs a new process-wide default CookieHandler backed by
     * PersistentCookieStore that accepts all cookies. It then posts params to the search endpoint
     * with gild_id appended to the URL as a query parameter.
     */
    public void setGameListNet() {
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        // The request runs on the application's shared Volley queue, and the listeners fire once
        // it completes.
        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.searchGpgV2 + "&gild_id=" + gild_id, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("XYAPPTAG", "my game json data");
                Log.i("XYAPPTAG", response.toString());
                try {
                    // Only status ok builds a list; any other status shows the server's msg as a
                    // short toast and leaves the current results in place.
                    if (response.get("status").toString().equals("ok")) {
                        JSONArray dataj = response.getJSONArray("data");
                        if (dataj != null) {
                            String data = dataj.toString();
                            current_game_list = new ArrayList<Map<String, Object>>();
                            game_obj_list = new ArrayList<Game>();
                            for (int j = 0; j < dataj.length(); j++) {
                                JSONObject tmp = dataj.getJSONObject(j);
                                Map<String, Object> m = new HashMap<String, Object>();
                                m.put("game_id", tmp.getString("gpg_id"));
                                m.put("charge_game_item_name", tmp.getString("name"));
                                m.put("charge_game_item_platform", tmp.getString("platform_name"));
                                m.put("charge_game_item_discount", tmp.getString("my_discount_first") + "折");
                                m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                                current_game_list.add(m);

                                Game item = new Game();
                                item.id = tmp.getString("gpg_id");
                                item.name = tmp.getString("name");
                                item.discount_first = tmp.getString("my_discount_first");
                                item.benefit_txt = tmp.optString("benefit_txt");
                                item.benefit_type = tmp.optString("benefit_type");
                                item.icon = tmp.getString("icon");
                                item.platform_name = tmp.getString("platform_name");
                                // category_name is read with getString on this path, so a record
                                // without it aborts the whole list here.
                                item.category_name = tmp.getString("category_name");
                                item.size = tmp.getString("size");
                                game_obj_list.add(item);

                            }
                            showGameList();
                            Log.i("XYAPPTAG", data);
                        }
                    } else {
                        String msg = response.get("msg").toString();
                        Toast.makeText(SearchActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and the screen keeps its previous state.
                Log.e("XYAPPTAG", error.getMessage(), error);
            }
        });

        mrq.add(jsonObjectRequest);
    }

    /**
     * Builds a GpgListAdapter over game_obj_list, then fixes the ListView height to the sum of all
     * its rows, so the list itself never has to scroll.
     */
    public void showGameList() {
        ListView lv = (ListView) this.findViewById(R.id.search_result_list);

        GpgListAdapter sa = new GpgListAdapter(this, game_obj_list);

        lv.setAdapter(sa);
        // Size the list to the full height of its items
        int total_h = 0;
        for (int i = 0; i < game_obj_list.size(); i++) {
            // Each row is inflated a second time only to be measured; these views are then
            // discarded.
            View listItem = sa.getView(i, null, lv);
            // UNSPECIFIED for both sides, so each row reports its natural height without a width
            // limit.
            listItem.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            total_h += listItem.getMeasuredHeight();
        }

        // One divider per item is added. Example: three rows measuring 120 px each with a 2 px
        // divider give 360 + 6 = 366 px.
        total_h += lv.getDividerHeight() * sa.getCount();
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = total_h;
        lv.setLayoutParams(lp);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes current_game_list, which matches the adapter's order because
                // both lists are filled in the same loop.
                String game_id = current_game_list.get(position).get("game_id").toString();

                Intent in = new Intent();
                in.putExtra("game_id", game_id);
                in.setClass(SearchActivity.this, GameDetailActivity.class);
                startActivity(in);
            }
        });

        // An empty data array still replaces both lists and renders an empty list, and this long
        // toast then reports that nothing was found.
        if (current_game_list.size() == 0) {
            Toast.makeText(getApplicationContext(), "没有找到这款游戏", Toast.LENGTH_LONG).show();
        }
    }
}
