/*
 * Builds the home screen: once the host activity exists, it wires the fixed buttons, requests the
 * first page of the game list, and loads the banner, the scrolling top text and a possible
 * full-screen ad. Network replies come back through callbacks that first check isAdded(), so a
 * reply that arrives after the fragment is detached is dropped. The game list is paged: the
 * new/hot buttons, pull-to-refresh and load-more all change game_obj_list, query_type and
 * current_page, and each reply appends rows to the list behind game_list_adapter. A page reply
 * whose rows all parse also reloads the three horizontal sections.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.jwenfeng.library.pulltorefresh.BaseRefreshListener;
import com.jwenfeng.library.pulltorefresh.PullToRefreshLayout;
import com.fenranex.xyapp.NetworkRequest.AfterRequest;
import com.fenranex.xyapp.NetworkRequest.HomeGamesRequest;
import com.fenranex.xyapp.NetworkRequest.HomeRecommendPlatformsRequest;
import com.fenranex.xyapp.adapter.RVHorizontalAdapter;
import com.fenranex.xyapp.adapter.RecommendPlatformHorizontalAdapter;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.fenranex.xyapp.networkbeans.RecommendPlatformBean;
import com.fenranex.xyapp.tools.CommonTools;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.GameInfoListAdapter;
import com.fenranex.xyapp.tools.GlideImageLoader;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.fenranex.xyapp.view.MarqueeTextView;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
    /**
     * Backing list handed to game_list_adapter in initGameList. The adapter and this list are the
     * same object, so code changes the list in place (clear, add) and then calls
     * notifyDataSetChanged; it never replaces the list.
     */
    private List<Game> game_obj_list = new ArrayList<>();
    public PullToRefreshLayout pullToRefreshLayout;
    private ListView listv;
    public GameInfoListAdapter game_list_adapter;
    public String query_type = "new"; //查询类型
    /**
     * One-based page number sent as query_page. showGameList and pull-to-refresh reset it to 1,
     * and each load-more adds one before its request is sent. It stays advanced whether or not
     * that request succeeds.
     */
    public int current_page = 1;
    private static final int REFRESH_COMPLETE = 1;

    private ListView lv;
    private SwipeRefreshLayout mSwipeLayout;
    private ImageView iv_djq_btn;
    private ImageView ad_iv;
    private TextView tv_new_game_btn;
    private TextView tv_all_game_btn;
    private TextView tv_hot_game_btn;
    private ImageView iv_new_game,iv_hot_game,iv_all_game;
    private Banner banner;
    private TextView tv_home_more_mobile_game_btn;


    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        // No parent is passed, so the returned view is attached by the fragment machinery rather
        // than by the inflater.
        return inflater.inflate(R.layout.fragment1, null);
    }

    @Override
    public void onActivityCreated(android.os.Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
        InitViewGameBtns();
        setBanner();
        setMarquee();
        loadHomeAd();
    }

    public String getSharedPrefernceInfo(String key){
        // Returns "" when the key is absent. For the marquee this means blank text, not an error.
        return PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString(key, "");
    }

    /**
     * Asks the server whether to open a full-screen ad. The URL is the ServerApi constant with
     * "&gild_id=..." appended, so that constant is expected to already carry a query string.
     */
    public void loadHomeAd(){
        PreferenceUtility pu = new PreferenceUtility(this.getContext());
        String gild_id = pu.getGildId();
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        String url = ServerApi.getHomeAdStatus+"&gild_id="+gild_id;
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                // The reply may arrive after the user has left this screen. Without this check,
                // getActivity() below could be null when the Intent is built.
                if (!isAdded()) {
                    return;
                }
                // The settings are read from the "data" object of the reply. optString gives ""
                // for any missing field.
                JSONObject settings = data.optJSONObject("data");
                String page_title = settings.optString("page_title");
                String page_url = settings.optString("page_url");
                String show_ad = settings.optString("show_ad");
                String pic = settings.optString("pic");
                Log.i("XYAPPTAG",data.toString());
                // Only the exact string "yes" opens HomeAdActivity. Any other value, including an
                // empty or missing show_ad, shows nothing.
                if(show_ad.equals("yes")){
                    Intent in = new Intent(HomeFragment.this.getActivity(),HomeAdActivity.class);
                    in.putExtra("page_url",page_url);
                    in.putExtra("page_title",page_title);
                    in.putExtra("pic",pic);
                    HomeFragment.this.startActivity(in);
                }
            }
        });
    }

    public  void setMarquee(){
        // Looked up through the activity's view tree, as with all views in initView, so the id
        // must be reachable from the activity once it is created.
        MarqueeTextView tv_mtv = (MarqueeTextView)getActivity().findViewById(R.id.mtv_text);
        String first_text = getSharedPrefernceInfo("home_top_txt");
        tv_mtv.setText(first_text);

        // Tapping the text always goes to the activity page, whatever text is shown.
        tv_mtv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoUtility gtu = new GotoUtility(HomeFragment.this.getContext());
                gtu.gotoActivityPage();
            }
        });
    }

    /**
     * Fetches the banner slides for the current gild_id and hands them to showBanners. The
     * parallel arrays below are filled before showBanners runs, so a click handler only ever sees
     * arrays the same length as images.
     */
    public void setBanner(){
        Log.i("XYAPPBANNER","step 1");
        PreferenceUtility pu = new PreferenceUtility(this.getContext());
        String gild_id = pu.getGildId();
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        Log.i("XYAPPBANNER","step 2");
        String url = ServerApi.getGildHomeAds+"&gild_id="+gild_id;
        Log.i("XYAPPBANNER","step .5 "+url);
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                if (!isAdded()) {
                    return;
                }
                Log.i("XYAPPBANNER","step 3");
                Log.i("XYAPPBANNER",data.toString());
                try {
                    // jump_type is read from the top level of the reply, not per slide. When it is
                    // absent, optString gives "", which replaces the field's starting value
                    // "default". Either way, any value other than "feedback" falls through to the
                    // per-slide redirects.
                    banner_jump_type = data.optString("jump_type");
                    Log.i("XYAPPBANNER","step 4");
                    images.clear();
                    // getJSONArray throws when "data" is missing or is not an array. The catch
                    // below then only logs, so showBanners is not called and the previous slides
                    // stay on screen.
                    JSONArray urls = data.getJSONArray("data");
                    int len = urls.length();
                    // The five arrays share one index: entry i of each describes slide i. For
                    // example, with three slides every array has length 3, and a click on position
                    // 2 reads index 2 of pages_s, page_title_s, redirect_type_s and
                    // redirect_data_s.
                    String[] urls_s = new String[len];
                    pages_s = new String[len];
                    page_title_s = new String[len];
                    redirect_type_s = new String[len];
                    redirect_data_s = new String[len];
                    for(int i = 0;i<urls.length();i++){
                        // optString returns "" for a missing field, so a slide without "url" still
                        // takes a slot and keeps the indexes aligned.
                        urls_s[i] = urls.optJSONObject(i).optString("url");
                        pages_s[i] = urls.optJSONObject(i).optString("page_url");
                        page_title_s[i] = urls.optJSONObject(i).optString("page_title");
                        redirect_type_s[i] = urls.optJSONObject(i).optString("redirect_type");
                        redirect_data_s[i] = urls.optJSONObject(i).optString("redirect_data");
                    }
                    // Replaces the shared static list with a fresh copy of the URLs; the clear
                    // above only empties the old list object.
                    images = new ArrayList(Arrays.asList(urls_s));
                    showBanners();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });

    }

    /**
     * Static, so it is shared by every HomeFragment instance and keeps the last banner URLs while
     * no instance exists. setBanner rebuilds it on each reply.
     */
    public static List<?> images = new ArrayList<>();
    /**
     * Per-slide click data, index-aligned with images and filled in setBanner; they are null until
     * the first banner reply is parsed.
     */
    private String[] pages_s,page_title_s,redirect_type_s,redirect_data_s;
    private String banner_jump_type = "default";
    /**
     * Configures and starts the carousel with the current images. It is called from the setBanner
     * callback, so it needs banner to have been found in initView already.
     */
    public void showBanners(){
        banner.setImageLoader(new GlideImageLoader());
        //设置图片网址或地址的集合
        banner.setImages(images);
        //设置轮播间隔时间
        banner.setDelayTime(5000);
        //设置点击事件
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // The "feedback" jump type applies to the whole banner and replaces the per-slide
                // redirect.
                if(banner_jump_type.equals("feedback")){
                    GotoUtility gu = new GotoUtility(HomeFragment.this.getContext());
                    gu.gotoFeedback();
                    return;
                }
                // position is the slide index reported by the banner, used directly as the index
                // into the arrays that setBanner filled at the same time as images.
                String c_page = pages_s[position];
                String c_title = page_title_s[position];
                String redirect_type = redirect_type_s[position];
                String redirect_data = redirect_data_s[position];
                // "page" opens WebContentActivity with the slide's URL and title. "gpg" opens
                // GameDetailActivity with redirect_data as the game id. "promot_activity" goes to
                // the activity page. Any other type does nothing on click.
                if(redirect_type.equals("page")){
                    Intent in = new Intent();
                    in.setClass(HomeFragment.this.getActivity(), WebContentActivity.class);
                    in.putExtra("url", c_page);
                    in.putExtra("title", c_title);
                    Log.i("XYAPPTAG", c_page);
                    HomeFragment.this.startActivity(in);
                }else if(redirect_type.equals("gpg")){
                   // An empty or "0" game id is treated as "no game" and the click is ignored.
                   if(redirect_data.equals("") || redirect_data.equals("0")) return;
                    Intent in = new Intent();
                    in.putExtra("game_id",redirect_data);
                    in.setClass(HomeFragment.this.getActivity(), GameDetailActivity.class);
                    HomeFragment.this.startActivity(in);
                }else if(redirect_type.equals("promot_activity")){
                    GotoUtility gtu = new GotoUtility(HomeFragment.this.getContext());
                    gtu.gotoActivityPage();
                }
            }
        });
        banner.start();
    }

    /**
     * The "all" tab does not filter the home list; it opens GameCenterActivity, so it never gets a
     * highlight index.
     */
    private OnClickListener GotoAllGameListener = new OnClickListener(){
        @Override
        public void onClick(View view){
            Intent in = new Intent();
            in.setClass(HomeFragment.this.getActivity(), GameCenterActivity.class);
            HomeFragment.this.startActivity(in);
        }
    };

    private OnClickListener newGameListListener = new OnClickListener(){
        @Override
        public void onClick(View view){
            // Switches the list to the "new" query starting from page 1, then highlights tab 0.
            showGameList("new");
            setGameListTabHightlight(0);
        }
    };

    private OnClickListener hotGameListListener = new OnClickListener(){
        @Override
        public void onClick(View view){
            // Same as the new tab but for "hot", highlighting tab 1.
            showGameList("hot");
            setGameListTabHightlight(1);
        }
    };

    /**
     * Finds the three tab texts and the two tab icons and attaches the click listeners. It then
     * marks "new" as selected to match the starting query_type of "new".
     */
    public void InitViewGameBtns(){
        tv_all_game_btn = (TextView)getActivity().findViewById(R.id.home_fragment_all_game_btn);
        tv_all_game_btn.setOnClickListener(GotoAllGameListener);

        tv_new_game_btn = (TextView)getActivity().findViewById(R.id.home_fragment_new_game_btn);
        tv_new_game_btn.setOnClickListener(newGameListListener);

        tv_hot_game_btn = (TextView)getActivity().findViewById(R.id.home_fragment_hot_game_btn);
        tv_hot_game_btn.setOnClickListener(hotGameListListener);

        iv_new_game = (ImageView)getActivity().findViewById(R.id.iv_new_game);
        iv_hot_game = (ImageView)getActivity().findViewById(R.id.iv_hot_game);
        iv_all_game = (ImageView)getActivity().findViewById(R.id.iv_all_game);

        // Called here, after all five views are found, because setGameListTabHightlight touches
        // every one of them.
        setGameListTabHightlight(0);
    }

    /**
     * First sets every tab to its unselected look, then applies the selected look to one tab: 0 is
     * new, 1 is hot. Any other position leaves all tabs unselected. The all-game text is only ever
     * reset here, never highlighted.
     */
    public void setGameListTabHightlight(int position){
        iv_new_game.setImageResource(R.drawable.ic_new_game_un);
        iv_hot_game.setImageResource(R.drawable.ic_hot_game_un);

        tv_new_game_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.Text2));
        tv_hot_game_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.Text2));
        tv_all_game_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.Text2));
        switch (position){
            case 0:{
                iv_new_game.setImageResource(R.drawable.ic_new_game);
                tv_new_game_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            }
            case 1:{
                iv_hot_game.setImageResource(R.drawable.ic_hot_game);
                tv_hot_game_btn.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                break;
            }
        }
    }

    /**
     * Finds the list, the ad image and the banner, then binds each home shortcut to its screen. It
     * ends by building the game list and the voucher button. Each findViewById result is used at
     * once, so every id here must exist in the activity's layout.
     */
    public void initView() {
        listv = (ListView) getActivity().findViewById(R.id.home_game_list);
        ad_iv = (ImageView)getActivity().findViewById(R.id.home_ad_1);
        banner = (Banner)getActivity().findViewById(R.id.home_banner);
        View hsb = getActivity().findViewById(R.id.home_search_btn);
        hsb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), SearchActivity.class));
            }
        });

        View hdb = getActivity().findViewById(R.id.home_download_btn);
        hdb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).setIndexSelectedOutside(2);
            }
        });

        View hrmb = getActivity().findViewById(R.id.hot_recommend_more);
        hrmb.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setClass(HomeFragment.this.getActivity(), GameListActivity.class);
                in.putExtra("type","hot_game");
                HomeFragment.this.startActivity(in);
            }
        });

        View view = getActivity().findViewById(R.id.new_game_more);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setClass(HomeFragment.this.getActivity(), GameListActivity.class);
                in.putExtra("type","new_game");
                HomeFragment.this.startActivity(in);
            }
        });

        view = getActivity().findViewById(R.id.all_game_more);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setClass(HomeFragment.this.getActivity(), GameCenterActivity.class);
                // GameCenterActivity is started with type "new_game" here, while the all-game tab
                // listener starts it with no extra.
                in.putExtra("type","new_game");
                HomeFragment.this.startActivity(in);
            }
        });
        View discbtn = getActivity().findViewById(R.id.home_discount_btn);
        discbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), DiscountDesActivity.class));
            }
        });
        View kfbtn = getActivity().findViewById(R.id.home_kf_btn);
        kfbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows a long toast with fixed text instead of opening a screen.
                Toast.makeText(getActivity(),"即将上线",Toast.LENGTH_LONG).show();
            }
        });
        View rnbtn = getActivity().findViewById(R.id.home_rank_btn);
        rnbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), RankActivity.class));
            }
        });
        View sbtn = getActivity().findViewById(R.id.home_server_btn);
        sbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), ServerListActivity.class));
            }
        });
        View gcbtn = getActivity().findViewById(R.id.home_game_center_btn);
        gcbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), GameCenterActivity.class));
            }
        });
        View missbtn = getActivity().findViewById(R.id.home_invite_friend_btn);
        missbtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeFragment.this.startActivity(new Intent(HomeFragment.this.getActivity(), InviteFriendActivity.class));
            }
        });
        initGameList();
        getActivity().findViewById(R.id.home_user_head).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)getActivity()).setIndexSelectedOutside(4);
            }
        });
        setDjqAction();
    }


    /**
     * Attaches the adapter and the pull-to-refresh handlers, then requests the first page for
     * query_type, which is "new" unless a tab has already changed it.
     */
    public void initGameList(){
        game_list_adapter = new GameInfoListAdapter(getContext(),game_obj_list,R.layout.item_home_game,R.id.game_item_icon);
        listv.setAdapter(game_list_adapter);
        listv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Reads the id from game_obj_list at the clicked position and passes it as
                // "game_id" to SearchActivity.
                String Game_id = game_obj_list.get(position).id.toString();
                Intent in = new Intent();
                in.setClass(getActivity(),SearchActivity.class);
                in.putExtra("game_id",Game_id);
                startActivity(in);
            }
        });

        pullToRefreshLayout = (PullToRefreshLayout)getActivity().findViewById(R.id.list_wrapper);
        pullToRefreshLayout.setRefreshListener(new BaseRefreshListener() {
            @Override
            public void refresh() {
                // Runs after a 2000 ms delay on the Handler of the calling thread. It empties the
                // list, resets to page 1 and requests the current query_type. finishRefresh runs
                // right after the request is queued, so the indicator ends before the reply
                // arrives.
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        game_obj_list.clear();
                        game_list_adapter.notifyDataSetChanged();
                        current_page = 1;
                        setGameListNet(query_type);
                        // 下拉刷新结束
                        pullToRefreshLayout.finishRefresh();
                    }
                }, 2000);
            }

            @Override
            public void loadMore() {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        // Advances to the next page and appends its rows. For example, after page
                        // 1 of "hot", one load-more sends query_page "2" and adds those games
                        // below the first ones.
                        current_page++;
                        setGameListNet(query_type);
                        // 上拉加载结束
                        pullToRefreshLayout.finishLoadMore();
                    }
                }, 2000);
            }
        });
        setGameListNet(query_type);
    }

    public  String getGildId(){
        // Reads "gild_id" straight from default shared preferences, "" when absent. loadHomeAd and
        // setBanner get it through PreferenceUtility instead.
        return PreferenceManager.getDefaultSharedPreferences(this.getContext()).getString("gild_id", "");
    }

    public void setDjqAction(){
        iv_djq_btn = (ImageView)getActivity().findViewById(R.id.home_djq_btn);
        iv_djq_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoUtility gtu = new GotoUtility(HomeFragment.this.getContext());
                // Opens the voucher page in a web view, with "&from=xyapp" appended to the
                // ServerApi URL. The title is a fixed string.
                gtu.gotoWebContent("代金券活动",ServerApi.djq_activity+"&from=xyapp");
            }
        });
    }

    /** Page 1 of the given type replaces the rows of the current one (the new/hot buttons). */
    private void showGameList(String type){
        // The field is set here so that later refresh and load-more calls reuse this type.
        query_type = type;
        current_page = 1;
        game_obj_list.clear();
        game_list_adapter.notifyDataSetChanged();
        setGameListNet(query_type);
    }

    /**
     * Appends one page of games for the given type to game_obj_list. The refresh path and the
     * new/hot buttons clear the list beforehand.
     */
    public void setGameListNet(String query_type){
        // The parameter shadows the query_type field, so this method sends whatever type it is
        // given without changing the field.
        Map<String, String> params = new HashMap<>();
        params.put("query_type",query_type);
        params.put("query_page",String.valueOf(current_page));
        params.put("gild_id", getGildId());
        // Installs a new process-wide default CookieManager on every call. It uses a
        // PersistentCookieStore and accepts all cookies, so cookies set by the server are kept for
        // later requests.
        CookieManager manager = new CookieManager(new PersistentCookieStore(getContext()), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);
        // The request goes through the single queue owned by XyappApplication, so it shares that
        // queue with other screens.
        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,ServerApi.getGildNewGameV3, params,
                new com.android.volley.Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (!isAdded()) {
                            return;
                        }
                        Log.i("XYAPPTAG","my game json data");
                        Log.i("XYAPPTAG",response.toString());
                        try {
                            String status = response.get("status").toString();
                            // Any status other than "ok" leaves the list unchanged. The message is
                            // read but not shown.
                            if(!status.equals("ok")){
                                String err_msg = response.get("msg").toString();
                            }else{
                                // org.json's getJSONArray throws rather than returning null when
                                // "data" is missing or not an array, so that case goes to the
                                // catch below.
                                JSONArray dataj = response.getJSONArray("data");
                                if(dataj!=null){
                                    String data = dataj.toString();
                                    for(int j=0;j<dataj.length();j++){
                                        JSONObject tmp = dataj.getJSONObject(j);
                                        Game item = new Game();
                                        // getString throws JSONException when a field is missing.
                                        // Games parsed earlier in the same page stay in the list
                                        // (the catch shows them), and the rest of the page is dropped. benefit_type and
                                        // benefit_txt use optString, so they may be absent.
                                        item.id = tmp.getString("id");
                                        item.name = tmp.getString("name");
                                        item.discount_first = tmp.getString("discount_first");
                                        item.benefit_type = tmp.optString("benefit_type");
                                        item.benefit_txt = tmp.optString("benefit_txt");
                                        item.icon = tmp.getString("icon");
                                        item.platform_name = tmp.getString("one_des");
                                        item.size = tmp.getString("size");
                                        item.category_name = tmp.getString("category_name");
                                        game_obj_list.add(item);
                                    }
                                    // Reached only when every row parsed. The adapter is
                                    // refreshed, listv is passed to setListViewHeight now that its
                                    // row count has changed, and the three horizontal sections are
                                    // reloaded. The reload happens on every such page, including
                                    // load-more pages.
                                    game_list_adapter.notifyDataSetChanged();
                                    CommonTools ct = new CommonTools(getActivity());
                                    ct.setListViewHeight(listv);
                                    setH5GameList();
                                    setNewGameList();
                                    setRecommendPlatformList();
                                    Log.i("XYAPPTAG",data);
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Refreshes the adapter so rows added before the failing field are
                            // shown. The list height and the horizontal sections are not updated
                            // on this path.
                            game_list_adapter.notifyDataSetChanged();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server error is only logged, so the list keeps its current rows and
                // current_page keeps its value.
                Log.e("XYAPPTAG", error.getMessage(), error);
            }
        });
        mrq.add(jsonObjectRequest);
    }

    /**
     * Builds a new map on each call with only gild_id, so callers can add keys without affecting
     * one another.
     */
    public HashMap<String, String> getRequestParams(){
        HashMap<String, String> params = new HashMap<>();
        params.put("gild_id", getGildId());
        return params;
    }

    /**
     * Requests games from ServerApi.get_home_hot_games and shows them in the home_h5_game_list
     * row.
     */
    public void setH5GameList(){
        HomeGamesRequest nr = new HomeGamesRequest(getContext(),new AfterRequest<HomeGamesBean>(){

            @Override
            public void action(HomeGamesBean data) {
                if (!isAdded()) {
                    return;
                }
                // getView() is used here, after the isAdded check. Each reply builds a new
                // horizontal layout manager and adapter, replacing whatever the row showed before.
                RecyclerView lv = (RecyclerView)getView().findViewById(R.id.home_h5_game_list);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lv.setLayoutManager(mLayoutManager);
                List<HomeGamesBean.DataBean> mdatas = data.getData();
                RVHorizontalAdapter sa = new RVHorizontalAdapter(HomeFragment.this.getContext(),mdatas);
                lv.setAdapter(sa);
            }
        });
        HashMap<String, String> params = getRequestParams();
        nr.do_request(ServerApi.get_home_hot_games,params);
    }

    public void setRecommendPlatformList(){
        // Unlike the two game sections, no URL is passed to do_request here, only the gild_id
        // params.
        HomeRecommendPlatformsRequest nr = new HomeRecommendPlatformsRequest(getContext(),new AfterRequest<RecommendPlatformBean>(){

            @Override
            public void action(RecommendPlatformBean data) {
                if (!isAdded()) {
                    return;
                }
                // Replaces the recommend_platform_list row's layout manager and adapter with new
                // ones built from this reply's data.
                RecyclerView lv = (RecyclerView)getView().findViewById(R.id.recommend_platform_list);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lv.setLayoutManager(mLayoutManager);
                List<RecommendPlatformBean.DataBean> mdatas = data.getData();
                RecommendPlatformHorizontalAdapter sa = new RecommendPlatformHorizontalAdapter(HomeFragment.this.getContext(),mdatas);
                lv.setAdapter(sa);
            }
        });
        HashMap<String, String> params = getRequestParams();
        nr.do_request(params);
    }

    /**
     * Same flow as setH5GameList, but it requests ServerApi.get_home_new_games and fills the
     * new_game_list row.
     */
    public void setNewGameList(){
        HomeGamesRequest nr = new HomeGamesRequest(getContext(),new AfterRequest<HomeGamesBean>(){

            @Override
            public void action(HomeGamesBean data) {
                if (!isAdded()) {
                    return;
                }
                // Each reply replaces the row's layout manager and adapter, so repeated page loads
                // do not stack duplicate rows.
                RecyclerView lv = (RecyclerView)getView().findViewById(R.id.new_game_list);
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(HomeFragment.this.getActivity(), LinearLayoutManager.HORIZONTAL, false);
                lv.setLayoutManager(mLayoutManager);
                List<HomeGamesBean.DataBean> mdatas = data.getData();
                RVHorizontalAdapter sa = new RVHorizontalAdapter(HomeFragment.this.getContext(),mdatas);
                lv.setAdapter(sa);
            }
        });
        HashMap<String, String> params = getRequestParams();
        nr.do_request(ServerApi.get_home_new_games,params);
    }
}
