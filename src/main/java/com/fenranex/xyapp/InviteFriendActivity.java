/*
 * Shows the player's invite rewards and invite code, and lets the player share an invite text or
 * open the reward pages. onCreate wires the share and reward buttons, binds the text views and
 * then posts the stored gild_id to the server. The response arrives asynchronously. It fills the
 * views and sets share_txt and invite_code, and the share button reads share_txt at click time.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class InviteFriendActivity extends BackBaseActivity {

    private TextView tv_jf, tv_jf_intro, tv_friends_n, tv_invite_code;

    private String game_name = "";
    private String invite_code = "";
    /**
     * share_txt stays "" until the getInviteData response arrives, so sharing before then sends empty
     * text.
     */
    private String share_txt="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friend);

        // 设置返回按钮
        func_close_this(R.id.back_btn);
        // 设置标题
        setTheTitle(R.id.page_title,"邀请好友");

        final Intent in = getIntent();
        // A missing intent or extra leaves game_name as the empty string.
        if(in!=null) {
            String tmp = in.getStringExtra("game_name");
            if(tmp!=null){
                game_name = tmp;
            }
        }
        // initView must run before any getInviteData response, since the callback writes to tv_jf,
        // tv_friends_n and tv_invite_code.
        setShareAction();
        initView();
        getInviteData();

    }

    public void initView(){
        tv_jf = (TextView)findViewById(R.id.invite_gain_jf);
        tv_jf_intro = (TextView)findViewById(R.id.jifen_intro);
        tv_friends_n = (TextView)findViewById(R.id.invite_gain_friends);
        tv_invite_code = (TextView)findViewById(R.id.my_invite_code);

        tv_jf_intro.setText("积分奖励规则");
        // Tapping the rules label opens the popup web page and passes it the invite reward rules
        // URL from ServerApi together with a title.
        tv_jf_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(InviteFriendActivity.this, CommonPopupWebActivity.class);
                in.putExtra("title", "积分奖励规则");
                in.putExtra("url", ServerApi.jifen_rule_invite);
                startActivity(in);
            }
        });
    }

    public void shareText()
    {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        // share_txt is read when the button is clicked, so it holds whatever the latest
        // getInviteData response stored.
        shareIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
        shareIntent.setType("text/plain");
        // createChooser makes the system show a picker with the given title each time, instead of
        // sending straight to a default app.
        startActivity(Intent.createChooser(shareIntent, "分享到"));
    }

    public void setShareAction(){
        Button share_btn = (Button)findViewById(R.id.invite_friend_do_btn);
        share_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
            }
        });

        Button view_reward_btn = (Button)findViewById(R.id.view_my_reward);
        view_reward_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String player_name = getPlayerName();

                String gild_id = getGildId();

                // player_name is URL-encoded because it becomes a query value, while gild_id is
                // appended as it is. Both are joined with '&', which suits a base URL that already
                // carries a query string.
                String url = ServerApi.myRewardRecord+"&player_name="+Uri.encode(player_name)+"&gild_id="+gild_id ;
                Intent in = new Intent();
                in.setClass(getApplicationContext(),WebContentActivity.class);
                in.putExtra("url",url);
                in.putExtra("title","我的奖励");
                startActivity(in);
            }
        });

    }


    public void getInviteData() {
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();
        Map<String, String> params = new HashMap<String, String>();
        params.put("gild_id", gild_id);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        // The callback runs only after the POST completes, so the views bound in initView are
        // already set by then.
        vlu.LoadPost(ServerApi.getMyInviteData, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                //处理返回数据
                JSONObject data = response.optJSONObject("data");
                // A response without a data object is treated as empty, so each optString below
                // yields "" and no view changes.
                if (data == null) {
                    data = new JSONObject();
                }
                String jf = data.optString("jf");
                String friends_n = data.optString("friends_n");
                // invite_code and share_txt are stored even when they are empty, which overwrites
                // any earlier value. The views are updated only for non-empty values, so an empty
                // field keeps the text from the layout.
                invite_code = data.optString("invite_code");
                share_txt = data.optString("share_txt");
                if (!jf.equals("")) {
                    tv_jf.setText(jf);
                }
                if(!friends_n.equals("")){
                    tv_friends_n.setText(friends_n);
                }
                if(!invite_code.equals("")){
                    tv_invite_code.setText(invite_code);
                }
            }
        });
    }
}
