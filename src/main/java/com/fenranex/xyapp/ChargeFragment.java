/*
 * Shows a paged list of the user's games fetched from the server, keyed by the gild_id kept in
 * preferences. onCreateView binds an adapter to game_obj_list, requests page 1 and installs a
 * scroll listener. Each successful response appends its rows, advances query_page and refreshes
 * the list and the count label. Scrolling to the last row while idle requests the next page, with
 * isLoading keeping one request in flight at a time. A broadcast resets the page counter, empties
 * game_obj_list and reloads from page 1.
 */
package com.fenranex.xyapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GameInfoListAdapter;
import com.fenranex.xyapp.tools.NetDataConvertUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeFragment extends Fragment {

    private View the_view;
    private ListView lv;  //my game mobile list
    private TextView tv_game_count; //my game mobile count

    private ImageView iv1, iv2;
    private GameInfoListAdapter game_list_adapter;
    /**
     * Holds the same rows as maps; filled in parallel with game_obj_list but never read in this
     * class.
     */
    private List<Map<String, Object>> current_game_list = new ArrayList<>();
    /**
     * Backs the adapter and the click handler, so list positions index straight into it.
     */
    private List<Game> game_obj_list = new ArrayList<>();
    /**
     * Next page number to request; starts at 1 and advances after each response that carries a
     * data array.
     */
    private int query_page = 1;
    /**
     * Size of the most recent page; the scroll listener reads it to choose its toast.
     */
    private int add_n = 0;

    /**
     * Set before a paging request and cleared by either callback, so only one request runs at a
     * time.
     */
    private boolean isLoading = false;
    private updateGameListReceiver updateGameListReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        the_view = inflater.inflate(R.layout.fragment_charge, null);

        lv = (ListView) the_view.findViewById(R.id.my_game_mobile_list);
        tv_game_count = (TextView) the_view.findViewById(R.id.my_game_mobile_count);
        showMobileGameListImage();
        getMyMobileGameData();
        setLoadMore();
        return the_view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateGameListReceiver = new ChargeFragment.updateGameListReceiver();
        // Registered for the fragment's whole life: AddGameActivity sends it while this screen is covered.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.fenranex.xyapp.updateGameListReceiver");
        getActivity().registerReceiver(updateGameListReceiver, intentFilter);

    }

    public void showMobileGameListImage() {
        game_list_adapter =
                new GameInfoListAdapter(
                        XyappApplication.CONTEXT,
                        game_obj_list, R.layout.item_game,
                        R.id.game_item_icon);
        // The label is built from whatever game_obj_list holds when the view is made, and is
        // updated again after each load.
        tv_game_count.setText(game_obj_list.size() + "个游戏");
        lv.setAdapter(game_list_adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> a, View v, int index, long id) {
                // Index is safe to use on game_obj_list directly because the adapter was built
                // over that same list.
                String Game_id = game_obj_list.get(index).id.toString();
                Intent in = new Intent();
                in.putExtra("game_id", Game_id);
                in.setClass(getActivity(), GameDetailActivity.class);
                startActivity(in);
            }
        });
    }

    public void getMyMobileGameData() {
        PreferenceUtility pu = new PreferenceUtility(getContext());
        String gild_id = pu.getGildId();
        Map<String, String> params = new HashMap();
        params.put("gild_id", gild_id);
        // The page number travels as a string, e.g. "1" on the first call and "2" after one page
        // has loaded.
        params.put("query_page", String.valueOf(query_page));

        VolleyLoadUtility vlu =
                new VolleyLoadUtility(XyappApplication.CONTEXT);
        vlu.LoadPost(ServerApi.getPgpg,
                params,
                new NetLoadedCallback() {
                    public void onOk(JSONObject json) {
                        // Cleared first, so a later scroll can trigger another load whether or not
                        // the response has data.
                        isLoading = false;
                        JSONArray dataj = json.optJSONArray("data");
                        // A response with no "data" array leaves the lists, the count and
                        // query_page unchanged.
                        if (dataj != null) {
                            NetDataConvertUtility ndcu = new NetDataConvertUtility();
                            // An empty array sets add_n to 0, which the scroll listener later
                            // reads as the end of the list.
                            add_n = dataj.length();
                            for (int j = 0; j < dataj.length(); j++) {
                                JSONObject tmp = dataj.optJSONObject(j);
                                Map m = ndcu.gpg_to_map(tmp);
                                current_game_list.add(m);

                                Game item =
                                        ndcu.gpg_to_game(tmp);
                                game_obj_list.add(item);
                            }
                            // The page advances even when the array is empty. Example: page 1 with
                            // 10 rows makes query_page 2 and the label "10个游戏".
                            query_page++;
                            game_list_adapter.notifyDataSetChanged();
                            tv_game_count.setText(game_obj_list.size() + "个游戏");
                        }
                    }

                    public void onError(JSONObject json) {
                        // query_page is not advanced, so the next scroll asks for the same page
                        // again.
                        isLoading = false;
                    }
                });
    }

    public void setLoadMore() {
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int lastVisibleIndex = view.getLastVisiblePosition();
                // Fires only when scrolling stops, the last row is visible and no load is running;
                // with 10 games that means last visible index 9.
                if (scrollState == SCROLL_STATE_IDLE
                        && (lastVisibleIndex == game_obj_list.size() - 1) && !isLoading) {
                    // Set before the request so repeated idle events cannot start duplicates until
                    // onOk or onError clears it.
                    isLoading = true;
                    // The toast depends on add_n from the previous response; getMyMobileGameData
                    // is called in both cases.
                    if (add_n == 0) {
                        Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), "正在加载更多", Toast.LENGTH_SHORT).show();
                    }
                    getMyMobileGameData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                int lastVisibleIndex = view.getLastVisiblePosition();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate on the same activity.
        getActivity().unregisterReceiver(updateGameListReceiver);
    }

    class updateGameListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("")) {
                Bundle bundle = intent.getExtras();

            }
            Log.i("XYAPPTAG", "update game list signal received");
            // Resetting to page 1 and clearing the list makes the reload replace rows instead of
            // appending to them.
            query_page = 1;
            game_obj_list.clear();
            // Notifying before the request empties the visible list right away, before the new
            // data arrives.
            game_list_adapter.notifyDataSetChanged();
            getMyMobileGameData();
        }

    }
}
