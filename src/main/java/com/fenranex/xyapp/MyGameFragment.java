/*
 * Gives SubTabFragment its layout, content container, two tab ids and two child fragments, then
 * wires the button that opens the add-game screen.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 充值 tab: my games (ChargeFragment) and installed games (InstalledGameFragment, "已安装") as two
 * sub-tabs, with the way into AddGameActivity.
 */
public class MyGameFragment extends SubTabFragment {

    public MyGameFragment() {
        // The tab ids are listed in the same order as createFragments, so the charge tab selects
        // index 0 and the installed tab selects index 1.
        super(R.layout.fragment_my_game, R.id.my_game_content, R.id.my_game_tab_charge, R.id.my_game_tab_installed);
    }

    @Override
    protected Fragment[] createFragments() {
        return new Fragment[]{new ChargeFragment(), new InstalledGameFragment()};
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first, so the sub-tabs are bound and the first one is shown before the button
        // is wired.
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.my_game_add_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(getActivity(), AddGameActivity.class);
                startActivity(in);
            }
        });
    }
}
