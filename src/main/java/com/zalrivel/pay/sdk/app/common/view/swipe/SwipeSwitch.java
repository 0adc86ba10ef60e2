package com.zalrivel.pay.sdk.app.common.view.swipe;

/**
 * Asked when a horizontal swipe starts on a row. Answer true to keep that row from sliding open;
 * false lets it slide.
 */
public interface SwipeSwitch {

    boolean onSwipe(int position);
}
