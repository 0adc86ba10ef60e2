/*
 * Lists the games of one recommended platform, page by page, with pull-to-refresh and load-more.
 * The platform id and name arrive as intent extras. Each fetch sends gild_id, page and platform_id
 * to get_home_rec_plat_games through HomeGamesRequest, then appends the returned entries to
 * mDatas, which the adapter shows. Refresh resets current_query_page to 1 and clears mDatas before
 * fetching; load-more increments the page and keeps the rows already shown.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.fenranex.xyapp.NetworkRequest.AfterRequest;
import com.fenranex.xyapp.NetworkRequest.HomeGamesRequest;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.fenranex.xyapp.tools.HomePlatformGameListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PlatformGameListActivity extends BackBaseActivity {

    private ListView lv;
    public HomePlatformGameListAdapter sa;
    /**
     * Backing list shared with the adapter. Every fetch adds to it, and only the refresh runnable
     * empties it.
     */
    private List<HomeGamesBean.DataBean> mDatas = new ArrayList<>();
    public String platform_id;

    // set up toggle refresh
    public PullToRefreshLayout pullToRefreshLayout;
    // track current page
    public int current_query_page = 1;
    /**
     * Endpoint set once in onCreate and used by every page request.
     */
    public String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_platform_game_list);
        func_close_this(R.id.back_btn);
        // This title is replaced as soon as the platform name has been read from the intent.
        setTheTitle(R.id.page_title, "推荐平台");

        // get data set from recommend platforms list
        Intent in = getIntent();

        String type = in.getStringExtra("type");

        // bind list view
        lv = (ListView) findViewById(R.id.game_list);

        // request url for the platform's games
        url = ServerApi.get_home_rec_plat_games;

        // getStringExtra returns null when the extra is absent. This value is sent with every page
        // request.
        platform_id = in.getStringExtra("platform_id");
        String platform_name = in.getStringExtra("platform_name");

        // set the page title
        setTheTitle(R.id.page_title, "推荐平台: " + platform_name);

        sa = new HomePlatformGameListAdapter(
                this,
                mDatas
        );
        lv.setAdapter(sa);


        // set pullToRefresh view
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.list_wrapper);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // 刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        //refresh data here
                        current_query_page = 1;
                        //clear list first
                        mDatas.clear();
                        // finishRefresh is called as soon as the request is queued, not when its
                        // response arrives; the new rows appear later, when action() runs.
                        setGameListNet();
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                // 加载操作
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // After the first page, load-more sends page 2, then page 3; a refresh
                        // sets it back to 1.
                        current_query_page = current_query_page + 1;
                        //load data here
                        setGameListNet();
                        pullToRefreshLayout.finishLoadMore();
                    }
                }, 2000);
            }
        });

        // send post request to get data
        setGameListNet();
    }

    @Override
    public HashMap<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gild_id", getGildId());
        params.put("page", String.valueOf(current_query_page));
        params.put("platform_id", platform_id);

        return params;
    }

    /*
    * set listview content and make network request
    * gild_id - user gild_id
    * */
    public void setGameListNet() {

        HomeGamesRequest cr = new HomeGamesRequest(
                getApplicationContext(),
                new AfterRequest<HomeGamesBean>() {
                    @Override
                    public void action(HomeGamesBean data) {
                        //success

                        for (int i = 0; i < data.getData().size(); i++) {
                            mDatas.add(data.getData().get(i));
                        }
                        sa.notifyDataSetChanged();
                    }
                }
        );

        // Params are read when the request is made, so a change to current_query_page just before
        // this call is included.
        HashMap<String, String> params = getRequestParams();
        cr.do_request(
                url,
                params
        );
    }
}
