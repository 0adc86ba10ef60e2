/*
 * Wallet screen that shows the user's balance, takes a whole purchase amount and hands it to the
 * payment activity, links to order details and a withdrawal web page, and can show a promotional
 * web page. onCreate calls init to look up the views before setActions and the network callbacks
 * use them. The balance is fetched in onCreate and again in every onResume, so on first launch it
 * is requested twice and it refreshes whenever the screen returns to the front. Both server calls
 * go through VolleyLoadUtility and act only in their onOk callbacks.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.pay.alipay.BuyJbPayActivity;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.MyWebViewClient;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的钱包：余额展示、购买与提现
 */
public class BuyJbActivity extends BackBaseActivity {
    private Button btn_confirm;
    private Button btn_view_order;
    private TextView tv_jb;
    private EditText te_amount;
    /**
     * Reset and parsed on each do_buy; it is used for validation, while the field's text is what
     * gets sent on.
     */
    private int buy_amount = 0;
    /**
     * Made visible only by loadWebViewContent.
     */
    private WebView promot_wv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_jb);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "我的钱包");
        // Has to run before getJbJfBalance and setActions, which use the fields it sets.
        init();
        getJbJfBalance();
        setActions();
        getPromoptContent();
    }

    public void init() {
        tv_jb = (TextView) findViewById(R.id.jfe_jb);
        te_amount = (EditText) findViewById(R.id.jfe_amount);
        btn_confirm = (Button) findViewById(R.id.jfe_confirm);
        btn_view_order = (Button) findViewById(R.id.jfe_orders);
        promot_wv = (WebView) findViewById(R.id.promot_wv);

    }

    public void setActions() {
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                do_buy();
            }
        });
        btn_view_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BuyJbActivity.this, OrderDetailActivity.class));
            }
        });
        //提现事件

        Button wallet_withdraw = (Button) findViewById(R.id.wallet_withdraw);
        wallet_withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gu = new GotoUtility(getApplicationContext());
                // Opens the ServerApi.wallet_withdraw page with the given title through
                // GotoUtility.
                gu.gotoSessionWebContentActivity("钱包余额提现", ServerApi.wallet_withdraw);
            }
        });
    }

    /**
     * 获取用户的余额信息
     */
    public void getJbJfBalance() {
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getMyBalance, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String jb = data.optString("jb");
                // optString returns "" for a missing key, so the label keeps its current text when
                // jb is absent.
                if (!jb.equals("")) {
                    tv_jb.setText(jb);
                }
            }
        });
    }


    /**
     * 获取推广内容，需要展示时加载对应网页
     */

    public void getPromoptContent() {
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();
        Map<String, String> params = new HashMap<String, String>();
        // The stored gild_id is the only request parameter for the promotion lookup.
        params.put("gild_id", gild_id);
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getBuyJbAcitivityContent, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String show = data.optString("show");
                String url = data.optString("url");
                // A missing "show" key gives "", so only the exact value "yes" loads the page.
                if (show.equals("yes")) {
                    loadWebViewContent(url);
                }
            }
        });
    }

    public void loadWebViewContent(String url) {
        Log.i("XYAPPTAG", "promopt page url is " + url);
        // The WebView is made visible before it starts loading.
        promot_wv.setVisibility(View.VISIBLE);
        WebSettings webSettings = promot_wv.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        promot_wv.loadUrl(url);
        promot_wv.setWebViewClient(new MyWebViewClient());
    }

    /**
     * 购买
     */
    public void do_buy() {
        String input_amount = te_amount.getText().toString();
        // Reset first so that a failed or empty input cannot keep a value from an earlier tap.
        buy_amount = 0;
        try {
            // Empty input skips parsing and leaves 0, which the check below rejects.
            if (!input_amount.equals(""))
                buy_amount = Integer.parseInt(input_amount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "请输入正确的购买数量", Toast.LENGTH_LONG).show();
            return;
        }
        // Rejects 0 and negatives such as "-3".
        if (buy_amount <= 0) {
            Toast.makeText(getApplicationContext(), "请输入正确的购买数量", Toast.LENGTH_LONG).show();
            return;
        }

        // The field's raw text is sent rather than buy_amount, so "007" is passed as "007" even
        // though it parsed as 7.
        String amount = te_amount.getText().toString();
        Intent in = new Intent();
        in.setClass(this, BuyJbPayActivity.class);
        in.putExtra("buy_amount", amount);
        startActivity(in);


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the balance each time the screen comes back, for example after returning from
        // the payment screen.
        getJbJfBalance();
    }
}
