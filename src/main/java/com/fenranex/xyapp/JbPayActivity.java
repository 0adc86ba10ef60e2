/*
 * Shows a payment screen from its layout, with a back button that closes it and a fixed page
 * title.
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class JbPayActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jb_pay);

        // 设置返回按钮
        func_close_this(R.id.back_btn);
        // 设置标题
        setTheTitle(R.id.page_title,"金币支付");
    }
}
