/*
 * Drives the app's launch under Robolectric through the shared Phone helper, once with fresh
 * preferences and once with the app-open flag already set. Each test starts the phone, waits up to
 * a timeout for the screen it expects, and then checks DaemonService's connection state or status.
 * tearDown stops the phone after every test, so no run inherits a started app.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanletix.memo.activity.GuideActivity;
import com.lanletix.memo.activity.author.LoginActivity;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program starts, connects, and routes a first run to the guide, later runs to login. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void firstRunShowsTheGuideThenLogin() {
        phone.start();
        GuideActivity guide = phone.waitFor(GuideActivity.class, 20000);
        assertTrue(DaemonService.isConnection());
        ViewPager pager = guide.findViewById(R.id.view_pager_guide);
        // Jumps to the last guide page, because the loop below looks for the page whose action
        // button is visible.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        phone.pump(200);
        View start = null;
        // Takes the first attached page whose action button is visible, and stops as soon as one
        // is found. If none is visible, start stays null and the click below fails the test.
        for (int i = 0; i < pager.getChildCount() && start == null; i++) {
            View b = pager.getChildAt(i).findViewById(R.id.button_guide_action);
            if (b.getVisibility() == View.VISIBLE) start = b;
        }
        start.performClick();
        phone.waitFor(LoginActivity.class, 5000);
        assertTrue(SharedPreferenceUtility.isAppOpen(phone.app));
    }

    @Test
    public void laterRunWithoutUserGoesToLogin() {
        // Set before start, so this launch counts as a later run and goes straight to login.
        SharedPreferenceUtility.setAppOpen(phone.app, true);
        phone.start();
        phone.waitFor(LoginActivity.class, 20000);
        assertEquals("0", DaemonService.sStatus);
    }
}
