/*
 * Lists pre-order games fetched by a POST to ServerApi.getMyPreOrderGame and sends a pre-order
 * request when a row is tapped. onActivityCreated starts the request; a successful response
 * rebuilds game_obj_list and then calls showGameList. showGameList binds the adapter, sets the
 * ListView height to the summed row heights so every row shows inside a scrolling parent, and adds
 * the click handler. game_obj_list is shared by the response handler, the adapter and the click
 * handler, and list positions index straight into it.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.fenranex.xyapp.tools.GamePreListAdapter;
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

public class NewPreFragment extends Fragment {
    private ListView lv;
    /**
     * Filled alongside game_obj_list, but only game_obj_list is given to the adapter.
     */
    private List<Map<String, Object>> current_game_list;
    /**
     * Replaced on each successful response; ListView positions index into it directly.
     */
    private List<Game> game_obj_list;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // 利用LayoutInflater，绑定某个layout到view对象
        return inflater.inflate(R.layout.fragment_new_pre, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so getView is available when the response calls showGameList.
        setListContentNet();
    }

    public void setListContentNet() {
        // Installs a process-wide default cookie handler, backed by a persistent store, that
        // accepts all cookies, so the session cookie goes with HttpURLConnection-based requests.
        CookieManager manager = new CookieManager(new PersistentCookieStore(getContext()), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();

        CustomRequest jsonObjectRequest = new CustomRequest(
                Request.Method.POST,
                ServerApi.getMyPreOrderGame,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The response can arrive after the fragment is detached, when getView and
                        // getContext no longer work.
                        if (!isAdded()) {
                            return;
                        }
                        Log.i("XYAPPTAG", "my game json data");
                        Log.i("XYAPPTAG", response.toString());
                        try {
                            // Only the string "ok" counts as success; on any other status the msg
                            // is read but not shown.
                            if (response.get("status").toString().equals("ok")) {
                                JSONArray dataj = response.getJSONArray("data");
                                if (dataj != null) {
                                    String data = dataj.toString();
                                    current_game_list = new ArrayList<Map<String, Object>>();
                                    game_obj_list = new ArrayList<Game>();
                                    for (int j = 0; j < dataj.length(); j++) {
                                        JSONObject tmp = dataj.getJSONObject(j);
                                        Map<String, Object> m = new HashMap<String, Object>();
                                        m.put("game_id", tmp.getString("id"));
                                        m.put("charge_game_item_name", tmp.getString("name"));
                                        m.put("charge_game_item_platform", tmp.getString("platform_name"));
                                        // The discount is shown with "折" appended, so "8.5"
                                        // displays as "8.5折".
                                        m.put("charge_game_item_discount", tmp.getString("discount_first") + "折");
                                        // Each row uses a fixed local drawable; the server's icon
                                        // URL goes into Game.icon for the adapter.
                                        m.put("charge_game_item_icon", R.drawable.ic_game_example2);
                                        current_game_list.add(m);
                                        Game item = new Game();
                                        item.id = tmp.getString("id");
                                        item.name = tmp.getString("name");
                                        item.discount_first = tmp.getString("discount_first");
                                        item.icon = tmp.getString("icon");
                                        // Game.platform_name is filled from the server's up_time
                                        // field, so the adapter shows that value under this name.
                                        item.platform_name = tmp.getString("up_time");
                                        item.category_name = tmp.getString("category_name");
                                        item.size = tmp.getString("size");
                                        // Falls back to "200" when the server omits preorder_num.
                                        item.preorder_num = tmp.optString("preorder_num","200");
                                        // optString returns "" for a missing key, so a game
                                        // without is_mine counts as not pre-ordered.
                                        if (tmp.optString("is_mine").equals("yes")) {
                                            item.pre_order_status = true;
                                        } else {
                                            item.pre_order_status = false;
                                        }
                                        game_obj_list.add(item);
                                    }
                                    // Reached only when every item parsed; a JSONException stops
                                    // the loop before this call and leaves the lists partly
                                    // filled.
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
                Log.e("XYAPPTAG", error.getMessage(), error);
            }
        });

        mrq.add(jsonObjectRequest);
    }

    public void showGameList() {
        ListView lv = (ListView) getView().findViewById(R.id.new_game_list);
        GamePreListAdapter sa = new GamePreListAdapter(getContext(), game_obj_list, R.layout.item_game_pre, R.id.game_item_icon);
        lv.setAdapter(sa);
        //ListView的高度重新调整一下
        //本质是要克服不能scroll带来的，listview不能从scrollview那里获取正确的显示大小
        //要想计算这个高度，先重新算出每个item应有的高度，怎么得到呢，得到listAdapter后，循环加个view对象，measure一下就可以得到测量的高度
        int total_h = 0;
        // measure(0, 0) passes UNSPECIFIED in both directions, so each row reports its natural
        // height.
        for (int i = 0; i < game_obj_list.size(); i++) {
            View listItem =  sa.getView(i,null,lv);
            listItem.measure(0, 0);
            int item_h = listItem.getMeasuredHeight();
            total_h += item_h;
        }
        // One divider is added per item, so three rows of 100 px with a 2 px divider give 300 + 3
        // × 2 = 306 px.
        total_h+=lv.getDividerHeight()* sa.getCount();
        ViewGroup.LayoutParams lp = lv.getLayoutParams();
        lp.height = total_h;
        lv.setLayoutParams(lp);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built from this same list, so position maps straight to the
                // game.
                String game_id = game_obj_list.get(position).id;
                // The request is sent on every tap, including rows already marked as pre-ordered.
                addPreOrder(game_id);
                // The row is marked at once, before the server replies, and is not changed back
                // when the request fails.
                setItemOrdered(view, position);
            }
        });
    }

    /**
     * Updates only the tapped row's view and its model flag; no other row and no server state is
     * touched.
     */
    public void setItemOrdered(View view, int position) {
        TextView tv_preorder = (TextView) view.findViewById(R.id.game_item_preorder);
        tv_preorder.setText("已预约");
        game_obj_list.get(position).pre_order_status = true;
        tv_preorder.setTextColor(getResources().getColor(R.color.colorAccent));
        tv_preorder.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Same steps as setItemOrdered.
     */
    public void setItemOrdered2(View view, int position) {
        TextView tv_preorder = (TextView) view.findViewById(R.id.game_item_preorder);
        tv_preorder.setText("已预约");
        game_obj_list.get(position).pre_order_status = true;
        tv_preorder.setTextColor(getResources().getColor(R.color.colorAccent));
        tv_preorder.setBackgroundColor(getResources().getColor(R.color.colorWhite));
    }

    /**
     * Posts game_id to addMyPreOrder; success and error both show the server's msg in a long
     * toast.
     */
    public void addPreOrder(String game_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", game_id);
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(ServerApi.addMyPreOrder, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                String msg = data.optString("msg");
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError(JSONObject data) {
                String msg = data.optString("msg");
                Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
    }

}
