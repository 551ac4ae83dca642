/*
 * Exercises comments and likes on a memo, mostly as seen by another user. users() registers the
 * owner 阿明 and me 阿红 and makes the owner's memo "海边" on the test server. openFromNearby logs in as
 * me and opens that memo from the nearby list, and openComments moves on to its comment screen.
 * The tests act on screens and then read the server's store through SocialSupport: comments, Likes
 * arrays and uploaded files named f_<owner>_<mid>_0_<cid>_<kind>. A later test checks what the
 * owner sees on a restarted Phone. The Gallery provider and picture() supply a device picture for
 * the photo picker.
 */
package com.lanletix.memo;

import static com.lanletix.memo.SocialSupport.choose;
import static com.lanletix.memo.SocialSupport.click;
import static com.lanletix.memo.SocialSupport.comment;
import static com.lanletix.memo.SocialSupport.find;
import static com.lanletix.memo.SocialSupport.inRow;
import static com.lanletix.memo.SocialSupport.memo;
import static com.lanletix.memo.SocialSupport.store;
import static com.lanletix.memo.SocialSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.CommentLargeImageActivity;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.LikeListActivity;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.main.NearbySliceActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.message.InteractionMessageListActivity;
import com.lanletix.memo.dao.MemoDao;
import com.lanletix.memo.tools.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Comments and likes on a memo another user made. */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

    /**
     * Not final, because one test stops this Phone and replaces it with the owner's.
     */
    private Phone phone = new Phone();
    /**
     * Set by users(); mid is the memo's ID on the server.
     */
    private String owner;
    private String me;
    private String mid;

    @After
    public void tearDown() {
        phone.stop();
    }

    /** 阿明 (the owner) has a public memo "海边"; I am 阿红. */
    private void users() {
        owner = phone.user("+8613800000011", "pw", "阿明");
        me = phone.user("+8613800000012", "pw", "阿红");
        mid = memo(owner, "海边");
    }

    /** The owner's memo, opened by me from the nearby list. */
    private NearbySliceActivity openTheMemo() {
        users();
        return openFromNearby();
    }

    /**
     * The bottom right button switches the main screen to the nearby list, which is polled until
     * the memo's title appears.
     */
    private NearbySliceActivity openFromNearby() {
        NewMainActivity main = phone.startAs(me);
        main.findViewById(R.id.image_bottom_right).performClick();
        phone.until("the memo in the nearby list", 10000, () -> text(main, "海边") != null);
        click(text(main, "海边"));
        return phone.waitFor(NearbySliceActivity.class, 5000);
    }

    private CommentListActivity openComments(NearbySliceActivity memo) {
        memo.findViewById(R.id.image_button_category_comment).performClick();
        CommentListActivity comments = phone.waitFor(CommentListActivity.class, 5000);
        // The send bar appears after the screen opens, so its presence is awaited before any test
        // types into it.
        phone.until("the send bar", 5000, () -> comments.findViewById(R.id.edit_text_send_content) != null);
        return comments;
    }

    @Test
    public void commentsOfAMemoAreListed() {
        users();
        comment(owner, mid, "欢迎来看", "0");
        CommentListActivity comments = openComments(openFromNearby());
        phone.until("the comment", 5000, () -> text(comments, "欢迎来看") != null);
        assertNotNull(text(comments, "阿明"));
        // The count label shows one comment.
        assertNotNull(text(comments, "评论 1"));
    }

    @Test
    public void textCommentGoesOnTopAndToTheOwner() {
        CommentListActivity comments = openComments(openTheMemo());
        comments.findViewById(R.id.text_send_ok).performClick();
        // Sending with an empty field is refused with a toast and nothing reaches the server.
        assertEquals("不能发送空内容", ShadowToast.getTextOfLatestToast());
        ((EditText) comments.findViewById(R.id.edit_text_send_content)).setText("真好看");
        comments.findViewById(R.id.text_send_ok).performClick();
        phone.until("the comment shown", 5000, () -> text(comments, "真好看") != null);
        JsonObject c = only(mid);
        assertEquals("真好看", c.get("Words").getAsString());
        assertEquals(me, c.get("UID").getAsString());
        // The server holds exactly one comment, with my words and UID, and the count label reads
        // 1.
        assertNotNull(text(comments, "评论 1"));
    }

    @Test
    public void photoCommentUploadsThePicture() throws Exception {
        File picture = picture();
        // Registers Gallery under the MediaStore authority, so the picker's query finds one
        // picture with ID 1.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Opening that picture's content URI reads the PNG written by picture().
        shadowOf(phone.app.getContentResolver()).registerInputStreamSupplier(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"), () -> open(picture));
        CommentListActivity comments = openComments(openTheMemo());
        comments.findViewById(R.id.image_button_send_media).performClick();
        phone.pump(300);
        choose("相册");
        PhotoGridActivity grid = phone.waitFor(PhotoGridActivity.class, 5000);
        RecyclerView rv = grid.findViewById(R.id.recycler_photo_grid);
        // The grid shows the single picture from Gallery.
        phone.until("the gallery", 5000, () -> rv.getChildCount() == 1);
        rv.getChildAt(0).performClick();
        grid.findViewById(R.id.text_toolbar_right).performClick();
        phone.waitFor(CommentListActivity.class, 5000);
        phone.until("the comment", 5000, () -> only(mid) != null);
        String cid = only(mid).get("CID").getAsString();
        // The comment is marked as having a picture.
        assertEquals("1", only(mid).get("Picture").getAsString());
        // Kind 6 is the full picture, the same as the copy named "6" in the photo test below. The
        // upload is done once the server's file matches the picked file's size.
        File kept = new File(store().filesDir(), "f_" + owner + "_" + mid + "_0_" + cid + "_6");
        phone.until("the upload", 10000, () -> kept.length() == picture.length());
    }

    @Test
    public void voiceCommentUploadsTheRecording() throws Exception {
        CommentListActivity comments = openComments(openTheMemo());
        comments.findViewById(R.id.image_button_send_audio).performClick();
        AudioRecordActivity rec = phone.waitFor(AudioRecordActivity.class, 5000);
        rec.findViewById(R.id.button_audio_record).performClick();
        // The recorder is private, so reflection reaches it for its Robolectric shadow's output
        // path.
        Field f = AudioRecordActivity.class.getDeclaredField("mMediaRecorder");
        f.setAccessible(true);
        String out = shadowOf((MediaRecorder) f.get(rec)).getOutputPath();
        try (FileOutputStream o = new FileOutputStream(out)) { // what the microphone would have written
            o.write(new byte[3000]);
        }
        // The first click starts recording and the second, 1.5 s later, stops it; the toolbar then
        // sends.
        phone.pump(1500);
        rec.findViewById(R.id.button_audio_record).performClick();
        rec.findViewById(R.id.text_toolbar_right).performClick();
        phone.waitFor(CommentListActivity.class, 5000);
        phone.until("the comment", 5000, () -> only(mid) != null);
        String cid = only(mid).get("CID").getAsString();
        assertEquals("1", only(mid).get("Audio").getAsString());
        // A voice comment is kept as kind 8, with the 3000 bytes written above.
        File kept = new File(store().filesDir(), "f_" + owner + "_" + mid + "_0_" + cid + "_8");
        phone.until("the upload", 10000, () -> kept.length() == 3000);
    }

    @Test
    public void myCommentCanBeDeleted() {
        users();
        comment(me, mid, "写错了", "0");
        CommentListActivity comments = openComments(openFromNearby());
        phone.until("the comment", 5000, () -> text(comments, "写错了") != null);
        // Only the comment's own writer gets a 删除 button; this comment is mine.
        click(text(comments, "删除"));
        phone.until("the comment gone", 5000, () -> text(comments, "写错了") == null);
        assertNull(only(mid));
        // The server no longer has the comment, and the count label reads 0.
        assertNotNull(text(comments, "评论 0"));
    }

    @Test
    public void likeTurnsTheHeartYellow() {
        NearbySliceActivity memo = openTheMemo();
        memo.findViewById(R.id.image_button_category_like).performClick();
        phone.until("the like", 5000, () -> store().memos.get(mid).getAsJsonArray("Likes").size() == 1);
        // The server's Likes array for the memo holds liker UIDs, here only mine.
        assertEquals(me, store().memos.get(mid).getAsJsonArray("Likes").get(0).getAsString());
        ImageView heart = memo.findViewById(R.id.image_button_category_like);
        phone.until("the yellow heart", 5000,
                () -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.yellow_heart);
    }

    @Test
    public void aSecondLikeSaysAlreadyLiked() {
        NearbySliceActivity memo = openTheMemo();
        // The server already lists me as a liker, so the click meets a refusal.
        store().memos.get(mid).getAsJsonArray("Likes").add(me); // liked meanwhile on another phone
        memo.findViewById(R.id.image_button_category_like).performClick();
        phone.until("the toast", 5000, () -> "你已经点过赞了!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOwnerSeesWhoLikedIt() {
        users();
        store().memos.get(mid).getAsJsonArray("Likes").add(me);
        NewMainActivity main = phone.startAs(owner);
        phone.until("my memo", 10000, () -> text(main, "海边") != null);
        click(text(main, "海边"));
        // The owner opens their own memo as FavoriteSliceActivity, not NearbySliceActivity.
        FavoriteSliceActivity memo = phone.waitFor(FavoriteSliceActivity.class, 5000);
        phone.until("the like button", 5000, () -> memo.findViewById(R.id.image_button_category_like) != null);
        // For the owner, the like button opens the list of likers rather than liking.
        memo.findViewById(R.id.image_button_category_like).performClick();
        CommentListActivity likes = phone.waitFor(CommentListActivity.class, 5000);
        phone.until("the liker", 5000, () -> text(likes, "阿红") != null);
        assertNotNull(text(likes, "点赞 1"));
        // the likers' grid, which no screen opens
        likes.startActivity(new Intent(likes, LikeListActivity.class).putExtra("userId", owner)
                .putExtra("PUID", owner).putExtra("MID", mid).putExtra("LUID", "0"));
        // Started with userId and PUID as the owner, the memo's MID and LUID "0", the grid shows
        // the one liker and a sentence with the count.
        LikeListActivity grid = phone.waitFor(LikeListActivity.class, 5000);
        phone.until("the liker", 5000, () -> text(grid, "阿红") != null);
        assertNotNull(text(grid, "共有1用户喜欢这条回忆"));
    }

    @Test
    public void aCommentPhotoOpensFullSizeAndIsSaved() throws Exception {
        users();
        String cid = comment(owner, mid, "", "1");
        // The server's name for this comment's files; the suffix picks the kind.
        String kept = new File(store().filesDir(), "f_" + owner + "_" + mid + "_0_" + cid + "_").getPath();
        Files.copy(picture().toPath(), new File(kept + "6").toPath()); // the picture and its thumbnail
        Files.copy(picture().toPath(), new File(kept + "5").toPath());
        CommentListActivity comments = openComments(openFromNearby());
        // The app's local copy of the full picture, which appears once the list has loaded it.
        String full = FileUtils.getDownloadPicturePath(owner, mid, "0", Integer.parseInt(cid), 6);
        phone.until("the picture loaded", 10000, () -> new File(full).isFile());
        comments.findViewById(R.id.image_comment_picture).performClick();
        CommentLargeImageActivity large = phone.waitFor(CommentLargeImageActivity.class, 5000);
        phone.pump(300);
        View photo = find(large.getWindow().getDecorView(), v -> v instanceof uk.co.senab.photoview.PhotoView);
        long t = SystemClock.uptimeMillis(); // a long press
        photo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // 800 ms between down and up makes a long press on the photo, which offers to save it.
        phone.pump(800);
        photo.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 100, 0));
        phone.pump(300);
        choose("保存到相册");
        phone.until("the toast", 5000, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theOwnerSeesTheCountsAndTheMessages() {
        CommentListActivity comments = openComments(openTheMemo());
        ((EditText) comments.findViewById(R.id.edit_text_send_content)).setText("真好看");
        comments.findViewById(R.id.text_send_ok).performClick();
        phone.until("the comment", 5000, () -> only(mid) != null);
        comments.finish();
        NearbySliceActivity memo = phone.waitFor(NearbySliceActivity.class, 5000);
        memo.findViewById(R.id.image_button_category_like).performClick();
        phone.until("the like", 5000, () -> store().memos.get(mid).getAsJsonArray("Likes").size() == 1);
        // My phone is stopped and replaced by a new one for the owner. onCreate runs again so the
        // app starts as a new process would.
        phone.stop();

        phone = new Phone();
        phone.app.onCreate(); // the owner's phone: the app process starts again
        NewMainActivity main = phone.startAs(owner);
        phone.until("my memo", 10000, () -> text(main, "海边") != null);
        // Both the comment count and the like count in the owner's memo row read 1.
        assertEquals("1", inRow(text(main, "海边"), R.id.text_story_comment).getText().toString());
        assertEquals("1", inRow(text(main, "海边"), R.id.text_story_like).getText().toString());
        main.findViewById(R.id.image_main_open_menu).performClick();
        main.findViewById(R.id.ll_menu_interaction).performClick();
        InteractionMessageListActivity messages = phone.waitFor(InteractionMessageListActivity.class, 5000);
        phone.until("the messages", 5000, () -> text(messages, "\"阿红\"评论了回忆:") != null);
        // The interaction list has one entry for my comment and one for my like.
        assertNotNull(text(messages, "\"阿红\"点赞了回忆:"));
    }

    @Test
    public void aDeletedMemoCanNeitherBeReadNorCommented() {
        NearbySliceActivity memo = openTheMemo();
        // The memo is gone from the server after the memo screen was opened but before its
        // comments are asked for.
        store().memos.remove(mid); // the owner deleted it meanwhile
        CommentListActivity comments = openComments(memo);
        phone.until("the notice", 5000, () -> ShadowToast.showedToast("此回忆已被删除，无法查看评论"));
        ((EditText) comments.findViewById(R.id.edit_text_send_content)).setText("还在吗");
        comments.findViewById(R.id.text_send_ok).performClick();
        phone.until("the refusal", 5000, () -> "此回忆当前无法评论".equals(ShadowToast.getTextOfLatestToast()));
        // The refused comment never reached the server.
        assertNull(only(mid));
    }

    @Test
    public void aLikeWhileTheOwnerIsOnlineUpdatesTheirCounts() throws Exception {
        users();
        NewMainActivity main = phone.startAs(owner);
        phone.until("my memo", 10000, () -> text(main, "海边") != null);
        MemoDao kept = new MemoDao(phone.app, owner);
        phone.until("my memo kept", 5000, () -> kept.queryAllMemo().size() == 1);
        // Sends message 0x5B with liker, owner and memo IDs, as a like would arrive while the
        // owner is online.
        SocialSupport.send(0x5B, "{\"UID\":\"" + me + "\",\"PUID\":\"" + owner + "\",\"MID\":\"" + mid + "\"}");
        TextView likes = inRow(text(main, "海边"), R.id.text_story_like);
        phone.until("the like counted", 5000, () -> "1".equals(likes.getText().toString()));
        // The new count is written to the stored memo as well as shown in the row.
        phone.until("the like kept", 5000, () -> "1".equals(kept.queryAllMemo().get(0).getThumbupNum()));
    }

    /** The one comment the server keeps on the memo, or null. */
    private static JsonObject only(String mid) {
        JsonObject found = null;
        for (JsonObject c : store().comments.values()) {
            if (mid.equals(c.get("MID").getAsString())) {
                assertNull("one comment", found);
                found = c;
            }
        }
        return found;
    }

    /**
     * Writes a 40 by 30 PNG of one color to a temporary file, giving the picker and the copies
     * real image bytes.
     */
    private static File picture() throws IOException {
        File f = File.createTempFile("gallery", ".png");
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /**
     * The stream supplier cannot throw a checked exception, so an IOException is rethrown
     * unchecked.
     */
    private static FileInputStream open(File f) {
        try {
            return new FileInputStream(f);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The device's picture collection, holding one picture (id 1). */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and order; every query returns one row with _ID
         * 1.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            c.addRow(new Object[]{1L});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as PNG, which picture() writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update return 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
