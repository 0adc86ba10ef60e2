/*
 * Shows the user's wallet: a balance label, recharge, withdraw and records buttons, a scrolling
 * notice and an optional promotion web page. onCreate binds the views in init, posts a balance
 * request, wires the click handlers in setActions and then asks the server whether the promotion
 * should show. onResume requests the balance again, so on first launch it is fetched twice, and
 * every return to the screen refreshes it.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.MyWebViewClient;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.fenranex.xyapp.view.MarqueeTextView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

// 钱包界面
public class WalletActivity extends BackBaseActivity {

    private TextView tv_jb;
    private View v_charge;
    private View v_withdraw;
    private WebView promot_wv;
    private MarqueeTextView tv_mtv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        func_close_this(R.id.close_this);
        setTheTitle(R.id.page_title, "我的钱包");
        // init must come first, because setActions attaches listeners to v_charge and v_withdraw
        // and setMarqueeText writes tv_mtv, and all of these are null until bound here.
        init();
        getJbJfBalance();
        setActions();
        getPromoptContent();
    }

    public void init() {
        tv_jb = findViewById(R.id.jfe_jb);
        v_charge = findViewById(R.id.charge);
        v_withdraw = findViewById(R.id.withdraw);
        promot_wv = (WebView) findViewById(R.id.promot_wv);
        tv_mtv = (MarqueeTextView) findViewById(R.id.mtv_text);

        findViewById(R.id.jf_exchange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this,JfExchangeActivity.class));
            }
        });
    }

    public void setActions() {
        v_charge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WalletActivity.this, BuyJbActivity.class));
            }
        });

        v_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Withdraw and records both open a session web page through GotoUtility, each with
                // its own title and ServerApi address.
                GotoUtility gu = new GotoUtility(getApplicationContext());
                gu.gotoSessionWebContentActivity("钱包余额提现", ServerApi.wallet_withdraw);
            }
        });

        findViewById(R.id.top_bar_right_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gu = new GotoUtility(getApplicationContext());
                gu.gotoSessionWebContentActivity("钱包明细", ServerApi.MyWalletRecords);
            }
        });

        setMarqueeText();
    }

    public void getJbJfBalance() {
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getMyBalanceRaw, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {

                String jb = response.optJSONObject("data").optString("jb");

                // optString yields an empty string when jb is absent, and in that case the label
                // keeps what it already showed instead of being blanked.
                if (!jb.equals("")) {
                    tv_jb.setText(jb);
                }

            }
        });
    }

    /*
        显示在钱包页面置顶处后台设置的文字，并且点击可跳转到对应页面
     */
    public void setMarqueeText() {
        // The notice text is the stored value under wallet_top_txt, and a tap always opens the
        // page chosen by gotoActivityPage, whatever the text says.
        String text = getPreferencePair("wallet_top_txt");
        tv_mtv.setText(text);

        tv_mtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gtu = new GotoUtility(getApplicationContext());
                gtu.gotoActivityPage();
            }
        });
    }

    /*
        获取推广内容，开启时在网页视图中显示
     */
    public void getPromoptContent() {

        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        Map<String,String> params = new HashMap<String, String>();
        // gild_id from PreferenceUtility is the only POST parameter of this request.
        params.put("gild_id", gild_id);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getBuyJbAcitivityContent, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {

                JSONObject data = response.optJSONObject("data");

                String show = data.optString("show");
                String url = data.optString("url");
                // Only the exact lowercase string yes loads the page. Any other value, or a
                // missing key (an empty string from optString), leaves the web view as the layout
                // set it.
                if (show.equals("yes")) {
                    loadWebViewContent(url);
                }

            }
        });
    }

    public void loadWebViewContent(String url) {

        Log.i("XYAPPTAG", "promopt page url is " + url);
        // The view is made visible only here, so the promotion area appears only after the server
        // answers yes.
        promot_wv.setVisibility(View.VISIBLE);
        WebSettings webSettings = promot_wv.getSettings();
        // LOAD_NO_CACHE makes each visit fetch the promotion fresh instead of from the WebView
        // cache, and JavaScript is enabled for the page's own scripts.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);

        promot_wv.loadUrl(url);
        promot_wv.setWebViewClient(new MyWebViewClient());

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the balance each time the screen returns to the foreground, for example after
        // coming back from BuyJbActivity or JfExchangeActivity.
        getJbJfBalance();

    }
}
