package com.zalrivel.pay.sdk.app.ui.view.loading;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.zalrivel.pay.sdk.app.common.view.LoadingDialog;

import java.lang.ref.WeakReference;

public class LoadingDialogHelper {
    private LoadingDialog dialog;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);

    /**
     * Dismisses only while the dialog exists, its activity is still reachable and it is showing.
     * Clearing it makes the next show build a fresh dialog.
     */
    public void dismissDialog() {
        if (!(this.dialog == null || this.activityRef.get() == null || !this.dialog.isShowing())) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    @SuppressLint({"NewApi"})
    public void showDialog(Activity activity) {
        // A dialog is built only when none exists or its activity has been collected. Otherwise
        // the existing dialog is shown and the argument is ignored; with a null activity and no
        // dialog nothing is shown.
        if (activity != null && (this.dialog == null || this.activityRef.get() == null)) {
            this.activityRef = new WeakReference<>(activity);
            this.dialog = new LoadingDialog(this.activityRef.get());
        }
        if (this.dialog != null) {
            this.dialog.show();
        }
    }

    @SuppressLint({"NewApi"})
    public void showDialog(Activity activity, String text) {
        // text takes effect only when a new dialog is built here; with a null activity and no
        // dialog nothing is shown.
        if (activity != null && (this.dialog == null || this.activityRef.get() == null)) {
            this.activityRef = new WeakReference<>(activity);
            this.dialog = new LoadingDialog(activity, text);
        }
        if (this.dialog != null) {
            this.dialog.show();
        }
    }
}
