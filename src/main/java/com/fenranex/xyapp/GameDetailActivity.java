/*
 * Shows the detail screen for one game and starts its download. onCreate checks the login, wires
 * the discount and share buttons, and posts the intent's game_id to the server. Only a response
 * whose status is "ok" fills current_game and the string fields that the later steps read.
 * setGameInfoValue then fills the header and sets up the download button, and refreshChargeTabs
 * builds three pager tabs whose fragments all receive one Bundle of that data. A download click
 * checks the block flag and free space, removes an older version when an update was found,
 * registers the game on the server, hands the download to MyDownloadService and may offer to open
 * the download manager.
 */
package com.fenranex.xyapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fenranex.xyapp.MyGameDownload.DownloadTasksManagerDBController;
import com.fenranex.xyapp.bean.MyDownloadFileInfo;
import com.fenranex.xyapp.bean.PlayerGame;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.fenranex.xyapp.view.MarqueeTextView;
import com.fenranex.xyapp.view.WrapContentHeightViewPager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GameDetailActivity extends BackBaseActivity {

    /**
     * Stays null until a successful server response arrives. shareText checks for null, while
     * setGameInfoValue and the download code read its fields directly and so may only run after
     * the response.
     */
    private PlayerGame current_game;
    private List<String> tabs;
    private TabLayout tl; //tabs
    private WrapContentHeightViewPager vp;
    private List<Fragment> frgs;
    private List<View> mViewList = new ArrayList<>();
    /**
     * The order must match the fragment order used by the adapters: 0 charge form, 1 game info, 2
     * gifts. getPageTitle indexes this array by pager position, so a fourth fragment without a
     * fourth title would throw ArrayIndexOutOfBoundsException.
     */
    private String[] tabs_string = {"充值订单", "游戏简介", "游戏礼包"};
    private TextView download_btn;
    /**
     * Set true by setDownloadBtn when the game is found installed, and reset to false when an
     * update is found. It decides whether the download-manager prompt appears after a download
     * starts.
     */
    private boolean app_installed = false;
    private String charge_notice = "";
    private DownloadTasksManagerDBController dbc;
    private String Current_game_id;
    /**
     * Only the exact string "yes" blocks downloads. The server value comes from optString, so a
     * missing key becomes "" and allows downloading just as "no" does.
     */
    private String block_download = "no";
    private String block_download_txt = "";
    public  String current_download_pg_name = "";
    /**
     * Result of the update check in setDownloadBtn. When true, a download click first deletes the
     * previous version's record under the same name and URL.
     */
    private boolean update_s = false;
    private ServerApi serverApi;

    /**
     * These three are copied from the response's data object. benefit_type "2" switches the info
     * button to the rebate explanation, and all three are also passed to the fragments.
     */
    public String first_charge_txt = "";
    public String normal_charge_txt ="";
    public String benefit_type = "";

    //弹出窗口
    public String about_title = "折扣说明";
    /**
     * Read when the info button is clicked, not when the listener is set, so the rebate values
     * that setGameInfoValue may store later still take effect.
     */
    public String about_url = ServerApi.aboutDiscount;

    /**
     * Both come from the response and reach the charge fragment only through the Bundle built in
     * refreshChargeTabs.
     */
    public String platform_id = "";
    public String my_rebate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "游戏详情");

        // The setup calls below depend on their order: initView must bind download_btn before
        // getGameInfo's asynchronous response reaches setDownload, which sets its text and
        // listener.
        if( !UserIsLoggedin() ){
            RedirectToLogin();
            finish();
        }

        //初始化view
        initView();

        //设置折扣点击事件
        setDiscountDisAction();

        //设置游戏分享事件
        setShareAction();

        //自动加载游戏信息，
        //包含充值下载
        getGameInfo();

        //弹幕设置
        setMarqueeText();

    }

    /**
     * Binds only the download button; the other views are looked up where they are used.
     */
    public void initView(){
        download_btn = (TextView)findViewById(R.id.game_detail_download);
    }

    /**
     * Opens the invite page with the game's name, or with an empty string if the game has not
     * loaded yet, so sharing works before the response arrives.
     */
    public void shareText(){
        Intent in = new Intent();
        in.setClass(this, InviteFriendActivity.class);
        String gn = "";
        if(current_game != null && current_game.name != null){
            gn = current_game.name;
        }

        in.putExtra("game_name", gn);

        startActivity(in);
    }
    /**
     * Builds the link as ServerApi.apkFpPrev + getGildId() + ".apk" and offers it as plain text
     * through the system share chooser. Does nothing while current_game is null.
     */
    public void shareText2(){

        if(current_game != null){
            String gild = getGildId();
            String download_apk_fp = ServerApi.apkFpPrev+gild+".apk";

            // 分享功能
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT,"我在【嘻游盒子】中发现一款好玩的游戏《"
                                + current_game.name
                                +"》，你也快来体验吧 "+download_apk_fp);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "分享到"));//设置分享列表的标题，并且每次都显示分享列表

        }
    }

    /**
     * 游戏分享点击事件,跳转到邀请好友页面
     */
    public void setShareAction(){

        // The share button goes to the invite page through shareText, not to the system share
        // sheet.
        View discount_dialog_btn = findViewById(R.id.share_game_btn);

        discount_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareText();
            }
        });
    }


    /**
     * 充值折扣点击事件,跳转到折扣介绍页面
     */
    public void setDiscountDisAction(){

        // Opens CommonPopupWebActivity with the title and URL held in the fields at click time:
        // the discount values by default, or the rebate values once benefit_type "2" has been
        // seen.
        TextView discount_dialog_btn = (TextView)findViewById(R.id.discount_des_btn);

        discount_dialog_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(GameDetailActivity.this, CommonPopupWebActivity.class);
                in.putExtra("title", about_title);
                in.putExtra("url", about_url);
                startActivity(in);
            }
        });
    }

    /**
     * Posts game_id to getInfoByGpgidV2 on the application's shared request queue. All rendering
     * happens in the success callback, so nothing on screen reflects the game until it returns.
     */
    public  void getGameInfo(){
        Current_game_id = getIntent().getStringExtra("game_id");

        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", Current_game_id);

        // Installs a process-wide default CookieManager that stores cookies in
        // PersistentCookieStore and accepts every cookie. Each call replaces the previous default
        // handler.
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();

        CustomRequest jsonObjectRequest = new CustomRequest(com.android.volley.Request.Method.POST, ServerApi.getInfoByGpgidV2, params,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XYAPPTAG", "get charge sign");
                        Log.i("XYAPPTAG", response.toString());
                        try{
                            // response.get throws JSONException when "status" is missing. That
                            // lands in the catch below and leaves the screen unfilled, just as a
                            // status other than "ok" does.
                            if ( response.get("status").toString().equals("ok") ){
                                // getJSONObject also throws when "data" is missing or is not an
                                // object, so every field below is set only when the whole data
                                // object parsed.
                                JSONObject dataj = response.getJSONObject("data");
                                if(dataj != null){
                                    String data = dataj.toString();
                                    current_game = new PlayerGame();
                                    current_game.getFromJsonObj_gpg(dataj);
                                    // optString gives "" for missing keys, so absent flags and
                                    // texts fall back to empty strings rather than null.
                                    block_download = dataj.optString("block_download");
                                    block_download_txt = dataj.optString("block_download_txt");

                                    first_charge_txt = dataj.optString("first_charge_txt");
                                    normal_charge_txt = dataj.optString("normal_charge_txt");
                                    benefit_type = dataj.optString("benefit_type");
                                    platform_id = dataj.optString("platform_id");
                                    my_rebate = dataj.optString("my_rebate", "");

                                    Log.i("XYAPPTAG", data);
                                }

                                // charge_notice is overwritten only by a non-empty notice and
                                // otherwise keeps its previous value, initially "".
                                String notice = response.optString("notice");
                                if(notice != null && !notice.equals("")){
                                    charge_notice = notice;
                                }
                                // setGameInfoValue runs only after every field above is assigned,
                                // because it and refreshChargeTabs read those fields rather than
                                // the response.
                                Log.i("XYAPPTAG", "get charge notice "+charge_notice);

                                //show
                                setGameInfoValue(current_game);
                            }else{
                                response.get("msg").toString();
                            }
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged: the screen keeps its layout defaults, and the
                        // download button gets no listener because setDownload is reached only
                        // from the success path.
                        Log.e("XYAPPTAG", error.getMessage(), error);
                    }
                });
        mrq.add(jsonObjectRequest);
    }

    /**
     * The parameter shadows the field but is the same object passed from onResponse. The info line
     * has a fixed category prefix, so a size of 512 is shown as "角色扮演 | 512M".
     */
    public  void setGameInfoValue(PlayerGame current_game){

        TextView name_tv = (TextView)findViewById(R.id.game_detail_name);
        name_tv.setText(current_game.name);

        TextView platform_tv = (TextView)findViewById(R.id.game_detail_platform);
        platform_tv.setText(current_game.platform_name);

        TextView info_tv = (TextView)findViewById(R.id.game_detail_info);
        info_tv.setText("角色扮演 | "+current_game.size+"M");

        TextView first_discount_tv = (TextView)findViewById(R.id.game_detail_discount_first_txt);
        first_discount_tv.setText(first_charge_txt);

        TextView discount_tv = (TextView)findViewById(R.id.game_detail_discount_txt);
        discount_tv.setText(normal_charge_txt);

        RoundedImageView icon_iv = (RoundedImageView)findViewById(R.id.game_detail_icon);

        // Only the value "2" switches to the rebate title and URL and repaints the button blue;
        // any other value keeps the discount defaults.
        if( benefit_type.equals("2") ){
            about_title = "返利说明";
            about_url = ServerApi.aboutRebate;

            TextView ddb = (TextView)findViewById(R.id.discount_des_btn);
            ddb.setText(about_title);
            ddb.setBackgroundResource(R.drawable.bg_blue_fill);
        }

        // Loads the icon with the application context, so Glide ties the request to the
        // application's lifecycle rather than this activity's.
        Glide.with(getApplicationContext())
                .load(current_game.icon)
                .crossFade()
                .into(icon_iv);

        // setDownload runs before the tabs are built, so the download button works even if
        // building the pager fails.
        setDownload();

        refreshChargeTabs(current_game);
    }

    //设置下载按钮文字项
    public void setDownloadBtn(){
        // Checks installation by download URL and updates by a display key built like "《A》 B" for
        // name A and platform B. The update check runs second, so a found update overrides "打开"
        // with "更新" and clears app_installed.
        dbc = new DownloadTasksManagerDBController();
        boolean ins = dbc.checkAppInstalledByUrl(current_game.download_url);
        if(ins){
            download_btn.setText("打开");
            app_installed = true;
        }

        current_download_pg_name = "《"+current_game.name+"》 "+current_game.platform_name;
        update_s = dbc.checkUpdateByUrlAndName(current_download_pg_name, current_game.download_url);

        if(update_s){
            download_btn.setText("更新");
            app_installed = false;
        }
    }

    /**
     * 获取 sd 卡的剩余空间大小
     * @return 剩余空间,单位MB
     */
    private long getSdRemainSpace() {
        // Integer division truncates to whole MB, e.g. 157286400 usable bytes give 150.
        File sdcard_filedir = Environment.getExternalStorageDirectory();//得到sdcard的目录作为一个文件对象
        long usableSpace = sdcard_filedir.getUsableSpace();//获取文件目录对象剩余空间
        return usableSpace / 1024 / 1024;//将字节转换为MB单位
    }

    public void setDownload(){

        setDownloadBtn();
        download_btn.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // A blocked game shows the server's block_download_txt in an error dialog and
                // starts nothing.
                if(block_download.equals("yes")) {
                    new SweetAlertDialog(GameDetailActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setConfirmText("知道了")
                            .setTitleText("下载失败")
                            .setContentText(block_download_txt)
                            .show();
                }else{
                    // The free-space toast always appears. The check then refuses 100 MB or less,
                    // so exactly 100 MB is refused and 101 MB proceeds.
                    long rs = getSdRemainSpace();

                    Toast.makeText(GameDetailActivity.this,"当前sd卡可用空间"+rs+"MB", Toast.LENGTH_LONG).show();
                    if(rs <= 100){
                        Toast.makeText(GameDetailActivity.this,"当前sd卡可用空间小于100MB", Toast.LENGTH_LONG).show();
                    }else{

                        //如果是更新,先删除之前版本数据
                        if(update_s){
                            // Runs before the service is started, using the same name and URL that
                            // the new task carries.
                            dbc.deletePrevVersion(current_download_pg_name, current_game.download_url);
                        }

                        //添加游戏到我的游戏
                        addMyGameItem(Current_game_id);
                        // The game_name extra is built exactly like current_download_pg_name, so
                        // the service stores the name that later update checks look up. Passing
                        // dfi through putExtra requires MyDownloadFileInfo to be Serializable or
                        // Parcelable.
                        Intent in = new Intent();
                        in.setAction("GAME_DOWNLOAD_ADD");
                        in.setClass(GameDetailActivity.this, MyDownloadService.class);
                        in.putExtra("game_name", "《" + current_game.name+"》"+" "+current_game.platform_name);
                        in.putExtra("url", current_game.download_url);
                        in.putExtra("platform_name", current_game.platform_name);
                        MyDownloadFileInfo dfi = new MyDownloadFileInfo();
                        dfi.icon = current_game.icon;
                        dfi.name = current_game.name;
                        dfi.url = current_game.download_url;
                        in.putExtra("download_info", dfi);
                        startService(in);

                        //未安装时询问是否进入下载管理器
                        if(!app_installed) {
                            String hi_txt = "游戏下载中... \n是否进入下载管理器";
                            new AlertDialog.Builder(GameDetailActivity.this)
                                    .setTitle("温馨提示")
                                    .setCancelable(false)
                                    .setMessage(hi_txt)
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                    Intent in = new Intent();
                                                    in.setClass(GameDetailActivity.this, DownloadActivity.class);
                                                    startActivity(in);
                                                }
                                            }
                                    )
                                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                        // The negative button only closes the dialog; the download
                                        // already started keeps running.
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                        }
                                    }).show();
                        }
                    }
                }

            }
        });
    }

    public void setMarqueeText(){
        // The marquee shows the stored "gamepay_top_txt" preference, independent of the game
        // response.
        String text = this.getPreferencePair("gamepay_top_txt");
        MarqueeTextView mtv = (MarqueeTextView)findViewById(R.id.mtv_text);
        mtv.setText(text);
    }

    /**
     * Both callbacks are empty, so the result of registering the game is ignored and the download
     * goes ahead either way.
     */
    public void addMyGameItem(String game_id){

        Map<String, String> params = new HashMap<String, String>();
        params.put("game_id", game_id);
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.addMyGameItem , params, new NetLoadedCallback() {

            @Override
            public void onOk (JSONObject data){

            }

            @Override
            public void onError(JSONObject data){

            }
        });
    }

    /**
     * Builds the same three tabs as refreshChargeTabs, but gives the fragments no arguments, so
     * none of them receives game_id or the other Bundle values.
     */
    public void setChargeTabs(){

        tl = (TabLayout) findViewById(R.id.game_detail_tabs);
        vp = (WrapContentHeightViewPager) findViewById(R.id.game_detail_tab_content);

        tabs = new ArrayList<>();
        tabs.add(tabs_string[0]);
        tabs.add(tabs_string[1]);
        tabs.add(tabs_string[2]);

        // 生成Tabs
        for(int i = 0;i < tabs.size(); i++){
            // setupWithViewPager later clears these tabs and rebuilds them from the adapter, so
            // the visible titles come from getPageTitle.
            tl.addTab(tl.newTab().setText(tabs.get(i)));
        }

        frgs = new ArrayList<>();
        frgs.add(new ChargeFormFragment());
        frgs.add(new GameInfoFragment());
        frgs.add(new GameGiftFragment());

        LayoutInflater mInflater = LayoutInflater.from(this);

        mViewList.add( mInflater.inflate(R.layout.fragment_charge_form, null) );
        mViewList.add( mInflater.inflate(R.layout.fragment_game_info, null) );
        mViewList.add( mInflater.inflate(R.layout.fragment_game_gift, null) );

        // FragmentPagerAdapter asks getItem only for positions the fragment manager does not
        // already hold, so frgs supplies each page's first instance.
        FragmentPagerAdapter mfadp = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return frgs.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return frgs.get(arg0);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs_string[position];
            }
        };

        // All three callbacks are empty; page changes trigger no extra work.
        vp.addOnPageChangeListener( new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        vp.setAdapter(mfadp);
        tl.setupWithViewPager(vp);
    }

    /**
     * Builds the three tabs like setChargeTabs, but hands each fragment the same Bundle of game
     * data. GameGiftFragment reads its game id from the "game_id" key.
     */
    public  void refreshChargeTabs(PlayerGame ginfo){
        tl = (TabLayout) findViewById(R.id.game_detail_tabs);
        vp = (WrapContentHeightViewPager) findViewById(R.id.game_detail_tab_content);

        tabs = new ArrayList<>();
        tabs.add(tabs_string[0]);
        tabs.add(tabs_string[1]);
        tabs.add(tabs_string[2]);

        // 生成Tabs
        for(int i = 0;i < tabs.size(); i++){
            tl.addTab(tl.newTab().setText(tabs.get(i)));
        }

        // The Bundle is built after the response fields are set; values changed afterwards do not
        // reach the fragments.
        Bundle bundle = new Bundle();
        bundle.putString("discount", ginfo.discount);
        bundle.putString("game_name", ginfo.name);
        bundle.putString("current_discount", ginfo.current_discount);
        bundle.putString("game_id",  Current_game_id);
        bundle.putBoolean("discount_is_first",  ginfo.discount_is_first);
        bundle.putString("charge_notice",  charge_notice);
        bundle.putString("platform_id",  platform_id);
        bundle.putString("my_rebate",  my_rebate);
        bundle.putString("benefit_type",  benefit_type);


        // The logs record charge_notice and benefit_type as they are packed into the Bundle.
        Log.i("XYAPPTAG", "charge notice before is "+charge_notice);
        Log.i("XYAPPTAG", "benefit_type before is "+benefit_type);

        // One Bundle instance is shared by all three fragments, so a fragment that changes its
        // arguments changes them for the others too.
        final Fragment chargeFormFragment = new ChargeFormFragment();
        chargeFormFragment.setArguments(bundle);

        final Fragment gameInfoFragment = new GameInfoFragment();
        gameInfoFragment.setArguments(bundle);

        final Fragment gameGiftFragment = new GameGiftFragment();
        gameGiftFragment.setArguments(bundle);

        frgs = new ArrayList<>();
        frgs.add(chargeFormFragment);
        frgs.add(gameInfoFragment);
        frgs.add(gameGiftFragment);

        LayoutInflater mInflater = LayoutInflater.from(this);

        mViewList.add( mInflater.inflate(R.layout.fragment_charge_form, null) );
        mViewList.add( mInflater.inflate(R.layout.fragment_game_info, null) );
        mViewList.add( mInflater.inflate(R.layout.fragment_game_gift, null) );

        // getPageTitle reads tabs_string rather than tabs, so both lists must keep the same order.
        FragmentPagerAdapter mfadp = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return frgs.size();
            }

            @Override
            public Fragment getItem(int arg0) {
                return frgs.get(arg0);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return tabs_string[position];
            }
        };

        vp.addOnPageChangeListener( new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The adapter must be set before setupWithViewPager so that TabLayout can create one tab
        // per adapter page.
        vp.setAdapter(mfadp);
        tl.setupWithViewPager(vp);
    }

    //得到当前游戏
    public PlayerGame getCurrentGameInfo(){
        return current_game;
    }

    /**
     * fp为下载的url
     * @param fp
     */
    public void SendAddTaskSignal(String fp){
        Intent intent = new Intent("com.fenranex.xyapp.updateDownloadTaskListReceiver");
        Bundle bundle = new Bundle();
        bundle.putString("url",  fp);
        intent.putExtras(bundle);
        getApplicationContext().sendBroadcast(intent);
    }

}
