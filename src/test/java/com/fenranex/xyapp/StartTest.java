/*
 * Runs the start-up screens under Robolectric: SplashActivity, then IntroActivity on a first run,
 * then MainActivity and its tabs. The tests hold the main looper's clock and move it forward
 * themselves, so the splash countdown finishes only when a test advances it. They read the app's
 * state from two places: the default SharedPreferences the screens write, and the shadow
 * application's queue of started intents, which each test empties in order as it goes. runSplash
 * must return only after the splash settings have been stored, so the first-run test can check
 * them.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenranex.xyapp.view.MarqueeTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: SplashActivity -> (IntroActivity on a first run) -> MainActivity and its five tabs. */
public class StartTest extends AppTestBase {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * getNextStartedActivity removes and returns the oldest queued intent, or null when the queue
     * is empty. Calling it and ignoring the result throws away an intent that is not wanted.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the splash until getSplash has answered and through its 5 s countdown; returns what it starts. */
    static Intent runSplash() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // A non-empty home_top_txt means the getSplash answer has been stored. Advancing the clock
        // before that could end the countdown before the settings exist.
        waitFor(() -> !prefs().getString("home_top_txt", "").isEmpty());
        // Moves the main looper's clock forward 5 s and runs every task due by then, so the
        // countdown ends without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(splash.isFinishing());
        return nextStarted();
    }

    /** The class of the one tab fragment that shows. */
    static Class<?> shownTab(MainActivity main) {
        // Runs pending tasks first, so fragment transactions from the last tab click are committed
        // before visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                // Fails if a second fragment is visible. If none is visible, the method returns
                // null.
                assertNull("two tabs show", shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    @Test
    public void firstRunGoesThroughTheGuideAndStoresTheSplashSettings() throws Exception {
        Intent intro = runSplash();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        SharedPreferences sp = prefs();
        assertEquals("800012345", sp.getString("official_contact_qq", null));
        assertEquals("4000123456", sp.getString("official_contact_phone", null));
        assertEquals("充值满减活动", sp.getString("activity_page_title", null));
        assertTrue(sp.getString("activity_page_url", "").contains("a=amountOff"));
        assertEquals("no", sp.getString("is_promoter", null));
        assertEquals("3", sp.getString("gild_id", null));

        IntroActivity guide = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        TextView start = (TextView) guide.findViewById(R.id.intro_start_btn);
        // The start button stays hidden until the pager reaches page index 2.
        assertEquals(View.INVISIBLE, start.getVisibility());
        ((ViewPager) guide.findViewById(R.id.intro_pager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        // Tapping the button stores ever_show_guide as "true"; laterRunGoesStraightToMain seeds
        // this same key.
        assertEquals("true", sp.getString("ever_show_guide", null));
        assertTrue(guide.isFinishing());
        Intent main = nextStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // the home tab's marquee shows the text getSplash stored
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals(HomeFragment.class, shownTab(home));
        assertEquals(sp.getString("home_top_txt", null),
                ((MarqueeTextView) home.findViewById(R.id.mtv_text)).getText().toString());
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        // commit writes the value before the splash is built, so the splash sees that the guide
        // was already shown and goes straight to MainActivity.
        prefs().edit().putString("ever_show_guide", "true").commit();
        assertEquals(MainActivity.class.getName(), runSplash().getComponent().getClassName());
    }

    @Test
    public void fiveTabsShowTheirFragmentsAndTabs2And3AskForLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(HomeFragment.class, shownTab(main));
        int[] tabs = {R.id.main_tab_home, R.id.main_tab_new, R.id.main_tab_charge, R.id.main_tab_message, R.id.main_tab_mine};
        main.findViewById(tabs[1]).performClick();
        assertEquals(NewGameFragment.class, shownTab(main));
        for (int i = 2; i <= 3; i++) {
            // Throws away any intent left over from the previous click, so the loop below sees
            // only intents started by this tab.
            nextStarted();
            main.findViewById(tabs[i]).performClick();
            Intent login;
            // Skips other started intents until LoginActivity's intent turns up. If the queue runs
            // out, login is null and the next assert fails.
            while ((login = nextStarted()) != null && !login.getComponent().getClassName().equals(LoginActivity.class.getName())) {
            }
            assertTrue("tab " + i + " opens LoginActivity", login != null);
            // While logged out, tabs 2 and 3 do not switch fragments, so the new-game tab is still
            // the one shown.
            assertEquals(NewGameFragment.class, shownTab(main));
        }
        main.findViewById(tabs[4]).performClick();
        assertEquals(UserCenterFragment.class, shownTab(main));

        // After logging in, the same two tabs switch to MyGameFragment and MessageFragment instead
        // of opening the login screen.
        loginAs("13800000001");
        main.findViewById(tabs[2]).performClick();
        assertEquals(MyGameFragment.class, shownTab(main));
        main.findViewById(tabs[3]).performClick();
        assertEquals(MessageFragment.class, shownTab(main));
        main.findViewById(tabs[0]).performClick();
        assertEquals(HomeFragment.class, shownTab(main));
    }

    /** Slip: the 5 s countdown still opened the next screen after the user had left the splash. */
    @Test
    public void leavingTheSplashEarlyOpensNothing() throws Exception {
        // Takes the splash all the way to destroyed before its countdown is due. The 5 s advance
        // after that must start no activity.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(nextStarted());
    }
}
