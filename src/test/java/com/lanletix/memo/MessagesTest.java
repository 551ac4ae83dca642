/*
 * Exercises the app's message screens. A second user, a Peer on its own socket, sends protocol
 * requests while the phone runs as the test user, and the tests then check the menu badges, the
 * list rows, the local DAOs and the server store. Most tests fill the me, other, peer and main
 * fields, wait on a side-menu badge through openList, open that list and act on its rows. Follows,
 * announcements and pending deliveries are seeded or read through the static Phone.server() store.
 * tearDown stops the phone, closes any peer and empties the announcements, which would otherwise
 * reach users made by later tests.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.message.ConnectionMessageListActivity;
import com.lanletix.memo.activity.message.InteractionMessageListActivity;
import com.lanletix.memo.activity.message.MemoShareMessageListActivity;
import com.lanletix.memo.activity.message.MessageSliceActivity;
import com.lanletix.memo.activity.message.SystemMessageDescActivity;
import com.lanletix.memo.activity.message.SystemMessageListActivity;
import com.lanletix.memo.activity.message.VideoMessageListActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.dao.MessageDao;
import com.lanletix.memo.dao.VideoMsgDao;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NotifyMessageBean;
import com.lanletix.memo.modle.entity.VideoResultBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.util.List;

import memo.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The message lists fed by another user's actions, the badges and the notification. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Phone phone = new Phone();
    /**
     * Only some tests open a long-lived peer, so tearDown closes it only when it is set.
     */
    private Peer peer;
    private String me, other;
    private NewMainActivity main;

    @After
    public void tearDown() throws Exception {
        phone.stop();
        if (peer != null) peer.close();
        // announcements go to every user, also to those made later: none is left for other tests
        synchronized (Phone.server().store()) {
            Phone.server().store().announcements.clear();
        }
    }

    private String user(String n, String name) {
        // The two-digit n is appended to make a distinct phone number per test, and every user
        // shares one password.
        return phone.user("+86138000002" + n, "secret", name);
    }

    /** A memo the peer makes; returns its MID. */
    private static String memo(Peer by, String name, String openStat) throws Exception {
        // ask waits for the reply frame of type 0x46, one above the request, and the MID is read
        // from it; openStat is passed through as callers choose, "0" or "2".
        return Json.str(by.ask(0x45, Json.obj("UID", by.uid, "Time", "2024-01-01 10:00:00", "NodeName", name,
                "OpenStat", openStat, "StoryType", "1", "Words", "说明")), "MID");
    }

    /** Waits for the side-menu badge to show number, opens that entry and returns the list screen. */
    private <T extends Activity> T openList(int badgeId, String number, int entryId, Class<T> screen) {
        TextView badge = main.findViewById(badgeId);
        // Polls for up to 10 s until the badge is visible and shows exactly that number, compared
        // as a CharSequence because getText may not be a String.
        phone.until("badge " + number, 10000, () -> badge.getVisibility() == View.VISIBLE
                && number.contentEquals(badge.getText()));
        main.findViewById(entryId).performClick();
        T list = phone.waitFor(screen, 5000);
        // The 200 ms pump lets the list bind its rows before the test reads them.
        phone.pump(200);
        return list;
    }

    private static View row(Activity list, int i) {
        // getChildAt counts laid-out children, so i is a position on screen, not an adapter
        // position.
        return ((RecyclerView) list.findViewById(R.id.recycler_view_activity_common)).getChildAt(i);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow keeps every notification posted, so tests can read them back.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void allowAFollowRequestOpenTheSenderAndClear() throws Exception {
        me = user("01", "阿明");
        other = user("02", "阿红");
        Phone.server().store().users.get(me).addProperty("Authentication", "1");
        peer = new Peer(phone, other);
        main = phone.startAs(me);
        // The follow request carries the words shown in the row, and the reply must have Status
        // "0" before the badge is awaited.
        assertEquals("0", Json.str(peer.ask(0x4F, Json.obj("UID", other, "PUID", me, "Request", "2", "Words", "我是阿红")), "Status"));

        ConnectionMessageListActivity list = openList(R.id.text_menu_connection_badge, "1", R.id.ll_menu_connection,
                ConnectionMessageListActivity.class);
        // Opening the list sets the stored connection badge back to 0.
        assertEquals(0, SharedPreferenceUtility.getConnectionBadge(phone.app, me));
        View row = row(list, 0);
        assertEquals("\"阿红\"请求关注你", text(row, R.id.text_follow_message_title));
        assertEquals("我是阿红", text(row, R.id.text_follow_message_words));
        row.findViewById(R.id.text_follow_message_allow).performClick();
        // Allowing makes the server push type 5 to the peer; the match on "Type":"1" picks that
        // push, and its first Connection entry names me.
        JsonObject told = peer.push(5, "\"Type\":\"1\"").getAsJsonArray("Connection").get(0).getAsJsonObject();
        assertEquals(me, Json.str(told, "UID"));
        assertTrue(Phone.server().store().follows(other, me));
        // The allowed flag reaches the local DAO later than the click, so it is polled rather than
        // asserted at once.
        phone.until("allowed is kept", 5000, () -> new MessageDao(phone.app, me).queryAllConnections(null, null).get(0).isAllowed());

        // A click on the row itself, not on its allow button, opens the sender's profile.
        row.performClick();
        ProfileActivity profile = phone.waitFor(ProfileActivity.class, 5000);
        assertTrue(Peer.findText(profile.getWindow().getDecorView(), "阿红") != null);
        profile.finish();
        phone.waitFor(ConnectionMessageListActivity.class, 5000);
        // Tapping 清除 empties both the adapter and every stored connection.
        Peer.tap(list.getWindow().getDecorView(), "清除");
        assertEquals(0, list.<RecyclerView>findViewById(R.id.recycler_view_activity_common).getAdapter().getItemCount());
        assertTrue(new MessageDao(phone.app, me).queryAllConnections(null, null).isEmpty());
    }

    @Test
    public void interactionsJoinAnInvitedMemoAndOpenALikedOne() throws Exception {
        me = user("03", "阿明");
        other = user("04", "阿红");
        String mine;
        // A short-lived Peer acting as me makes my own memo before the phone starts, and
        // try-with-resources closes that socket so only the phone speaks as me afterwards.
        try (Peer self = new Peer(phone, me)) {
            mine = memo(self, "我的回忆", "0");
        }
        peer = new Peer(phone, other);
        String shared = memo(peer, "一起的回忆", "2");
        main = phone.startAs(me);
        // Waits until the cache knows my memo's open state, so the request on it below concerns a
        // memo the app already holds.
        phone.until("my memo listed", 10000, () -> !CacheService.getInstance(phone.app).getMemoOpenStat(me, mine).isEmpty());
        // These two requests produce the two interaction rows checked below, which is why the
        // badge reads 2.
        peer.ask(0x5B, Json.obj("UID", other, "PUID", me, "MID", mine));
        peer.ask(0x8B, Json.obj("UID", other, "MID", shared, "InvUID", other, "TarUID", me));

        InteractionMessageListActivity list = openList(R.id.text_menu_interaction_badge, "2", R.id.ll_menu_interaction,
                InteractionMessageListActivity.class);
        MemoFeedBean local = null;
        // If the memo is missing from the cache, local stays null and the assertion fails with a
        // NullPointerException.
        for (MemoFeedBean m : CacheService.getInstance(phone.app).getAllLocalMemo()) if (m.getMID().equals(mine)) local = m;
        assertEquals("the like count of my memo is kept", "1", local.getThumbupNum());
        // Row 0 is the invitation, sent second, and row 1 the earlier one, so the newest message
        // is listed first.
        View invite = row(list, 0);
        assertEquals("\"阿红\"邀请你共同创建回忆:", text(invite, R.id.text_memo_message_content));
        assertEquals("一起的回忆", text(invite, R.id.text_memo_message_memo_name));
        assertEquals("\"阿红\"点赞了回忆:", text(row(list, 1), R.id.text_memo_message_content));

        invite.findViewById(R.id.text_member_invite).performClick();
        // Joining pushes type 5 containing "Type":"4" to the peer; while it waits, the peer's
        // await also pumps the started phone.
        peer.push(5, "\"Type\":\"4\"");
        // The joined memo is then cached under the peer's uid with open state "2".
        phone.until("joined memo stored", 5000, () -> "2".equals(CacheService.getInstance(phone.app).getMemoOpenStat(other, shared)));
        // The invitation row opens MessageSliceActivity, while the other row opens
        // CommentListActivity.
        invite.performClick();
        phone.waitFor(MessageSliceActivity.class, 5000).finish();
        phone.waitFor(InteractionMessageListActivity.class, 5000);
        row(list, 1).performClick();
        phone.waitFor(CommentListActivity.class, 5000);
    }

    @Test
    public void shareMessagesOpenAMemoAndASecretOnlyOnce() throws Exception {
        me = user("05", "阿明");
        other = user("06", "阿红");
        // Seeds me as following other, so the peer's new memos reach me as share messages.
        Peer.follow(me, other);
        peer = new Peer(phone, other);
        main = phone.startAs(me);
        memo(peer, "公开回忆", "0");
        String secret = memo(peer, "秘密回忆", "0");
        // This second request on the secret memo passes OpenStat "3", and the badge still counts
        // two shares.
        peer.ask(0x4B, Json.obj("UID", other, "MID", secret, "NodeName", "秘密回忆", "OpenStat", "3", "StoryType", "1",
                "Words", "说明", "MemoUID", other));

        MemoShareMessageListActivity list = openList(R.id.text_menu_share_badge, "2", R.id.ll_menu_share,
                MemoShareMessageListActivity.class);
        assertEquals("\"阿红\"有新回忆:", text(row(list, 0), R.id.text_memo_message_content));
        assertEquals("秘密回忆", text(row(list, 0), R.id.text_memo_message_memo_name));
        assertEquals("公开回忆", text(row(list, 1), R.id.text_memo_message_memo_name));

        // The newest row, the secret memo, asks for confirmation in a dialog before its slice
        // screen opens.
        row(list, 0).performClick();
        Peer.tapInDialog(phone, "确定");
        phone.waitFor(MessageSliceActivity.class, 5000).finish();
        phone.waitFor(MemoShareMessageListActivity.class, 5000);
        // Once opened, the secret share is gone from the DAO, leaving only the other memo.
        List<NotifyMessageBean.Share> kept = new MessageDao(phone.app, me).queryAllShares(null, null);
        assertEquals("a secret opens once", 1, kept.size());
        assertEquals("公开回忆", kept.get(0).getNodeName());
        // After the pump the list rebinds, so row 0 is now the other memo, which reaches the slice
        // screen without a dialog being tapped.
        phone.pump(200);
        row(list, 0).performClick();
        phone.waitFor(MessageSliceActivity.class, 5000);
    }

    @Test
    public void announcementsAreListedAndOpened() throws Exception {
        me = user("07", "阿明");
        main = phone.startAs(me);
        // The announcement is made directly on the server, not through a peer.
        Phone.server().announce("停机维护", "今晚十点停机维护一小时");
        SystemMessageListActivity list = openList(R.id.text_menu_system_badge, "1", R.id.ll_menu_system,
                SystemMessageListActivity.class);
        // Opening the list acknowledges up to the newest announcement: the user's LastSIID equals
        // the SIID of the last entry.
        assertEquals("acknowledged up to it", Json.str(Phone.server().store().announcements.get(
                Phone.server().store().announcements.size() - 1), "SIID"),
                Json.str(Phone.server().store().users.get(me), "LastSIID"));
        assertEquals("停机维护", text(row(list, 0), R.id.text_memo_message_content));
        row(list, 0).performClick();
        SystemMessageDescActivity desc = phone.waitFor(SystemMessageDescActivity.class, 5000);
        assertEquals("停机维护", text(desc.getWindow().getDecorView(), R.id.text_system_msg_title));
        assertEquals("今晚十点停机维护一小时", text(desc.getWindow().getDecorView(), R.id.text_system_msg_content));
        // Opening the detail marks the stored notice as read.
        assertEquals("1", new MessageDao(phone.app, me).queryAllSystemNotifies(null, null).get(0).getIsRead());
    }

    /** Story-video results: kept, counted on the menu, listed newest first, the badge cleared, one deleted. */
    @Test
    public void videoResultsAreListedAndOneIsDeleted() throws Exception {
        me = user("08", "阿明");
        try (Peer self = new Peer(phone, me)) {
            for (String name : new String[]{"第一个回忆", "第二个回忆"}) {
                String mid = memo(self, name, "0");
                // Each request passes an empty SIDS, and the test waits for the type 11 push
                // naming that MID, so both results exist before the phone starts.
                self.ask(0x87, Json.obj("UID", me, "MID", mid, "SIDS", "", "MusID", "0", "ScreenType", "0", "ReqUID", me));
                self.push(11, mid); // made; kept until this phone acknowledges it
            }
        }
        main = phone.startAs(me);
        VideoMessageListActivity list = openList(R.id.text_menu_video_badge, "2", R.id.ll_menu_video,
                VideoMessageListActivity.class);
        assertEquals(0, SharedPreferenceUtility.getVideoGenMsgBadge(phone.app, me));
        // Both results are held for me on the server until the phone acknowledges them, after
        // which pending drops to 0.
        phone.until("acknowledged", 5000, () -> Peer.pending(me) == 0);
        // The second memo comes first because results are listed newest first.
        assertEquals("第二个回忆", text(row(list, 0), R.id.text_video_message_title));
        assertEquals("故事视频已生成", text(row(list, 0), R.id.text_video_message_status));
        assertEquals("第一个回忆", text(row(list, 1), R.id.text_video_message_title));

        // A long click offers 删除; removing row 0 leaves only the first memo in both the DAO and
        // the adapter.
        row(list, 0).performLongClick();
        Peer.tapInDialog(phone, "删除");
        List<VideoResultBean.MessagesBean> kept = new VideoMsgDao(phone.app, me).getAllVideoMsg();
        assertEquals(1, kept.size());
        assertEquals("第一个回忆", kept.get(0).getTitle());
        assertEquals(1, list.<RecyclerView>findViewById(R.id.recycler_view_activity_common).getAdapter().getItemCount());
        list.finish();
        phone.waitFor(NewMainActivity.class, 5000);
        // Back on the main screen, the video badge is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.text_menu_video_badge).getVisibility());
    }

    @Test
    public void badgesAddUpAndTheNotificationBringsBackTheMainScreen() throws Exception {
        me = user("09", "阿明");
        other = user("10", "阿红");
        peer = new Peer(phone, other);
        main = phone.startAs(me);
        android.support.v7.widget.Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The navigation icon starts as the plain drawable; a badge later replaces it with one not
        // created from that resource.
        assertEquals(R.drawable.ic_toolbar_bread, shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId());
        // One follow request and two announcements, so the connection badge should show 1 and the
        // system badge 2.
        peer.ask(0x4F, Json.obj("UID", other, "PUID", me, "Request", "2", "Words", ""));
        Phone.server().announce("一", "第一条");
        Phone.server().announce("二", "第二条");
        TextView follows = main.findViewById(R.id.text_menu_connection_badge);
        TextView system = main.findViewById(R.id.text_menu_system_badge);
        phone.until("both badges", 10000, () -> "1".contentEquals(follows.getText()) && "2".contentEquals(system.getText()));
        assertTrue("the toolbar icon is badged", shadowOf(toolbar.getNavigationIcon()).getCreatedFromResId() != R.drawable.ic_toolbar_bread);
        phone.until("notified", 5000, () -> !notifications().isEmpty());
        // The first notification is kept so its content intent can be sent after the main screen
        // has been left.
        Notification n = notifications().get(0);

        main.findViewById(R.id.ll_menu_system).performClick();
        phone.waitFor(SystemMessageListActivity.class, 5000);
        assertEquals(0, SharedPreferenceUtility.getSystemNotifyBadge(phone.app, me));
        // After the system list clears its badge, the notification's intent brings back the same
        // main activity, with only the system badge hidden.
        n.contentIntent.send();
        assertEquals(main, phone.waitFor(NewMainActivity.class, 5000));
        assertEquals(View.GONE, system.getVisibility());
        assertEquals(View.VISIBLE, follows.getVisibility());
    }

    /** What comes while the user is away waits on the server, arrives on the next start and is acknowledged. */
    @Test
    public void pushesWaitForTheUserAndAreAcknowledged() throws Exception {
        me = user("11", "阿明");
        other = user("12", "阿红");
        // The follow is made both ways, so the peer's chat and new memo are both delivered to me.
        Peer.follow(me, other);
        Peer.follow(other, me);
        // These are sent before the phone starts, so the server keeps them for me.
        try (Peer away = new Peer(phone, other)) {
            away.ask(0x7F, Json.obj("UID", other, "PUID", me, "Time", "2024-01-01 10:00:00", "Type", "0", "Words", "留言"));
            memo(away, "新回忆", "0");
        }
        Phone.server().announce("公告", "内容");
        // pending counts only chats and notes, not announcements, so three items sent give 2.
        assertEquals(2, Peer.pending(me));
        main = phone.startAs(me);
        // (the app may bind a second connection while starting, which gets them again)
        phone.until("chat stored", 10000, () -> !CacheService.getInstance(phone.app).getChatBeans(other).isEmpty());
        phone.until("share stored", 10000, () -> !new MessageDao(phone.app, me).queryAllShares(null, null).isEmpty());
        phone.until("announcement stored", 10000, () -> !new MessageDao(phone.app, me).queryAllSystemNotifies(null, null).isEmpty());
        // Once delivery is acknowledged, nothing stays held for me, and the announcement has set
        // LastSIID.
        phone.until("all acknowledged", 5000, () -> Peer.pending(me) == 0);
        assertFalse(Json.str(Phone.server().store().users.get(me), "LastSIID").isEmpty());
    }

    /** A message about a memo that is gone says so and drops out of the list. */
    @Test
    public void aMessageAboutADeletedMemoIsDropped() throws Exception {
        me = user("13", "阿明");
        other = user("14", "阿红");
        peer = new Peer(phone, other);
        String shared = memo(peer, "将删除的", "2");
        main = phone.startAs(me);
        peer.ask(0x8B, Json.obj("UID", other, "MID", shared, "InvUID", other, "TarUID", me));
        InteractionMessageListActivity list = openList(R.id.text_menu_interaction_badge, "1", R.id.ll_menu_interaction,
                InteractionMessageListActivity.class);
        // The memo is removed only after the invite is listed, and the peer's 0x49 request on it
        // must return Status "0".
        assertEquals("0", Json.str(peer.ask(0x49, Json.obj("UID", other, "MID", shared)), "Status"));
        row(list, 0).performClick();
        phone.until("the toast", 5000, () -> "该回忆已被删除".equals(ShadowToast.getTextOfLatestToast()));
        // After the toast, the row is gone from both the adapter and the DAO.
        assertEquals(0, list.<RecyclerView>findViewById(R.id.recycler_view_activity_common).getAdapter().getItemCount());
        assertTrue(new MessageDao(phone.app, me).queryAllInteractions(null, null).isEmpty());
    }
}
