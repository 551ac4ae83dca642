package com.lanletix.memo;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.lanletix.memo.activity.GuideActivity;
import com.lanletix.memo.activity.author.LoginActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start (README): runs the app as Android would against the server stand-in named by
 * -Dhost/-Dport, prints each screen it reaches and writes a PNG of it into run/screens/.
 * Not part of the test run (pom.xml leaves it out); README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() {
        Phone phone = new Phone().screenshotsTo(new File("run/screens"));
        phone.start();
        phone.until("the first screen after the splash", 30000, () -> !phone.seen().get(phone.seen().size() - 1).equals("SplashActivity"));
        if (phone.top() instanceof GuideActivity) {
            ViewPager pager = phone.top().findViewById(R.id.view_pager_guide);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            phone.pump(300);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View b = pager.getChildAt(i).findViewById(R.id.button_guide_action);
                if (b.getVisibility() == View.VISIBLE) b.performClick();
            }
            phone.waitFor(LoginActivity.class, 10000);
        }
        phone.pump(1000);
        System.out.println("[start] screens reached: " + phone.seen());
        phone.stop();
    }
}
