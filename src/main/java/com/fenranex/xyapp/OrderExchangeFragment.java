/*
 * Shows the user's exchange orders in a WebView and provides two rows that open the rebate appeal
 * page and its records. initView builds the order URL from the player name, loads it, and wires up
 * the two rows. setContent configures the WebView with JavaScript on, caching off and a bridge
 * object named "xyapp". Pages loaded there can call the bridge to show toasts, open a QQ chat,
 * share text through the system chooser, or open another page in WebContentActivity.
 */
package com.fenranex.xyapp;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.MyWebViewClient;

public class OrderExchangeFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_order_exchange, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        // use setContent() to show order list content inside web page
        String player_name = getPlayerName();
        setContent(ServerApi.getMyExchangeOrders + "&player_name=" + player_name);


        // Both rows are looked up in the activity's view tree, and each opens a titled web page
        // through GotoUtility.
        LinearLayout rebate_request = (LinearLayout) getActivity().findViewById(R.id.rebate_request);
        rebate_request.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gu = new GotoUtility(getContext());
                gu.gotoSessionWebContentActivity("返利申诉", ServerApi.rebate_request);
            }
        });

        LinearLayout rebate_view_records = (LinearLayout) getActivity().findViewById(R.id.rebate_view_records);
        rebate_view_records.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gu = new GotoUtility(getContext());
                gu.gotoSessionWebContentActivity("返利申诉记录", ServerApi.MyRebateRequestOrders);
            }
        });
    }

    public void setContent(String url) {
        // This WebView id is the same one the other order tabs use, and the lookup runs over the
        // activity's whole view tree.
        WebView wv = (WebView) getActivity().findViewById(R.id.order_pay_wrapper);
        // With LOAD_NO_CACHE, each load fetches the order list from the network.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(getActivity());
        // Registered before loadUrl, so the first page can already call the public
        // @JavascriptInterface methods below as window.xyapp.
        wv.addJavascriptInterface(myJavaScriptInterface, "xyapp");
        webSettings.setDefaultTextEncodingName("UTF-8");
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        wv.loadUrl(url);
    }

    /**
     * The WebView calls these methods on its JavaScript thread, not on the main thread.
     */
    public class JavaScriptInterface {
        Context mContext;

        JavaScriptInterface(Context c) {
            // mContext is the hosting activity, passed in from setContent; the toast and
            // OpenNewWindow both use it.
            mContext = c;
        }

        // call this function to show toast message
        @JavascriptInterface
        public void showToast(final String webMessage) {
            // post the toast to the main thread: the js bridge thread has no Looper
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, webMessage, Toast.LENGTH_LONG).show();
                }
            });
        }

        // call this function to show qq dialog and add friend
        @JavascriptInterface
        public void showQQChat(String qq) {
            Log.i("XYAPPTAG", "about to show qq dialog "+qq);
            // The qq value is appended to the mqqwpa URI as given. If no app handles that URI,
            // startActivity throws ActivityNotFoundException and a toast is shown instead.
            final String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                showToast("您的手机里好像没有安装QQ");
            }
        }

        // call this function to share text through the system chooser
        @JavascriptInterface
        public void shareTextSys(String str) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, str);
            shareIntent.setType("text/plain");
            // The chooser lets the user pick the target app, under a fixed chooser title.
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }

        // call to open an new window page (different activity) with url
        @JavascriptInterface
        public void OpenNewWindow(String title, String url) {
            Intent in = new Intent();
            in.setClass(mContext, WebContentActivity.class);
            in.putExtra("url", url);
            in.putExtra("title", title);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

    }
}
