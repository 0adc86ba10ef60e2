package com.zalrivel.pay.sdk.app.common.view.swipe;

/**
 * Fills the swipe menu of a list row. SwipeMenuListView calls it once for every row view it
 * builds, with an empty menu.
 */
public interface MenuCreatorListener {

    void onCreateMenu(SwipeMenu menu);
}
