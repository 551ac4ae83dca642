/*
 * Tests of memo search from the main toolbar and of user search from the follow list. Memos are
 * put on the server through FeedsTest.memo before the app starts, and result rows are counted
 * through FeedsTest's list helpers on whichever activity is on top. searchMemos is the shared step
 * for memos: it types a keyword, fires the keyboard's search action and waits for an exact row
 * count. The user search is driven through its button, its result label and its adapter's item
 * count.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lanletix.memo.activity.SearchUserActivity;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.main.SearchStoryActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.activity.relation.FollowerListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching my memos from the main screen, and users from the follow list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    private RecyclerView results() {
        // This reads the top activity, so the same call follows the screen when a result opens
        // another activity.
        return FeedsTest.list(phone.top().getWindow().getDecorView());
    }

    private void searchMemos(EditText box, String keyword, int rows) {
        box.setText(keyword);
        // The keyboard's search action is what starts the search; setting the text alone does not.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait asks for an exact count, so both extra and missing rows fail after 10 s, with
        // the keyword in the message.
        phone.until(rows + " results for " + keyword, 10000, () -> FeedsTest.rows(results()) == rows);
    }

    @Test
    public void searchFindsMyMemosAndASecretOnlyByItsFullName() throws Exception {
        String me = phone.user("+8613700000011", "secret1", "搜索者");
        String other = phone.user("+8613700000012", "secret2", "别人");
        FeedsTest.memo(me, "海边的旅行", "0", "4", "沙滩");
        FeedsTest.memo(me, "山里的旅行", "2", "4");
        FeedsTest.memo(me, "我的秘密", "3", "6", "只给自己");
        // The other user's memo also holds the keyword, so the count of 2 below shows that only my
        // memos are searched.
        FeedsTest.memo(other, "别人的旅行", "0", "4");
        NewMainActivity main = phone.startAs(me);
        main.findViewById(R.id.image_toolbar_right_icon).performClick();
        SearchStoryActivity search = phone.waitFor(SearchStoryActivity.class, 5000);
        EditText box = search.findViewById(R.id.edit_text_search_content);

        searchMemos(box, "旅行", 2);
        // Part of the secret memo's title finds nothing, while the full title in the next search
        // finds exactly that memo.
        searchMemos(box, "秘密", 0);
        searchMemos(box, "我的秘密", 1);
        // Opening the single result leads to a screen whose list must show that memo's one slice.
        FeedsTest.row(phone, results(), 0).performClick();
        RecyclerView slices = FeedsTest.list(phone.waitFor(FavoriteSliceActivity.class, 5000).getWindow().getDecorView());
        phone.until("the secret's slice", 10000, () -> FeedsTest.rows(slices) == 1);
    }

    @Test
    public void searchFindsUsersByNameOrPhoneAndSaysWhenNoneMatch() {
        String me = phone.user("+8613700000021", "secret1", "找人的人");
        phone.user("+8613712345678", "secret2", "寻人甲");
        NewMainActivity main = phone.startAs(me);
        main.findViewById(R.id.ll_menu_follower).performClick();
        phone.waitFor(FollowerListActivity.class, 5000).findViewById(R.id.image_toolbar_right_icon).performClick();
        SearchUserActivity search = phone.waitFor(SearchUserActivity.class, 5000);
        // The header has to be tapped before the search box is used.
        search.findViewById(R.id.rl_search_header_view).performClick();
        EditText box = search.findViewById(R.id.edit_text_search_content);
        TextView label = search.findViewById(R.id.text_search_result_label);
        RecyclerView list = search.findViewById(R.id.recycler_view_search_result);

        box.setText("寻人甲");
        search.findViewById(R.id.text_search_ok).performClick();
        // The adapter's item count is read instead of the child views, so rows still being laid
        // out are counted too.
        phone.until("the user found", 10000, () -> list.getAdapter().getItemCount() == 1);
        assertEquals("搜索'寻人甲'的结果", label.getText().toString());
        box.setText("没有这个人");
        search.findViewById(R.id.text_search_ok).performClick();
        phone.until("the no-match label", 10000, () -> label.getText().toString().startsWith("抱歉"));
        // After a search with no match, the rows from the previous search must be cleared and not
        // left under the new label.
        assertEquals("no rows of the last search stay under it", 0, list.getAdapter().getItemCount());
        // This searches by the account's digits without the leading "+86" the account was created
        // with.
        box.setText("13712345678");
        search.findViewById(R.id.text_search_ok).performClick();
        phone.until("the user found by phone", 10000, () -> label.getText().toString().contains("13712345678"));
        // The view holder exists because the wait above already saw the label of this search.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        phone.waitFor(ProfileActivity.class, 5000);
    }
}
