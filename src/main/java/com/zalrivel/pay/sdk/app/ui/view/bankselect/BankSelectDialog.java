/*
 * Bottom-style dialog that lists bank cards in a SwipeMenuListView, where a tap selects a card and
 * a swipe menu removes one. onCreate runs fixed steps: set the layout, find the views and attach
 * the menu creator, fill the adapter, then bind the listeners. The package-private fields context,
 * adapter, bankList and itemSelectListener are shared with the listener classes in this package,
 * which read and change them directly. Every resource is looked up by name through
 * ResourceUtility.
 */
package com.zalrivel.pay.sdk.app.ui.view.bankselect;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.zalrivel.pay.sdk.app.adapter.BankCardAdapter;
import com.zalrivel.pay.sdk.app.common.view.swipe.SwipeMenuListView;
import com.zalrivel.pay.sdk.app.util.ResourceUtility;
import com.zalrivel.pay.sdk.app.entity.pay.BankCard;

import java.util.List;

public class BankSelectDialog extends Dialog {

    Context context;
    BankCardAdapter adapter;
    List<BankCard> bankList;
    OnItemSelectListener itemSelectListener;

    private View backLayout;
    private SwipeMenuListView bankListView;

    public BankSelectDialog(Context context) {
        super(context, ResourceUtility.getStyleId(context, "zalrivel_pay_custom_buttom_dialog_theme"));
        this.context = context;
    }

    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);

        window.setWindowAnimations(ResourceUtility.getStyleId(context, "AnimBottom"));
    }

    private void initViews() {
        setupWindow();
        backLayout = findViewById(ResourceUtility.getViewId(context, "zalrivel_pay_back_layout"));
        bankListView = (SwipeMenuListView) findViewById(ResourceUtility.getViewId(context, "zalrivel_pay_bank_selector_list_view"));
        initMenu();
    }

    private void initData() {

        refreshAdapter();
    }

    private void bindListeners() {
        backLayout.setOnClickListener(new BackClickListener(this));
        bankListView.setOnItemClickListener(new ItemClickListener(this));
        bankListView.setOnMenuItemClickListener(new MenuItemClickListener(this));

        bankListView.setSwipeSwitch(new SwipeSwitchListener(this));
    }

    /**
     * Creates the adapter and attaches it only once each, then pushes the current bankList;
     * MenuItemClickListener calls this after removing a card.
     */
    void refreshAdapter() {
        if (adapter == null) {
            adapter = new BankCardAdapter(context);
        }
        if (bankListView.getAdapter() == null) {
            bankListView.setAdapter(adapter);
        }
        adapter.setData(bankList);
    }

    private void initMenu() {

        bankListView.setMenuCreator(new MenuCreator(this));
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.itemSelectListener = listener;
    }

    /**
     * Safe to call before show(): the list is kept and applied in onCreate through refreshAdapter,
     * and once the adapter exists it goes straight to it.
     */
    public void setBankList(List<BankCard> bankList) {
        this.bankList = bankList;
        if (adapter != null) {
            adapter.setData(bankList);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtility.getLayoutId(context, "zalrivel_pay_buttom_dialog"));
        initViews();
        initData();
        bindListeners();
    }


    /**
     * Receives the tapped position and the card at that index in bankList.
     */
    public interface OnItemSelectListener {
        void onItemSelected(int position, BankCard bank);
    }
}
