package com.zalrivel.pay.sdk.app.common.view.swipe;

import android.content.Context;
import android.graphics.Color;

/**
 * One button of a swipe menu: a title on a background, with a fixed width in pixels. Its height
 * is the row's height.
 */
public class SwipeMenuItem {
    private int background;
    private int width;
    private String title;
    private int titleSize;
    private int titleColor = Color.WHITE;

    public SwipeMenuItem(Context context) {
    }

    /**
     * A color or drawable resource id; 0 means none.
     */
    public void setBackground(int resId) {
        this.background = resId;
    }

    public void setWidth(int px) {
        this.width = px;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * In sp; 0 keeps the default text size.
     */
    public void setTitleSize(int sp) {
        this.titleSize = sp;
    }

    public void setTitleColor(int argb) {
        this.titleColor = argb;
    }

    int getBackground() {
        return background;
    }

    int getWidth() {
        return width;
    }

    String getTitle() {
        return title;
    }

    int getTitleSize() {
        return titleSize;
    }

    int getTitleColor() {
        return titleColor;
    }
}
