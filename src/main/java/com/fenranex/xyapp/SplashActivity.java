/*
 * Shows a splash screen for five seconds with a skip label counting down, while it fetches splash
 * settings that are saved to preferences and may replace the image. The timer task counts the
 * label down once a second on the UI thread. A delayed runnable on mHandler then goes to
 * MainActivity, or to IntroActivity when ever_show_guide is not true. Skipping, tapping a linked
 * splash image and onDestroy each remove that runnable, so only one navigation happens.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class SplashActivity extends BackBaseActivity {

    private ImageView splash_pic;
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Seconds left on the skip label, counted down by task from 5 to 0.
     */
    private int wait_seconds = 5;
    private TextView tv_skip_splash;


    private Timer timer = new Timer();
    /**
     * Runs on the Timer's own thread, so the label change is posted to the UI thread. With the
     * one-second delay and period set in onCreate, the label reads 4, 3, 2, 1, 0 at one to five
     * seconds, and the timer is cancelled once it reaches 0.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    wait_seconds = wait_seconds - 1;
                    tv_skip_splash.setText("跳过 (" + wait_seconds + "秒)");
                    if(wait_seconds < 1) {
                        timer.cancel();
                    }

                }
            });
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // setGildId runs before getSplash, which sends getGildId() as gild_id.
        setGildId();

        tv_skip_splash = (TextView)findViewById(R.id.skip_splash);

        tv_skip_splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplication(), MainActivity.class));
                // Removes the pending delayed navigation so it cannot start a second activity
                // after the skip. mHandler and mRunnable are assigned later in onCreate, before any click
                // can be delivered.
                mHandler.removeCallbacks(mRunnable);
                finish();
            }
        });


        splash_pic = (ImageView) findViewById(R.id.iv_splash_pic);
        getSplash();

        // The countdown and the 5000 ms navigation below start together, so the label reaches 0 at
        // about the moment navigation runs.
        timer.schedule(task, 1000, 1000);
        //wait 5 seconds now
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {

                // 判断是否已经显示过新手引导，若是引导过，则不再引导，否则显示新手引导页面
                if(getPreferencePair("ever_show_guide").equals("true")) {
                    // Only the exact string true counts as already guided; any other value opens
                    // the intro.
                    startActivity(new Intent(getApplication(), MainActivity.class));
                    finish();
                }else {
                    GotoIntro();
                }


            }
        };
        mHandler.postDelayed(mRunnable, 5000);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops both the pending navigation and the countdown so neither runs after the activity
        // is destroyed.
        mHandler.removeCallbacks(mRunnable);
        timer.cancel();
    }

    /**
     * Opens the intro and finishes the splash so Back does not return to it.
     */
    public void GotoIntro() {
        startActivity(new Intent(getApplication(), IntroActivity.class));
        finish();
    }

    public void getSplash() {

        Map<String, String> params = new HashMap<>();
        params.put("gild_id", getGildId());

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getSplash, params, new NetLoadedCallback() {

            @Override
            public void onOk(JSONObject json) {
                // The data field holds the splash image URL. optString gives an empty string for
                // an absent key, so each missing value is saved as empty and overwrites what an
                // earlier launch stored.
                String url = json.optString("data");
                String redirect_page_url = json.optString("redirect_page_url");
                String redirect_page_title = json.optString("redirect_page_title");
                String activity_share_txt = json.optString("activity_share_txt");
                String home_top_txt = json.optString("home_top_txt");
                String wallet_top_txt = json.optString("wallet_top_txt");
                String gamepay_top_txt = json.optString("gamepay_top_txt");
                String official_contact_qq = json.optString("official_contact_qq");
                String official_contact_phone = json.optString("official_contact_phone");
                String is_promoter = json.optString("is_promoter");
                setPreferencePair("official_contact_qq", official_contact_qq);
                setPreferencePair("official_contact_phone", official_contact_phone);

                String user_center_bg = json.optString("user_center_bg", "");
                setPreferencePair("user_center_bg", user_center_bg);

                setPreferencePair("activity_page_url", redirect_page_url);
                setPreferencePair("activity_page_title", redirect_page_title);

                setPreferencePair("activity_share_txt", activity_share_txt);
                setPreferencePair("home_top_txt", home_top_txt);
                setPreferencePair("wallet_top_txt", wallet_top_txt);
                setPreferencePair("gamepay_top_txt", gamepay_top_txt);

                setPreferencePair("is_promoter", is_promoter);

                // Only a non-empty URL loads an image; otherwise the ImageView keeps what the
                // layout gave it.
                if (url != null && !url.equals("")) {
                    Glide.with(getApplicationContext())
                            .load(url)
                            .crossFade()
                            .into(splash_pic);
                }

                // The image becomes tappable only when a redirect page URL is present.
                if (redirect_page_url != null && !redirect_page_url.equals("")) {
                    splash_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A tap opens MainActivity, then GotoUtility opens the activity page,
                            // whose URL and title were saved above as activity_page_url and
                            // activity_page_title. The delayed navigation is then removed so it
                            // cannot open MainActivity a second time.
                            startActivity(new Intent(getApplication(), MainActivity.class));
                            GotoUtility gtu = new GotoUtility(getApplicationContext());
                            gtu.gotoActivityPage();
                            mHandler.removeCallbacks(mRunnable);
                            finish();
                        }
                    });
                }
            }
        });
    }
}
