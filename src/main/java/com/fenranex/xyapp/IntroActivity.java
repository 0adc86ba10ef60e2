/*
 * Shows a swipeable guide of three text pages and ends it from the last one. onCreate wires a
 * ViewPager whose adapter builds each page from the two parallel string arrays, and a listener
 * that shows the start button only on the last page. The button calls finishGuide, which stores
 * the flag, opens MainActivity and closes this screen.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * New-user guide shown on the first run. Its pages are swiped through; the button on the last page
 * marks the guide as shown and opens MainActivity.
 */
public class IntroActivity extends BackBaseActivity {

    /**
     * page_titles and page_texts are read at the same position, and getCount uses only the titles,
     * so both arrays must keep the same length and order.
     */
    private String[] page_titles = {"海量折扣手游", "充值更省钱", "礼包与开服"};
    private String[] page_texts = {
            "热门手游、新游首发，各大平台折扣一网打尽",
            "首充、续充享折扣，积分金币还能抵现",
            "游戏礼包一键领取，开服信息及时掌握"
    };
    private TextView tv_start;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        tv_start = (TextView) findViewById(R.id.intro_start_btn);
        tv_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });

        ViewPager vp = (ViewPager) findViewById(R.id.intro_pager);
        vp.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return page_titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = LayoutInflater.from(IntroActivity.this).inflate(R.layout.item_intro_page, container, false);
                ((TextView) page.findViewById(R.id.intro_page_title)).setText(page_titles[position]);
                ((TextView) page.findViewById(R.id.intro_page_text)).setText(page_texts[position]);
                // The pager needs the page added to the container here. The view itself is
                // returned as the key, which is why isViewFromObject compares by identity and
                // destroyItem casts the key back to a View.
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager calls this only when the page changes, so before the first swipe the
                // button keeps the visibility the layout gives it. INVISIBLE still reserves the
                // button's space in the layout.
                tv_start.setVisibility(position == page_titles.length - 1 ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }

    /** Stores that the guide was shown, so SplashActivity goes straight to MainActivity next time. */
    public void finishGuide() {
        setPreferencePair("ever_show_guide", "true");
        startActivity(new Intent(getApplication(), MainActivity.class));
        // Finishing the guide takes it off the back stack, so Back from MainActivity does not
        // return to it.
        finish();
    }
}
