/*
 * Drives GameDetailActivity under Robolectric against the Backend tables and checks the header,
 * the description popup, the share intent, the info tab's screenshots, gift claiming and download.
 * Each test logs in, or only writes a username preference, and then opens the activity through
 * openDetail, which waits until the game info has loaded. Tests then click views and read the
 * started intents, the clipboard or the latest dialog. Tabs load their content after selection, so
 * giftList waits for the adapter and advances the main looper before the position helpers read row
 * children. Tests that change Backend rows do so before opening the activity, so the load sees the
 * change.
 */
package com.fenranex.xyapp;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenranex.backend.Backend;
import com.fenranex.xyapp.bean.ServerApi;
import com.google.gson.JsonParser;

import cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** GameDetailActivity with its header, popup, share, marquee and its info and gift tabs (on a phone-sized screen). */
@Config(qualifiers = "w360dp-h740dp")
public class GameDetailTest extends AppTestBase {

    /**
     * Account that most tests log in with, via loginAs.
     */
    static final String PHONE = "13800000001";

    /**
     * Casts the found view to TextView, so the id must name a TextView in the current layout.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Puts the id in a "game_id" extra, and setup() runs the activity through create, start and
     * resume. The wait on getCurrentGameInfo lets callers read the header fields as soon as this
     * returns. Each call builds a fresh activity, which is how a test reopens the screen to see
     * reloaded state.
     */
    static GameDetailActivity openDetail(String gpgId) throws Exception {
        final GameDetailActivity a = Robolectric.buildActivity(GameDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GameDetailActivity.class).putExtra("game_id", gpgId))
                .setup().get();
        waitFor(() -> a.getCurrentGameInfo() != null);
        return a;
    }

    /**
     * Pops the oldest intent this activity started. Each call consumes one, and it returns null
     * when none is queued.
     */
    static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void headerPopupShareAndMarqueeShowTheGpg() throws Exception {
        loginAs(PHONE);
        // The preference is committed synchronously before openDetail, so the marquee text is
        // already there when the activity loads.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("gamepay_top_txt", "充值公告").commit();
        GameDetailActivity a = openDetail("106");
        assertEquals("极速狂飙", text(a, R.id.game_detail_name));
        assertEquals("九游", text(a, R.id.game_detail_platform));
        assertEquals("角色扮演 | 125M", text(a, R.id.game_detail_info));
        assertEquals("充值返利20%", text(a, R.id.game_detail_discount_first_txt));
        assertEquals("充值公告", text(a, R.id.mtv_text));
        // Three tabs; the tests below select index 1 for info and index 2 for gifts.
        assertEquals(3, ((TabLayout) a.findViewById(R.id.game_detail_tabs)).getTabCount());

        // benefit_type 2: the rebate wording and page
        assertEquals("返利说明", text(a, R.id.discount_des_btn));
        a.findViewById(R.id.discount_des_btn).performClick();
        // The click queues a CommonPopupWebActivity start whose "url" extra depends on the benefit
        // type.
        Intent popup = next(a);
        assertEquals(CommonPopupWebActivity.class.getName(), popup.getComponent().getClassName());
        assertEquals(ServerApi.aboutRebate, popup.getStringExtra("url"));

        a.findViewById(R.id.share_game_btn).performClick();
        Intent share = next(a);
        assertEquals(InviteFriendActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("极速狂飙", share.getStringExtra("game_name"));
    }

    @Test
    public void discountGpgUsesDiscountWordingAndPage() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = openDetail("101");
        // Game 101 shows the first-charge and repeat-charge discount lines. Game 106 showed a
        // rebate line instead, so the button label and page differ too.
        assertEquals("首充3.8折", text(a, R.id.game_detail_discount_first_txt));
        assertEquals("续充5.3折", text(a, R.id.game_detail_discount_txt));
        assertEquals("折扣说明", text(a, R.id.discount_des_btn));
        a.findViewById(R.id.discount_des_btn).performClick();
        assertEquals(ServerApi.aboutDiscount, next(a).getStringExtra("url"));
    }

    @Test
    public void infoTabShowsDescriptionAndShots() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = openDetail("103");
        ((TabLayout) a.findViewById(R.id.game_detail_tabs)).getTabAt(1).select();
        // Both parts are needed: the fragment's view appears only after the tab is selected, and
        // its text arrives later from the load.
        waitFor(() -> a.findViewById(R.id.game_desc_content) != null && text(a, R.id.game_desc_content).length() > 0);
        assertEquals("《风云三国》是一款角色扮演游戏。", text(a, R.id.game_desc_content));
        // Finds the info fragment by type among the support fragments; get() throws if it is not
        // attached.
        GameInfoFragment info = (GameInfoFragment) a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameInfoFragment).findFirst().get();
        assertArrayEquals(new String[]{"https://sdk.appvendor.example/img/shot_2_1.png",
                "https://sdk.appvendor.example/img/shot_2_2.png",
                "https://sdk.appvendor.example/img/shot_2_3.png"}, info.shot_urls);
    }

    /** Slips: a fourth screenshot overflowed the three slots, and an answer without shots crashed the tab. */
    @Test
    public void infoTabShowsTheFirstThreeShotsAndCopesWithNone() throws Exception {
        loginAs(PHONE);
        // Game 2 gets a fourth screenshot and game 3 loses its "shots" field, before either detail
        // is opened.
        Backend.find("games", "id", "2").getAsJsonArray("shots").add("https://sdk.appvendor.example/img/shot_2_4.png");
        Backend.find("games", "id", "3").remove("shots");
        for (String gpg : new String[]{"103", "105"}) {
            final GameDetailActivity a = openDetail(gpg);
            ((TabLayout) a.findViewById(R.id.game_detail_tabs)).getTabAt(1).select();
            waitFor(() -> a.findViewById(R.id.game_desc_content) != null && text(a, R.id.game_desc_content).length() > 0);
            GameInfoFragment info = (GameInfoFragment) a.getSupportFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof GameInfoFragment).findFirst().get();
            // shot_urls has at least three slots. For 103 slot 2 still holds game 2's third URL
            // despite the fourth one; for 105 it holds null.
            assertEquals(gpg.equals("103") ? "https://sdk.appvendor.example/img/shot_2_3.png" : null, info.shot_urls[2]);
        }
    }

    /**
     * Waits for the adapter to report exactly rows items; rows of 0 covers a game with no gifts.
     */
    static ListView giftList(GameDetailActivity a, int rows) throws Exception {
        ((TabLayout) a.findViewById(R.id.game_detail_tabs)).getTabAt(2).select();
        waitFor(() -> a.findViewById(R.id.gift_list) != null && ((ListView) a.findViewById(R.id.gift_list)).getAdapter() != null
                && ((ListView) a.findViewById(R.id.gift_list)).getAdapter().getCount() == rows);
        // lets the frames run that lay the rows out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return (ListView) a.findViewById(R.id.gift_list);
    }

    static View tapRow(ListView lv, int position) {
        // Uses getChildAt(position) as the clicked view, which matches the adapter position only
        // while the list starts at row 0. It returns the child after the click so callers can read
        // its updated state.
        lv.performItemClick(lv.getChildAt(position), position, position);
        return lv.getChildAt(position);
    }

    static int percent(ListView lv, int position) {
        // Progress of the row's bar goes up as codes are taken: 20 before a claim, 30 after one,
        // and 100 for the exhausted gift.
        return ((ProgressBar) lv.getChildAt(position).findViewById(R.id.gift_item_percent)).getProgress();
    }

    static String button(ListView lv, int position) {
        return ((TextView) lv.getChildAt(position).findViewById(R.id.gift_item_get)).getText().toString();
    }

    static String errorDialogText() throws Exception {
        // Waits until the newest dialog is a SweetAlertDialog and returns its content text. A
        // SweetAlertDialog shown earlier in the same test would satisfy the wait at once.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        return ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText();
    }

    @Test
    public void claimingAGiftCopiesItsCodeTakesItFromStockAndIsRefusedTwice() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = openDetail("101");
        ListView lv = giftList(a, 2);
        assertEquals("新手礼包", ((TextView) lv.getChildAt(0).findViewById(R.id.gift_item_name)).getText());
        assertEquals(20, percent(lv, 0));

        tapRow(lv, 0);
        ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy happens only after the backend answers, so the test polls the clipboard.
        waitFor(() -> cm.getText() != null && cm.getText().length() > 0);
        assertEquals("LCBY-NEW-03", cm.getText().toString());
        // The button text changes in place on the same row view.
        assertEquals("已领取", button(lv, 0));

        // the row stays tappable (the list is not reloaded): the backend refuses a second code
        tapRow(lv, 0);
        // The second tap is answered with the backend's refusal text, shown in a SweetAlertDialog.
        assertEquals("您已经领取过该礼包", errorDialogText());

        // opened again: one code fewer in stock, and the row is marked from the player's claim
        ListView again = giftList(openDetail("101"), 2);
        // One claim moves the stock bar from 20 to 30.
        assertEquals(30, percent(again, 0));
        assertEquals("已领取", button(again, 0));
    }

    @Test
    public void anEmptyGiftIsRefusedWithTheBackendsReason() throws Exception {
        loginAs(PHONE);
        ListView lv = giftList(openDetail("101"), 2);
        // Row 1 is fully taken (100), so tapping it brings the backend's refusal and the button
        // keeps its unclaimed label.
        assertEquals(100, percent(lv, 1));
        tapRow(lv, 1);
        assertEquals("礼包已被领完", errorDialogText());
        assertEquals("领取", button(lv, 1));
    }

    /** Slip: a row view that showed a claimed gift still showed it claimed when reused for an unclaimed one. */
    @Test
    public void aReusedGiftRowShowsItsOwnGift() throws Exception {
        loginAs(PHONE);
        // Records a claim of gift 1 for player 1001 before opening, so row 0 starts out claimed.
        Backend.list("gift_claims").add(JsonParser.parseString("{\"gift_id\":\"1\",\"player_id\":\"1001\",\"code\":\"LCBY-NEW-02\"}"));
        ListView lv = giftList(openDetail("101"), 2);
        assertEquals("已领取", button(lv, 0));
        // Calls getView directly, passing row 0's claimed view as the convertView for position 1.
        // The button must then show position 1's own unclaimed state.
        View reused = lv.getAdapter().getView(1, lv.getChildAt(0), lv);
        assertEquals("领取", ((TextView) reused.findViewById(R.id.gift_item_get)).getText().toString());
    }

    /** Slip: a gpg without gifts (null data) crashed the gift tab. */
    @Test
    public void aGpgWithoutGiftsShowsAnEmptyList() throws Exception {
        loginAs(PHONE);
        // Its only check is giftList's wait: an adapter is set and reports zero rows.
        giftList(openDetail("102"), 0);
    }

    @Test
    public void aClaimWithoutSessionOpensLogin() throws Exception {
        // the app believes it is logged in, but the backend has no session for it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("username", PHONE).commit();
        tapRow(giftList(openDetail("101"), 2), 0);
        waitFor(() -> {
            // Polls the application's queue, which records activity starts from any context.
            Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return in != null && in.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void downloadAddsTheGpgToMyGames() throws Exception {
        loginAs(PHONE);
        GameDetailActivity a = openDetail("103");
        // The click starts MyDownloadService and, asynchronously, adds a my_games row. The
        // contains check relies on Gson writing player_id before gpg_id.
        a.findViewById(R.id.game_detail_download).performClick();
        assertEquals(MyDownloadService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
        waitFor(() -> Backend.list("my_games").toString().contains("{\"player_id\":\"1001\",\"gpg_id\":\"103\"}"));
    }
}
