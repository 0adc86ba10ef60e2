/*
 * Handles the swipe menu's delete item by removing the card at position from the dialog's bankList
 * and refreshing the adapter. A null list or a position past the end changes nothing, and index is
 * not consulted because the menu has a single item.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeMenu;
import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeMenuListView;

class MenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final BankSelectDialog owner;

    MenuItemClickListener(BankSelectDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu swipeMenu, int index) {
        if (this.owner.bankList != null && this.owner.bankList.size() > position) {
            this.owner.bankList.remove(this.owner.bankList.get(position));
            this.owner.refreshAdapter();
        }
        return false;
    }
}
