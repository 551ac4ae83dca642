/*
 * Drives the app's member screens for a shared memo under Robolectric. Each test seeds users and a
 * memo into the server store, opens the member grid, acts on a tile and then checks both the store
 * and the phone's local cache. The members helper fixes the navigation order: start as a user,
 * wait for the memo in the list, open its slice screen, then tap the group view to reach
 * MemberListActivity. tearDown stops the Phone after each test.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.member.MemberListActivity;

import java.util.List;

import memo.server.Json;
import memo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The members of a shared memo. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Phone, which
     * tearDown stops.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    /** The owner sees the member grid and invites a user found by name. */
    @Test
    public void inviteAMember() {
        String owner = phone.user("+8613700000001", "secret1", "阿甲");
        String other = phone.user("+8613700000002", "secret2", "阿乙");
        // The owner is the only member, so the grid holds the owner's tile plus the add tile,
        // which is why two tiles are expected below.
        String mid = memo("合照", owner);
        RecyclerView grid = members(owner, "合照");
        assertEquals(2, tiles(grid));
        assertNotNull(PostingTest.findText(grid, "阿甲"));
        // Tile 0 is the owner, and its master marker is shown because the first member seeded is
        // the admin.
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(0).findViewById(R.id.image_member_master).getVisibility());
        // With the owner as the only member, tile 1 is the add tile, and clicking it opens
        // SelectMemberActivity.
        grid.getChildAt(1).performClick();
        android.app.Activity select = phone.waitFor(com.lanletix.memo.activity.member.SelectMemberActivity.class, 5000);
        EditText search = select.findViewById(R.id.edit_text_search_content);
        search.setText("阿乙");
        // The lookup is started by the IME search action, so the test fires that action after
        // setting the text and then waits for the invite button to show in the result.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        phone.until("the search result", 5000, () -> select.findViewById(R.id.text_member_invite) != null
                && select.findViewById(R.id.text_member_invite).isShown());
        select.findViewById(R.id.text_member_invite).performClick();
        // The 300 ms pump lets the confirm dialog appear before its 确定 button is tapped.
        phone.pump(300);
        PostingTest.tapText("确定");
        phone.until("the invite toast", 5000, () -> "邀请已发送,等待对方确认".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject memo = phone.server().store().memos.get(mid);
        // Until the invitee accepts, the invitee is listed under Invited, not Members.
        assertEquals(List.of(other), Json.strings(memo, "Invited"));
        // The invitee gets an Interaction note of Type 3, the same shape that acceptAnInvitation
        // seeds by hand.
        assertEquals("3", Json.str(note(other, "Interaction"), "Type"));
    }

    /** The invited user accepts from their interaction messages and the memo is theirs too. */
    @Test
    public void acceptAnInvitation() {
        String owner = phone.user("+8613700000003", "secret3", "阿丙");
        String other = phone.user("+8613700000004", "secret4", "阿丁");
        String mid = memo("旅行团", owner);
        // Instead of using the invite screen, this writes the state an invite leaves: the invitee
        // under Invited and an Interaction note addressed to them, all while holding the store's
        // monitor, which Peer.follow and Peer.pending also take.
        synchronized (phone.server().store()) {
            JsonObject memo = phone.server().store().memos.get(mid);
            memo.add("Invited", Json.array(List.of(other)));
            // The new key is used both as the note's key and as the item's Id.
            String id = phone.server().store().newId();
            // what SHARE_INVITE keeps for the invitee
            phone.server().store().notes.put(id, Json.obj("To", other, "Kind", "Interaction", "Item", Json.obj(
                    "IsRead", "0", "UID", owner, "MID", mid, "MUID", owner, "UserName", "阿丙", "Type", "3", "CID", "0",
                    "Number", "0", "NodeName", "旅行团", "Time", Store.now(), "IsAgreed", 0, "Id", id)));
        }
        com.lanletix.memo.activity.main.NewMainActivity main = phone.startAs(other);
        // The server drops the note once the phone has taken it, so waiting for note(...) to
        // return null waits for delivery; 10 s allows for the app's start.
        phone.until("the invitation delivered", 10000, () -> note(other, "Interaction") == null);
        main.findViewById(R.id.ll_menu_interaction).performClick();
        android.app.Activity messages = phone.waitFor(com.lanletix.memo.activity.message.InteractionMessageListActivity.class, 5000);
        phone.until("the invitation listed", 5000, () -> PostingTest.findText(messages.getWindow().getDecorView(), "旅行团") != null);
        // the inviter's avatar request answered first: a reply read together with a file frame is lost
        phone.pump(1000);
        messages.findViewById(R.id.text_member_invite).performClick();
        // The click only sends the accept, so membership is polled in the store.
        phone.until("joined", 5000, () -> Json.strings(phone.server().store().memos.get(mid), "Members").contains(other));
        // Accepting sends the owner an Interaction note of Type 4.
        assertEquals("4", Json.str(note(owner, "Interaction"), "Type"));
        // The joined memo must also reach the local cache; the loop scans every cached memo for
        // this MID and fails the wait if none matches.
        phone.until("the memo kept on the phone", 5000, () -> {
            for (com.lanletix.memo.modle.entity.MemoFeedBean m : com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllLocalMemo()) {
                if (mid.equals(m.getMID())) return true;
            }
            return false;
        });
    }

    /** The admin removes a member. */
    @Test
    public void removeAMember() {
        String owner = phone.user("+8613700000005", "secret5", "阿戊");
        String other = phone.user("+8613700000006", "secret6", "阿己");
        // Both users are seeded as members, with the owner first as admin, so the grid shows two
        // member tiles plus the add tile.
        String mid = memo("同学会", owner, other);
        RecyclerView grid = members(owner, "同学会");
        assertEquals(3, tiles(grid));
        // Tile 1 is now the other member. Clicking it opens a menu whose 移除成员 entry leads to a
        // confirm dialog, and each step gets 300 ms to show.
        grid.getChildAt(1).performClick();
        phone.pump(300);
        PostingTest.tapText("移除成员");
        phone.pump(300);
        PostingTest.tapText("确定");
        phone.until("the removed toast", 5000, () -> "移除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Only the owner is left in Members, and the removed user gets an Interaction note of Type
        // 6.
        assertEquals(List.of(owner), Json.strings(phone.server().store().memos.get(mid), "Members"));
        assertEquals("6", Json.str(note(other, "Interaction"), "Type"));
        // The grid reloads after the toast, so it is polled until two tiles remain: the owner and
        // the add tile.
        phone.until("the grid refreshed", 5000, () -> tiles(grid) == 2);
        // On the owner's phone the memo stays cached with MulMemo 0; if the memo is missing, the
        // lambda returns false and the wait fails.
        phone.until("the memo kept as no longer shared", 5000, () -> {
            for (com.lanletix.memo.modle.entity.MemoFeedBean m : com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllLocalMemo()) {
                if (mid.equals(m.getMID())) return m.getMulMemo() == 0;
            }
            return false;
        });
    }

    /** The admin hands the admin role to another member. */
    @Test
    public void handOverAdmin() {
        String owner = phone.user("+8613700000007", "secret7", "阿庚");
        String other = phone.user("+8613700000008", "secret8", "阿辛");
        String mid = memo("球队", owner, other);
        RecyclerView grid = members(owner, "球队");
        // As in removeAMember, tile 1 is the other member; 设为管理员 in its menu leads to a confirm
        // dialog.
        grid.getChildAt(1).performClick();
        phone.pump(300);
        PostingTest.tapText("设为管理员");
        phone.pump(300);
        PostingTest.tapText("确定");
        phone.until("the handed-over toast", 5000, () -> "移交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Master in the store moves to the other user, who gets a Share note, not an Interaction
        // note, of Type 5.
        assertEquals(other, Json.str(phone.server().store().memos.get(mid), "Master"));
        assertEquals("5", Json.str(note(other, "Share"), "Type"));
        // The pump lets the grid rebind, so the master marker moves from tile 0 to tile 1.
        phone.pump(300);
        assertEquals(android.view.View.VISIBLE, grid.getChildAt(1).findViewById(R.id.image_member_master).getVisibility());
        assertEquals(android.view.View.GONE, grid.getChildAt(0).findViewById(R.id.image_member_master).getVisibility());
    }

    /** Starts as uid, opens the memo and its member grid (D11). */
    private RecyclerView members(String uid, String name) {
        // Each step waits for the screen it needs: the memo's name in the top activity's list,
        // then the seeded slice text 第一段, before the group view is tapped.
        phone.startAs(uid);
        phone.until("the memo in the list", 5000, () -> PostingTest.findText(phone.top().getWindow().getDecorView(), name) != null);
        PostingTest.tapText(name);
        FavoriteSliceActivity slices = phone.waitFor(FavoriteSliceActivity.class, 5000);
        phone.until("the slice", 5000, () -> PostingTest.findText(slices.getWindow().getDecorView(), "第一段") != null);
        slices.findViewById(R.id.fl_group_view).performClick();
        MemberListActivity list = phone.waitFor(MemberListActivity.class, 5000);
        RecyclerView grid = list.findViewById(R.id.recycler_view_common);
        // Waits for at least two tiles to be laid out; the extra 300 ms pump lets the rest bind
        // before callers count tiles.
        phone.until("the member grid", 5000, () -> tiles(grid) > 1);
        phone.pump(300);
        return grid;
    }

    /** Member tiles shown, the add tile included. */
    private static int tiles(RecyclerView grid) {
        int n = 0;
        // getChildCount covers only children that are laid out, and only those holding an avatar
        // view are counted.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (grid.getChildAt(i).findViewById(R.id.circle_image_member_avatar) != null) n++;
        }
        return n;
    }

    /** A private memo with one text slice, shared by the members (the first is owner and admin). */
    private String memo(String name, String... members) {
        // The fixed "2" and the slice text 第一段 go to the seeding helper; members() waits for that
        // slice text.
        return PostingTest.seedMemo(phone.server().store(), name, "2", "第一段", members);
    }

    private JsonObject note(String uid, String kind) {
        // Reads the store's note of that kind addressed to uid through PostingTest; the tests
        // treat null as nothing left pending.
        return PostingTest.note(phone.server().store(), uid, kind);
    }
}
