/*
 * Static discount explanation page with a back button and a fixed title; it loads no data.
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class DiscountDesActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_discount_des);
        this.func_close_this(R.id.back_btn);
        this.setTheTitle(R.id.page_title, "折扣说明");
    }
}
