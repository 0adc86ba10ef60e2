/*
 * Click listener that dismisses the BankSelectDialog it was built with; the dialog attaches it to
 * its back layout.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final BankSelectDialog dialog;

    BackClickListener(BankSelectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
