/*
 * Shows a game's description and up to three screenshots. Once the activity exists, it reads the
 * game id from the arguments, binds the views, then posts a request. The callback parses the JSON
 * answer into des and shot_urls and then calls showInfo. Those fields carry the data from the
 * callback to showInfo.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoFragment extends Fragment {

    public TextView tv_des;
    public ImageView iv_shot_1,iv_shot_2,iv_shot_3;
    public String des="";
    public String[] shot_urls=new String[3];
    public String Current_game_id;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
       return inflater.inflate(R.layout.fragment_game_info, container, false);
   }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments the id stays null, and the URL then ends in "gpg_id=null".
        Bundle bundle = getArguments();
        if (bundle != null) {
            Current_game_id= bundle.getString("game_id","");
        }
        // The views are bound first because the request's callback fills them.
        initView();
        setGameInfo();
    }

    public void initView(){
        // The views are searched through the hosting activity, whose view hierarchy by this point
        // includes the inflated fragment_game_info layout.
        tv_des=(TextView)getActivity().findViewById(R.id.game_desc_content);
        iv_shot_1=(ImageView)getActivity().findViewById(R.id.game_shot_1);
        iv_shot_2=(ImageView)getActivity().findViewById(R.id.game_shot_2);
        iv_shot_3=(ImageView)getActivity().findViewById(R.id.game_shot_3);
    }

    public void setGameInfo(){
        //加载游戏信息
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        String url= ServerApi.getGameInfoByGpgid+"&gpg_id="+Current_game_id;
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                try {
                    // A missing "data" object throws; the exception is caught below and showInfo
                    // is skipped, so the views keep their layout content. A missing "des" gives an
                    // empty string. A missing "shots" gives null, which the loop condition treats
                    // as no shots.
                    JSONObject info=data.getJSONObject("data");
                    des=info.optString("des");
                    JSONArray shots=info.optJSONArray("shots");
                    for(int i=0;shots!=null&&i<shots.length()&&i<shot_urls.length;i++){
                        // Screenshot i goes to slot i; screenshots past the third are not shown,
                        // and slots past the returned count keep their previous value, which is
                        // null on the first load (also when the answer has no shots).
                        shot_urls[i]=shots.getString(i);
                    }
                    showInfo();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    public void showInfo(){
        tv_des.setText(des);
        if (shot_urls.length==3){
            // A slot still null from the first load is handed to Glide as it is.
            Glide.with(getContext()).load(shot_urls[0]).crossFade().into(iv_shot_1);
            Glide.with(getContext()).load(shot_urls[1]).crossFade().into(iv_shot_2);
            Glide.with(getContext()).load(shot_urls[2]).crossFade().into(iv_shot_3);
        }
    }
}
