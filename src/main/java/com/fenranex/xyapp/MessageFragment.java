package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageFragment extends Fragment {
    private List<Map<String, Object>> message_list = new ArrayList<Map<String, Object>>();

    private ListView lv;


    private ImageView[] reddots;
    private boolean[] tab_dots;

    private String[] types = {"all", "sys", "new_game", "admin"};
    private String[] types_txt = {"通知公告", "系统消息", "新游上线", "管理员消息"};
    private int current_tab_index;
    private boolean current_highlight = false;
    private SwipeRefreshLayout msrl;
    private static final int REFRESH_COMPLETE = 1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment4, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        resetTabs(0);
        lv = (ListView) getView().findViewById(R.id.message_list);
        getMessageData(types[0]);
    }

    public void updateMessage() {
        Log.i("XYAPPTAG", "message fragment resume 1");
        getMessageData(types[current_tab_index]);
    }

    public void initView() {
        tabs = new TextView[4];
        tabs[0] = (TextView) getActivity().findViewById(R.id.mm_1);
        tabs[1] = (TextView) getActivity().findViewById(R.id.mm_2);
        tabs[2] = (TextView) getActivity().findViewById(R.id.mm_3);
        tabs[3] = (TextView) getActivity().findViewById(R.id.mm_4);
        resetTabs(0);
        current_tab_index = 0;
        for (int i = 0; i < 4; i++) {
            final int current = i;
            tabs[current].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    current_tab_index = current;
                    resetTabs(current);
                    getMessageData(types[current]);
                }
            });
        }

        reddots = new ImageView[4];
        reddots[0] = (ImageView) getActivity().findViewById(R.id.mhint1);
        reddots[1] = (ImageView) getActivity().findViewById(R.id.mhint2);
        reddots[2] = (ImageView) getActivity().findViewById(R.id.mhint3);
        reddots[3] = (ImageView) getActivity().findViewById(R.id.mhint4);
        resetAllDots();

        tab_dots = new boolean[4];
        tab_dots[0] = false;
        tab_dots[1] = false;
        tab_dots[2] = false;
        tab_dots[3] = false;


    }

    public void resetTabs(int index) {
        for (int i = 0; i < 4; i++) {
            tabs[i].setTextColor(ContextCompat.getColor(getContext(), R.color.Text2));
        }
        tabs[index].setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
    }

    public void resetAllDots() {
        for (int i = 0; i < 4; i++) {
            reddots[i].setVisibility(View.INVISIBLE);
        }
    }

    public void setRedDotShow(int index) {
        reddots[index].setVisibility(View.VISIBLE);
    }

    public void setRedDotHide(int index) {
        reddots[index].setVisibility(View.INVISIBLE);
    }

    private TextView[] tabs;

    public void getMessageData(final String type) {
        PreferenceUtility pfu = new PreferenceUtility(getContext());
        String gild_id = pfu.getGildId();
        Log.i("XYAPPTAG", "gild_id is " + gild_id);
        String url = ServerApi.getMyMessageListV2 + "&gild_id=" + gild_id + "&type=" + type;
        Log.i("XYAPPTAG", "message url is " + url);
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                if (!isAdded()) {
                    return;
                }
                Log.i("XYAPPTAG", data.toString());
                message_list.clear();
                current_highlight = false;
                try {
                    JSONArray dataj = data.getJSONArray("data");
                    for (int i = 0; i < dataj.length(); i++) {
                        Map<String, Object> m = new HashMap<String, Object>();
                        String type_txt = dataj.getJSONObject(i).get("type_txt").toString();
                        m.put("type", type_txt);
                        m.put("title", dataj.getJSONObject(i).get("title").toString());
                        m.put("time", dataj.getJSONObject(i).get("create_time_txt").toString());
                        m.put("id", dataj.getJSONObject(i).get("id").toString());
                        boolean unread = false;
                        String read = dataj.getJSONObject(i).optString("player_read");
                        if(read.equals("yes")){
                            m.put("read", R.drawable.no_dot);
                        }else{
                            m.put("read", R.drawable.red_dot);
                            unread = true;
                        }
                        current_highlight = current_highlight || unread;
                        m.put("icon", getIcon(type_txt));

                        message_list.add(m);

                    }
                    JSONObject new_status = data.optJSONObject("new_status");
                    if (new_status == null) {
                        new_status = new JSONObject();
                    }
                    tab_dots[0] = new_status.optBoolean("s0");
                    tab_dots[1] = new_status.optBoolean("s1");
                    tab_dots[2] = new_status.optBoolean("s2");
                    tab_dots[3] = new_status.optBoolean("s3");
                    checkAllDots();

                    Log.i("XYAPPTAG", "new status is " + new_status.toString());
                    rich_list();
                } catch (JSONException e) {
                    e.printStackTrace();
                    rich_list();
                }
            }
        });
    }

    public void checkAllDots() {
        for (int i = 0; i < 4; i++) {
            if (tab_dots[i]) {
                setRedDotShow(i);
            } else {
                setRedDotHide(i);
            }
        }
    }

    public int getIcon(String type_txt) {
        int r;
        switch (type_txt) {
            case "通知公告":
                r = R.drawable.ic_mm_notice;
                break;
            case "系统消息":
                r = R.drawable.ic_message_item_sys;
                break;
            case "新游上线":

                r = R.drawable.ic_mm_new_game;
                break;
            case "管理员消息":
                r = R.drawable.ic_mm_feedback;
                break;
            default:
                r = R.drawable.ic_mm_notice;
                break;

        }
        return r;
    }


    public void rich_list() {

        if (current_highlight) {
            setRedDotShow(current_tab_index);
        } else {
            setRedDotHide(current_tab_index);
        }

        SimpleAdapter sa = new SimpleAdapter(getContext(), message_list, R.layout.item_message,
                new String[]{"type", "title", "time", "icon", "read"},
                new int[]{R.id.message_item_type, R.id.message_item_title,
                        R.id.message_item_time, R.id.message_item_icon, R.id.message_read});
        lv.setAdapter(sa);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String message_id = message_list.get(position).get("id").toString();
                setMessageRead(message_id);
                String url = ServerApi.getMyMessageItem + "&message_id=" + message_list.get(position).get("id");
                Intent in = new Intent();
                in.setClass(getActivity(), WebContentActivity.class);
                in.putExtra("url", url);
                in.putExtra("title", "消息详情");
                Log.i("XYAPPTAG", url);
                startActivity(in);
            }
        });


    }

    public void setMessageRead(final String message_id) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("message_id", message_id);
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(ServerApi.setMessageRead, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                getMessageData(types[current_tab_index]);
            }
        });

    }

    public void setListHeight(int size, ListAdapter sa, ListView listv) {
        int total_h = 0;

        for (int i = 0; i < size; i++) {
            View listItem = sa.getView(i, null, listv);
            listItem.measure(0, 0);
            int item_h = listItem.getMeasuredHeight();

            total_h = total_h + item_h;
        }
        total_h = total_h + (listv.getDividerHeight() * sa.getCount());
        ViewGroup.LayoutParams lp = listv.getLayoutParams();
        lp.height = total_h;
        listv.setLayoutParams(lp);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i("XYAPPTAG", "message fragment resume 1");
        if (getUserVisibleHint()) {
            Log.i("XYAPPTAG", "message fragment resume 2");
        }

    }

}
