/*
 * Tests the wallet, the points-to-coins exchange, invites, the order lists and a few simple
 * screens against Backend, logged in as AccountTest.PHONE. Most tests drive a screen by clicking
 * its views. They then check three things: the texts it shows, the intents it starts (read through
 * AccountTest's next and assertStarted, with drain run before the click being checked), and the
 * server pages fetched with page. Some checks depend on earlier steps: the balances seen after an
 * exchange or a withdrawal only hold because the steps before them ran in that order.
 */
package com.fenranex.xyapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenranex.backend.Backend;
import com.fenranex.backend.TestAnswers;
import com.fenranex.xyapp.bean.ServerApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static com.fenranex.xyapp.AccountTest.PHONE;
import static com.fenranex.xyapp.AccountTest.assertStarted;
import static com.fenranex.xyapp.AccountTest.click;
import static com.fenranex.xyapp.AccountTest.drain;
import static com.fenranex.xyapp.AccountTest.next;
import static com.fenranex.xyapp.AccountTest.page;
import static com.fenranex.xyapp.AccountTest.text;
import static com.fenranex.xyapp.AccountTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, the points exchange, invites, the order lists and the screens only declared. */
public class WalletTest extends AppTestBase {

    /**
     * The condition holds only when the latest dialog is a SweetAlertDialog whose title equals the
     * one given. A dialog left over from an earlier step with a different title therefore does not
     * satisfy a later wait.
     */
    static SweetAlertDialog waitDialog(String title) throws Exception {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && title.equals(((SweetAlertDialog) ShadowDialog.getLatestDialog()).getTitleText()));
        return (SweetAlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void exchangingPointsLowersJfAndRaisesJbByTheRatio() throws Exception {
        loginAs(PHONE);
        JfExchangeActivity a = Robolectric.buildActivity(JfExchangeActivity.class).setup().get();
        // PHONE starts with 1200 points and 500 coins.
        waitText(a, R.id.jfe_jf, "1200");
        assertEquals("500", text(a, R.id.jfe_jb));
        EditText amount = (EditText) a.findViewById(R.id.jfe_amount);
        amount.setText("300");
        // 300 is below the 500-point minimum, so the notice shows the minimum and confirming gives
        // the failure dialog.
        assertEquals("500个积分起兑", text(a, R.id.jfe_notice));
        click(a, R.id.jfe_confirm);
        assertEquals("500个积分起兑，您输入了300个", waitDialog("兑换失败").getContentText());

        amount.setText("650");
        // The exchange rate is 100 points per coin, so 650 points buy 6.5 coins. After it
        // succeeds, points fall to 1200 - 650 = 550 and coins rise to 500 + 6.5 = 506.5.
        assertEquals("您将消耗650个积分，获得6.5个金币", text(a, R.id.jfe_notice));
        click(a, R.id.jfe_confirm);
        assertEquals("消耗650积分，获得6.5金币", waitDialog("兑换成功！").getContentText());
        waitText(a, R.id.jfe_jf, "550");
        assertEquals("506.5", text(a, R.id.jfe_jb));

        amount.setText("600");   // more than the 550 left
        click(a, R.id.jfe_confirm);
        // The failure text gives the 550 points currently held, which shows the check uses the
        // balance left after the exchange.
        assertEquals("积分不足，您当前有550个积分", waitDialog("兑换失败").getContentText());

        // drain runs before the click, so assertStarted checks the intent this click starts.
        drain();
        click(a, R.id.jfe_orders);
        assertStarted(OrderDetailActivity.class, null);
        // The points order list for PHONE must now include the exchange just made.
        assertTrue(page(ServerApi.getMyJfOrders + "&player_name=" + PHONE).contains("消耗650积分，获得6.5金币"));
    }

    @Test
    public void walletShowsTheBalanceAndOpensChargeWithdrawRecordsAndExchange() throws Exception {
        loginAs(PHONE);
        // Both preferences are written before the wallet is built. The marquee text and the target
        // URL of the marquee click (the last button row) depend on them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("wallet_top_txt", "金币可直接用于游戏充值")
                .putString("activity_page_url", ServerApi.amountOffActivity).commit();
        ActivityController<WalletActivity> ctl = Robolectric.buildActivity(WalletActivity.class).setup();
        WalletActivity a = ctl.get();
        waitText(a, R.id.jfe_jb, "500");
        assertEquals("金币可直接用于游戏充值", text(a, R.id.mtv_text));
        // Each row gives the view to click, the activity it must start, and the URL that intent
        // must carry, or null when no URL is checked.
        Object[][] buttons = {{R.id.charge, BuyJbActivity.class, null},
                {R.id.withdraw, WebContentActivity.class, ServerApi.wallet_withdraw},
                {R.id.top_bar_right_btn, WebContentActivity.class, ServerApi.MyWalletRecords},
                {R.id.jf_exchange, JfExchangeActivity.class, null},
                {R.id.mtv_text, WebContentActivity.class, ServerApi.amountOffActivity}};
        drain();
        for (Object[] b : buttons) {
            click(a, (Integer) b[0]);
            assertStarted((Class<?>) b[1], (String) b[2]);
        }
        // the withdraw page the WebView opens takes coins off and the records page lists them
        AccountTest.open(WebContentActivity.class, ServerApi.wallet_withdraw);
        // Withdrawing 120 of the 500 coins leaves 380, which the records page then reports.
        assertTrue(page(ServerApi.wallet_withdraw + "&amount=120").contains("提现申请已提交：120金币"));
        assertTrue(page(ServerApi.MyWalletRecords).contains("当前余额：380金币"));
        // The wallet shows the new balance of 380 only after this pause and resume.
        ctl.pause().resume();
        waitText(a, R.id.jfe_jb, "380");

        Backend.reset();   // no session any more: the wallet asks for a login
        drain();
        Robolectric.buildActivity(WalletActivity.class).setup();
        // Keeps taking started intents until LoginActivity's appears, passing over any others.
        waitFor(() -> {
            Intent in = next();
            return in != null && in.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    /** Slip: getPromoptContent was never called, so the promotion page never showed. */
    @Test
    public void walletAndBuyCoinsShowTheGildsPromotionPage() throws Exception {
        loginAs(PHONE);
        for (Class<? extends Activity> c : Arrays.asList(WalletActivity.class, BuyJbActivity.class)) {
            Activity a = Robolectric.buildActivity(c).setup().get();
            WebView wv = (WebView) a.findViewById(R.id.promot_wv);
            // Each of the two screens must make promot_wv visible and load the promotion page's
            // URL.
            waitFor(() -> wv.getVisibility() == View.VISIBLE);
            assertEquals(ServerApi.amountOffActivity, shadowOf(wv).getLastLoadedUrl());
        }
        assertTrue(page(ServerApi.amountOffActivity).contains("充值满减活动"));
    }

    @Test
    public void inviteFriendShowsPointsFriendsCodeAndSharesTheText() throws Exception {
        loginAs(PHONE);
        InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        // PHONE's invite data: code X1001, 200 points earned, 1 friend invited.
        waitText(a, R.id.my_invite_code, "X1001");
        assertEquals("200", text(a, R.id.invite_gain_jf));
        assertEquals("1", text(a, R.id.invite_gain_friends));
        drain();
        click(a, R.id.invite_friend_do_btn);
        // The share click starts an intent that wraps the share intent in EXTRA_INTENT, and that
        // share text carries the invite code.
        Intent share = ((Intent) next().getParcelableExtra(Intent.EXTRA_INTENT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码X1001"));
        click(a, R.id.jifen_intro);
        assertStarted(CommonPopupWebActivity.class, ServerApi.jifen_rule_invite);
        click(a, R.id.view_my_reward);
        // The reward-records URL carries the player name and gild_id 3.
        assertStarted(WebContentActivity.class, "a=myRewardRecord&player_name=" + PHONE + "&gild_id=3");
        assertTrue(page(ServerApi.myRewardRecord + "&player_name=" + PHONE).contains("邀请好友138****0002"));
    }

    /** Slip: an answer without its data crashed the screen; the layout's values stay. */
    @Test
    public void inviteFriendSurvivesAnAnswerWithoutData() throws Exception {
        loginAs(PHONE);
        // From here on, Account/getMyInviteData answers with a status and no data field. After
        // settling, invite_gain_jf must still hold the layout's "0".
        TestAnswers.answer("Account/getMyInviteData", "{\"status\":\"ok\"}");
        InviteFriendActivity a = Robolectric.buildActivity(InviteFriendActivity.class).setup().get();
        settle(1000);
        assertEquals("0", text(a, R.id.invite_gain_jf));
    }

    @Test
    public void orderDetailShowsFourOrderListsAndTheRebatePages() throws Exception {
        loginAs(PHONE);
        OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class).setup().get();
        // Each row maps a tab button to its list URL. order_pay_wrapper must load that URL with
        // &player_name=PHONE appended.
        Object[][] tabs = {{R.id.record_jb_btn, ServerApi.getMyJbOrders}, {R.id.record_jf_btn, ServerApi.getMyJfOrders},
                {R.id.record_exchange_btn, ServerApi.getMyExchangeOrders}, {R.id.record_pay_btn, ServerApi.getMyOrders}};
        for (Object[] t : tabs) {
            click(a, (Integer) t[0]);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(t[1] + "&player_name=" + PHONE,
                    shadowOf((WebView) a.findViewById(R.id.order_pay_wrapper)).getLastLoadedUrl());
        }
        click(a, R.id.record_exchange_btn);
        shadowOf(Looper.getMainLooper()).idle();
        drain();
        click(a, R.id.rebate_request);
        // assertStarted returns the intent it checked, and that intent is used to build the rebate
        // WebContentActivity.
        Robolectric.buildActivity(WebContentActivity.class, assertStarted(WebContentActivity.class, ServerApi.rebate_request)).setup();
        click(a, R.id.rebate_view_records);
        assertStarted(WebContentActivity.class, ServerApi.MyRebateRequestOrders);
        // The content is URL-encoded as UTF-8 so the Chinese text survives the query string.
        assertTrue(page(ServerApi.rebate_request + "&content=" + java.net.URLEncoder.encode("账号abc充值100元", "UTF-8"))
                .contains("申诉已提交"));
        assertTrue(page(ServerApi.MyRebateRequestOrders).contains("账号abc充值100元"));

        // With a blank username, OrderDetailActivity finishes during setup and starts
        // LoginActivity instead.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "").commit();
        assertTrue(Robolectric.buildActivity(OrderDetailActivity.class).setup().get().isFinishing());
        assertStarted(LoginActivity.class, null);
    }

    @Test
    public void declaredScreensOpenAndClose() throws Exception {
        // Each row gives the screen, the view that closes it, and the expected page title, or null
        // when no title is checked.
        Object[][] screens = {{JbPayActivity.class, R.id.back_btn, "金币支付"}, {MyGiftActivity.class, R.id.back_btn, "我的礼包"},
                {MyRewardActivity.class, R.id.back_btn, "我的奖励"}, {CustomerServiceActivity.class, R.id.back_btn, "客服中心"},
                {DiscountDesPopupActivity.class, R.id.dialog_close_btn, null}};
        for (Object[] s : screens) {
            Activity a = Robolectric.buildActivity((Class<Activity>) s[0]).setup().get();
            if (s[2] != null) {
                assertEquals(s[2], text(a, R.id.page_title));
            }
            click(a, (Integer) s[1]);
            assertTrue(a.isFinishing());
        }
        CustomerServiceActivity cs = Robolectric.buildActivity(CustomerServiceActivity.class).setup().get();
        // The customer-service list's adapter must hold 8 items.
        assertEquals(8, ((ListView) cs.findViewById(R.id.cs_items)).getAdapter().getCount());
    }
}
