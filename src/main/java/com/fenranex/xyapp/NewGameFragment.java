package com.fenranex.xyapp;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 新游 tab: new discounts (NewSellFragment) and pre-order games (NewPreFragment) as two sub-tabs.
 */
public class NewGameFragment extends Fragment {

    private Fragment[] mFragments;
    private TextView[] tabs;
    private int mIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_game, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragments = new Fragment[]{new NewSellFragment(), new NewPreFragment()};
        tabs = new TextView[]{
                (TextView) getView().findViewById(R.id.new_game_tab_sell),
                (TextView) getView().findViewById(R.id.new_game_tab_pre)
        };
        for (int i = 0; i < tabs.length; i++) {
            final int j = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setIndexSelected(j);
                }
            });
        }
        setIndexSelected(0);
    }

    public void setIndexSelected(int index) {
        if (mIndex == index) {
            return;
        }
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (mIndex >= 0) {
            ft.hide(mFragments[mIndex]);
        }
        if (!mFragments[index].isAdded()) {
            ft.add(R.id.new_game_content, mFragments[index]);
        }
        ft.show(mFragments[index]);
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.Text2));
        }
        mIndex = index;
    }
}
