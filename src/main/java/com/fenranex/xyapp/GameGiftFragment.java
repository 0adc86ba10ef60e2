/*
 * Lists gift packs for the game whose id arrives as "game_id" in the fragment's arguments, and
 * lets the user claim a code. Once the activity exists, it posts to the gift-list URL with gpg_id
 * appended, rebuilds gift_obj_list from the response's "data" array and binds a GiftListAdapter to
 * it. Tapping a row not marked "true" in player_ever_get posts its gift_id; on success the
 * returned code is copied to the clipboard and that row's button is greyed and relabelled, and on
 * error the server's message is shown in a dialog.
 */
package com.fenranex.xyapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenranex.xyapp.bean.Gift;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GiftListAdapter;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameGiftFragment extends Fragment {
    /**
     * Null when no arguments were set, and "" when the Bundle lacks "game_id". The value is
     * appended to the request URL as text.
     */
    public String Current_game_id;
    private ListView lv_gift_list;
    private List<Gift> gift_obj_list = new ArrayList<>();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        //Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_game_gift, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Read here rather than in onCreateView because the list is found through the activity,
        // which must already have this fragment's view attached.
        Bundle bundle = getArguments();
        if(bundle!= null) {
            Current_game_id = bundle.getString("game_id", "");
        }

        // Looks up the view in the whole activity, so it returns the first view with id gift_list
        // there, not necessarily one inside this fragment.
        lv_gift_list = (ListView)getActivity().findViewById(R.id.gift_list);
        setGiftInfo();
    }

    public void setGiftInfo(){
        /**
         * 加载 礼包信息
         */
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        // The params map is null, so the game id travels only as the gpg_id query parameter joined
        // with "&".
        String url = ServerApi.getGiftListByGpgid + "&gpg_id=" + Current_game_id;
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk (JSONObject data){
                // A missing, null or empty "data" array leaves the list empty.
                JSONArray dataj = data.optJSONArray("data");

                // Clearing before refilling keeps repeated loads from duplicating rows.
                gift_obj_list.clear(); //清除原有数据
                for( int j=0;dataj!=null&&j<dataj.length();j++ ){
                    JSONObject tmp = dataj.optJSONObject(j);
                    Gift item = new Gift();

                    // Missing keys give "" or 0. A player_ever_get of "" counts as not yet
                    // claimed.
                    item.gift_id = tmp.optString("gift_id");
                    item.name = tmp.optString("name");
                    item.content = tmp.optString("content");
                    item.total_count = tmp.optInt("total_count");
                    item.get_count = tmp.optInt("get_count");
                    item.player_ever_get = tmp.optString("player_ever_get");

                    gift_obj_list.add(item);
                }

                showInfo();
            }
        });

    }

    public void showInfo(){
        ListView lv = lv_gift_list;
        // A new adapter is built over the same list on each load, so row positions map directly
        // onto gift_obj_list indexes.
        GiftListAdapter sa = new GiftListAdapter(getContext(), gift_obj_list);
        lv.setAdapter(sa);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gift item =  gift_obj_list.get(position);
                String Gift_id = item.gift_id.toString();

                //已经领取过的不再领取
                if( !item.player_ever_get.equals("true") ) {
                    getGiftCode(Gift_id, view);
                }
            }
        });
    }

    public void getGiftCode(String gift_id, final View item_view){
        Map<String, String> params = new HashMap<String, String>();
        params.put("gift_id", gift_id);

        /**
         * 领取 礼包码
         */
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(ServerApi.getGiftCode, params, new NetLoadedCallback() {
            @Override
            public void onOk (JSONObject data){
                data.optString("msg");
                // The gift code is the "data" string; a missing key copies "" to the clipboard.
                String code = data.optString("data");

                ClipboardManager cm = (ClipboardManager)getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(code);

                Toast.makeText(getActivity(),"您的礼包码已复制到剪切板",Toast.LENGTH_LONG).show();

                // Only the tapped row's view is restyled; the list is not reloaded.
                TextView btn = (TextView)item_view.findViewById(R.id.gift_item_get);
                btn.setText("已领取");
                btn.setBackgroundColor( getResources().getColor(R.color.colorGray) );
                btn.setTextColor( getResources().getColor(R.color.Text2) );

            }

            @Override
            public void onError(JSONObject data){

                // Shows the server's "msg" as the reason, or empty text when it is missing.
                String msg = data.optString("msg");
                new SweetAlertDialog(getActivity(), SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("领取失败")
                        .setContentText(msg)
                        .show();

            }
        });
    }
}
