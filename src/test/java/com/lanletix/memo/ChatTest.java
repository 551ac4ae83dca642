/*
 * Exercises private chat between the phone's user and a friend whose side is played by a Peer on
 * its own socket to the test server. friends() registers both users and makes them follow each
 * other. start() brings the friend online and logs the phone in, then waits until CacheService
 * holds the friend as a follower. The tests then drive ChatConversionListActivity,
 * SelectFriendToChatActivity and ChatActivity through clicks and touch events. They check the
 * server's copy of what was sent, the chats and conversations stored in CacheService, badges,
 * notifications and downloaded files. start() must follow friends(), because it uses both UIDs.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.activity.chat.ChatActivity;
import com.lanletix.memo.activity.chat.SelectFriendToChatActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.message.ChatConversionListActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.audio.AudioController;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import memo.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Private chat between the phone's user and a mutual follower (the peer, on its own socket). */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * A fresh Phone per test; tearDown stops it.
     */
    private final Phone phone = new Phone();
    /**
     * Null until start() runs, which is why tearDown checks it before closing.
     */
    private Peer peer;
    private String me, friend;
    private NewMainActivity main;

    @After
    public void tearDown() throws Exception {
        phone.stop();
        if (peer != null) peer.close();
    }

    /** Two users who follow each other (the phone's user also follows alsoFollowed). */
    private void friends(String n, String... alsoFollowed) {
        // Each test passes its own digit n, so its two numbers differ from other tests'. For n="0"
        // they are +8613800000101 and +8613800000102.
        me = phone.user("+86138000001" + n + "1", "secret1", "阿明");
        friend = phone.user("+86138000001" + n + "2", "secret2", "阿红");
        Peer.follow(me, friend);
        Peer.follow(friend, me);
        // These extra users are followed by the phone's user only, not back, so they are not
        // mutual followers.
        for (String uid : alsoFollowed) Peer.follow(me, uid);
    }

    /** The friend online, the phone's user on the main screen with the followers loaded. */
    private void start() throws Exception {
        // The peer connects before the phone logs in, so the friend is online from the start.
        peer = new Peer(phone, friend);
        main = phone.startAs(me);
        // Waits until the followers the server returns are stored in the cache, so the friend can
        // be looked up by UID.
        phone.until("followers stored", 20000, () -> cache().getFollowerByUID(friend) != null);
    }

    private CacheService cache() {
        return CacheService.getInstance(phone.app);
    }

    private ChatConversionListActivity openConversations() {
        main.findViewById(R.id.ll_menu_chat).performClick();
        ChatConversionListActivity list = phone.waitFor(ChatConversionListActivity.class, 5000);
        // Gives the list time to load and lay out its rows before a test reads them.
        phone.pump(200);
        return list;
    }

    private static View firstRow(Activity list) {
        return ((RecyclerView) list.findViewById(R.id.recycler_view_activity_common)).getChildAt(0);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The friend sends a message of type "0" (text) or "1" (file, then uploaded); returns its Index. */
    private int friendSends(String type, String words, int fileType, byte[] file) throws Exception {
        // The peer sends message request 0x7F from the friend to me; the server's reply carries
        // the message's Index.
        JsonObject r = peer.ask(0x7F, Json.obj("UID", friend, "PUID", me, "Time", "2024-01-01 10:00:00",
                "Type", type, "Words", words));
        int index = r.get("Index").getAsInt();
        if (file != null) {
            // For a file message, the upload header holds four ints (sender UID, receiver UID,
            // file type, Index) followed by the file bytes. It is sent as 0x81, using the Index
            // just returned.
            ByteBuffer b = ByteBuffer.allocate(16 + file.length).putInt(Integer.parseInt(friend))
                    .putInt(Integer.parseInt(me)).putInt(fileType).putInt(index).put(file);
            peer.send(0x81, b.array(), 0, file.length);
        }
        return index;
    }

    private List<Notification> notifications() {
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's shadow of NotificationManager lists the notifications currently posted.
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void startAChatWithAMutualFollowerAndSendText() throws Exception {
        // The third user is followed by me but does not follow back, so only the friend should be
        // offered.
        friends("0", phone.user("+8613800000100", "secret3", "阿强"));
        start();
        ChatConversionListActivity list = openConversations();
        list.findViewById(R.id.image_toolbar_right_icon).performClick();
        SelectFriendToChatActivity select = phone.waitFor(SelectFriendToChatActivity.class, 5000);
        ListView friends = select.findViewById(R.id.list_view_select);
        assertEquals("only mutual followers are offered", 1, friends.getAdapter().getCount());
        friends.performItemClick(null, 0, 0);
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);
        ((EditText) chat.findViewById(R.id.edit_text_send_content)).setText("你好");
        chat.findViewById(R.id.text_send_ok).performClick();

        // peer.push waits for push type 9 matching the text and returns it. The first entry of
        // Messages is the sent message as the friend receives it.
        JsonObject got = peer.push(9, "你好").getAsJsonArray("Messages").get(0).getAsJsonObject();
        assertEquals(me, Json.str(got, "UID"));
        assertEquals("0", Json.str(got, "Type"));
        ChatBean sent = cache().getChatBeans(friend).get(0);
        // The sent message is also stored locally, as outgoing.
        assertEquals(ChatBean.DIRECTION_OUT, sent.getChatDirection());
        // Closing the chat returns to the list, whose first row now shows the friend and the last
        // words sent.
        chat.finish();
        phone.waitFor(ChatConversionListActivity.class, 5000);
        View row = firstRow(list);
        assertEquals("阿红", text(row, R.id.text_conversion_username));
        assertEquals("你好", text(row, R.id.text_conversion_last_words));
    }

    @Test
    public void sendAPictureAndAVoiceNote() throws Exception {
        friends("1");
        start();
        openConversations().findViewById(R.id.image_toolbar_right_icon).performClick();
        ((ListView) phone.waitFor(SelectFriendToChatActivity.class, 5000).findViewById(R.id.list_view_select))
                .performItemClick(null, 0, 0);
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);

        // picture: the send bar's sheet opens the picker, which hands back a picture of two chunks
        chat.findViewById(R.id.image_button_send_media).performClick();
        Peer.tapInDialog(phone, "相册");
        PhotoGridActivity picker = phone.waitFor(PhotoGridActivity.class, 5000);
        // Random seeded with 1 gives the same 150,000 bytes on each run, and the comparison below
        // catches any byte lost in the upload.
        byte[] picture = new byte[150000];
        new Random(1).nextBytes(picture);
        File picked = new File(phone.app.getFilesDir(), "picked.jpg");
        Files.write(picked.toPath(), picture);
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picked.getAbsolutePath());
        // The picker returns the file as its result, as if the user had chosen it.
        picker.setResult(Activity.RESULT_OK, new Intent().putStringArrayListExtra(PhotoGridActivity.KEY_PHOTO_URL, paths));
        picker.finish();
        // The message the friend receives is a Type 1 entry; its Index identifies the uploaded
        // file.
        JsonObject got = peer.push(9, "\"Type\":\"1\"").getAsJsonArray("Messages").get(0).getAsJsonObject();
        int index = Integer.parseInt(Json.str(got, "Index"));
        // The peer asks the server for that file with 0x83, using a header of four ints: me, the
        // friend, 12 and the Index.
        peer.send(0x83, ByteBuffer.allocate(16).putInt(Integer.parseInt(me)).putInt(Integer.parseInt(friend))
                .putInt(12).putInt(index).array(), 0, 16);
        ByteArrayOutputStream loaded = new ByteArrayOutputStream();
        // Each 0x84 frame carries a 16-byte header and then a piece of the file. The pieces are
        // joined until the whole picture has been read back from the server.
        while (loaded.size() < picture.length) {
            Peer.Frame f = peer.await(0x84, x -> true);
            loaded.write(f.body, 16, f.body.length - 16);
        }
        assertArrayEquals(picture, loaded.toByteArray());

        // voice: hold the recorder button (the test stands in for the microphone) for over a second
        chat = phone.waitFor(ChatActivity.class, 5000);
        chat.findViewById(R.id.image_button_send_audio).performClick();
        View recorder = chat.findViewById(R.id.button_recorder);
        long t = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // A non-null file path shows that the press started a recording.
        phone.until("recording", 5000, () -> AudioController.getmInstance(null).getCurrentFilePath() != null);
        // 3000 bytes of silence go where the microphone would have written.
        Files.write(new File(AudioController.getmInstance(null).getCurrentFilePath()).toPath(), new byte[3000]);
        phone.pump(1300);
        t = SystemClock.uptimeMillis();
        recorder.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        // Waits until the friend receives the voice message (Type 3), so both messages are stored
        // before the checks.
        peer.push(9, "\"Type\":\"3\"");

        List<ChatBean> sent = cache().getChatBeans(friend);
        assertEquals(2, sent.size());
        // The picture was sent first, so it is first in the stored list.
        assertTrue(sent.get(0).isOutPictureChat());
        assertTrue(sent.get(1).isOutAudioChat());
        // The conversation's last words for a voice message show as "[语音]", not as text.
        assertEquals("[语音]", cache().getConversionBeans().get(0).getWords());
    }

    @Test
    public void receivedTextIsStoredNotifiedAcknowledgedAndListed() throws Exception {
        friends("2");
        start();
        friendSends("0", "在吗", 0, null);
        phone.until("chat stored", 10000, () -> cache().getChatBeans(friend).size() == 1);
        // Peer.pending(me) reaching 0 shows the phone acknowledged the message, so the server
        // holds nothing more for it.
        phone.until("acknowledged", 5000, () -> Peer.pending(me) == 0);
        TextView badge = main.findViewById(R.id.text_menu_chat_badge);
        phone.until("chat badge", 5000, () -> badge.getVisibility() == View.VISIBLE);
        // One unread message shows "1" on the main menu's chat badge.
        assertEquals("1", badge.getText().toString());
        phone.until("notified", 5000, () -> !notifications().isEmpty());
        Notification n = notifications().get(0);
        assertEquals("私聊消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("你收到一条私聊消息", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ChatConversionListActivity list = openConversations();
        View row = firstRow(list);
        assertEquals("阿红", text(row, R.id.text_conversion_username));
        assertEquals("在吗", text(row, R.id.text_conversion_last_words));
        assertEquals("1", text(row, R.id.view_conversion_badage));
        // Opening the list removes the posted notifications, and the first row shows one unread.
        assertTrue("the list clears the notifications", notifications().isEmpty());
        row.performClick();
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);
        phone.pump(300);
        assertNotNull(Peer.findText(chat.getWindow().getDecorView(), "在吗"));
        // Opening the chat zeroes the total unread count, and the main menu badge is hidden again.
        assertEquals(0, cache().getTotalNumber());
        assertEquals(View.GONE, badge.getVisibility());

        // the friend's profile, opened from the chat, leads back into it
        chat.findViewById(R.id.image_chat_in_avatar).performClick();
        ProfileActivity profile = phone.waitFor(ProfileActivity.class, 5000);
        phone.until("the chat entry", 5000, () -> profile.findViewById(R.id.ll_profile_chat).getVisibility() == View.VISIBLE);
        profile.findViewById(R.id.ll_profile_chat).performClick();
        assertEquals(chat, phone.waitFor(ChatActivity.class, 5000));
    }

    @Test
    public void clearAChat() throws Exception {
        friends("3");
        start();
        friendSends("0", "第一条", 0, null);
        phone.until("chat stored", 10000, () -> cache().getChatBeans(friend).size() == 1);
        ChatConversionListActivity list = openConversations();
        firstRow(list).performClick();
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);
        ((EditText) chat.findViewById(R.id.edit_text_send_content)).setText("第二条");
        chat.findViewById(R.id.text_send_ok).performClick();
        peer.push(9, "第二条");
        // One received and one sent message are stored.
        assertEquals(2, cache().getChatBeans(friend).size());
        Peer.tap(chat.getWindow().getDecorView(), "清空");
        Peer.tapInDialog(phone, "确定");
        phone.waitFor(ChatConversionListActivity.class, 5000);
        phone.pump(300);
        // Clearing removes the messages but keeps the conversation, now with empty last words both
        // in the cache and in the list row.
        assertTrue(cache().getChatBeans(friend).isEmpty());
        ConversionBean conversion = cache().getConversionBeans().get(0);
        assertEquals("", conversion.getWords());
        assertEquals("", text(firstRow(list), R.id.text_conversion_last_words));

        // a long press asks to delete the conversation and opens no chat
        long t = SystemClock.uptimeMillis();
        firstRow(list).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // Holding past the long-press timeout, plus 100 ms, makes this a long press rather than a
        // click.
        phone.pump(ViewConfiguration.getLongPressTimeout() + 100);
        firstRow(list).dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
        Peer.tapInDialog(phone, "确定");
        phone.pump(300);
        // The list stays on top, and the confirmed dialog removed the conversation.
        assertTrue(phone.top() instanceof ChatConversionListActivity);
        assertTrue(cache().getConversionBeans().isEmpty());
    }

    @Test
    public void playAReceivedVoiceNote() throws Exception {
        // Robolectric's MediaPlayer shadow is told every source lasts 3000 ms, with no preparation
        // delay, so playback can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        friends("4");
        start();
        byte[] voice = new byte[5000];
        new Random(2).nextBytes(voice);
        // Type "1" with file type 14 is a voice note; its 5000 random bytes (seed 2) go up after
        // the message.
        int index = friendSends("1", "", 14, voice);
        phone.until("voice note stored", 10000, () -> cache().getChatBeans(friend).size() == 1);
        phone.until("notified", 5000, () -> !notifications().isEmpty());
        // A voice note has its own notification text, not the one used for text.
        assertEquals("你收到一条私聊语言", notifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        ChatConversionListActivity list = openConversations();
        View row = firstRow(list);
        assertEquals("[语音]", text(row, R.id.text_conversion_last_words));
        row.performClick();
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);
        // The downloaded voice file's path is made from the friend, me, the Index and type 14, and
        // opening the chat loads it there.
        File file = new File(FileUtils.getDownloadChatAudioPath(friend, me, index, 14));
        phone.until("voice note loaded", 10000, () -> file.length() == voice.length);
        assertArrayEquals(voice, Files.readAllBytes(file.toPath()));
        phone.pump(300);
        View unread = chat.findViewById(R.id.view_chat_audio_badge);
        // An unheard voice note shows a badge until its bubble is played.
        assertEquals(View.VISIBLE, unread.getVisibility());
        chat.findViewById(R.id.bubble_layout).performClick();
        assertTrue(MediaController.isPlay());
        assertEquals(View.GONE, unread.getVisibility());
        // Being heard is stored in the cache too, not only hidden on screen.
        assertTrue("heard is kept", cache().getChatBeans(friend).get(0).isRead());
    }

    @Test
    public void aVoiceNoteAndAvatarWhoseLoadFailedOfflineLoadWhenTheChatOpensAgain() throws Exception {
        friends("7");
        byte[] avatar = new byte[2000];
        new Random(4).nextBytes(avatar);
        // The friend's profile says an avatar is set. The server holds its bytes under a name
        // built from the friend's UID and 0_0_1_4, the same parts passed to getDownloadPicturePath
        // below.
        Phone.server().store().users.get(friend).addProperty("Portrait", "1");
        Files.write(new File(Phone.server().store().filesDir(), "f_" + friend + "_0_0_1_4").toPath(), avatar);
        start();
        byte[] voice = new byte[3000];
        new Random(3).nextBytes(voice);
        int index = friendSends("1", "", 14, voice);
        phone.until("voice note stored", 10000, () -> cache().getChatBeans(friend).size() == 1);
        // Marking the connection as lost makes the loads that start when the chat opens run while
        // offline.
        DaemonService.mCurretStatus = DaemonService.ConnectionStatus.NO; // the network was lost for a moment
        openConversations();
        firstRow(phone.top()).performClick();
        phone.waitFor(ChatActivity.class, 5000);
        // After reconnection the chat is closed and opened again. That second opening must load
        // both the voice note and the avatar.
        phone.until("connected again", 10000, () -> DaemonService.mCurretStatus == DaemonService.ConnectionStatus.YES);
        phone.top().finish();
        phone.pump(200);
        firstRow(phone.waitFor(ChatConversionListActivity.class, 5000)).performClick();
        phone.waitFor(ChatActivity.class, 5000);
        File file = new File(FileUtils.getDownloadChatAudioPath(friend, me, index, 14));
        phone.until("voice note loaded", 10000, () -> file.length() == voice.length);
        File avatarFile = new File(FileUtils.getDownloadPicturePath(friend, "0", "0", 1, 4));
        phone.until("avatar loaded", 10000, () -> avatarFile.length() == avatar.length);
    }

    /** Rules of an arriving message: muted chats and the open chat are not notified. */
    @Test
    public void mutedChatAndOpenChatAreNotNotified() throws Exception {
        friends("5");
        // The server keeps the mute flag on the follow relation from me to the friend, so it is
        // read at login.
        Phone.server().store().follow(me, friend).addProperty("MuteChatMsg", true);
        start();
        phone.until("mute setting read", 5000, () -> cache().getIsChatMute(friend));
        friendSends("0", "静音", 0, null);
        phone.until("chat stored", 10000, () -> cache().getChatBeans(friend).size() == 1);
        phone.pump(300);
        assertTrue("a muted chat is not notified", notifications().isEmpty());
        // A muted message is not notified but still adds to the total unread.
        assertEquals("but it is counted", 1, cache().getTotalNumber());

        ChatConversionListActivity list = openConversations();
        // The muted conversation's row shows its jinyin view.
        assertEquals(View.VISIBLE, firstRow(list).findViewById(R.id.jinyin).getVisibility());
        firstRow(list).performClick();
        ChatActivity chat = phone.waitFor(ChatActivity.class, 5000);
        // Muting is turned off here, so the next message is left silent only by the chat being
        // open.
        cache().pushChatMute(friend, false); // as the relationship settings do on turning it off
        friendSends("0", "打开着的", 0, null);
        phone.until("chat stored", 10000, () -> cache().getChatBeans(friend).size() == 2);
        phone.pump(300);
        assertNotNull(Peer.findText(chat.getWindow().getDecorView(), "打开着的"));
        // A message arriving in the open chat is shown at once and adds nothing to the unread
        // count.
        assertEquals("the open chat is not counted", 0, cache().getTotalNumber());
        assertTrue("nor notified", notifications().isEmpty());
    }
}
