package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 充值 tab: my games (ChargeFragment) and installed games (InstalledGameFragment, "已安装") as two
 * sub-tabs, with the way into AddGameActivity.
 */
public class MyGameFragment extends Fragment {

    private Fragment[] mFragments;
    private TextView[] tabs;
    private int mIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_game, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mFragments = new Fragment[]{new ChargeFragment(), new InstalledGameFragment()};
        tabs = new TextView[]{
                (TextView) getView().findViewById(R.id.my_game_tab_charge),
                (TextView) getView().findViewById(R.id.my_game_tab_installed)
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
        getView().findViewById(R.id.my_game_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getActivity(), AddGameActivity.class);
                startActivity(in);
            }
        });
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
            ft.add(R.id.my_game_content, mFragments[index]);
        }
        ft.show(mFragments[index]);
        ft.commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(getResources().getColor(i == index ? R.color.colorAccent : R.color.Text2));
        }
        mIndex = index;
    }
}
