package com.fenranex.xyapp;

import android.support.v4.app.Fragment;

/**
 * 新游 tab: new discounts (NewSellFragment) and pre-order games (NewPreFragment) as two sub-tabs.
 */
public class NewGameFragment extends SubTabFragment {

    public NewGameFragment() {
        super(R.layout.fragment_new_game, R.id.new_game_content, R.id.new_game_tab_sell, R.id.new_game_tab_pre);
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{new NewSellFragment(), new NewPreFragment()};
    }
}
