package com.zalrivel.pay.sdk.app.util;

import android.content.Context;

/**
 * Looks the module's resources up by name in the host app's package, so the module needs no R
 * class of its own. A name that does not exist gives 0.
 */
public class ResourceUtility {

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getColorId(Context context, String name) {
        return getId(context, name, "color");
    }

    private static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
