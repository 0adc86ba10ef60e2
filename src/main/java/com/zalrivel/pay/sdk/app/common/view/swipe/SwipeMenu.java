package com.zalrivel.pay.sdk.app.common.view.swipe;

import java.util.ArrayList;
import java.util.List;

/**
 * The items revealed on the right of one row, left to right in the order they were added.
 */
public class SwipeMenu {
    private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
