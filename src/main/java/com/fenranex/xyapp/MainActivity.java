package com.fenranex.xyapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.AppInfo;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.fenranex.xyapp.view.DraggableView;

import org.json.JSONObject;

public class MainActivity extends BackBaseActivity {
    private final static String ACTIVITY_TAG = "xyapptag";
    private Fragment[] mFragments;
    private View[] bottom_tabs;
    private long prevtime = 0;
    private boolean is_login = false;
    private boolean show_cs_btns = false;
    public RadioGroup rg;

    private int screenWidth;
    private int screenHeight;
    private int lastX;
    private int lastY;
    private int right;
    private int left;
    private int bottom;
    private int top;
    private boolean isclick;

    private ImageView phone_float_btn,qq_float_btn,cs_float_btn;
    private DraggableView user_center_cs_wrapper;

    private SharedPreferences.OnSharedPreferenceChangeListener msharedpreferencelistner = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            if(key.equals("username")){
                mFragments[4] = new UserCenterFragment();
                updateFragment(4);
            }
            Log.i("XYAPPTAG","Preference changed key =" + key);
        }
    };
    private TextView iv_reddot;

    public int unread_count = 0;

    private long startTime = 0;
    private long endTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.i("XYAPPTAG", "start download service step before");
        startService(new Intent(this,MyDownloadService.class));
        Log.i("XYAPPTAG", "start download service step after");

        initView();
        AppInfo my_app = new AppInfo();
        my_app.doit(this,false);
        Intent in = new Intent();
        in.setClass(this,MyDownloadService.class);
        startService(in);


    }

    @Override
    public boolean onKeyUp(int keycode, KeyEvent event) {
        boolean res = false;
        if (keycode == KeyEvent.KEYCODE_BACK) {
            long now_time = System.currentTimeMillis();
            if (now_time - prevtime > 2000) {
                prevtime = now_time;
                Toast.makeText(this, "再按一次退出应用", Toast.LENGTH_LONG).show();
                res = true;
            } else {
                this.finish();
            }
        }
        if (!res) {
            res = super.onKeyUp(keycode, event);
        }
        return res;

    }

    private int mIndex;

    private void initFragment() {
        HomeFragment homeFragment = new HomeFragment();
        NewGameFragment newgameFragment = new NewGameFragment();
        MyGameFragment mygameFragment = new MyGameFragment();
        MessageFragment messageFragment = new MessageFragment();
        UserCenterFragment ucfragment = new UserCenterFragment();
        mFragments = new Fragment[]{
               homeFragment, newgameFragment, mygameFragment, messageFragment, ucfragment
        };

        bottom_tabs = new View[]{
            findViewById(R.id.main_tab_home),
            findViewById(R.id.main_tab_new),
            findViewById(R.id.main_tab_charge),
            findViewById(R.id.main_tab_message),
            findViewById(R.id.main_tab_mine),
        };

        getSupportFragmentManager().beginTransaction()
                .add(R.id.realtabcontent, homeFragment).commit();
        HighlightTab(0);

        setIndexSelected(0);
        checkMessageList();
        for(int i = 0;i < bottom_tabs.length;i++){
            final int j = i;
            bottom_tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeFragment(j);
                }
            });
        }
    }

    private void updateFragment(int index){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        for (Fragment f : fragmentManager.getFragments()) {
            if (f.getClass() == mFragments[index].getClass() && f != mFragments[index]) ft.remove(f);
        }
        ft.add(R.id.realtabcontent, mFragments[index]);
        if (mIndex != index) ft.hide(mFragments[index]);
        ft.commit();
    }


    public void setTabHighlight(int index){
        RadioButton rb = (RadioButton) rg.getChildAt(index);
        rb.setChecked(true);

    }

    public void unHighlightAllTab(){
        for(int i = 0;i < bottom_tabs.length;i++){
            ViewGroup vg = (ViewGroup) bottom_tabs[i];
            vg.getChildAt(0).setSelected(false);
            vg.getChildAt(1).setSelected(false);
        }
    }

    public void HighlightTab(int index){
        unHighlightAllTab();
        ViewGroup vg = (ViewGroup) bottom_tabs[index];
        vg.getChildAt(0).setSelected(true);
        vg.getChildAt(1).setSelected(true);
     }

    public void setIndexSelectedOutside(int index){
        HighlightTab(index);
        setIndexSelected(index);
    }
    public void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.hide(mFragments[mIndex]);
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.realtabcontent, mFragments[index]).show(mFragments[index]);
        } else {
            ft.show(mFragments[index]);
            if(index == 3){
                MessageFragment mf = (MessageFragment) mFragments[index];
                mf.updateMessage();
            }
        }
        ft.commit();
        mIndex = index;


    }
    public void changeFragment(int index){
        switch(index){
            case 0:
                setIndexSelected(0);
                break;
            case 1:
                setIndexSelected(1);
                break;
            case 2:
                if(UserIsLoggedin()){
                setIndexSelected(2);
                }else{
                    RedirectToLogin();
                }
                break;
            case 3:
                if(UserIsLoggedin()){
                    setIndexSelected(3);
                }else{
                    RedirectToLogin();
                }
                break;
            case 4:
                setIndexSelected(4);
                break;
        }
        checkMessageList();
        HighlightTab(mIndex);
    }

    public void showMessageRedDot(){
        iv_reddot.setVisibility(View.VISIBLE);
        iv_reddot.setText(String.valueOf(unread_count));
    }
    private void sendSimplestNotificationWithAction() {
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent mainIntent = new Intent(this, MainActivity.class);
        PendingIntent mainPendingIntent = PendingIntent.getActivity(this, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentTitle("嘻游盒子新消息提醒")
                .setContentText("您有新的消息，请注意查收")
                .setContentIntent(mainPendingIntent);    //点击然后跳转

        Notification notification = builder.build();    //获取构建好的通知
        mNotifyManager.notify(5, notification);
    }

    public void hideMessageRedDot(){
        iv_reddot.setVisibility(View.INVISIBLE);
    }

    public void checkMessageList(){
        Log.i("XYAPPTAG", "checking message list");
        PreferenceUtility pfu = new PreferenceUtility(getApplicationContext());
        String gild_id = pfu.getGildId();
        String url = ServerApi.checkMyMessageListV2 + "&gild_id=" + gild_id;
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(url, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject data) {
                JSONObject dataj = data.optJSONObject("data");
                unread_count = dataj.optInt("count");
                if(unread_count >= 1){
                    showMessageRedDot();
                }else{
                hideMessageRedDot();
                }
            }
        });
    }

    private void initView() {
        initFragment();
        iv_reddot = (TextView) findViewById(R.id.main_tab_message_red_dot);
        Log.i("xyapptag","step 4");
        Log.i("xyapptag","step 1");
        SharedPreferences mpf = PreferenceManager.getDefaultSharedPreferences(this);;
        int counter = mpf.getInt("count", 0);
        SharedPreferences.Editor mpf_e = mpf.edit();
        counter = counter + 1;
        mpf_e.putInt("count",counter);
        mpf_e.commit();

        setQQfunc();


    }

    public void setQQfunc(){
        user_center_cs_wrapper = (DraggableView) findViewById(R.id.user_center_cs_wrapper);
        qq_float_btn = (ImageView) findViewById(R.id.user_center_qq);
        phone_float_btn = (ImageView) findViewById(R.id.user_center_phone);
        cs_float_btn = (ImageView) findViewById(R.id.user_center_cs);
        cs_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(MainActivity.this,ContactCsActivity.class);
                startActivity(in);
            }
        });
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getOfficialContact, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String qq = data.optString("qq");
                String phone = data.optString("phone");
                String show_qq = response.optString("show_qq");
                String show_phone = response.optString("show_phone");

                if(show_qq.equals("true")){
                    if(!(qq == null || qq.equals("")) ){
                        setQQClickEvent(qq);
                     }
                   }
                if(show_phone.equals("true")) {
                    if(!(phone  == null || phone.equals("")) ){
                        setPhoneClickEvent(phone);
                    }
                }
            }

            @Override
            public void onError(JSONObject data) {

            }
        });
    }

    public void setQQClickEvent(final String qq){
        qq_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQQChat(qq);
            }
        });
    }

    public void setPhoneClickEvent(final String phone){
        phone_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                call(Intent.ACTION_DIAL, phone);
            }
        });
    }
    private void call(final String action, String phone) {
        if (phone != null && phone.trim().length() > 0) {
            try {
                Intent intent = new Intent(action, Uri.parse("tel:" + phone.trim()));
                startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(MainActivity.this, "您的手机拨号功能似乎有点问题", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(MainActivity.this, "电话号码不能为空", Toast.LENGTH_LONG).show();
        }
    }

    public void showQQChat(final String qq){
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        try {

            startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(url)));
        } catch (Exception e) {
            Toast toast = Toast.makeText(MainActivity.this, "您的手机里好像没有安装QQ", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkMessageList();
        String username = getPlayerName();
        Log.i("XYAPPTAG", "mainactivity resume step 1 " + username + " " + getPlayerLoginStatus().toString());
        if(getPlayerLoginStatus() == false && !(username.equals(""))){
            mFragments[4] = new UserCenterFragment();
            Log.i("XYAPPTAG", "mainactivity resume step 2 ");
            updateFragment(4);
            Log.i("XYAPPTAG", "mainactivity resume step 2.1 ");
            setPlayerLoginStatus(true);
        }
        if(getPlayerLoginStatus() == true && username.equals("")){
                Log.i("XYAPPTAG", "mainactivity resume step 3 ");
                mFragments[4] = new UserCenterFragment();
                updateFragment(4);
                setPlayerLoginStatus(false);
                Log.i("XYAPPTAG", "mainactivity resume step 3.1 ");
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(this,MyDownloadService.class));
    }
}
