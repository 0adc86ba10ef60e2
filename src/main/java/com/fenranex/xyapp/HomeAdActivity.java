/*
 * Shows an ad picture whose URL comes from the intent. The close button finishes the activity, and
 * tapping the picture opens WebContentActivity with the page URL and title from the same intent.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.fenranex.xyapp.bean.ServerApi;

public class HomeAdActivity extends BackBaseActivity {

    public String page_url;
    public String page_title;
    public String pic;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_ad);
        Intent intent=getIntent();
        // An absent extra leaves its field null, and the null is passed on as it is.
        page_url=intent.getStringExtra("page_url");
        page_title=intent.getStringExtra("page_title");
        pic=intent.getStringExtra("pic");

        initView();
    }

    public void initView(){
        ImageView iv_pic=(ImageView)findViewById(R.id.home_ad_pic);
        ImageView iv_close=(ImageView)findViewById(R.id.home_ad_close);
        Glide.with(HomeAdActivity.this).load(pic).into(iv_pic);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This ServerApi value is only written to the log; the page that opens is the
                // page_url extra.
                String url= ServerApi.amountOffActivity;
                Intent in = new Intent();
                in.setClass(HomeAdActivity.this,WebContentActivity.class);
                in.putExtra("url", page_url);
                in.putExtra("title",page_title);
                Log.i("XYAPPTAG",url);
                startActivity(in);
            }
        });
    }
}
