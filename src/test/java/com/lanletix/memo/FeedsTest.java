/*
 * Drives the app's main screen, its memo lists and its memo screens under Robolectric, against a
 * server reached over a socket whose store is emptied of memos, slices and comments before each
 * test. Helpers build data as other apps would: send frames one JSON command, memo chains a create
 * command with one command per slice, and upload streams a file in chunks. Each test seeds the
 * server first, then starts the app through Phone as a user. It then polls with until until a list
 * reaches an expected row count, and reads rows by scrolling them into view. The phone, me and
 * other fields are per-test state, and tearDown stops whichever Phone is current.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanletix.memo.activity.CleanCacheActivity;
import com.lanletix.memo.activity.ModifyUserInfoActivity;
import com.lanletix.memo.activity.PrivacyActivity;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.main.FavoriteStoryFragment;
import com.lanletix.memo.activity.main.GuideListActivity;
import com.lanletix.memo.activity.main.NearbySliceActivity;
import com.lanletix.memo.activity.main.NearbyStoryFragment;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.message.ChatConversionListActivity;
import com.lanletix.memo.activity.message.ConnectionMessageListActivity;
import com.lanletix.memo.activity.message.InteractionMessageListActivity;
import com.lanletix.memo.activity.message.MemoShareMessageListActivity;
import com.lanletix.memo.activity.message.MessageSliceActivity;
import com.lanletix.memo.activity.message.SystemMessageListActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.activity.profile.ProfileFavoriteSliceActivity;
import com.lanletix.memo.activity.relation.FollowerListActivity;
import com.lanletix.memo.activity.setting.AboutActivity;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.dao.RelationshipCircleDao;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.SharedPreferenceUtility;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import memo.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen with its side menu, pages and post menu; my memos (cache, paging, type
 * tabs); the public feed (paging, sort, type); opening a memo from each list, a message or a profile;
 * copying a slice's text; and the paging rules they rest on. Other users' memos are made by sending
 * their commands to the server stand-in, as their app would.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedsTest {

    /**
     * One test replaces this with a fresh Phone for a second app start, so tearDown must read the
     * field rather than a copy.
     */
    private Phone phone = new Phone();
    /**
     * User ids come back as strings and are used as UID values; upload parses them to int, so they
     * must be decimal numbers.
     */
    private String me;
    private String other;

    @Before
    public void setUp() {
        // Only memos, slices and comments are cleared; users are registered again each time
        // through phone.user.
        Store store = Phone.server().store();
        // Clears under the store's own lock, so code that synchronizes on the same object never
        // sees a half-cleared store.
        synchronized (store) { // the public feed shows every user's memos: start from none
            store.memos.clear();
            store.slices.clear();
            store.comments.clear();
        }
        // These display names are asserted later as the author and follower names, so changing
        // them here means changing those checks.
        me = phone.user("+8613700000001", "secret1", "我自己");
        other = phone.user("+8613700000002", "secret2", "别人");
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    /** Sends one command to the server stand-in as another app would and returns its reply. */
    static JsonObject send(int type, String... kv) throws Exception {
        JsonObject body = new JsonObject();
        // kv must hold key, value pairs: with an odd length the last key has no partner and kv[i +
        // 1] throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) body.addProperty(kv[i], kv[i + 1]);
        return send(type, body);
    }

    static JsonObject send(int type, JsonObject body) throws Exception {
        // The frame is four ints and then the body: type, body length, 0 and body length again. By
        // the pattern upload uses, the third field is the offset and the fourth the total size, so
        // a one-piece body of 20 bytes goes out as type, 20, 0, 20.
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        // Host and port come from system properties; if port is unset, Integer.getInteger returns
        // null and unboxing it throws NullPointerException.
        try (Socket socket = new Socket(System.getProperty("host"), Integer.getInteger("port"))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            out.writeInt(type);
            out.writeInt(bytes.length);
            out.writeInt(0);
            out.writeInt(bytes.length);
            out.write(bytes);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The reply uses the same four-int header: only the second int, its body length, is
            // kept to size the buffer, and the first, third and fourth are read and discarded.
            in.readInt();
            byte[] reply = new byte[in.readInt()];
            in.readInt();
            in.readInt();
            in.readFully(reply);
            // The reply body must be a JSON object, or getAsJsonObject throws
            // IllegalStateException.
            return JsonParser.parseString(new String(reply, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** A memo made as the app makes one (0x45, then 0x79 per text slice); returns its MID. */
    static String memo(String uid, String name, String openStat, String type, String... slices) throws Exception {
        // The new memo's MID is read from the create reply and is needed for every slice command
        // that follows; the description is the name plus a fixed suffix.
        String mid = send(0x45, "UID", uid, "Time", "2024-05-01 09:00:00", "NodeName", name,
                "OpenStat", openStat, "StoryType", type, "Words", name + "的描述").get("MID").getAsString();
        // Slices are sent in array order with SID "0" and no media flags, so slices[0] is the
        // oldest and the last element the newest.
        for (String words : slices) {
            send(0x79, "UID", uid, "MID", mid, "SID", "0", "Time", "2024-05-01 09:30:00", "Words", words,
                    "Picture", "0", "Video", "0", "Audio", "0", "MemoUID", uid);
        }
        return mid;
    }

    /** A picture of noise (so it spans several 0x44 chunks when large). */
    static byte[] png(int w, int h) throws Exception {
        // Random pixels keep PNG compression from shrinking the image, so the file size grows with
        // w times h. Seeding with w makes the bytes the same on every run for a given size.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Random random = new Random(w);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) image.setRGB(x, y, random.nextInt());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Uploads a file as the app's UploadService does (0x3F chunks) and waits for the 0x40. */
    static void upload(String uid, String mid, String sid, int index, int type, byte[] data) throws Exception {
        try (Socket socket = new Socket(System.getProperty("host"), Integer.getInteger("port"))) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Chunks are at most 102400 bytes. For 250000 bytes the offsets are 0, 102400 and
            // 204800, and the sizes are 102400, 102400 and 45200.
            for (int off = 0; off < data.length; off += 102400) {
                int n = Math.min(102400, data.length - off);
                // Each chunk gets a nine-int header. Its second field, 20 + n, counts the five
                // trailing ints (20 bytes) plus the chunk. Ids are parsed as ints, so "0" is
                // passed for mid and sid when the file belongs to no memo, as with the avatar.
                for (int v : new int[]{0x3F, 20 + n, off, data.length, Integer.parseInt(uid), Integer.parseInt(mid),
                        Integer.parseInt(sid), index, type}) {
                    out.writeInt(v);
                }
                out.write(data, off, n);
            }
            // All chunks go over one socket before any reply is read, and only the first int of
            // the reply is checked.
            assertEquals(0x40, new DataInputStream(socket.getInputStream()).readInt());
        }
    }

    /**
     * A missing or unreadable file gives false instead of an exception, so this can be polled
     * inside until while a download is still under way.
     */
    static boolean sameFile(String path, byte[] data) {
        try {
            return Arrays.equals(data, Files.readAllBytes(new File(path).toPath()));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns the first fragment of the activity that is an instance of cls, and fails the test if
     * none is attached.
     */
    static <T extends Fragment> T fragment(AppCompatActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * getView is null until the fragment has created its view, so this is only called on pages
     * already shown.
     */
    static RecyclerView list(Fragment f) {
        return f.getView().findViewById(R.id.recycler_view_common);
    }

    /** The first shown list of a screen. */
    static RecyclerView list(View v) {
        // Searches depth first and takes the first RecyclerView that is shown, skipping hidden
        // ones. It returns null when none is found yet, so callers test for null while polling.
        if (v instanceof RecyclerView && v.isShown()) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = list(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    /** Rows shown by a list (the load-more footer left out). */
    static int rows(RecyclerView rv) {
        // The footer counts as one adapter item, so a list holding only its footer gives 0.
        return rv.getAdapter().getItemCount() - 1;
    }

    /** The text of view id in row pos, scrolled into sight. */
    String text(RecyclerView rv, int pos, int id) {
        // The id must name a TextView in that row, or the cast fails.
        View row = row(rv, pos);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    View row(RecyclerView rv, int pos) {
        return row(phone, rv, pos);
    }

    static View row(Phone phone, RecyclerView rv, int pos) {
        // Rows are only bound once they are near the viewport, so the scroll comes first, and the
        // holder is then polled for up to 3000 ms.
        rv.scrollToPosition(pos);
        phone.until("row " + pos, 3000, () -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Scrolls to the end of the list as a user would and waits for the list to have n rows. */
    void loadMore(RecyclerView rv, int n) {
        // Jumps to the last adapter position, the footer. scrollToPosition raises no scroll-state
        // change, so the idle state is then delivered by hand to start the next-page load.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        phone.pump(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // When n equals the current count, this returns at once after the load is started. The
        // tests use that to ask for a page past the end.
        phone.until(n + " rows", 10000, () -> rows(rv) == n);
    }

    void tapTypeTab(Fragment page, int type) {
        // The tab strip is the first child of topMenuView, and type is a child index. Index 0
        // shows every type, and index k matches the StoryType value k given to memo.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) page.getView().findViewById(R.id.topMenuView)).getChildAt(0);
        tabs.getChildAt(type).performClick();
        phone.pump(200);
    }

    void back() {
        Activity top = phone.top();
        // Waits until a different activity is on top, so the next step never acts on the screen
        // that is closing.
        top.onBackPressed();
        phone.until("back from " + top.getClass().getSimpleName(), 5000, () -> phone.top() != top);
    }

    RecyclerView nearbyPage(NewMainActivity main, int rows) {
        // The public page is shown first with the bottom-right button, so its fragment has a view
        // to search.
        main.findViewById(R.id.image_bottom_right).performClick();
        RecyclerView rv = list(fragment(main, NearbyStoryFragment.class));
        phone.until("the public feed", 10000, () -> rows(rv) == rows);
        return rv;
    }

    RecyclerView myPage(NewMainActivity main, int rows) {
        // No switch is made here; it relies on the my-memos fragment already having its view at
        // start.
        RecyclerView rv = list(fragment(main, FavoriteStoryFragment.class));
        phone.until("my memos", 10000, () -> rows(rv) == rows);
        return rv;
    }

    RecyclerView slicesOf(Class<? extends Activity> screen, int rows) {
        phone.waitFor(screen, 5000);
        // The list is looked up afresh on every poll, because the screen may not have laid it out
        // when waitFor returns.
        phone.until("the slices", 10000, () -> list(phone.top().getWindow().getDecorView()) != null
                && rows(list(phone.top().getWindow().getDecorView())) == rows);
        return list(phone.top().getWindow().getDecorView());
    }

    @Test
    public void mainScreenLoadsItsStartChainAndShowsPagesPostMenuAndSideMenu() throws Exception {
        // The avatar is uploaded with file type 4 under mid and sid "0" before the app starts, so
        // the side menu's avatar download has something to fetch.
        byte[] avatar = png(120, 120);
        upload(me, "0", "0", 1, 4, avatar);
        send(0x4F, "UID", me, "PUID", other, "Request", "2", "Words", "");
        // parseString accepts unquoted keys and single quotes, so this short literal builds the
        // circle body; the UID is then added to it.
        JsonObject circle = JsonParser.parseString("{CircleID:'0',CircleName:'家人',Members:['" + other + "']}").getAsJsonObject();
        circle.addProperty("UID", me);
        send(0x53, circle);
        NewMainActivity main = phone.startAs(me);
        RelationshipCircleDao circles = new RelationshipCircleDao(phone.app, me);
        // The start chain fills the local databases, so the test polls the circle DAO until
        // exactly one circle is stored before checking names.
        phone.until("the start chain: user, followers, circles", 10000, () -> circles.queryAllRelationCircle().size() == 1);
        assertEquals("家人", circles.queryAllRelationCircle().get(0).getCircleName());
        assertEquals("别人", new FollowerDao(phone.app, me).queryFollowerById(other).getUserName());
        TextView title = main.findViewById(R.id.text_toolbar_center_text);
        main.findViewById(R.id.image_bottom_right).performClick();
        phone.pump(200);
        assertEquals("周边精彩", title.getText().toString());
        main.findViewById(R.id.image_bottom_left).performClick();
        phone.pump(200);
        assertEquals("回忆收藏", title.getText().toString());

        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which includes the navigation button that opens
        // the side menu.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        TextView name = main.findViewById(R.id.text_menu_user_name);
        phone.until("the side menu", 3000, name::isShown);
        assertEquals("我自己", name.getText().toString());
        String avatarPath = UserService.getInstance(phone.app).getUser().getLoadAvatarPath();
        phone.until("the avatar", 10000, () -> sameFile(avatarPath, avatar));
        // Each entry pairs a side-menu row id with the screen it must open. The loop opens each
        // one and goes back, so main is on top again before the next click.
        Object[][] entries = {{R.id.ll_menu_user, ModifyUserInfoActivity.class},
                {R.id.ll_menu_connection, ConnectionMessageListActivity.class},
                {R.id.ll_menu_interaction, InteractionMessageListActivity.class},
                {R.id.ll_menu_share, MemoShareMessageListActivity.class},
                {R.id.ll_menu_chat, ChatConversionListActivity.class},
                {R.id.ll_menu_system, SystemMessageListActivity.class},
                {R.id.ll_menu_follower, FollowerListActivity.class}, {R.id.ll_menu_privacy, PrivacyActivity.class},
                {R.id.ll_menu_clean_cache, CleanCacheActivity.class}, {R.id.ll_menu_guide, GuideListActivity.class},
                {R.id.ll_menu_about, AboutActivity.class}};
        for (Object[] entry : entries) {
            main.findViewById((Integer) entry[0]).performClick();
            phone.waitFor((Class<? extends Activity>) entry[1], 5000);
            back();
        }

        // The first click on the post button shows a tip, not the menu. Tapping the second tip
        // image and then the text item reaches the create screen.
        main.findViewById(R.id.image_main_open_menu).performClick(); // first the tip, then the menu
        assertTrue(main.findViewById(R.id.ll_post_tip).isShown());
        phone.pump(100);
        main.findViewById(R.id.image_post_tip2).performClick();
        phone.pump(100);
        main.findViewById(R.id.image_menu_item_text).performClick();
        phone.waitFor(CreateStoryActivity.class, 5000);
    }

    @Test
    public void myMemosComePageByPageAndFromTheCacheOnTheNextStart() throws Exception {
        // Twelve memos with OpenStat "0" and one with "3". The list shows 10 rows, then 12 after
        // one more page, so the "3" memo is never listed.
        for (int i = 0; i < 12; i++) memo(me, "我的回忆" + i, "0", "1");
        memo(me, "秘密回忆", "3", "1");
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = myPage(main, 10);
        assertEquals("我的回忆11", text(rv, 0, R.id.text_story_title));
        loadMore(rv, 12);
        assertEquals("我的回忆0", text(rv, 11, R.id.text_story_title));
        // A second load past the end adds no rows. It makes the footer, now at position 12, show
        // its end-of-list text.
        loadMore(rv, 12);
        phone.until("the end of the list", 5000,
                () -> "没有更多了".equals(((TextView) ((ViewGroup) row(rv, 12)).getChildAt(0)).getText().toString()));
        assertEquals(12, CacheService.getInstance(phone.app).getAllLocalMemo().size());
        phone.stop();

        // The old Phone is stopped and the server's memos are cleared, so the 12 memos shown after
        // the new start can only come from the local cache checked above.
        synchronized (Phone.server().store()) {
            Phone.server().store().memos.clear();
        }
        phone = new Phone();
        // shown is the fragment's own data list, polled in place; this relies on the fragment
        // filling that same list instance.
        List<MemoFeedBean> shown = fragment(phone.startAs(me), FavoriteStoryFragment.class).getAllData();
        phone.until("the kept memos", 5000, () -> shown.size() == 12);
    }

    @Test
    public void typeTabsFilterMyMemos() throws Exception {
        // Two memos have StoryType "2" with different OpenStat values. Tab 2 shows both, newest
        // first.
        memo(me, "亲情一", "0", "1");
        memo(me, "友情一", "0", "2");
        memo(me, "友情二", "2", "2");
        memo(me, "爱情一", "1", "3");
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = myPage(main, 4);
        FavoriteStoryFragment page = fragment(main, FavoriteStoryFragment.class);
        tapTypeTab(page, 2);
        assertEquals(2, rows(rv));
        assertEquals("友情二", text(rv, 0, R.id.text_story_title));
        assertEquals("友情一", text(rv, 1, R.id.text_story_title));
        tapTypeTab(page, 0);
        assertEquals(4, rows(rv));
    }

    @Test
    public void aTypeTabsNextPageKeepsToThatType() throws Exception {
        // The older type-2 memo is created before ten type-1 memos, so it falls outside the first
        // page of 10 (the newer type-2 memo plus nine type-1). Tab 2 then shows one row, and
        // loading more must fetch the older one from the server.
        memo(me, "友情旧", "0", "2");
        for (int i = 0; i < 10; i++) memo(me, "亲情" + i, "0", "1");
        memo(me, "友情新", "0", "2");
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = myPage(main, 10);
        FavoriteStoryFragment page = fragment(main, FavoriteStoryFragment.class);
        tapTypeTab(page, 2);
        loadMore(rv, 2);
        assertEquals("友情旧", text(rv, 1, R.id.text_story_title));
        tapTypeTab(page, 0);
        // There are 12 memos in all, so the all-types tab shows every one after that extra page.
        assertEquals(12, rows(rv));
    }

    @Test
    public void publicFeedPagesAndSortsByPopularity() throws Exception {
        List<String> mids = new ArrayList<>();
        // Twelve public memos and one with OpenStat "2". Paging stops at 12, so the latter never
        // appears in the feed.
        for (int i = 0; i < 12; i++) mids.add(memo(other, "公开回忆" + i, "0", "1"));
        memo(other, "私密回忆", "2", "1");
        String third = phone.user("+8613700000003", "secret3", "第三人");
        // A third user's command on mids.get(3) is what lifts that memo first under the popular
        // rule, with a like count of 1.
        send(0x5B, "UID", third, "PUID", other, "MID", mids.get(3));
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = nearbyPage(main, 10);
        assertEquals("公开回忆11", text(rv, 0, R.id.text_category_title));
        assertEquals("别人", text(rv, 0, R.id.text_category_username));
        loadMore(rv, 12);
        assertEquals("公开回忆0", text(rv, 11, R.id.text_category_title));
        memo(other, "刚发的回忆", "0", "1");
        // After a refresh only the first page remains, so the count drops back from 12 to 10 with
        // the newest memo on top.
        fragment(main, NearbyStoryFragment.class).onRefresh(); // as the pull-down gesture does
        phone.until("the refreshed first page", 10000, () -> "刚发的回忆".equals(text(rv, 0, R.id.text_category_title)));
        assertEquals(10, rows(rv));

        main.findViewById(R.id.image_toolbar_right_icon).performClick();
        ViewGroup rules = shadowOf(phone.app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_menu_item_container);
        // The sort rules are read from the most recent popup window; child 1 is the popularity
        // rule.
        rules.getChildAt(1).performClick(); // 最受欢迎的回忆
        phone.until("the popular first", 10000, () -> "公开回忆3".equals(text(rv, 0, R.id.text_category_title)));
        assertEquals("1", text(rv, 0, R.id.text_category_like));
        assertEquals(10, rows(rv));
    }

    @Test
    public void publicTypeTabFiltersAndTheNextPageAsksForThatType() throws Exception {
        // Memos 0, 12 and 13 have type "2". The first page holds 13 down to 4, so tab 2 shows 13
        // and 12, and only the server's next type-2 page can add memo 0 as row index 2.
        for (int i = 0; i < 14; i++) memo(other, "公开回忆" + i, "0", i == 0 || i >= 12 ? "2" : "1");
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = nearbyPage(main, 10);
        tapTypeTab(fragment(main, NearbyStoryFragment.class), 2);
        assertEquals(2, rows(rv));
        loadMore(rv, 3); // the server's next page of type 2 only
        assertEquals("公开回忆0", text(rv, 2, R.id.text_category_title));
    }

    @Test
    public void nextPublicPageWhoseLastRowIsGoneComesBackAsARefresh() throws Exception {
        List<String> mids = new ArrayList<>();
        for (int i = 0; i < 12; i++) mids.add(memo(other, "公开回忆" + i, "0", "1"));
        NewMainActivity main = phone.startAs(me);
        RecyclerView rv = nearbyPage(main, 10);
        // The first page holds memos 11 down to 2, so mids.get(2) is its last row; it is sent this
        // command before loading more.
        send(0x49, "UID", other, "MID", mids.get(2)); // the last row shown
        memo(other, "新的回忆", "0", "1");
        // rows(rv) is the footer's position, which is why scrolling there starts the next-page
        // load.
        rv.scrollToPosition(rows(rv));
        phone.pump(200);
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        phone.until("the new first page", 10000, () -> "新的回忆".equals(text(rv, 0, R.id.text_category_title)));
        assertEquals(10, rows(rv));
    }

    @Test
    public void emptyListsShowEmptyWithoutAnError() {
        NewMainActivity main = phone.startAs(me);
        RecyclerView mine = list(fragment(main, FavoriteStoryFragment.class));
        RecyclerView feed = nearbyPage(main, 0);
        phone.pump(200);
        // Both pages must finish their first refresh before the counts are read. Otherwise 0 rows
        // could just mean no answer yet.
        phone.until("both pages answered", 10000, () -> !refreshing(main, FavoriteStoryFragment.class)
                && !refreshing(main, NearbyStoryFragment.class));
        assertEquals(0, rows(mine));
        assertEquals(0, rows(feed));
        // getTextOfLatestToast is null when no toast was shown, so this checks that no error
        // message appeared.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    boolean refreshing(NewMainActivity main, Class<? extends Fragment> page) {
        return ((SwipeRefreshLayout) fragment(main, page).getView().findViewById(R.id.refresh_common)).isRefreshing();
    }

    @Test
    public void openingMyMemoShowsItsSlicesAndTheOrderToggles() throws Exception {
        // Twelve slices, so the slice screen pages them as 10 and then 2, newest first.
        String[] slices = new String[12];
        for (int i = 0; i < 12; i++) slices[i] = "片断" + i;
        memo(me, "我的回忆", "0", "1", slices);
        RecyclerView mine = myPage(phone.startAs(me), 1);
        row(mine, 0).performClick();
        RecyclerView rv = slicesOf(FavoriteSliceActivity.class, 10);
        assertEquals("我的回忆", ((TextView) phone.top().findViewById(R.id.text_category_title)).getText().toString());
        assertEquals("片断11", text(rv, 0, R.id.text_feed_words));
        loadMore(rv, 12);
        assertEquals("片断0", text(rv, 11, R.id.text_feed_words));
        // Toggling the order puts the oldest slice first among the rows already loaded.
        phone.top().findViewById(R.id.check_category_direction).performClick();
        phone.pump(200);
        assertEquals("片断0", text(rv, 0, R.id.text_feed_words));
    }

    @Test
    public void openingAPublicMemoShowsItsAuthorAndSlices() throws Exception {
        String mid = memo(other, "公开回忆", "0", "2", "第一段");
        byte[] background = png(300, 200);
        // The background goes up as index 1, file type 9 under sid "0". It is later looked up at
        // the download path built with those same values.
        upload(other, mid, "0", 1, 9, background);
        // This slice sets Picture to "1", and its SID from the reply ties the photo upload and the
        // download path to it.
        String sid = send(0x79, "UID", other, "MID", mid, "SID", "0", "Time", "2024-05-01 10:00:00", "Words", "第二段",
                "Picture", "1", "Video", "0", "Audio", "0", "MemoUID", other).get("SID").getAsString();
        byte[] photo = png(90, 90);
        upload(other, mid, sid, 1, 1, photo); // the app uploads the photo; the server keeps its thumbnail
        row(nearbyPage(phone.startAs(me), 1), 0).performClick();
        RecyclerView rv = slicesOf(NearbySliceActivity.class, 2);
        assertEquals("别人", ((TextView) phone.top().findViewById(R.id.text_view_category_username)).getText().toString());
        assertEquals("第二段", text(rv, 0, R.id.text_nearby_feed_words));
        assertEquals("第一段", text(rv, 1, R.id.text_nearby_feed_words));
        // Both files are downloaded in the background, so the bytes are polled until they match
        // the uploads.
        phone.until("the downloaded background and photo", 10000,
                () -> sameFile(FileUtils.getDownloadPicturePath(other, mid, "0", 1, 9), background)
                        && sameFile(FileUtils.getDownloadPicturePath(other, mid, sid, 1, 0), photo));
    }

    @Test
    public void longPressOnASliceCopiesItsText() throws Exception {
        memo(other, "公开回忆", "0", "2", "请复制这段话");
        row(nearbyPage(phone.startAs(me), 1), 0).performClick();
        RecyclerView rv = slicesOf(NearbySliceActivity.class, 1);
        // The long press is on the words view itself, not on the row.
        row(rv, 0).findViewById(R.id.text_nearby_feed_words).performLongClick();
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) phone.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("请复制这段话", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aNewMemoMessageOpensThatMemo() throws Exception {
        // The same command as in the start-chain test, where it leads to other showing up in my
        // follower table. It is sent before the memo so that the memo produces a pushed message.
        send(0x4F, "UID", me, "PUID", other, "Request", "2", "Words", "");
        String[] slices = new String[12];
        // Eleven old slices and one newest slice make 12, so the first page holds 10 rows with the
        // newest on top.
        for (int i = 0; i < 11; i++) slices[i] = "片断" + i;
        slices[11] = "新片断";
        memo(other, "给关注者的回忆", "0", "3", slices);
        NewMainActivity main = phone.startAs(me);
        phone.until("the pushed message", 5000, () -> SharedPreferenceUtility.getShareBadge(phone.app, me) == 1);
        main.findViewById(R.id.ll_menu_share).performClick();
        phone.waitFor(MemoShareMessageListActivity.class, 5000);
        RecyclerView messages = list(phone.top().getWindow().getDecorView());
        phone.until("the message", 5000, () -> messages.getAdapter().getItemCount() == 1);
        row(messages, 0).performClick();
        RecyclerView rv = slicesOf(MessageSliceActivity.class, 10);
        assertEquals("给关注者的回忆", ((TextView) phone.top().findViewById(R.id.text_category_title)).getText().toString());
        assertEquals("新片断", text(rv, 0, R.id.text_nearby_feed_words));
        // the order toggled before the last page came: the oldest comes first, and paging reaches the newest
        phone.top().findViewById(R.id.check_category_direction).performClick();
        phone.until("the oldest first", 10000, () -> "片断0".equals(text(rv, 0, R.id.text_nearby_feed_words)));
        // Paging after the toggle keeps the oldest-first order, so the newest slice ends up as the
        // twelfth row.
        loadMore(rv, 12);
        assertEquals("新片断", text(rv, 11, R.id.text_nearby_feed_words));
    }

    @Test
    public void aMemoOnSomeonesProfileOpensWithItsSlices() throws Exception {
        // Two type-4 memos, one public and one with OpenStat "2". The profile list must show only
        // the public one.
        memo(other, "TA的公开回忆", "0", "4", "TA的片断");
        memo(other, "TA的私密回忆", "2", "4", "看不到");
        // Tapping the author area of the only feed row opens that user's profile instead of the
        // memo.
        row(nearbyPage(phone.startAs(me), 1), 0).findViewById(R.id.rl_nearby_category_person).performClick();
        ProfileActivity profile = phone.waitFor(ProfileActivity.class, 5000);
        // The profile's memo list appears only after the expand control is tapped, so it is
        // searched for after that click.
        profile.findViewById(R.id.image_expand).performClick();
        phone.until("the profile's memos", 10000, () -> list(profile.getWindow().getDecorView()) != null
                && rows(list(profile.getWindow().getDecorView())) == 1);
        RecyclerView memos = list(profile.getWindow().getDecorView());
        assertEquals("TA的公开回忆", text(memos, 0, R.id.text_story_title));
        row(memos, 0).performClick();
        RecyclerView rv = slicesOf(ProfileFavoriteSliceActivity.class, 1);
        assertEquals("TA的片断", text(rv, 0, R.id.text_nearby_feed_words));
    }
}
