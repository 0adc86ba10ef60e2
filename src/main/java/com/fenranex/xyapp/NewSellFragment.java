/*
 * Shows a list of games fetched from the server for the user's gild id, with pull-to-refresh.
 * onActivityCreated binds the list to a GpgListAdapter over game_obj_list, starts the first fetch,
 * and allows refresh only when the list is scrolled to the top. When the server answers with
 * status "ok", setListContentNet rebuilds two parallel lists from the same JSON array: the Game
 * objects that the adapter draws, and the maps whose "game_id" the click handler reads by
 * position. A refresh gesture waits two seconds through mHandler, then fetches again and stops the
 * spinner.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;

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

public class NewSellFragment extends Fragment {

    private ListView lv;

    private GpgListAdapter sa;

    /**
     * Row maps built in the same loop as game_obj_list, so index i in both lists refers to the
     * same JSON entry; the click handler relies on this.
     */
    private List<Map<String, Object>> current_game_list;
    private List<Game> game_obj_list;

    private SwipeRefreshLayout mSwipeLayout;

    /**
     * Message code that the refresh listener posts to mHandler.
     */
    private static final int REFRESH_COMPLETE = 1;

    /**
     * Bound to the thread that constructs the fragment. On REFRESH_COMPLETE it starts a new fetch,
     * shows the toast and stops the spinner at once, without waiting for the response.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    setListContentNet();
                    Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_LONG).show();
                    mSwipeLayout.setRefreshing(false);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_sell, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lv = (ListView) getView().findViewById(R.id.new_sell_list);

        // Both lists are created once here. The adapter holds game_obj_list, and later fetches
        // clear and refill these same objects, so reassigning either list would leave the adapter
        // and the click handler on different data.
        current_game_list = new ArrayList<Map<String, Object>>();
        game_obj_list = new ArrayList<Game>();

        // The swipe layout is looked up in the activity's view tree, not in this fragment's
        // inflated view.
        mSwipeLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.game_rank_swipe);
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The fetch is delayed by 2000 ms; the work itself happens in mHandler.
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }
        });

        // showGameList must run before setListContentNet so that sa exists when the response calls
        // notifyDataSetChanged.
        showGameList();
        setListContentNet();
        enableRefreshOnlyAtTop();
    }

    public void setListContentNet() {
        // Each call installs a new process-wide default cookie handler, backed by the persistent
        // store, before the request is queued.
        CookieManager manager = new CookieManager(new PersistentCookieStore(getContext()),
                CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        PreferenceUtility pu = new PreferenceUtility(getContext());
        String gild_id = pu.getGildId();

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        // A POST with no body; the gild id travels in the query string, so gild_id 12 appends
        // "&gild_id=12".
        CustomRequest jsonObjectRequest = new CustomRequest(
                Request.Method.POST,
                ServerApi.getNewSellGpg + "&gild_id=" + gild_id,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XYAPPTAG", "my game json data");
                        Log.i("XYAPPTAG", response.toString());
                        try {
                            // Only a status of "ok" touches the lists; any other status leaves the
                            // current rows as they are.
                            if (response.get("status").toString().equals("ok")) {
                                JSONArray dataj = response.getJSONArray("data");
                                if (dataj != null) {
                                    String data = dataj.toString();
                                    // parse json data and show game name on the list view

                                    // initialize the list data variable
                                    current_game_list.clear();
                                    game_obj_list.clear();

                                    // Both lists were cleared just above, so a response replaces
                                    // the rows rather than appending to them. getString throws
                                    // JSONException when a key is missing, which ends the loop
                                    // early and leaves only the entries parsed so far; the
                                    // optString fields fall back to an empty string instead.
                                    for (int j = 0; j < dataj.length(); j++) {
                                        JSONObject tmp = dataj.getJSONObject(j);
                                        Map<String, Object> m = new HashMap<String, Object>();
                                        m.put("game_id", tmp.getString("gpg_id"));
                                        m.put("charge_game_item_name", tmp.getString("name"));
                                        m.put("charge_game_item_platform", tmp.getString("platform_name"));
                                        // The discount is shown with a 折 suffix, so
                                        // my_discount_first "8.5" becomes "8.5折".
                                        m.put("charge_game_item_discount", tmp.getString("my_discount_first") + "折");
                                        // Every row map gets the same bundled drawable; the
                                        // server's icon value goes only into the Game object.
                                        m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                                        current_game_list.add(m);

                                        Game item = new Game();
                                        item.id = tmp.getString("gpg_id");
                                        item.name = tmp.getString("name");
                                        item.discount_first = tmp.getString("my_discount_first");
                                        item.icon = tmp.getString("icon");
                                        item.platform_name = tmp.getString("platform_name");
                                        item.size = tmp.getString("size");
                                        item.category_name = tmp.optString("category_name");
                                        item.benefit_txt = tmp.optString("benefit_txt");
                                        item.benefit_type = tmp.optString("benefit_type");
                                        game_obj_list.add(item);

                                    }
                                    // Redraws from game_obj_list, the list the adapter was built
                                    // on.
                                    sa.notifyDataSetChanged();
                                    Log.i("XYAPPTAG", data);
                                }
                            } else {
                                String msg = response.get("msg").toString();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Redraws even on a parse error, because the lists may already be
                            // cleared or partly refilled by then.
                            sa.notifyDataSetChanged();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // handle errors
                        Log.e("XYAPPTAG", error.getMessage(), error);
                    }
                }

        );

        mrq.add(jsonObjectRequest);
    }

    public void showGameList() {

        sa = new GpgListAdapter(
                this.getContext(),
                game_obj_list
        );

        lv.setAdapter(sa);

        // click game item to go to detail page
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Reads the id from current_game_list at the clicked position. This matches the
                // adapter's row only because both lists are filled in the same order.
                String Game_id = current_game_list.get(position).get("game_id").toString();
                Intent in = new Intent();
                in.putExtra("game_id", Game_id);
                in.setClass(getActivity(), GameDetailActivity.class);
                startActivity(in);

            }
        });
    }

    public void enableRefreshOnlyAtTop() {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Refresh stays disabled unless the first row sits flush at the top. Position 0
                // with a top of 0 enables it; the same row with a top of -10 after a small scroll
                // disables it; an empty list also disables it.
                boolean enable = false;
                if (lv != null && lv.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeLayout.setEnabled(enable);
            }
        });
    }

}
