/*
 * Robolectric tests that drive the app through a Phone helper to check how one user sees another
 * user's profile. Each test first calls users() to create both accounts and a public memo. It then
 * calls openProfile(), taps views, and polls with phone.until or phone.waitFor until the screen
 * catches up. Finally it checks what the app wrote to the server-side store returned by store().
 * users() must run before openProfile(), because it fills the uid fields and creates the memo that
 * makes 阿明 appear in the nearby list.
 */
package com.lanletix.memo;

import static com.lanletix.memo.SocialSupport.choose;
import static com.lanletix.memo.SocialSupport.chooseInMenu;
import static com.lanletix.memo.SocialSupport.click;
import static com.lanletix.memo.SocialSupport.dialogSays;
import static com.lanletix.memo.SocialSupport.memo;
import static com.lanletix.memo.SocialSupport.store;
import static com.lanletix.memo.SocialSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.SendFollowRequestActivity;
import com.lanletix.memo.activity.base.ReportActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.profile.AvatarImageActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.activity.profile.ProfileFavoriteSliceActivity;
import com.lanletix.memo.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Another user's profile, their avatar, following them, reporting them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * JUnit 4 builds a new test instance for every test, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();
    /**
     * Holds the uid returned by phone.user. It stays null until users() runs, and the tests and
     * notes() look up store entries with it.
     */
    private String other;
    private String me;

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        phone.stop();
    }

    /** 阿明 ("爱看海") has a public memo "海边"; I am 阿红. */
    private void users() {
        other = phone.user("+8613800000021", "pw", "阿明");
        me = phone.user("+8613800000022", "pw", "阿红");
        // Writes the signature straight into the stored user record, and
        // profileShowsTheUserAndTheirMemos expects the profile to display it.
        store().users.get(other).addProperty("Signature", "爱看海");
        // Without this memo, 阿明 would not show up in the nearby list, and openProfile() would time
        // out.
        memo(other, "海边");
    }

    /** Opens 阿明's profile from the nearby list. */
    private ProfileActivity openProfile() {
        NewMainActivity main = phone.startAs(me);
        main.findViewById(R.id.image_bottom_right).performClick();
        // Polls for up to 10000 ms, because the list fills in after the tab switch.
        phone.until("the memo in the nearby list", 10000, () -> text(main, "阿明") != null);
        click(text(main, "阿明"));
        return phone.waitFor(ProfileActivity.class, 5000);
    }

    @Test
    public void profileShowsTheUserAndTheirMemos() {
        users();
        ProfileActivity profile = openProfile();
        assertNotNull(text(profile, "阿明"));
        assertNotNull(text(profile, "爱看海"));
        // The memos are only checked after the expand button is tapped.
        profile.findViewById(R.id.image_expand).performClick();
        phone.until("their memos", 5000, () -> text(profile, "海边") != null);
        click(text(profile, "海边"));
        phone.waitFor(ProfileFavoriteSliceActivity.class, 5000);
    }

    @Test
    public void avatarOpensFullSize() throws Exception {
        users();
        // Marks the user as having a portrait. The test then stores a 60x60 PNG under a name built
        // from the uid plus the same "0", "0", 1, 4 values it later passes to
        // getDownloadPicturePath.
        store().users.get(other).addProperty("Portrait", "1");
        Bitmap b = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(new File(store().filesDir(), "f_" + other + "_0_0_1_4"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.image_profile_avatar).performClick();
        AvatarImageActivity full = phone.waitFor(AvatarImageActivity.class, 5000);
        File avatar = new File(FileUtils.getDownloadPicturePath(other, "0", "0", 1, 4));
        // Waits first for the downloaded file to be non-empty, then for the view to get a
        // drawable.
        phone.until("the avatar loaded", 10000, () -> avatar.length() > 0);
        ImageView photo = full.findViewById(R.id.photo_view_avatar);
        phone.until("the avatar shown", 5000, () -> photo.getDrawable() != null);
    }

    @Test
    public void followThenUnfollow() {
        users();
        ProfileActivity profile = openProfile();
        assertNotNull(text(profile, "关注"));
        profile.findViewById(R.id.fl_profile_relationship_status).performClick();
        // Gives the choice dialog 300 ms to appear before choose() looks for its option.
        phone.pump(300);
        choose("普通关注");
        phone.until("following", 5000, () -> text(profile, "取消关注") != null);
        assertTrue(store().follows.get(me).containsKey(other));
        // The follower count must go from 0 to 1, and it drops back to "0" after unfollowing.
        assertEquals("1", ((TextView) profile.findViewById(R.id.text_profile_follower)).getText().toString());
        // Checks that a notification addressed to the followed user was stored with this Type
        // value.
        assertTrue(notes(other).contains("\"Type\":\"4\""));

        // The same view now reads 取消关注, so tapping it asks for confirmation.
        profile.findViewById(R.id.fl_profile_relationship_status).performClick();
        phone.pump(300);
        choose("确定");
        phone.until("not following", 5000, () -> text(profile, "取消关注") == null);
        assertFalse(store().follows.get(me).containsKey(other));
        assertEquals("0", ((TextView) profile.findViewById(R.id.text_profile_follower)).getText().toString());
    }

    @Test
    public void followingAVerifiedUserAsksForWords() {
        users();
        // With Authentication set, tapping the follow control opens the request screen instead of
        // the choice dialog.
        store().users.get(other).addProperty("Authentication", "1");
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.fl_profile_relationship_status).performClick();
        SendFollowRequestActivity words = phone.waitFor(SendFollowRequestActivity.class, 5000);
        // Sending with empty words only raises a toast.
        words.findViewById(R.id.text_toolbar_right).performClick();
        assertEquals("请求不能什么都不写", ShadowToast.getTextOfLatestToast());
        ((EditText) words.findViewById(R.id.edit_text_send_follow)).setText("我是阿红");
        words.findViewById(R.id.text_toolbar_right).performClick();
        phone.waitFor(ProfileActivity.class, 5000);
        phone.until("the dialog", 5000, () -> dialogSays("验证请求发送成功"));
        // Requests are stored under "<sender>><receiver>".
        assertEquals("我是阿红", store().requests.get(me + ">" + other).get("Words").getAsString());
        assertTrue(notes(other).contains("我是阿红"));
        choose("确定");
        // while the request waits, another tap does not ask again
        profile.findViewById(R.id.fl_profile_relationship_status).performClick();
        phone.until("the notice", 5000, () -> "已发送关注请求".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(ProfileActivity.class, phone.top().getClass());
    }

    @Test
    public void reportAUser() {
        users();
        ProfileActivity profile = openProfile();
        profile.findViewById(R.id.image_toolbar_right_icon).performClick();
        chooseInMenu(profile, "举报");
        ReportActivity report = phone.waitFor(ReportActivity.class, 5000);
        report.findViewById(R.id.text_report_submit).performClick();
        // An empty description is rejected with a toast. The 100 ms pump lets that settle before
        // the retry.
        assertEquals("请填写描述", ShadowToast.getTextOfLatestToast());
        phone.pump(100);
        ((EditText) report.findViewById(R.id.edit_text_report_description)).setText("发广告");
        report.findViewById(R.id.text_report_submit).performClick();
        phone.until("the thanks", 5000, () -> dialogSays("感谢你的监督"));
        // The test treats the last entry in the reports list as the one just submitted.
        JsonObject last = store().reports.get(store().reports.size() - 1);
        assertEquals(me, last.get("UID").getAsString());
        assertEquals(other, last.get("PUID").getAsString());
        assertEquals("发广告", last.get("Description").getAsString());
    }

    /** The notifications the server keeps for uid, as text. */
    private static String notes(String uid) {
        // Concatenates the JSON text of every note whose To field equals uid, and returns "" when
        // there is none. Callers only use contains(), so the order of the notes does not matter.
        StringBuilder b = new StringBuilder();
        for (JsonObject n : store().notes.values()) {
            if (uid.equals(n.get("To").getAsString())) b.append(n);
        }
        return b.toString();
    }
}
