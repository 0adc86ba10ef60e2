/*
 * SwipeSwitch hook for the bank list that returns false for every position.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeSwitch;

class SwipeSwitchListener implements SwipeSwitch {
    final BankSelectDialog owner;

    SwipeSwitchListener(BankSelectDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public boolean onSwipe(int position) {
        return false;
    }
}
