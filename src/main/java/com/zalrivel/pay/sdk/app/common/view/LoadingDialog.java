package com.zalrivel.pay.sdk.app.common.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrivel.pay.sdk.app.util.DensityUtility;

/**
 * A small dark box with a spinner and a message, shown while a payment request runs. Back closes
 * it; a touch outside does not. The views are built in code, so no layout is needed.
 */
public class LoadingDialog extends Dialog {
    private static final String DEFAULT_TEXT = "加载中...";

    private final String text;

    public LoadingDialog(Context context) {
        this(context, DEFAULT_TEXT);
    }

    public LoadingDialog(Context context, String text) {
        super(context);
        this.text = text == null ? DEFAULT_TEXT : text;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        int padding = DensityUtility.dp2px(context, 20.0f);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(DensityUtility.dp2px(context, 120.0f));
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(DensityUtility.dp2px(context, 8.0f));
        box.setBackground(background);

        ProgressBar spinner = new ProgressBar(context);
        spinner.setIndeterminate(true);
        int size = DensityUtility.dp2px(context, 36.0f);
        box.addView(spinner, new LinearLayout.LayoutParams(size, size));

        if (text.length() > 0) {
            TextView message = new TextView(context);
            message.setText(text);
            message.setTextColor(Color.WHITE);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            message.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtility.dp2px(context, 12.0f);
            box.addView(message, lp);
        }

        setContentView(box);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
