/*
 * Handles a tap on a bank row: marks the position as selected in the adapter, passes the position
 * and the card at that index in bankList to the dialog's listener when one is set, then redraws
 * the list.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BankSelectDialog owner;

    ItemClickListener(BankSelectDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        this.owner.adapter.setSelectedPosition(position);
        if (this.owner.itemSelectListener != null) {
            this.owner.itemSelectListener.onItemSelected(position, this.owner.bankList.get(position));
        }
        this.owner.adapter.notifyDataSetChanged();
    }
}
