/*
 * Drives charging a game from GameDetailActivity's charge form through PayDemoActivity and the
 * coin-purchase screens, and also checks the payment SDK's bank-selection dialog, loading dialog
 * and order query on their own. Tests log in and open a screen, then act on its views. They poll
 * with waitFor for text, toasts or dialogs, and check the effect in the players, orders and
 * external_orders tables through Backend. Started activities are read from Robolectric's queue of
 * started intents, which next and started consume, so each intent can be looked at once.
 * Preferences such as ever_charged are set beforehand to skip first-time screens.
 */
package com.fenranex.xyapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.pay.alipay.BuyJbPayActivity;
import com.fenranex.xyapp.pay.alipay.PayDemoActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalrivel.pay.sdk.app.common.net.callback.ResultCallback;
import com.zalrivel.pay.sdk.app.common.view.LoadingDialog;
import com.zalrivel.pay.sdk.app.entity.pay.BankCard;
import com.zalrivel.pay.sdk.app.entity.pay.OrderQuery;
import com.zalrivel.pay.sdk.app.entity.pay.OrderResult;
import com.zalrivel.pay.sdk.app.ui.view.bankselect.BankSelectDialog;
import com.zalrivel.pay.sdk.app.ui.view.loading.LoadingDialogHelper;
import com.zalrivel.pay.sdk.app.ui.view.loading.PayRequestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Charging a game (ChargeFormFragment in GameDetailActivity, PayDemoActivity) and buying coins. */
public class PayTest extends AppTestBase {

    /**
     * The phone the tests log in with; they then read player 1001's coin and point balances
     * through player.
     */
    static final String PHONE = "13800000001";

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void waitText(final Activity a, final int id, final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Reads the text afresh on each poll, so the wait ends only when the view shows
                // exactly the expected string.
                return expected.equals(text(a, id));
            }
        });
    }

    static void waitToast(final String expected) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return expected.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    static SweetAlertDialog waitDialog(final String title) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the latest dialog is checked, so an earlier dialog still showing does not
                // satisfy the wait; the same latest dialog is returned once it matches.
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof SweetAlertDialog && d.isShowing()
                        && title.equals(((SweetAlertDialog) d).getTitleText());
            }
        });
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    static JsonObject player() {
        // Re-read on each call, so assertions see the balances as they are after the payment.
        return Backend.find("players", "id", "1001");
    }

    static int orders() {
        return Backend.list("orders").size();
    }

    static Intent next(Activity a) {
        // Pops the next started intent from the activity's queue, or null when it is empty; each
        // call consumes one intent.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Whether the activity started one of the class (GameDetailActivity also asks a guest to log in). */
    static boolean started(Activity a, Class<?> c) {
        // Consumes intents until one for c turns up, so the intents before it are lost, and so is
        // the whole queue when none matches.
        for (Intent in = next(a); in != null; in = next(a)) {
            if (c.getName().equals(in.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The charge button is looked up on each poll because the charge form appears only after the
     * detail has loaded.
     */
    static GameDetailActivity chargeForm(String gpgId) throws Exception {
        final GameDetailActivity a = GameDetailTest.openDetail(gpgId);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.charge_form_do_charge) != null;
            }
        });
        return a;
    }

    static void fill(Activity a, String account, String confirm, String ptb) {
        ((EditText) a.findViewById(R.id.charge_form_account)).setText(account);
        ((EditText) a.findViewById(R.id.cfa_confirm)).setText(confirm);
        ((EditText) a.findViewById(R.id.charge_form_ptb)).setText(ptb);
    }

    static PayDemoActivity payDemo(String gpgId, String ptb) throws Exception {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), PayDemoActivity.class)
                .putExtra("game_id", gpgId).putExtra("ptb", ptb).putExtra("account", "hero01");
        // The activity is built with the game id, the amount in ptb and an account, then awaited
        // until the coin option is visible and a final price is shown, which marks the price reply
        // as handled.
        final PayDemoActivity a = Robolectric.buildActivity(PayDemoActivity.class, in).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.jbpay).getVisibility() == View.VISIBLE
                        && text(a, R.id.final_price).length() > 0;
            }
        });
        return a;
    }

    @Test
    public void chargeFormShowsHistoryDiscountAndLeadsToPay() throws Exception {
        loginAs(PHONE);
        final GameDetailActivity a = chargeForm("101");
        final Spinner history = (Spinner) a.findViewById(R.id.charge_form_history_acount);
        // The history spinner holds two entries, with the player's earlier account at position 1.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return history.getAdapter().getCount() == 2;
            }
        });
        assertEquals("hero01", history.getAdapter().getItem(1));
        waitText(a, R.id.charge_form_discount_type, "优惠类型：首充");
        assertEquals("3.8折", text(a, R.id.charge_form_discount));

        // Choosing history entry 1 copies that account into the account field.
        history.setSelection(1);
        waitText(a, R.id.charge_form_account, "hero01");
        ((EditText) a.findViewById(R.id.cfa_confirm)).setText("hero01");
        ((EditText) a.findViewById(R.id.charge_form_ptb)).setText("100");
        // At 3.8折, 100 ptb costs 100 × 0.38 = 38.0 and saves 100 − 38 = 62.0.
        assertEquals("38.0", text(a, R.id.charge_form_real_pay));
        assertEquals("已优惠62.0元", text(a, R.id.charge_form_save));

        // These links open pages in other activities; only the target URL or class is checked.
        a.findViewById(R.id.charge_form_djq).performClick();
        assertEquals(ServerApi.aboutDjq, next(a).getStringExtra("url"));
        a.findViewById(R.id.charge_form_cs).performClick();
        assertEquals(WebContentFloatBtnActivity.class.getName(), next(a).getComponent().getClassName());

        // the first charge opens the discount explanation, the next one the payment
        a.findViewById(R.id.charge_form_do_charge).performClick();
        assertEquals(ServerApi.aboutDiscount, next(a).getStringExtra("url"));
        a.findViewById(R.id.charge_form_do_charge).performClick();
        Intent pay = next(a);
        assertEquals(PayDemoActivity.class.getName(), pay.getComponent().getClassName());
        // The amount reaches the pay screen as a double's string, "100.0", not as typed.
        assertEquals("100.0", pay.getStringExtra("ptb"));
        assertEquals("hero01", pay.getStringExtra("account"));
        assertEquals("101", pay.getStringExtra("game_id"));
    }

    @Test
    public void chargeChecksRefuseWithoutLoginMismatchOrSmallAmount() throws Exception {
        GameDetailActivity a = chargeForm("101");
        // ever_charged set to true skips the first-charge explanation, so the click reaches the
        // checks; the login check comes first because no one is logged in yet.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("ever_charged", "true").commit();
        fill(a, "hero01", "hero01", "100");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        assertEquals("登陆后才能充值", ShadowToast.getTextOfLatestToast());

        loginAs(PHONE);
        fill(a, "hero01", "hero02", "100");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        assertEquals("确认帐号不一致", ShadowToast.getTextOfLatestToast());
        // An amount of 0.5 is refused, and none of the three refusals starts the pay screen.
        fill(a, "hero01", "hero01", "0.5");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(started(a, PayDemoActivity.class));
    }

    /** Slip: a cleared amount kept the last one that parsed, so the pay page opened for it. */
    @Test
    public void aClearedAmountIsRefused() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = chargeForm("101");
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("ever_charged", "true").commit();
        // Waiting for the discount makes sure the form's data arrived before typing, so the
        // cleared amount is what the click sees.
        waitText(a, R.id.charge_form_discount, "3.8折");
        fill(a, "hero01", "hero01", "80");
        ((EditText) a.findViewById(R.id.charge_form_ptb)).setText("");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        assertFalse(started(a, PayDemoActivity.class));
    }

    @Test
    public void baiduAccountMustBelongToThePlayer() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = chargeForm("104");
        // This game uses its own first-time flag, ever_charged_rebate, so only that flag is set.
        PreferenceManager.getDefaultSharedPreferences(a).edit().putString("ever_charged_rebate", "true").commit();
        fill(a, "bd_lisi", "bd_lisi", "100");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        // The ownership check waits on a server reply, hence a wait for the toast rather than an
        // immediate read.
        waitToast("该百度帐号已绑定其他用户，不能为其充值");
        assertFalse(started(a, PayDemoActivity.class));

        fill(a, "bd_zhangsan", "bd_zhangsan", "100");
        a.findViewById(R.id.charge_form_do_charge).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // peekNextStartedActivity reads without consuming, so the poll can repeat until
                // the pay screen starts after the account is accepted.
                Intent in = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return in != null && PayDemoActivity.class.getName().equals(in.getComponent().getClassName());
            }
        });
    }

    @Test
    public void walletPaysTheDeductedPriceAndRecordsTheOrder() throws Exception {
        loginAs(PHONE);
        PayDemoActivity a = payDemo("101", "200.0");
        // 200 ptb at 3.8折 costs 200 × 0.38 = 76.00.
        assertEquals("¥76.00", text(a, R.id.product_price));
        assertEquals(View.VISIBLE, a.findViewById(R.id.alipay).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pay_use_coupon).getVisibility());

        a.findViewById(R.id.pay_use_coupon).performClick();
        // The coupon brings the price from 76.00 to 71.00, five off.
        waitText(a, R.id.final_price, "¥71.00");
        // points replace the coupon: 10% of the price at 100 points a yuan
        a.findViewById(R.id.pay_use_jifen).performClick();
        waitText(a, R.id.final_price, "¥68.40");
        // Points replace the coupon rather than adding to it: 76.00 − 7.60 = 68.40, and the coupon
        // button is unchecked.
        assertFalse(((android.widget.RadioButton) a.findViewById(R.id.pay_use_coupon)).isChecked());

        a.findViewById(R.id.payway_jb).performClick();
        a.findViewById(R.id.do_pay).performClick();
        waitDialog("支付成功！");
        // From the 500 coins the player starts with, 500 − 68.40 = 431.6 remain.
        assertEquals("431.6", player().get("jb").getAsString());
        assertEquals(440, player().get("jf").getAsInt());
        // the user centre's order page lists it
        String id = Backend.list("orders").get(0).getAsJsonObject().get("order_id").getAsString();
        String page = post(ServerApi.getMyOrders + "&player_name=" + PHONE, "");
        assertTrue(page.contains(id) && page.contains("68.40"));
    }

    @Test
    public void walletShortOfCoinsLeadsToBuyingCoins() throws Exception {
        loginAs(PHONE);
        // Ten coins cannot cover the 38.00 that 100 ptb costs, so the wallet payment fails.
        player().addProperty("jb", 10);
        PayDemoActivity a = payDemo("101", "100.0");
        a.findViewById(R.id.payway_jb).performClick();
        a.findViewById(R.id.do_pay).performClick();
        SweetAlertDialog d = waitDialog("支付失败");
        assertEquals("钱包充值", d.getConfirmText());
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals(BuyJbActivity.class.getName(), next(a).getComponent().getClassName());
        // A failed payment leaves the balance at ten and records no order.
        assertEquals(10, player().get("jb").getAsInt());
        assertEquals(0, orders());
    }

    @Test
    public void alipayAndWechatEndUnpaid() throws Exception {
        loginAs(PHONE);
        PayDemoActivity a = payDemo("101", "100.0");
        // A baseline count, since other payments may already have left external orders in the
        // table.
        int external = Backend.list("external_orders").size();
        a.findViewById(R.id.payway_alipay).performClick();
        a.findViewById(R.id.do_pay).performClick();
        waitToast("支付失败");

        a.findViewById(R.id.payway_wx).performClick();
        a.findViewById(R.id.do_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent page = next(a);
        assertEquals(RawPopupWebActivity.class.getName(), page.getComponent().getClassName());
        // The page is fetched directly to read its HTML, which must show the unpaid state and the
        // 38.00 amount and contain no "xyapp." text, the prefix a script would use to reach the
        // interface registered as xyapp.
        String html = new String(readAll((java.net.HttpURLConnection)
                new java.net.URL(page.getStringExtra("url")).openConnection()), "UTF-8");
        assertTrue(html.contains("未支付") && html.contains("38.00") && !html.contains("xyapp."));

        // Neither attempt touches the coin balance or the orders table, but each leaves one unpaid
        // external order.
        assertEquals(500, player().get("jb").getAsInt());
        assertEquals(0, orders());
        assertEquals(external + 2, Backend.list("external_orders").size());
        for (JsonElement e : Backend.list("external_orders")) {
            assertEquals("unpaid", e.getAsJsonObject().get("status").getAsString());
        }
    }

    @Test
    public void youyangAlipayEndsUnpaid() throws Exception {
        loginAs(PHONE);
        // gild_id 8 selects a channel where the WeChat option is hidden.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gild_id", "8").commit();
        PayDemoActivity a = payDemo("101", "100.0");
        assertEquals(View.GONE, a.findViewById(R.id.jubao_wx_pay).getVisibility());
        a.findViewById(R.id.payway_alipay).performClick();
        a.findViewById(R.id.do_pay).performClick();
        waitToast("支付失败");
        assertEquals(500, player().get("jb").getAsInt());
        assertEquals(0, orders());
    }

    @Test
    public void payOkOfTheWechatPageReachesOnlyTheAppsOwnPayScreens() throws Exception {
        loginAs(PHONE);
        PayDemoActivity a = payDemo("101", "100.0");
        // Building BuyJbPayActivity alongside PayDemoActivity lets the check cover both pay
        // screens.
        ActivityController<BuyJbPayActivity> coins =
                Robolectric.buildActivity(BuyJbPayActivity.class, new Intent().putExtra("buy_amount", "50")).setup();
        // no receiver of the system's broadcasts, which any app on the device may send
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("GamePayOK")));
        coins.destroy();

        Intent in = new Intent(RuntimeEnvironment.getApplication(), RawPopupWebActivity.class)
                .putExtra("url", ServerApi.jifen_rule).putExtra("title", "微信支付");
        RawPopupWebActivity page = Robolectric.buildActivity(RawPopupWebActivity.class, in).setup().get();
        // RawPopupWebActivity registers a JavaScript interface named xyapp; calling
        // ShowPayOkCallback on it by reflection plays the page reporting success.
        Object js = shadowOf((WebView) page.findViewById(R.id.popup_web_content)).getJavascriptInterface("xyapp");
        js.getClass().getMethod("ShowPayOkCallback", String.class, String.class).invoke(js, "支付成功！", "请注意查收");
        SweetAlertDialog d = waitDialog("支付成功！");
        d.findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        // Confirming the dialog must finish the PayDemoActivity opened above, the route by which
        // the page's success reaches the app's own pay screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void buyJbChecksTheAmountAndBuyJbPayShowsThePriceAndEndsUnpaid() throws Exception {
        loginAs(PHONE);
        BuyJbActivity b = Robolectric.buildActivity(BuyJbActivity.class).setup().get();
        // With the amount field empty, the confirm click is refused with a toast.
        b.findViewById(R.id.jfe_confirm).performClick();
        assertEquals("请输入正确的购买数量", ShadowToast.getTextOfLatestToast());
        ((EditText) b.findViewById(R.id.jfe_amount)).setText("50");
        b.findViewById(R.id.jfe_confirm).performClick();
        Intent buy = next(b);
        assertEquals("50", buy.getStringExtra("buy_amount"));

        final BuyJbPayActivity p = Robolectric.buildActivity(BuyJbPayActivity.class, buy).setup().get();
        // 50 coins are priced at 50.00.
        assertEquals("50个金币", text(p, R.id.product_info));
        waitText(p, R.id.product_price, "50.00元");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.findViewById(R.id.alipay).getVisibility() == View.VISIBLE;
            }
        });
        p.findViewById(R.id.alipay).performClick();
        waitToast("支付失败");
        p.findViewById(R.id.jubao_wx_pay).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return started(p, RawPopupWebActivity.class);
            }
        });
        // Neither unpaid route changes the coin balance or records an order.
        assertEquals(500, player().get("jb").getAsInt());
        assertEquals(0, orders());
    }

    static List<View> withText(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT matches views whose text contains the given string, so "尾号 1678" is
        // matched as part of a row's text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    @Test
    public void bankSelectDialogListsReportsAndDeletesTheCallersCards() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<BankCard> cards = new ArrayList<BankCard>();
        for (String bank : new String[]{"招商银行", "工商银行", "建设银行"}) {
            BankCard card = new BankCard();
            card.bankName = bank;
            // Each card number carries its list index, so card 1 ends in 1678.
            card.cardNo = "6225 8801 2345 " + cards.size() + "678";
            cards.add(card);
        }
        final BankCard[] picked = new BankCard[1];
        BankSelectDialog dialog = new BankSelectDialog(host);
        dialog.setBankList(cards);
        dialog.setOnItemSelectListener(new BankSelectDialog.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position, BankCard bank) {
                picked[0] = bank;
            }
        });
        dialog.show();
        settle(100);
        final ListView list = (ListView) dialog.findViewById(R.id.zalrivel_pay_bank_selector_list_view);
        assertEquals(3, list.getChildCount());
        assertEquals(1, withText(list.getChildAt(1), "尾号 1678").size());

        // The listener must receive the very card object from the caller's list, and the check
        // mark moves to row 1 only.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle(100);
        assertSame(cards.get(1), picked[0]);
        assertEquals(1, withText(list.getChildAt(1), "✓").size());
        assertEquals(0, withText(list.getChildAt(0), "✓").size());

        // Deleting row 0 removes the first card from the caller's own list, leaving two cards with
        // the second bank first, and the dialog shows two rows.
        withText(list.getChildAt(0), "删除").get(0).performClick();
        settle(100);
        assertEquals(2, cards.size());
        assertEquals("工商银行", cards.get(0).bankName);
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void loadingDialogHelperShowsAndDismisses() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialogHelper helper = new LoadingDialogHelper();
        helper.showDialog(host, "支付中...");
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown instanceof LoadingDialog && shown.isShowing());
        // The message is looked up in the dialog window's views to show it was actually rendered.
        assertEquals(1, withText(shown.getWindow().getDecorView(), "支付中...").size());
        helper.dismissDialog();
        assertFalse(shown.isShowing());
    }

    @Test
    public void loadingDialogHelperWithNoActivityAndNoDialogShowsNothing() throws Exception {
        // A null activity, with or without a message, shows no dialog and does not throw.
        new LoadingDialogHelper().showDialog(null);
        new LoadingDialogHelper().showDialog(null, "支付中...");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void payRequestHelperAnswersThroughTheCallback() throws Exception {
        OrderQuery query = new OrderQuery();
        query.orderNo = "E20261201001";
        query.memberNo = "1001";
        final String[] answer = new String[1];
        // The answer comes back asynchronously through ResultCallback; this order is expected to
        // be unpaid, so onFail carries the message and onSuccess is not called.
        new PayRequestHelper().queryOrder(RuntimeEnvironment.getApplication(), query, new ResultCallback<OrderResult>() {
            @Override
            public void onSuccess(OrderResult result) {
                answer[0] = "paid";
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                answer[0] = errorMessage;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer[0] != null;
            }
        });
        assertEquals("订单未支付", answer[0]);
    }
}
