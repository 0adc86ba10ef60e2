package com.zalrivel.pay.sdk.app.util;

import android.content.Context;

public class DensityUtility {

    /**
     * Converts density-independent pixels to pixels for the screen's density, rounded.
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
