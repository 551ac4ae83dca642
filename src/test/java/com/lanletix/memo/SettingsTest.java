/*
 * Tests of the side menu's screens (privacy, cache cleaning, about, guide list) and of the post
 * tip on the main screen. Each test checks its effects on the server store, on files, on
 * preferences and on which activity comes up. menu() reaches the rows through the fragment tagged
 * "MenuFragment". file() seeds media files whose names hold a UID after the type prefix, and the
 * cleaning tests keep or delete them by that UID. webUrl() reads the last URL loaded in the web
 * view and finishes that activity, so the caller's screen comes back for the next step.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanletix.memo.activity.CleanCacheActivity;
import com.lanletix.memo.activity.GuideActivity;
import com.lanletix.memo.activity.ModifyAccountActivity;
import com.lanletix.memo.activity.ModifyPasswordActivity;
import com.lanletix.memo.activity.PrivacyActivity;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.main.GuideListActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.setting.AboutActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.io.File;
import java.io.IOException;

import memo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The side menu's settings screens, the cache purge and the post tip. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Taps a row of the side menu. */
    private void menu(NewMainActivity main, int id) {
        // findFragmentByTag gives null when no fragment has the tag, so this throws if the menu
        // fragment is not attached.
        main.getSupportFragmentManager().findFragmentByTag("MenuFragment").getView().findViewById(id).performClick();
    }

    /**
     * Reads one field of the server's user record while holding the store's lock; it throws if the
     * UID or the key is missing.
     */
    private String serverUser(String uid, String key) {
        Store store = Phone.server().store();
        synchronized (store) {
            return store.users.get(uid).get(key).getAsString();
        }
    }

    @Test
    public void privacySwitchAsksForVerificationAndRowsOpenEditors() {
        String uid = phone.user("+8613900000001", "pw1", "小林");
        NewMainActivity main = phone.startAs(uid);
        phone.until("my user", 10000, () -> UserService.getInstance(phone.app).getUser().getUserName() != null);
        menu(main, R.id.ll_menu_privacy);
        PrivacyActivity privacy = phone.waitFor(PrivacyActivity.class, 5000);
        SwitchCompat verify = privacy.findViewById(R.id.switch_privacy_status);
        assertFalse(verify.isChecked());
        verify.performClick();
        // Each tap on the switch changes the server's Authentication field, which the test waits
        // for, and the first tap also updates the local user.
        phone.until("Authentication 1 on the server", 5000, () -> "1".equals(serverUser(uid, "Authentication")));
        assertEquals("1", UserService.getInstance(phone.app).getUser().getAuthentication());
        verify.performClick();
        phone.until("Authentication 0 on the server", 5000, () -> "0".equals(serverUser(uid, "Authentication")));

        privacy.findViewById(R.id.rl_privacy_password).performClick();
        // The password editor is finished so that the privacy screen is on top again for the next
        // row.
        phone.waitFor(ModifyPasswordActivity.class, 5000).finish();
        phone.waitFor(PrivacyActivity.class, 5000).findViewById(R.id.rl_privacy_phone).performClick();
        phone.waitFor(ModifyAccountActivity.class, 5000);
    }

    private static File file(File dir, String name) {
        File f = new File(dir, name);
        // mkdirs() has no effect when the directory exists; the three written bytes only make the
        // file real and not empty.
        dir.mkdirs();
        try {
            java.nio.file.Files.write(f.toPath(), new byte[]{1, 2, 3});
        } catch (IOException e) {
            // The IOException is wrapped, so callers don't need to declare it.
            throw new RuntimeException(e);
        }
        return f;
    }

    private String webUrl() {
        WebViewActivity web = phone.waitFor(WebViewActivity.class, 5000);
        String url = shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl();
        web.finish();
        return url;
    }

    @Test
    public void cleanCacheDeletesMyFilesOrOthersAsSwitched() {
        String uid = phone.user("+8613900000002", "pw2", "小周");
        NewMainActivity main = phone.startAs(uid);
        File mine = file(FileUtils.getDonePicturePath(), "picture_" + uid + "_5_1_1.jpg");
        File myAudio = file(FileUtils.getDoneAudioPath(), "audio_" + uid + "_5_2_3.mp3");
        // UID 777 stands for another user, whose media the "other" switch removes.
        File theirs = file(FileUtils.getDoneVideoPath(), "video_777_8_1_2.mp4");
        // A file in the app cache's image directory, which the first clean must also remove.
        File glide = file(new File(phone.app.getCacheDir(), "image_manager_disk_cache"), "x.0");

        menu(main, R.id.ll_menu_clean_cache);
        CleanCacheActivity clean = phone.waitFor(CleanCacheActivity.class, 5000);
        // The other-users switch is on by default, so the first clean removes their media and the
        // image cache but keeps both of my files.
        assertTrue(((SwitchCompat) clean.findViewById(R.id.switch_clean_other_cache)).isChecked());
        clean.findViewById(R.id.text_start_clean).performClick();
        phone.waitFor(NewMainActivity.class, 5000);
        assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
        assertFalse(theirs.exists());
        assertFalse(glide.exists());
        assertTrue(mine.exists() && myAudio.exists());

        menu(main, R.id.ll_menu_clean_cache);
        clean = phone.waitFor(CleanCacheActivity.class, 5000);
        ((SwitchCompat) clean.findViewById(R.id.switch_clean_other_cache)).setChecked(false);
        ((SwitchCompat) clean.findViewById(R.id.switch_clean_self_cache)).setChecked(true);
        // Their picture is made only after the first clean, which would have deleted it; with the
        // switches flipped, my files go and theirs stay.
        File theirPicture = file(FileUtils.getDonePicturePath(), "picture_777_8_1_1.jpg");
        clean.findViewById(R.id.text_start_clean).performClick();
        phone.waitFor(NewMainActivity.class, 5000);
        assertFalse(mine.exists() || myAudio.exists());
        assertTrue(theirPicture.exists());
    }

    @Test
    public void mainScreenPurgesOtherUsersMediaAtMostEveryHalfHour() {
        String uid = phone.user("+8613900000003", "pw3", "小吴");
        SharedPreferenceUtility.setAppOpen(phone.app, true);
        File mine = file(FileUtils.getDoneVideoPath(), "video_" + uid + "_5_1_2.mp4");
        File theirs = file(FileUtils.getDonePicturePath(), "picture_777_8_1_0.jpg");
        NewMainActivity main = phone.startAs(uid);
        phone.until("the purge", 10000, () -> !theirs.exists());
        assertTrue(mine.exists());
        // The time of the purge is recorded, and the test moves it back below.
        long purged = SharedPreferenceUtility.getClearTime(phone.app);
        assertTrue(purged > 0);

        // back on the main screen within 30 minutes: nothing is purged
        File later = file(FileUtils.getDoneAudioPath(), "audio_777_8_2_3.mp3");
        menu(main, R.id.ll_menu_about);
        phone.waitFor(AboutActivity.class, 5000).finish();
        phone.waitFor(NewMainActivity.class, 5000);
        // Nothing can be waited for when a purge is skipped, so a fixed 1 s pump gives it time
        // before the check.
        phone.pump(1000);
        assertTrue(later.exists());

        // 31 minutes later it is
        phone.app.getSharedPreferences("clt", 0).edit().putLong("clt", purged - 31 * 60 * 1000).commit();
        menu(main, R.id.ll_menu_about);
        phone.waitFor(AboutActivity.class, 5000).finish();
        phone.waitFor(NewMainActivity.class, 5000);
        phone.until("the second purge", 10000, () -> !later.exists());
        assertTrue(mine.exists());
    }

    @Test
    public void aboutShowsTheVersionTheAgreementAndReplaysTheGuide() {
        String uid = phone.user("+8613900000004", "pw4", "小郑");
        NewMainActivity main = phone.startAs(uid);
        menu(main, R.id.ll_menu_about);
        AboutActivity about = phone.waitFor(AboutActivity.class, 5000);
        assertEquals("版本号 2.0203", ((TextView) about.findViewById(R.id.text_about_version)).getText().toString());

        about.findViewById(R.id.rl_about_pro).performClick();
        WebViewActivity web = phone.waitFor(WebViewActivity.class, 5000);
        assertEquals("用户协议", ((TextView) web.findViewById(R.id.text_toolbar_center_text)).getText().toString());
        // webUrl() also finishes the web view, so About is back on top for the guide replay.
        assertEquals(WebViewActivity.URL_PROTOCOL, webUrl());

        phone.waitFor(AboutActivity.class, 5000).findViewById(R.id.rl_about_welcome).performClick();
        GuideActivity guide = phone.waitFor(GuideActivity.class, 5000);
        ViewPager pager = guide.findViewById(R.id.view_pager_guide);
        // Jumping to the last page and pumping 200 ms lets the pager lay out that page's button.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1);
        phone.pump(200);
        // The pager keeps neighbouring pages as children too, so every child is checked and only a
        // visible button is tapped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.button_guide_action);
            if (b.getVisibility() == View.VISIBLE) b.performClick();
        }
        // a replay only closes: back on About, not the login screen
        phone.waitFor(AboutActivity.class, 5000);
        // The UID is unchanged, which shows that a replay of the guide does not log the user out.
        assertEquals(uid, UserService.getInstance(phone.app).getUID());
    }

    @Test
    public void guideListOpensEachHelpPage() {
        String uid = phone.user("+8613900000005", "pw5", "小王");
        NewMainActivity main = phone.startAs(uid);
        menu(main, R.id.ll_menu_guide);
        // rows and pages are parallel arrays, and each index pairs a row with its page name.
        int[] rows = {R.id.rl_how_transform, R.id.rl_how_post, R.id.rl_why_not_receive, R.id.rl_shared_memories};
        String[] pages = {"videotransform", "howpost", "unreceive", "shareMemo"};
        for (int i = 0; i < rows.length; i++) {
            // The list is waited for again each round because webUrl() finished the web view that
            // covered it.
            phone.waitFor(GuideListActivity.class, 5000).findViewById(rows[i]).performClick();
            assertEquals("http://app-site.example/mobile/" + pages[i] + ".html", webUrl());
        }
    }

    @Test
    public void postTipShowsUntilTurnedOff() {
        String uid = phone.user("+8613900000006", "pw6", "小陈");
        NewMainActivity main = phone.startAs(uid);
        View tip = main.findViewById(R.id.ll_post_tip);
        com.lanletix.memo.view.BottomMenuView bottomMenu = main.findViewById(R.id.menu_main_bottom);
        // While the tip is enabled, the menu button shows the tip instead of opening the bottom
        // menu.
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(100);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertFalse(bottomMenu.isOpen());
        // The first tip image opens the how-to-post page.
        main.findViewById(R.id.image_post_tip1).performClick();
        assertEquals("http://app-host.example/mobile/howpost.html", webUrl());

        phone.waitFor(NewMainActivity.class, 5000);
        ((CheckBox) main.findViewById(R.id.check_box_tip)).setChecked(true);
        main.findViewById(R.id.image_post_tip2).performClick();
        phone.pump(100);
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(bottomMenu.isOpen());
        assertFalse(SharedPreferenceUtility.getIsShowPostTip(phone.app));
        main.findViewById(R.id.image_main_open_menu).performClick(); // closes the post menu
        phone.pump(100);
        main.findViewById(R.id.image_main_open_menu).performClick(); // opens it without the tip
        assertEquals(View.GONE, tip.getVisibility());
        assertTrue(bottomMenu.isOpen());
    }
}
