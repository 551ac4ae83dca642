/*
 * Robolectric tests that drive the follow list, the user search, the settings of one follow and
 * the circle manager through real activities, then check both the screens and the test server's
 * store. Each test first calls users(), so that the phone's user and the friend follow each other
 * and the phone's user owns exactly one circle. openFollowList() starts the main screen, waits for
 * that circle to reach the local table, and then walks the side menu. openSettings() chains
 * users() and openFollowList() through the friend's profile menu. The circle test goes on from the
 * settings screen into the manager and the member picker, and comes back again.
 */
package com.lanletix.memo;

import static com.lanletix.memo.SocialSupport.choose;
import static com.lanletix.memo.SocialSupport.chooseInMenu;
import static com.lanletix.memo.SocialSupport.circle;
import static com.lanletix.memo.SocialSupport.click;
import static com.lanletix.memo.SocialSupport.find;
import static com.lanletix.memo.SocialSupport.follow;
import static com.lanletix.memo.SocialSupport.inRow;
import static com.lanletix.memo.SocialSupport.store;
import static com.lanletix.memo.SocialSupport.text;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.SearchUserActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.activity.relation.FollowerListActivity;
import com.lanletix.memo.activity.relation.ManagerCircleActivity;
import com.lanletix.memo.activity.relation.RelationshipSettingActivity;
import com.lanletix.memo.activity.relation.SelectFriendToCircleActivity;
import com.lanletix.memo.dao.RelationshipCircleDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My follow list and user search, the settings of a follow, my relationship circles and their members. */
@RunWith(RobolectricTestRunner.class)
public class RelationsTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Phone.
     */
    private final Phone phone = new Phone();
    private String me;
    private String friend;

    @After
    public void tearDown() {
        // This runs after every test, failed ones included, so nothing the Phone started carries
        // over into the next test.
        phone.stop();
    }

    /** I follow 阿明, who follows me back, and have a circle "同学". */
    private void users() {
        me = phone.user("+8613800000031", "pw", "阿红");
        friend = phone.user("+8613800000032", "pw", "阿明");
        // Both follows are needed because the follow list's first tab shows only mutual follows,
        // and followListAndUserSearch relies on the friend being there.
        follow(me, friend);
        follow(friend, me);
        // This one circle is what openFollowList waits for, and what the settings and manager
        // screens list.
        circle(me, "同学");
    }

    /** My follow list, from the side menu. */
    private FollowerListActivity openFollowList() {
        NewMainActivity main = phone.startAs(me);
        // the start loads my follows, then my circles, into the local tables
        RelationshipCircleDao circles = new RelationshipCircleDao(phone.app, me);
        // size() == 1 only holds while exactly one circle exists, so calling this after adding a
        // circle would run out the 10 s wait; tapping the menu earlier would race the load.
        phone.until("my circles kept", 10000, () -> circles.queryAllRelationCircle().size() == 1);
        // The menu button is tapped before the follow row inside the menu.
        main.findViewById(R.id.image_main_open_menu).performClick();
        main.findViewById(R.id.ll_menu_follower).performClick();
        return phone.waitFor(FollowerListActivity.class, 5000);
    }

    private RelationshipSettingActivity openSettings() {
        users();
        FollowerListActivity list = openFollowList();
        // The list fills in asynchronously, and text() gives null until the name is shown, so the
        // wait keeps click() from getting null.
        phone.until("the friend", 5000, () -> text(list, "阿明") != null);
        click(text(list, "阿明"));
        ProfileActivity profile = phone.waitFor(ProfileActivity.class, 5000);
        profile.findViewById(R.id.image_toolbar_right_icon).performClick();
        // The profile's toolbar icon only opens a menu; chooseInMenu picks the settings entry by
        // its text.
        chooseInMenu(profile, "关系设置");
        return phone.waitFor(RelationshipSettingActivity.class, 5000);
    }

    @Test
    public void followListAndUserSearch() {
        users();
        String other = phone.user("+8613800000033", "pw", "小飞侠");
        // This follow is one-way, so the other user belongs only on the list's second tab.
        follow(me, other);
        FollowerListActivity list = openFollowList();
        phone.until("the mutual follow", 5000, () -> text(list, "阿明") != null);
        // The first tab shows mutual follows only, so the one-way follow must be absent.
        assertNull(text(list, "小飞侠"));
        // The radio button switches to one-way follows, and at that point the mutual friend drops
        // out of the list.
        list.findViewById(R.id.radio_button_thumbUp_num).performClick();
        phone.until("the one-way follow", 5000, () -> text(list, "小飞侠") != null);
        assertNull(text(list, "阿明"));
        list.findViewById(R.id.image_toolbar_right_icon).performClick();
        SearchUserActivity search = phone.waitFor(SearchUserActivity.class, 5000);
        // The search box is reached by tapping the header first.
        search.findViewById(R.id.rl_search_header_view).performClick();
        ((EditText) search.findViewById(R.id.edit_text_search_content)).setText("无此人");
        search.findViewById(R.id.text_search_ok).performClick();
        // A keyword with no match produces a no-result line that quotes the keyword back.
        phone.until("no result", 5000, () -> text(search, "抱歉没有搜索与'无此人'相关的内容") != null);
        ((EditText) search.findViewById(R.id.edit_text_search_content)).setText("飞侠");
        search.findViewById(R.id.text_search_ok).performClick();
        // A part of the name is enough to find the user.
        phone.until("the result", 5000, () -> text(search, "小飞侠") != null);
        assertNotNull(text(search, "搜索'飞侠'的结果"));
        click(text(search, "小飞侠"));
        ProfileActivity profile = phone.waitFor(ProfileActivity.class, 5000);
        assertNotNull(text(profile, "小飞侠"));
    }

    @Test
    public void settingsOfAFollowAreSaved() {
        RelationshipSettingActivity settings = openSettings();
        phone.until("the circle", 5000, () -> text(settings, "同学") != null);
        // This toggles muting of the friend's chat messages before the circle is picked and the
        // settings saved.
        settings.findViewById(R.id.switch_is_chat_setting).performClick();
        // Tapping the circle's name marks the friend for that circle; the save at the next step
        // sends it together with the switch.
        click(text(settings, "同学"));
        settings.findViewById(R.id.text_toolbar_right).performClick();
        phone.until("saved", 5000, () -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // This is the server's record of my follow of the friend, keyed first by follower, then by
        // followee.
        JsonObject f = store().follows.get(me).get(friend);
        assertTrue(f.get("MuteChatMsg").getAsBoolean());
        assertTrue(f.get("AcceptOpenMemo").getAsBoolean());
        // The Members array is turned into JSON text and searched for the friend's UID.
        assertTrue(circleNamed("同学").getAsJsonArray("Members").toString().contains(friend));
    }

    @Test
    public void circlesAreMadeFilledAndDeleted() {
        RelationshipSettingActivity settings = openSettings();
        settings.findViewById(R.id.button_relationship_setting_manager).performClick();
        ManagerCircleActivity manager = phone.waitFor(ManagerCircleActivity.class, 5000);
        phone.until("the circle", 5000, () -> text(manager, "同学") != null);
        // The manager's toolbar action opens a dialog that asks for the new circle's name.
        manager.findViewById(R.id.text_toolbar_right).performClick();
        // The pump lets the dialog show before getLatestDialog() reads it.
        phone.pump(100);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                v -> v instanceof EditText)).setText("家人");
        choose("确定");
        phone.until("the new circle", 5000, () -> text(manager, "家人") != null);
        assertNotNull(circleNamed("家人"));

        // My friend is the picker's only row, so child 0 is the friend.
        ListView friends = pickMembers(manager, "家人");
        ImageView mark = friends.getChildAt(0).findViewById(R.id.image_follower_check_flag);
        // getCurrent() gives the frame the state drawable now shows; it is captured before the tap
        // so the identity check below can see the frame change.
        Drawable unchecked = mark.getDrawable().getCurrent();
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        assertNotSame("the mark follows the check", unchecked, mark.getDrawable().getCurrent());
        // phone.top() is the picker here; submitting returns to the manager.
        phone.top().findViewById(R.id.text_submit_selected_user).performClick();
        // inRow reads the count label in the same row as the circle's name, and the wait ends once
        // it shows one member.
        phone.until("one member", 5000, () -> "共有1名成员".equals(
                inRow(text(manager, "家人"), R.id.text_relationship_circle_quantity).getText().toString()));
        assertTrue(circleNamed("家人").getAsJsonArray("Members").toString().contains(friend));
        // Opening the picker again shows the friend's row as activated, because the friend is
        // already a member.
        assertTrue(pickMembers(manager, "家人").getChildAt(0).isActivated());
        phone.top().onBackPressed();
        phone.waitFor(ManagerCircleActivity.class, 5000);

        // The delete control is found in the row of the named circle, so the new circle stays.
        inRow(text(manager, "同学"), R.id.text_relationship_circle_delete).performClick();
        choose("删除");
        phone.until("the circle gone", 5000, () -> text(manager, "同学") == null);
        assertNull(circleNamed("同学"));

        // Finishing the manager goes back to the settings screen, which lists the circles again
        // without the deleted one.
        manager.finish();
        phone.waitFor(RelationshipSettingActivity.class, 5000);
        phone.until("the circles again", 5000, () -> text(settings, "家人") != null);
        assertNull(text(settings, "同学"));
    }

    /** Taps the circle in the manager; the member picker's list once it shows my friend. */
    private ListView pickMembers(ManagerCircleActivity manager, String circle) {
        click(text(manager, circle));
        ListView friends = phone.waitFor(SelectFriendToCircleActivity.class, 5000).findViewById(R.id.list_view_select);
        // The wait needs exactly one row, so with more friends it would time out.
        phone.until("the friend", 5000, () -> friends.getChildCount() == 1);
        return friends;
    }

    /** My circle called name on the server, or null. */
    private JsonObject circleNamed(String name) {
        // The scan matches both the owner's UID and the name, so another user's circle with the
        // same name is skipped; it returns the first hit, or null if none.
        for (JsonObject c : store().circles.values()) {
            if (me.equals(c.get("UID").getAsString()) && name.equals(c.get("CircleName").getAsString())) return c;
        }
        return null;
    }
}
