/*
 * Builds the swipe menu for each bank row as one delete item labelled "删除", with a red background
 * color looked up by name and a white 14-size title. Taps on it are handled by
 * MenuItemClickListener.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import android.graphics.Color;

import com.zalrivel.pay.sdk.app.common.view.swipe.MenuCreatorListener;
import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeMenu;
import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeMenuItem;
import com.zalrivel.pay.sdk.app.util.DensityUtility;
import com.zalrivel.pay.sdk.app.util.ResourceUtility;

class MenuCreator implements MenuCreatorListener {
    final BankSelectDialog owner;

    MenuCreator(BankSelectDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onCreateMenu(SwipeMenu swipeMenu) {
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(this.owner.context);
        swipeMenuItem.setBackground(ResourceUtility.getColorId(this.owner.context, "zalrivel_pay_red_ec5330"));
        // dp2px turns 44 dp into pixels for the screen density, e.g. 88 px at density 2.
        swipeMenuItem.setWidth(DensityUtility.dp2px(this.owner.getContext(), 44.0f));
        swipeMenuItem.setTitle("删除");
        swipeMenuItem.setTitleSize(14);
        swipeMenuItem.setTitleColor(Color.parseColor("#ffffff"));
        swipeMenu.addMenuItem(swipeMenuItem);
    }
}
