/*
 * Searches game server listings by keyword and opens a web page for the chosen game. onCreate
 * binds the views, then always loads hot keywords and wires the search button. Choosing a hot
 * keyword or pressing search stores the keyword in params and calls setGameListNet. Its response
 * replaces game_obj_list with Game objects that carry the server name and up time, and
 * showGameList hands them to ServerListAdapter. A row click builds a game info URL from that
 * Game's id and opens WebContentActivity with it.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;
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

public class SearchServerListActivity extends BackBaseActivity {

    private ListView lv;
    /**
     * The only source for both the adapter and row clicks; rebuilt from scratch on each ok
     * response.
     */
    private List<Game> game_obj_list;
    private String current_keyword;
    /**
     * Holds only keyword; replaced before each setGameListNet call, which posts it as the request
     * body.
     */
    private Map<String, String> params;
    private View hot_keywords_wrapper;
    private ListView lv_hot_keywords_list;
    private ListView lv_search_result_list;
    private EditText et_search;
    private List<Map<String, Object>> current_game_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_server_list);
        this.func_close_this(R.id.back_btn);
        // Views must be bound before the loaders run, since their callbacks and listeners use
        // these fields.
        this.initView();
        getHotKeywords();
        setSearchAction();
    }

    public void initView() {
        this.et_search = (EditText) this.findViewById(R.id.search_keyword);
        this.hot_keywords_wrapper = this.findViewById(R.id.search_hot_keywords_wrapper);
        this.lv_search_result_list = (ListView) this.findViewById(R.id.search_result_list);
        lv_hot_keywords_list = (ListView) this.findViewById(R.id.search_hot_keywords);
    }

    /**
     * Sends the same hot keyword request as the game search screen: each element of data becomes a
     * map under value for setHot. A missing data key throws JSONException, and then no list is
     * shown.
     */
    public void getHotKeywords() {

        Map<String, String> hkparams = new HashMap<String, String>();
        hkparams.put("gild_id", this.getGildId());
        volleyLoadPost(ServerApi.getSearchHotKeywords, hkparams, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                try {
                    Log.i("XYAPPTAGHK", "hot keyword " + response.toString());
                    JSONArray dataj = response.getJSONArray("data");
                    if (dataj != null) {
                        ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
                        for (int i = 0; i < dataj.length(); i++) {

                            HashMap<String, Object> tmp = new HashMap<String, Object>();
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
     * Called once per hot keyword response; each call sets a new adapter and click listener and
     * adds another TextWatcher to the field.
     */
    public void setHot(final ArrayList<HashMap<String, Object>> list) {

        lv_hot_keywords_list.setAdapter(new SimpleAdapter(SearchServerListActivity.this,
                list,//数据源
                R.layout.item_full, //显示布局
                new String[]{"value"}, //数据
                new int[]{R.id.text1})); //显示控件的id


        lv_hot_keywords_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                hot_keywords_wrapper.setVisibility(View.GONE);
                lv_search_result_list.setVisibility(View.VISIBLE);
                // Index i maps straight into list, since the SimpleAdapter wraps that same list.
                String keyword = list.get(i).get("value").toString();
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

            // Emptying the field brings back the hot keywords and hides the results; other edits
            // change nothing until a search is made.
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

                // The raw field text becomes the keyword, including an empty string.
                current_keyword = et_search.getText().toString();
                params = new HashMap<String, String>();
                params.put("keyword", current_keyword);
                setGameListNet();
            }
        });
    }

    /**
     * On every search, sets a fresh process-wide CookieHandler over PersistentCookieStore. It then
     * posts params to the server list endpoint on the shared application queue, with gild_id added
     * to the URL as a query parameter.
     */
    public void setGameListNet() {
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.getServerListV2 + "&gild_id=" + gild_id, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("XYAPPTAG", "my game json data");
                Log.i("XYAPPTAG", response.toString());
                try {
                    // Only an ok status replaces the list; for any other status msg is read and
                    // the current results stay.
                    if (response.get("status").toString().equals("ok")) {
                        JSONArray dataj = response.getJSONArray("data");
                        if (dataj != null) {
                            String data = dataj.toString();
                            game_obj_list = new ArrayList<Game>();
                            // Records are keyed by game_id here. game_id, name, server_name, icon,
                            // up_time_txt and size are required, so one missing key aborts the
                            // loop through JSONException and skips showGameList; category_name and
                            // one_des default to an empty string.
                            for (int j = 0; j < dataj.length(); j++) {
                                JSONObject tmp = dataj.getJSONObject(j);

                                Game item = new Game();
                                item.id = tmp.getString("game_id");
                                item.name = tmp.getString("name");
                                item.server_name = tmp.getString("server_name");
                                item.icon = tmp.getString("icon");
                                item.up_time = tmp.getString("up_time_txt");
                                item.size = tmp.getString("size");
                                item.category_name = tmp.optString("category_name");
                                item.one_des = tmp.optString("one_des");
                                game_obj_list.add(item);

                            }
                            showGameList();
                            Log.i("XYAPPTAG", data);
                        }
                    } else {
                        String msg = response.get("msg").toString();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and parse failures are only logged.
                Log.e("XYAPPTAG", error.getMessage(), error);
            }
        });

        mrq.add(jsonObjectRequest);
    }

    /**
     * Unlike the game search screen, this list keeps its layout height and shows no message for an
     * empty result.
     */
    public void showGameList() {
        ListView lv = (ListView) this.findViewById(R.id.search_result_list);

        ServerListAdapter sa = new ServerListAdapter(this, game_obj_list);
        lv.setAdapter(sa);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes game_obj_list directly, as that is the list the adapter wraps.
                // The id is appended to the game info base URL as id, and the page opens with a
                // fixed title.
                String game_id = game_obj_list.get(position).id.toString();
                String url = ServerApi.getGameInfoPage + "&id=" + game_id;
                Intent in = new Intent();
                in.setClass(SearchServerListActivity.this, WebContentActivity.class);
                in.putExtra("url", url);
                in.putExtra("title", "游戏详情");
                Log.i("XYAPPTAG", url);
                startActivity(in);
            }
        });
    }
}
