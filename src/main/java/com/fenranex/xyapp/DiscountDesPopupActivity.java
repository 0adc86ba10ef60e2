/*
 * Popup version of the discount explanation with a close button but no title; it loads no data.
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class DiscountDesPopupActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_popup_discount_des);
        this.func_close_this(R.id.dialog_close_btn);
    }
}
