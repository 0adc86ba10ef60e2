/*
 * Same pattern as the gift page: inflates activity_my_reward, wires back_btn and sets page_title
 * to "我的奖励".
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class MyRewardActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title,"我的奖励");

    }
}
