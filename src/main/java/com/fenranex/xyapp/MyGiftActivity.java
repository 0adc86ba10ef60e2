/*
 * Screen that inflates activity_my_gift, passes back_btn to func_close_this and sets page_title to
 * "我的礼包".
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class MyGiftActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_gift);
        func_close_this(R.id.back_btn);

        setTheTitle(R.id.page_title,"我的礼包");
    }
}
