/*
 * Lists hot or new games in a paged, pull-to-refresh list. The launching intent's "type" picks the
 * endpoint and the title. Every fetch sends the gild id and the current page, and each response's
 * items are appended to mDatas, which backs the adapter. Refresh resets the page and the list
 * before fetching, while load-more advances the page and appends.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.fenranex.xyapp.NetworkRequest.AfterRequest;
import com.fenranex.xyapp.NetworkRequest.HomeGamesRequest;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.fenranex.xyapp.tools.HomeGameListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GameListActivity extends BackBaseActivity {

    private List<HomeGamesBean.DataBean> mDatas = new ArrayList<>();
    public String url;
    public HomeGameListAdapter sa;
    private ListView lv;
    public String current_query_string="today";
    /**
     * This is the page sent with the next request: it starts at 1, load-more adds 1 and refresh
     * resets it to 1. For example, two load-mores after a refresh request page 3.
     */
    public int current_query_page=1;
    public PullToRefreshLayout pullToRefreshLayout;
    public String platform_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_list);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title,"游戏列表");
        String type=getIntent().getStringExtra("type");
        lv =(ListView)findViewById(R.id.game_list);
        // With any type other than these two, url stays null and the title stays the default set
        // above.
        if( type.equals("hot_game") ){
            url= ServerApi.get_home_hot_games;
            setTheTitle(R.id.page_title,"热门游戏");
        }
        else if(type.equals("new_game")){
            url= ServerApi.get_home_new_games;
            setTheTitle(R.id.page_title,"新游首发");
        }

        sa=new HomeGameListAdapter(GameListActivity.this,mDatas);
        lv.setAdapter(sa);
        pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.list_wrapper);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Runs 2000 ms later; the refresh indicator is closed as soon as the request is
                // sent, before its answer arrives.
                new Handler().postDelayed(new Runnable(){
                    public void run() {
                        current_query_page=1;
                        // The list is cleared before page 1 is requested, so the new first page is
                        // not appended after the old rows.
                        mDatas.clear();
                        sa.notifyDataSetChanged();
                        setGameListNet();
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }
            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The page is advanced before the request so that getRequestParams sends
                        // the next page.
                        current_query_page ++;
                        setGameListNet();
                        pullToRefreshLayout.finishLoadMore();
                    }
                }, 2000);
            }
        });
        setGameListNet();
    }

    @Override
    public HashMap<String, String> getRequestParams(){
        HashMap<String,String> params= new HashMap<String, String>();
        params.put("gild_id",getGildId());
        params.put("page", String.valueOf(current_query_page));
        return params;
    }

    public void setGameListNet(){
        HomeGamesRequest cr = new HomeGamesRequest(getApplicationContext(), new AfterRequest<HomeGamesBean>() {
            @Override
            public void action(HomeGamesBean data) {

                // Items are appended in response order rather than replacing the list, which is
                // how load-more pages accumulate.
                for (int i=0;i< data.getData().size();i++ ){
                    mDatas.add(data.getData().get(i));
                }
                sa.notifyDataSetChanged();
            }
        });
        HashMap<String,String> params = getRequestParams();
        cr.do_request(url,params);
    }
}
