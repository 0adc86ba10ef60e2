/*
 * Order history screen with four tabs. It requires a logged-in user, shows the first order
 * fragment on start, and swaps the tab content whenever the radio selection changes. The four
 * fragments are created once in mfrgs and reused, so switching back to a tab puts the same
 * instance into the container again.
 */
package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

public class OrderDetailActivity extends BackBaseActivity {

    private RadioGroup rg;
    private Fragment[] mfrgs;
    private FragmentTransaction ft;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order_detail);

        if (!UserIsLoggedin()) {
            RedirectToLogin();
            finish();
        }
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "我的订单");

        rg = (RadioGroup) findViewById(R.id.order_detail_tabs);

        // The position in this array is the index chosen in the radio listener below.
        mfrgs = new Fragment[]{new OrderPayFragment(), new OrderJbFragment(), new OrderJfFragment(), new OrderExchangeFragment()};

        // add the first fragment
        ft = getSupportFragmentManager().beginTransaction();
        // Tagged with its class name. Later tab changes use replace, which removes whatever
        // fragment is currently in the container.
        ft.add(R.id.order_detail_tab_content, mfrgs[0], mfrgs[0].getClass().getName());
        ft.commit();

        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // An unmatched id keeps index 0, the pay tab. For example, record_jf_btn selects
                // index 2, which is OrderJfFragment.
                int index = 0;
                if (R.id.record_pay_btn == checkedId) {
                    index = 0;
                } else if (R.id.record_jb_btn == checkedId) {
                    index = 1;
                } else if (R.id.record_jf_btn == checkedId) {
                    index = 2;
                } else if (R.id.record_exchange_btn == checkedId) {
                    index = 3;
                }
                // start transactions
                FragmentTransaction ft = getSupportFragmentManager()
                        .beginTransaction();
                // choose a container with id and replace it with a fragment
                ft.replace(R.id.order_detail_tab_content, mfrgs[index]);
                // commit this transaction
                ft.commit(); // make it effective
            }
        });
    }
}
