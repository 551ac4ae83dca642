/*
 * Tests the media screens end to end against the MemoServer that Phone.server() returns. They post
 * pictures, videos and audio from the device's media store or from a capture app, and they open,
 * download, play and save the media of slices that the static helpers memo and slice put straight
 * into the server's Store. Planted files are named f_<uid>_<mid>_<sid>_<index>_<type> in the
 * store's files directory. The tests then wait on the local paths that FileUtils builds from the
 * same ids. Robolectric shadows stand in for the outside world: media store rows, dialogs, toasts,
 * media metadata, the media player and video view, and results from external activities. Each test
 * registers its own user, and tearDown stops the phone.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.LargeImageActivity;
import com.lanletix.memo.activity.LargeImagePreviewActivity;
import com.lanletix.memo.activity.ModifyUserInfoActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.main.SearchStoryActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.ui.record.MediaRecorderActivity;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.imageio.ImageIO;

import memo.server.MemoServer;
import memo.server.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import uk.co.senab.photoview.PhotoView;

/** The media screens, fed by the server's files (0x43 → 0x44). */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * JUnit builds a fresh instance per test, so each test drives a new Phone.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * Encodes a w×h JPEG with a one-pixel diagonal, so pictures of different sizes have different
     * bytes to compare. The expression x*h/w picks the row for each column; for 60×40, column 30
     * lands on row 20. ImageIO failures are rethrown unchecked.
     */
    static byte[] jpeg(int w, int h) {
        try {
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < w; x++) image.setRGB(x, x * h / w, 0xFF8800);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A memo of uid on the server, as CREATE_STORY keeps it; returns its MID. */
    static String memo(String uid, String name, String openStat) {
        Store store = Phone.server().store();
        // Draws the id and inserts the memo under the store's monitor, so code that also
        // synchronizes on the store sees either no memo or the complete one.
        synchronized (store) {
            String mid = store.newId();
            JsonObject memo = new JsonObject();
            // Every field is stored as a string, including the numeric flags. openStat passes
            // through unchanged; the tests use "1" and, for the secret memo, "3".
            String[][] kv = {{"UID", uid}, {"MID", mid}, {"Time", Store.now()}, {"NodeName", name},
                    {"OpenStat", openStat}, {"StoryType", "1"}, {"Words", ""}, {"Background", "0"}, {"Scope", "0"},
                    {"Master", uid}};
            for (String[] p : kv) memo.addProperty(p[0], p[1]);
            // The member list holds only the owner, and the Circles, Invited and Likes lists start
            // empty.
            JsonArray members = new JsonArray();
            members.add(uid);
            memo.add("Members", members);
            for (String k : new String[]{"Circles", "Invited", "Likes"}) memo.add(k, new JsonArray());
            store.memos.put(mid, memo);
            return mid;
        }
    }

    /** A slice of the memo with its files (type → bytes per index), as uploads leave them; returns its SID. */
    static String slice(String uid, String mid, int pictures, String video, String audio, int[] types, byte[]... files) {
        // types must have at least as many entries as files, or types[i] throws.
        Store store = Phone.server().store();
        synchronized (store) {
            String sid = store.newId();
            JsonObject slice = new JsonObject();
            String[][] kv = {{"UID", uid}, {"MID", mid}, {"MemoUID", uid}, {"SID", sid}, {"Time", Store.now()},
                    {"Words", ""}, {"Picture", String.valueOf(pictures)}, {"Video", video}, {"Audio", audio}};
            for (String[] p : kv) slice.addProperty(p[0], p[1]);
            store.slices.put(sid, slice);
            for (int i = 0; i < files.length; i++) {
                // Types 2, 3 and 11 always take index 1. Other types cycle through 1..pictures by
                // position, and Math.max keeps pictures == 0 from dividing by zero. For example,
                // pictures 2 with types {1,1,0,0} gives indexes 1, 2, 1, 2, and pictures 0 with
                // types {2,11} gives 1 and 1.
                int index = types[i] == 2 || types[i] == 3 || types[i] == 11 ? 1 : i % Math.max(pictures, 1) + 1;
                // The name encodes uid, mid, sid, index and type, so each (index, type) pair gets
                // its own file and a repeated pair overwrites the earlier file.
                File f = new File(store.filesDir(), "f_" + uid + "_" + mid + "_" + sid + "_" + index + "_" + types[i]);
                try {
                    java.nio.file.Files.write(f.toPath(), files[i]);
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
            return sid;
        }
    }

    private static byte[] readAll(File f) {
        try {
            return java.nio.file.Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Picks a page by the file path in its PhotoView's tag rather than by child position, because
     * ViewPager's child order need not match page order. It throws if no attached page carries
     * that path.
     */
    private static PhotoView photo(LargeImageActivity large, String path) {
        ViewGroup pager = large.findViewById(R.id.hackviewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            PhotoView p = find(pager.getChildAt(i), PhotoView.class);
            if (path.equals(p.getTag())) return p;
        }
        throw new AssertionError("no page for " + path);
    }

    /** Holds a finger on the view past the long-press time. */
    private void longPress(View v) {
        // Both events share down time t, so they form one gesture. The pump between them is what
        // keeps the finger down.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        phone.pump(300);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        phone.pump(100);
    }

    /**
     * Depth-first search for a TextView whose text equals the argument exactly. It returns the
     * first match, or null if there is none.
     */
    private static TextView text(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a button of the action sheet on show. */
    private void sheet(String title) {
        phone.pump(100);
        // Searches only the most recent dialog. If no view there has exactly this text, text()
        // returns null and the click throws.
        text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), title).performClick();
        phone.pump(100);
    }

    /** Puts pictures into the device's media store, the first the newest. */
    private void devicePictures(byte[]... pictures) {
        // Each picture gets a media store row first and its bytes afterwards, written through the
        // row's uri.
        ContentResolver resolver = phone.app.getContentResolver();
        for (int i = 0; i < pictures.length; i++) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + i + ".jpg");
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // DATE_ADDED is set in a separate update to the base value minus i. Three pictures get
            // the base, base−1 and base−2, so the first argument sorts newest.
            ContentValues date = new ContentValues();
            date.put(MediaStore.Images.Media.DATE_ADDED, 1700000000L - i);
            resolver.update(uri, date, null, null);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                out.write(pictures[i]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Taps the pictures at these grid positions, in order, then "完成". */
    private void pick(int... positions) {
        // Each position is waited for before it is tapped, because a grid row has no view holder
        // until the list has laid it out.
        PhotoGridActivity grid = phone.waitFor(PhotoGridActivity.class, 5000);
        RecyclerView photos = grid.findViewById(R.id.recycler_photo_grid);
        // Taps happen in the order given. The tests rely on this: the chosen list keeps tap order.
        for (int p : positions) {
            phone.until("picture " + p, 5000, () -> row(photos, p) != null);
            row(photos, p).performClick();
            phone.pump(100);
        }
        TextView done = grid.findViewById(R.id.text_toolbar_right);
        done.performClick();
    }

    /** Opens the post menu's photo entry and chooses one of its sources. */
    private void postPhoto(NewMainActivity main, String source) {
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(100);
        main.findViewById(R.id.image_menu_item_photo).performClick();
        sheet(source);
    }

    /**
     * devicePictures(a, b, c) puts a first in the grid, so pick(2, 0) chooses c and then a. The
     * asserts below expect exactly that order in the "pictures" extra, as copies in the
     * done-picture directory.
     */
    @Test
    public void galleryPhotosArePreviewedBeforePosting() throws IOException {
        String uid = phone.user("+8613700000003", "pw", "小孙");
        byte[] a = jpeg(60, 40), b = jpeg(40, 60), c = jpeg(50, 50);
        devicePictures(a, b, c);
        SharedPreferenceUtility.setHaveShowPostFlag(phone.app);
        postPhoto(phone.startAs(uid), "相册");
        pick(2, 0);
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ArrayList<String> pictures = create.getIntent().getStringArrayListExtra("pictures");
        assertEquals(2, pictures.size());
        assertArrayEquals(c, readAll(new File(pictures.get(0))));
        assertArrayEquals(a, readAll(new File(pictures.get(1))));
        assertEquals(FileUtils.getDonePicturePath(), new File(pictures.get(0)).getParentFile());

        ViewGroup tiles = create.findViewById(R.id.grid_layout_create_story_photo);
        // Waits until at least two tiles exist before tapping the second.
        phone.until("two photo tiles", 5000, () -> tiles.getChildCount() >= 2);
        // Tapping the second tile opens the preview at index 1, which is why the counter reads
        // "2/2".
        tiles.getChildAt(1).performClick();
        LargeImagePreviewActivity preview = phone.waitFor(LargeImagePreviewActivity.class, 5000);
        assertEquals("2/2", ((TextView) preview.findViewById(R.id.text_large_image_preview_page)).getText().toString());
        ViewPager pager = preview.findViewById(R.id.view_pager_large_image_preview);
        assertEquals(1, pager.getCurrentItem());
        PhotoView shown = (PhotoView) pager.getChildAt(pager.getChildCount() - 1);
        phone.until("the photo shown", 5000, () -> shown.getDrawable() != null);
        preview.finish();

        // saved as a draft, its photos outlive the next purge of other users' media (30 minutes on)
        SharedPreferences clearTime = phone.app.getSharedPreferences("clt", 0);
        phone.until("the first purge", 5000, () -> clearTime.getLong("clt", 0) != 0);
        // A file named for user 9999 in the same directory. The second purge must remove it, while
        // the draft's two copies stay.
        File othersPhoto = new File(FileUtils.getDonePicturePath(), "picture_9999_1_1_1_0.jpg");
        assertTrue(othersPhoto.createNewFile());
        clearTime.edit().putLong("clt", 0).commit();
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("草稿");
        PostingTest.tapText("完成");
        phone.pump(300);
        PostingTest.tapText("缓存");
        phone.waitFor(NewMainActivity.class, 5000);
        phone.until("the second purge", 5000, () -> clearTime.getLong("clt", 0) != 0);
        assertFalse(othersPhoto.exists());
        assertTrue(new File(pictures.get(0)).isFile() && new File(pictures.get(1)).isFile());
    }

    @Test
    public void takenPhotoGoesToThePostAndAnAvatarIsCropped() throws IOException {
        String uid = phone.user("+8613700000004", "pw", "小周");
        devicePictures(jpeg(60, 40), jpeg(20, 20));
        SharedPreferenceUtility.setHaveShowPostFlag(phone.app);
        NewMainActivity main = phone.startAs(uid);
        postPhoto(main, "拍照");
        PhotoGridActivity camera = phone.waitFor(PhotoGridActivity.class, 5000);
        // phone.outside() collects intents that leave the app. The newest one must be the
        // image-capture request.
        phone.until("the camera", 5000, () -> !phone.outside().isEmpty());
        Intent capture = phone.outside().get(phone.outside().size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        byte[] taken = jpeg(80, 60);
        // Writes the "taken" bytes to the uri the app put in EXTRA_OUTPUT, then delivers
        // RESULT_OK. The post must read back exactly these bytes.
        try (OutputStream out = phone.app.getContentResolver().openOutputStream(
                (Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(taken);
        }
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, new Intent());
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ArrayList<String> pictures = create.getIntent().getStringArrayListExtra("pictures");
        assertEquals(1, pictures.size());
        assertArrayEquals(taken, readAll(new File(pictures.get(0))));
        create.finish();

        phone.waitFor(NewMainActivity.class, 5000);
        // The user entry lives in the fragment tagged "MenuFragment", not in the activity's own
        // layout.
        main.getSupportFragmentManager().findFragmentByTag("MenuFragment").getView()
                .findViewById(R.id.ll_menu_user).performClick();
        phone.waitFor(ModifyUserInfoActivity.class, 5000).findViewById(R.id.circle_image_register_avatar).performClick();
        sheet("相册");
        PhotoGridActivity grid = phone.waitFor(PhotoGridActivity.class, 5000);
        // Tapping done with nothing chosen must only toast; the grid stays open.
        grid.findViewById(R.id.text_toolbar_right).performClick();
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
        RecyclerView photos = grid.findViewById(R.id.recycler_photo_grid);
        phone.until("the pictures", 5000, () -> row(photos, 1) != null);
        // Choosing row 1 and then row 0 hits the one-picture limit for avatars. Row 1 is then
        // tapped again so that pick(0) can choose the 60×40 picture.
        row(photos, 1).performClick();
        phone.pump(100);
        row(photos, 0).performClick();
        assertEquals("最多只能选择1张图片", ShadowToast.getTextOfLatestToast());
        row(photos, 1).performClick(); // unchosen again
        phone.pump(100);
        pick(0);
        ClipImageActivity clip = phone.waitFor(ClipImageActivity.class, 5000);
        clip.findViewById(R.id.text_toolbar_right).performClick();
        phone.waitFor(ModifyUserInfoActivity.class, 5000);
        // Clips are found by the "picture_<uid>_clip_" prefix in the done-picture directory.
        // Exactly one must exist.
        File[] clips = FileUtils.getDonePicturePath().listFiles((d, n) -> n.startsWith("picture_" + uid + "_clip_"));
        assertEquals(1, clips.length);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Decodes only the header, which is enough to read the clip's size.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(clips[0].getPath(), bounds);
        // the square frame over a 60×40 picture: 40×40 of its pixels
        assertEquals(40, bounds.outWidth);
        assertEquals(40, bounds.outHeight);
    }

    /** The camera app: records into the file the intent names and answers. */
    private File record(Activity caller, Intent capture, byte[] video, long ms) throws IOException {
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // content://<app>.provider/files/<path under the external files dir>
        File file = new File(phone.app.getExternalFilesDir(null), out.getPath().substring("/files/".length()));
        try (OutputStream o = phone.app.getContentResolver().openOutputStream(out)) {
            o.write(video);
        }
        // Metadata and frames are keyed by this path, so the app must read the file at the same
        // path for the duration and cover to be found.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        // the decoder's stand-in serves getFrameAtTime() from the frame at 1 µs
        ShadowMediaMetadataRetriever.addFrame(file.getPath(), new java.util.HashMap<>(), 1,
                Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        shadowOf(caller).receiveResult(capture, Activity.RESULT_OK, new Intent());
        return file;
    }

    private Intent lastOutside(String action) {
        // Waits until the newest outside intent has this action. An older intent with the action
        // does not count once a newer one with another action has been sent.
        phone.until(action, 5000, () -> !phone.outside().isEmpty()
                && action.equals(phone.outside().get(phone.outside().size() - 1).getAction()));
        return phone.outside().get(phone.outside().size() - 1);
    }

    private void postVideo(NewMainActivity main, String source) {
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(100);
        main.findViewById(R.id.image_menu_item_video).performClick();
        sheet(source);
    }

    @Test
    public void recordedOrPickedVideoGoesToThePostWithItsCoverAndLength() throws IOException {
        String uid = phone.user("+8613700000005", "pw", "小吴");
        SharedPreferenceUtility.setHaveShowPostFlag(phone.app);
        NewMainActivity main = phone.startAs(uid);
        postVideo(main, "拍摄");
        MediaRecorderActivity recorder = phone.waitFor(MediaRecorderActivity.class, 5000);
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'};
        // A 5200 ms recording must reach the post unchanged as videoTime.
        File recorded = record(recorder, lastOutside(MediaStore.ACTION_VIDEO_CAPTURE), video, 5200);
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        assertEquals(2, create.getIntent().getIntExtra("storyType", 0));
        assertEquals(recorded.getPath(), create.getIntent().getStringExtra("video"));
        assertEquals(5200, create.getIntent().getLongExtra("videoTime", 0));
        String cover = create.getIntent().getStringExtra("videoCover");
        // The cover sits beside the video, with ".mp4" swapped for ".jpg". It is non-empty because
        // record() registered a frame for the video.
        assertEquals(recorded.getPath().replace(".mp4", ".jpg"), cover);
        assertTrue(new File(cover).length() > 0);
        create.finish();

        phone.waitFor(NewMainActivity.class, 5000);
        ContentResolver resolver = phone.app.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, "VID_1.mp4");
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // A second video is put in the media store and handed back as an ACTION_PICK result. The
        // post must get a copy in the done-video directory with the same bytes.
        Uri picked = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream o = resolver.openOutputStream(picked)) {
            o.write(video);
        }
        postVideo(main, "相册");
        recorder = phone.waitFor(MediaRecorderActivity.class, 5000);
        shadowOf(recorder).receiveResult(lastOutside(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent().setData(picked));
        create = phone.waitFor(CreateStoryActivity.class, 5000);
        File copy = new File(create.getIntent().getStringExtra("video"));
        assertEquals(FileUtils.getDoneVideoPath(), copy.getParentFile());
        assertArrayEquals(video, readAll(copy));
    }

    @Test
    public void videoSliceIsDownloadedThenPlayed() {
        String uid = phone.user("+8613700000006", "pw", "小郑");
        String mid = memo(uid, "生日", "1");
        byte[] video = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2', 7, 7, 7};
        // With 0 pictures and types {2, 11}, both files take index 1, which matches the
        // getDownloadVideoPath(..., 1, 2) path below.
        String sid = slice(uid, mid, 0, "1", "0", new int[]{2, 11}, video, jpeg(64, 36));
        String path = FileUtils.getDownloadVideoPath(uid, mid, sid, 1, 2);
        // 65000 ms is 65 seconds, which the row must show as "01:05".
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        RecyclerView slices = openMyMemo(phone.startAs(uid));
        phone.until("the video slice", 10000, () -> row(slices, 0) != null);
        // The first tap only downloads the video; the second tap below opens the player.
        row(slices, 0).findViewById(R.id.image_feed_video_playback).performClick();
        phone.until("the video downloaded", 10000, () -> new File(path).exists());
        TextView time = row(slices, 0).findViewById(R.id.text_feed_video_time);
        phone.until("its length shown", 5000, () -> "01:05".equals(time.getText().toString()));
        assertArrayEquals(video, readAll(new File(path)));

        row(slices, 0).findViewById(R.id.image_feed_video_playback).performClick();
        VideoPlayerActivity player = phone.waitFor(VideoPlayerActivity.class, 5000);
        VideoView view = player.findViewById(R.id.video_view_player);
        ShadowVideoView shown = shadowOf(view);
        assertEquals(path, shown.getVideoPath());
        assertEquals(ShadowVideoView.START, shown.getCurrentVideoState());
        // Firing the prepared listener by hand stands for the player becoming ready, which must
        // hide the progress view.
        shown.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, player.findViewById(R.id.progress_video_player).getVisibility());
        // a file the player cannot read closes the screen with a message
        shown.getOnErrorListener().onError(null, 1, 0);
        assertEquals("无法播放该视频", ShadowToast.getTextOfLatestToast());
        assertTrue(player.isFinishing());
    }

    @Test
    public void recordedAudioGoesToThePostWithItsLength() {
        String uid = phone.user("+8613700000007", "pw", "小冯");
        SharedPreferenceUtility.setHaveShowPostFlag(phone.app);
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(100);
        main.findViewById(R.id.image_menu_item_audio).performClick();
        AudioRecordActivity recorder = phone.waitFor(AudioRecordActivity.class, 5000);
        TextView button = recorder.findViewById(R.id.button_audio_record);
        TextView time = recorder.findViewById(R.id.text_audio_record_time);
        View done = recorder.findViewById(R.id.text_toolbar_right);

        // under a second is dropped
        button.performClick();
        assertEquals("停止录音", button.getText().toString());
        button.performClick();
        assertEquals("录音时间太短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, done.getVisibility());

        button.performClick();
        // Recording runs until the clock shows "00:02", so the length in the post must fall within
        // [2000, 3000) ms.
        phone.until("two seconds recorded", 10000, () -> "00:02".equals(time.getText().toString()));
        button.performClick();
        assertEquals("重新录音", button.getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        assertEquals(3, create.getIntent().getIntExtra("storyType", 0));
        File audio = new File(create.getIntent().getStringExtra("audio"));
        assertEquals(FileUtils.getDoneAudioPath(), audio.getParentFile());
        long ms = create.getIntent().getLongExtra("audioTime", 0);
        assertTrue(ms >= 2000 && ms < 3000);
    }

    @Test
    public void audioSliceIsDownloadedPlayedPausedAndResumed() {
        String uid = phone.user("+8613700000008", "pw", "小褚");
        String mid = memo(uid, "小溪", "1");
        byte[] audio = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 9, 9};
        // One type-3 file at index 1, which matches getDownloadAudioPath(..., 1, 3).
        String sid = slice(uid, mid, 0, "0", "1", new int[]{3}, audio);
        String path = FileUtils.getDownloadAudioPath(uid, mid, sid, 1, 3);
        // 3000 ms must show as "00:03". The MediaInfo gives the shadow player the same 3000 ms
        // length and no preparation delay.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));

        RecyclerView slices = openMyMemo(phone.startAs(uid));
        phone.until("the audio slice", 10000, () -> row(slices, 0) != null);
        row(slices, 0).findViewById(R.id.image_feed_audio).performClick();
        phone.until("the audio downloaded", 10000, () -> new File(path).exists());
        phone.until("its length shown", 5000, () -> "00:03".equals(
                ((TextView) row(slices, 0).findViewById(R.id.font_text_audio_time)).getText().toString()));
        assertArrayEquals(audio, readAll(new File(path)));

        View play = row(slices, 0).findViewById(R.id.image_audio_playback);
        // Once downloaded, the same tap toggles playback: play, pause, resume. The playback icon
        // is hidden while playing and visible otherwise.
        row(slices, 0).findViewById(R.id.image_feed_audio).performClick();
        assertTrue(MediaController.isPlay());
        assertEquals(View.GONE, play.getVisibility());
        row(slices, 0).findViewById(R.id.image_feed_audio).performClick(); // pause
        assertFalse(MediaController.isPlay());
        assertEquals(View.VISIBLE, play.getVisibility());
        row(slices, 0).findViewById(R.id.image_feed_audio).performClick(); // resume
        assertTrue(MediaController.isPlay());
        // Waits for playback to stop on its own at the end of the clip.
        phone.until("the end of the clip", 10000, () -> !MediaController.isPlay());
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    private static View row(RecyclerView list, int position) {
        // a list row, not the header or footer of an XRecyclerView
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // A row not laid out yet also yields null, so callers poll with phone.until.
        return holder == null || holder.getItemViewType() < 0 ? null : holder.itemView;
    }

    /**
     * Depth-first search for the first view of the given class, root included. It returns null if
     * there is none.
     */
    private static <T extends View> T find(View root, Class<T> cls) {
        if (cls.isInstance(root)) return cls.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), cls);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Opens my memo from the main screen's first page and returns its slice list. */
    private RecyclerView openMyMemo(NewMainActivity main) {
        // Assumes the first RecyclerView under the main pager lists the user's memos, with their
        // own memo as row 0.
        RecyclerView memos = find(main.findViewById(R.id.view_pager_main), RecyclerView.class);
        phone.until("my memo listed", 10000, () -> row(memos, 0) != null);
        row(memos, 0).performClick();
        FavoriteSliceActivity detail = phone.waitFor(FavoriteSliceActivity.class, 5000);
        // Returns the first RecyclerView in the detail window, which the tests use as the slice
        // list.
        RecyclerView slices = find(detail.getWindow().getDecorView(), RecyclerView.class);
        return slices;
    }

    @Test
    public void slicePhotosOpenLargeAndOneIsSaved() {
        String uid = phone.user("+8613700000001", "pw", "小李");
        String mid = memo(uid, "海边", "1");
        byte[] a = jpeg(64, 48), b = jpeg(32, 32);
        // Two pictures with types {1,1,0,0} and files a,b,a,b give index 1 to a and index 2 to b,
        // for both type 1 and type 0. So the second large page shows b, and the saved copy must
        // equal b.
        String sid = slice(uid, mid, 2, "0", "0", new int[]{1, 1, 0, 0}, a, b, a, b);

        NewMainActivity main = phone.startAs(uid);
        RecyclerView slices = openMyMemo(main);
        phone.until("the slice", 10000, () -> row(slices, 0) != null);
        File first = new File(FileUtils.getDownloadPicturePath(uid, mid, sid, 1, 1));
        phone.until("the originals downloaded", 10000, () -> first.exists());
        ViewGroup grid = row(slices, 0).findViewById(R.id.image_wrapper_post_memo);
        // Tapping the second thumbnail opens the large view on its second page, which is why the
        // counter reads "2/2".
        grid.getChildAt(1).performClick();
        LargeImageActivity large = phone.waitFor(LargeImageActivity.class, 5000);
        assertEquals("2/2", ((TextView) large.findViewById(R.id.text_preview_page)).getText().toString());
        PhotoView second = photo(large, FileUtils.getDownloadPicturePath(uid, mid, sid, 2, 1));
        phone.until("the second photo shown", 10000, () -> second.getDrawable() != null);

        longPress(second);
        TextView save = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "保存到相册");
        save.performClick();
        phone.until("the saved toast", 5000, () -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one file may appear in memoDownload under external storage, holding the bytes of
        // the photo that was long-pressed.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "memoDownload").listFiles();
        assertEquals(1, saved.length);
        assertArrayEquals(b, readAll(saved[0]));
        // The newest broadcast must ask the media scanner to index that same file.
        Intent scan = shadowOf(phone.app).getBroadcastIntents().get(shadowOf(phone.app).getBroadcastIntents().size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void aPhotoStillLoadingShowsOnThePageSwipedBackTo() throws Exception {
        String uid = phone.user("+8613700000009", "pw", "小卫");
        String mid = memo(uid, "山谷", "1");
        byte[] a = jpeg(64, 48), b = jpeg(32, 32), c = jpeg(48, 64);
        // Three pictures with types {1,1,1,0,0,0} give indexes 1, 2, 3 to a, b, c for both type 1
        // and type 0.
        String sid = slice(uid, mid, 3, "0", "0", new int[]{1, 1, 1, 0, 0, 0}, a, b, c, a, b, c);
        // the server holds back the first original until the pages were swiped
        Field field = MemoServer.class.getDeclaredField("commands");
        field.setAccessible(true);
        @SuppressWarnings("unchecked")
        Map<Integer, MemoServer.Command> commands = (Map<Integer, MemoServer.Command>) field.get(Phone.server());
        MemoServer.Command load = commands.get(0x43);
        // The body to hold back is five big-endian ints: uid, mid, sid, 1, 1, 20 bytes in all.
        // Only a request whose body equals it exactly is delayed. The ids must parse as ints.
        byte[] first = ByteBuffer.allocate(20).putInt(Integer.parseInt(uid)).putInt(Integer.parseInt(mid))
                .putInt(Integer.parseInt(sid)).putInt(1).putInt(1).array();
        CountDownLatch release = new CountDownLatch(1);
        // Every other 0x43 request goes to the saved handler at once. The matching one is handled
        // on its own thread only after the latch is released, so the test controls when that photo
        // arrives.
        Phone.server().on(0x43, (server, conn, f) -> {
            if (!Arrays.equals(first, f.body)) {
                load.handle(server, conn, f);
                return;
            }
            new Thread(() -> {
                try {
                    release.await();
                    load.handle(server, conn, f);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
        });
        try {
            RecyclerView slices = openMyMemo(phone.startAs(uid));
            phone.until("the slice", 10000, () -> row(slices, 0) != null);
            ((ViewGroup) row(slices, 0).findViewById(R.id.image_wrapper_post_memo)).getChildAt(0).performClick();
            LargeImageActivity large = phone.waitFor(LargeImageActivity.class, 5000);
            ViewPager pager = large.findViewById(R.id.hackviewpager);
            // Swipes to the third page and back without animation while the first photo is still
            // held. Only then is it released, so its load completes after the page came back.
            pager.setCurrentItem(2, false);
            phone.pump(200);
            pager.setCurrentItem(0, false);
            phone.pump(200);
            release.countDown();
            PhotoView shown = photo(large, FileUtils.getDownloadPicturePath(uid, mid, sid, 1, 1));
            phone.until("the first photo shown", 10000, () -> shown.getDrawable() != null);
        } finally {
            release.countDown();
            Phone.server().on(0x43, load);
        }
    }

    @Test
    public void secretMemoPhotosOfferNoSaving() {
        String uid = phone.user("+8613700000002", "pw", "小赵");
        // OpenStat "3" marks this memo as the secret case. It is reached through search rather
        // than the main list.
        String mid = memo(uid, "日记", "3");
        String sid = slice(uid, mid, 2, "0", "0", new int[]{1, 1}, jpeg(40, 30), jpeg(30, 40));
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_toolbar_right_icon).performClick();
        SearchStoryActivity search = phone.waitFor(SearchStoryActivity.class, 5000);
        EditText key = search.findViewById(R.id.edit_text_search_content);
        key.setText("日记");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView found = find(search.findViewById(R.id.fl_search_fragment), RecyclerView.class);
        phone.until("the secret memo found", 10000, () -> row(found, 0) != null);
        row(found, 0).performClick();
        FavoriteSliceActivity detail = phone.waitFor(FavoriteSliceActivity.class, 5000);
        RecyclerView slices = find(detail.getWindow().getDecorView(), RecyclerView.class);
        File photo = new File(FileUtils.getDownloadPicturePath(uid, mid, sid, 1, 1));
        // Waits for both the row and the downloaded photo before opening it large.
        phone.until("the photo downloaded", 10000, () -> row(slices, 0) != null && photo.exists());
        ((ViewGroup) row(slices, 0).findViewById(R.id.image_wrapper_post_memo)).getChildAt(0).performClick();
        LargeImageActivity large = phone.waitFor(LargeImageActivity.class, 5000);
        PhotoView shown = photo(large, photo.getPath());
        phone.until("the photo shown", 10000, () -> shown.getDrawable() != null);
        longPress(shown);
        // A long press on a secret memo's photo must not open the fragment tagged "actionSheet",
        // so no save entry is offered.
        assertNull(large.getSupportFragmentManager().findFragmentByTag("actionSheet"));
    }
}
