/*
 * Shows one order list in a WebView with JavaScript on and caching off. The list comes from
 * getMyJbOrders with the player name added as a query parameter. initView builds the URL and
 * setContent loads it; unlike the pay and exchange tabs, this tab adds no JavaScript bridge.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.MyWebViewClient;

public class OrderJbFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        return inflater.inflate(R.layout.fragment_order_jb, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initView reads getActivity() and the player name, so it has to run after the fragment is
        // attached.
        initView();
        super.onActivityCreated(savedInstanceState);
    }

    public void initView() {
        // use setContent() to show order list content inside web page
        String player_name = getPlayerName();
        setContent(ServerApi.getMyJbOrders+"&player_name=" + player_name);
    }

    public void setContent(String url) {
        // Looked up by the order_pay_wrapper id in the activity's view tree, the same id used by
        // the other order tabs.
        WebView wv = (WebView) getActivity().findViewById(R.id.order_pay_wrapper);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        WebSettings webSettings = wv.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        wv.loadUrl(url);
        wv.setWebViewClient(new MyWebViewClient());
    }
}
