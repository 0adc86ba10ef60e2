/*
 * Shows the same web screen on another layout, running getData again after the parent's setup to
 * bind its views.
 */
package com.fenranex.xyapp;

import android.os.Bundle;

public class WebContentFloatBtnActivity extends WebContentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content_float_btn);
        getData();
    }
}
