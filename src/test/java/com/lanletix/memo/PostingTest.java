/*
 * Drives the memo app end to end under Robolectric through a Phone, which runs its screens and
 * services against a MemoServer in the same JVM. Each test first writes a user, and sometimes a
 * memo, straight into the server's Store, then starts the app as that user. It walks the screens
 * with tap, tapText, type, pick, done and answer, and finally reads memos, slices, notes and files
 * back from the Store to check what arrived. The spy and sent helpers wrap a server command
 * handler to watch requests, and every read or write of the Store holds its monitor, as Phone
 * itself does.
 */
package com.lanletix.memo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.SettingHalfOpenStateActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.activity.main.FavoriteSliceActivity;
import com.lanletix.memo.activity.main.GenVideoSubmitActivity;
import com.lanletix.memo.activity.main.NearbySliceActivity;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.main.SelectBackgroundMusicActivity;
import com.lanletix.memo.activity.main.SelectVideoDirectionActivity;
import com.lanletix.memo.activity.main.SelectVideoFilterActivity;
import com.lanletix.memo.activity.main.SliceCompositionActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;
import com.lanletix.memo.activity.post.EditStoryActivity;
import com.lanletix.memo.activity.post.ModifyStoryActivity;
import com.lanletix.memo.activity.post.PublicRangeActivity;
import com.lanletix.memo.activity.post.StoryTypeActivity;
import com.lanletix.memo.dao.VideoMsgDao;
import com.lanletix.memo.event.FileUploadEvent;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.po.VideoResult;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.ui.record.MediaRecorderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import memo.server.Json;
import memo.server.MemoServer;
import memo.server.Store;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Posting and editing memos, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own Phone,
     * whose constructor clears the app's singletons first. uploadDraft replaces this field midway
     * to start the app again as a second user.
     */
    private Phone phone = new Phone();

    /**
     * MediaInfo(4000, 0) gives every data source a 4000 ms duration and no preparation delay, so
     * playback code sees a finished, prepared clip.
     */
    @Before
    public void setUp() {
        // the media player here plays any file as a 4 s clip
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    /**
     * Runs even when a test fails, so screens and services are destroyed and every server
     * connection of the run is unbound before the next test.
     */
    @After
    public void tearDown() {
        phone.stop();
    }

    /**
     * A memo from the main screen's post menu with two photos, a type, a range and a
     * background; the photos come back down when the memo is opened again.
     */
    @Test
    public void createPhotoMemo() throws Exception {
        // Registers by writing to the Store with this phone's device ID, so startAs can skip the
        // login screens.
        String uid = phone.user("+8613900000002", "secret2", "阿红");
        NewMainActivity main = phone.startAs(uid);
        tap(main, R.id.image_main_open_menu);
        tap(main, R.id.image_menu_item_photo);
        tapText("相册");
        // answer waits for the picker, sets RESULT_OK with the two paths under key_photo_url and
        // finishes it; Phone then delivers that result to the screen that asked.
        answer(PhotoGridActivity.class, photos(photo(1), photo(2)));
        CreateStoryActivity create = on(CreateStoryActivity.class);
        type(create, R.id.text_create_story_title, "海边");
        type(create, R.id.text_create_story_desc, "夏天");
        // pick taps the form row, taps the text in the picker, and waits until the form is back on
        // top, so its result has been delivered.
        pick(create, R.id.ll_create_story_type_item, StoryTypeActivity.class, "旅行");
        pick(create, R.id.ll_create_story_range_item, PublicRangeActivity.class, "不公开");
        // The background goes through a second photo picker and then the clip screen, whose 确定
        // returns to the form.
        tap(create, R.id.image_button_create_change);
        answer(PhotoGridActivity.class, photos(photo(3)));
        on(ClipImageActivity.class);
        tapText("确定");
        on(CreateStoryActivity.class);
        done("上传");
        // 10000 ms here allows up to 30000 ms, because until triples every timeout.
        phone.waitFor(NewMainActivity.class, 10000);
        JsonObject memo = memoNamed("海边");
        String mid = Json.str(memo, "MID");
        // The picked type and range reach the server as the strings asserted here, which the
        // server keeps as given.
        assertEquals("4", Json.str(memo, "StoryType"));
        assertEquals("2", Json.str(memo, "OpenStat"));
        // The new memo has exactly one slice, so get(0) is its SID.
        String sid = slices(mid).get(0);
        // Files arrive after the memo record, so this polls the files folder for the slice's
        // second photo and for the file kept under SID "0", which the wait message calls the
        // background.
        phone.until("photos and background on the server", 20000, () -> serverFile(uid, mid, sid, 2, 1).isFile()
                && serverFile(uid, mid, "0", 1, 9).isFile());
        // with the phone's copies gone, opening the memo loads the photos again
        String prefix = "picture_" + uid + "_" + mid + "_" + sid;
        // The phone's copies are named picture_uid_mid_sid_index_type.jpg in this folder, as the
        // check on _1_1.jpg below shows.
        File pics = FileUtils.getDonePicturePath();
        // Deletes only this slice's copies; the seed photos are named picture_tN.jpg and do not
        // match the prefix.
        for (File f : pics.listFiles()) if (f.getName().startsWith(prefix)) f.delete();
        // Lets pending callbacks settle before the memo is opened from the list.
        phone.pump(1000);
        openMemo("海边");
        // Exactly two names end in _1.jpg for this prefix: _1_1.jpg and _2_1.jpg, one per photo.
        phone.until("photos downloaded", 20000, () -> pics.list((d, n) -> n.startsWith(prefix) && n.endsWith("_1.jpg")).length == 2);
        // Equal byte counts stand in for equal contents of the downloaded first photo.
        assertEquals(serverFile(uid, mid, sid, 1, 1).length(), new File(pics, prefix + "_1_1.jpg").length());
    }

    /** A memo saved as a draft stays on the phone, marked "未上传". */
    @Test
    public void draftMemo() throws Exception {
        String uid = phone.user("+8613900000003", "secret3", "阿青");
        NewMainActivity main = phone.startAs(uid);
        // draft goes through the photo path and ends with 缓存, so nothing is sent to the server.
        draft(main, "雪山", photo(4));
        phone.until("the saved toast", 5000, () -> "保存成功，别忘了及时上传".equals(ShadowToast.getTextOfLatestToast()));
        on(NewMainActivity.class);
        List<MemoFeedBean> drafts = CacheService.getInstance(phone.app).getAllCacheMemo();
        assertEquals("雪山", drafts.get(0).getNodeName());
        // Cache model 1 is the state draftStates calls 未上传.
        assertEquals(1, drafts.get(0).getCacheModel());
        SliceBean slice = CacheService.getInstance(phone.app).getAllSliceMemoByMIDAndUID(drafts.get(0).getMID(), uid, uid).get(0);
        // Picture holds the number of photos on the slice: one here, as editSlice's "2" after
        // adding one more shows.
        assertEquals("1", slice.getPicture());
        assertEquals(1, slice.getCacheModel());
        phone.pump(500);
        // The pump lets the main list redraw before its label is searched.
        assertNotNull(findText(main.getWindow().getDecorView(), "未上传"));
        // memoNamed returns null when no server memo has this name, so the draft never left the
        // phone.
        assertNull(memoNamed("雪山"));
    }

    /** A video memo and an audio memo from the main screen's post menu. */
    @Test
    public void createVideoAndAudioMemos() throws Exception {
        String uid = phone.user("+8613900000005", "secret5", "阿黑");
        NewMainActivity main = phone.startAs(uid);
        tap(main, R.id.image_main_open_menu);
        tap(main, R.id.image_menu_item_video);
        tapText("拍摄");
        VideoResult video = new VideoResult();
        // bytesFile seeds Random with the size, so 150000 yields the same bytes on every run.
        video.videoPath = bytesFile(FileUtils.newOutgoingFilePath(), 150000);
        video.thumbnail = photo(6);
        video.duration = 3000;
        // The recorder screen answers with a VideoResult under extra_video_result: the file, a
        // real JPEG thumbnail and a 3000 ms duration.
        answer(MediaRecorderActivity.class, new Intent().putExtra("extra_video_result", video));
        type(on(CreateStoryActivity.class), R.id.text_create_story_title, "湖边");
        done("上传");
        on(NewMainActivity.class);
        tap(main, R.id.image_main_open_menu);
        tap(main, R.id.image_menu_item_audio);
        // The audio screen answers with the file path under data and its length in ms as a long
        // under time.
        answer(AudioRecordActivity.class, new Intent()
                .putExtra("data", bytesFile(FileUtils.newOutgoingAudioFilePath(), 20000)).putExtra("time", 2000L));
        type(on(CreateStoryActivity.class), R.id.text_create_story_title, "雨声");
        done("上传");
        on(NewMainActivity.class);
        // Both memos are looked up by title only after both uploads have been started.
        String videoMid = Json.str(memoNamed("湖边"), "MID"), audioMid = Json.str(memoNamed("雨声"), "MID");
        // sliceWith picks the slice whose Video or Audio field is "1", not the first slice of the
        // memo.
        String videoSid = sliceWith(videoMid, "Video", "1"), audioSid = sliceWith(audioMid, "Audio", "1");
        // All three server files are polled together because the uploads run in the background in
        // no fixed order.
        phone.until("video, cover and audio on the server", 20000, () -> serverFile(uid, videoMid, videoSid, 1, 2).isFile()
                && serverFile(uid, videoMid, videoSid, 1, 11).isFile() && serverFile(uid, audioMid, audioSid, 1, 3).isFile());
        // the phone keeps its copies where the slice list loads them from
        assertNotNull(BitmapFactory.decodeFile(new File(FileUtils.getDonePicturePath(),
                "picture_" + uid + "_" + videoMid + "_" + videoSid + "_1_11.jpg").getPath()));
        // The lengths equal the generated sizes, 150000 and 20000 bytes, so the phone keeps whole
        // copies under its done folders.
        assertEquals(150000, new File(FileUtils.getDoneVideoPath(), "video_" + uid + "_" + videoMid + "_" + videoSid + "_1_2.mp4").length());
        assertEquals(20000, new File(FileUtils.getDoneAudioPath(), "audio_" + uid + "_" + audioMid + "_" + audioSid + "_1_3.mp3").length());
    }

    /** A photo slice added to a memo from its slice screen. */
    @Test
    public void addSliceToAMemo() throws Exception {
        String uid = phone.user("+8613900000017", "secret17", "阿橘");
        // seedMemo writes the memo and its first text slice, 第一段, into the Store with this user as
        // owner.
        String mid = seedMemo(phone.server().store(), "湖边", "2", "第一段", uid);
        phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("湖边");
        // The toolbar icon opens the add-slice menu, whose items are then found by their text.
        tap(slices, R.id.image_toolbar_right_icon);
        tapText("从相册选照片");
        answer(PhotoGridActivity.class, photos(photo(14)));
        type(on(CreateStoryActivity.class), R.id.edit_text_create_story_words, "湖水");
        done("上传");
        on(FavoriteSliceActivity.class);
        // The new slice is found by its words, since the seeded one holds 第一段.
        String sid = sliceWith(mid, "Words", "湖水");
        assertEquals("1", Json.str(phone.server().store().slices.get(sid), "Picture"));
        phone.until("the photo on the server", 10000, () -> serverFile(uid, mid, sid, 1, 1).isFile());
        // The progress view is hidden once the slice has finished uploading.
        phone.until("the slice done", 5000, () -> !slices.findViewById(R.id.image_feed_upload_progress).isShown());
        assertNotNull(findText(slices.getWindow().getDecorView(), "湖水"));
    }

    /** A draft opened from the list goes up with its recording or its photo. */
    @Test
    public void uploadDraft() throws Exception {
        String uid = phone.user("+8613900000004", "secret4", "阿白");
        NewMainActivity main = phone.startAs(uid);
        // a recording saved as a draft outlives the next purge of other users' media and goes up whole
        SharedPreferences clearTime = phone.app.getSharedPreferences("clt", 0);
        // Waits for the first purge so the recording is made after it and the second purge is the
        // one it must survive.
        phone.until("the first purge", 5000, () -> clearTime.getLong("clt", 0) != 0);
        tap(main, R.id.image_main_open_menu);
        tap(main, R.id.image_menu_item_audio);
        AudioRecordActivity recorder = on(AudioRecordActivity.class);
        tap(recorder, R.id.button_audio_record);
        // mMediaRecorder is private; its shadow knows the output path the activity gave it.
        java.lang.reflect.Field field = AudioRecordActivity.class.getDeclaredField("mMediaRecorder");
        field.setAccessible(true);
        byte[] sound = new byte[32000];
        new Random(7).nextBytes(sound); // what the microphone would have written
        // Writing known bytes where the shadow recorder would have written gives a file whose
        // content can be compared on the server.
        Files.write(new File(Shadows.shadowOf((MediaRecorder) field.get(recorder)).getOutputPath()).toPath(), sound);
        // About 1500 ms of recording before the second tap stops it.
        phone.pump(1500);
        tap(recorder, R.id.button_audio_record);
        tap(recorder, R.id.text_toolbar_right);
        type(on(CreateStoryActivity.class), R.id.text_create_story_title, "山间溪声");
        // Clearing clt to 0 lets the wait below tell when the next purge has run.
        clearTime.edit().putLong("clt", 0).commit();
        done("缓存");
        on(NewMainActivity.class);
        // The draft's recording must come through this purge intact.
        phone.until("the second purge", 5000, () -> clearTime.getLong("clt", 0) != 0);
        // image_story_upload on the draft's slice screen sends the whole draft up.
        tap(openMemo("山间溪声"), R.id.image_story_upload);
        phone.waitFor(NewMainActivity.class, 10000);
        String audioMid = Json.str(memoNamed("山间溪声"), "MID"), audioSid = sliceWith(audioMid, "Audio", "1");
        // Polls on the exact length of 32000 bytes so a partly written file does not pass.
        phone.until("the recording on the server", 20000, () -> serverFile(uid, audioMid, audioSid, 1, 3).length() == sound.length);
        assertArrayEquals(sound, Files.readAllBytes(serverFile(uid, audioMid, audioSid, 1, 3).toPath()));

        // A second draft, this time with a photo, goes up the same way.
        draft(main, "雪山", photo(5));
        on(NewMainActivity.class);
        tap(openMemo("雪山"), R.id.image_story_upload);
        phone.waitFor(NewMainActivity.class, 10000);
        String mid = Json.str(memoNamed("雪山"), "MID");
        phone.until("the photo on the server", 20000, () -> serverFile(uid, mid, slices(mid).get(0), 1, 1).isFile());
        // Once uploaded, the draft leaves the local cache.
        assertTrue(CacheService.getInstance(phone.app).getAllCacheMemo().isEmpty());
        phone.pump(1000);
        assertNull(findText(main.getWindow().getDecorView(), "未上传"));
        assertNotNull(findText(main.getWindow().getDecorView(), "雪山"));

        // another user opens it from 周边精彩 and gets the photo's thumbnail
        String other = phone.user("+8613900000020", "secret20", "阿蓝");
        // The old Phone is stopped first so its connections are unbound at the server before the
        // new run starts.
        phone.stop();
        // A new Phone clears the app's singletons, so the next start behaves as a new process.
        phone = new Phone();
        tap(phone.startAs(other), R.id.image_bottom_right);
        openMemo("雪山", NearbySliceActivity.class);
        String sid = slices(mid).get(0);
        // The download path is built from the owner's UID, the memo, the slice, index 1 and type
        // 0.
        File thumb = new File(FileUtils.getDownloadPicturePath(uid, mid, sid, 1, 0));
        // A length equal to the server file's means the whole photo came down to the second user.
        phone.until("the photo on the other phone", 20000, () -> thumb.length() == serverFile(uid, mid, sid, 1, 1).length());
    }

    /** A photo slice whose upload broke off with the connection goes up again on "重传". */
    @Test
    public void reUploadAFailedSlice() throws Exception {
        String uid = phone.user("+8613900000012", "secret12", "阿灰");
        String mid = seedMemo(phone.server().store(), "草原", "2", "第一段", uid);
        phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("草原");
        tap(slices, R.id.image_toolbar_right_icon);
        tapText("从相册选照片");
        // Three photos make one slice, so progress later moves in thirds.
        answer(PhotoGridActivity.class, photos(photo(10), photo(11), photo(12)));
        on(CreateStoryActivity.class);
        done("上传");
        phone.waitFor(FavoriteSliceActivity.class, 10000);
        // The new slice is the one with Picture "3"; the seeded slice has "0".
        String sid = sliceWith(mid, "Picture", "3");
        phone.until("the first photo up", 10000, () -> serverFile(uid, mid, sid, 1, 1).isFile());
        // the connection breaks: the queued chunks are dropped
        java.lang.reflect.Method close = MemoServer.Conn.class.getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(phone.server().online(uid));
        // DaemonService.isConnection turns false once the app notices the drop.
        phone.until("offline", 5000, () -> !DaemonService.isConnection());
        phone.pump(2000);
        // The third photo never arrives while the connection is down.
        assertFalse(serverFile(uid, mid, sid, 3, 1).isFile());
        TextView progress = slices.findViewById(R.id.image_feed_upload_progress);
        // One of three files confirmed gives 1/3, shown as 33%.
        assertEquals("33%", progress.getText().toString());
        // a try within a minute of the last does nothing: the last one was two minutes ago
        ((SliceBean) progress.getTag()).setFileUploadTime(new java.text.SimpleDateFormat(Utils.TIME_PATTERN)
                .format(new java.util.Date(System.currentTimeMillis() - 120000)));
        // Clicking the progress opens the dialog that offers 重传.
        progress.performClick();
        tapText("重传"); // offline: this reconnects
        phone.until("online", 10000, DaemonService::isConnection);
        progress.performClick();
        tapText("重传");
        // The second and third photos, both missing before, arrive after the second 重传.
        phone.until("all three photos up", 20000, () -> serverFile(uid, mid, sid, 3, 1).isFile() && serverFile(uid, mid, sid, 2, 1).isFile());
        phone.until("the slice done", 5000, () -> !progress.isShown());
    }

    /** A photo slice edited: new words and one more photo. */
    @Test
    public void editSlice() throws Exception {
        String uid = phone.user("+8613900000006", "secret6", "阿绿");
        String mid = seedMemo(phone.server().store(), "山顶", "0", "日出", uid);
        String sid = slices(mid).get(0);
        // Seeds a one-photo slice: the Store says one picture and a real JPEG sits at index 1,
        // type 1.
        synchronized (phone.server().store()) {
            phone.server().store().slices.get(sid).addProperty("Picture", "1");
            Files.copy(new File(photo(7)).toPath(), serverFile(uid, mid, sid, 1, 1).toPath());
        }
        phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("山顶");
        tap(slices, R.id.image_slice_menu);
        tap(slices, R.id.image_menu_edit);
        EditStoryActivity edit = on(EditStoryActivity.class);
        // Lets the edit screen load the existing photo before anything is changed.
        phone.pump(1000);
        type(edit, R.id.edit_text_create_story_words, "日出和云海");
        tap(edit, R.id.image_button_create_story_add_picture);
        answer(PhotoGridActivity.class, photos(photo(8)));
        on(EditStoryActivity.class);
        tapText("完成");
        phone.waitFor(FavoriteSliceActivity.class, 10000);
        JsonObject slice = phone.server().store().slices.get(sid);
        assertEquals("日出和云海", Json.str(slice, "Words"));
        // Picture "2" counts the existing photo plus the one added.
        assertEquals("2", Json.str(slice, "Picture"));
        phone.until("two photos on the server", 20000, () -> serverFile(uid, mid, sid, 2, 1).isFile() && serverFile(uid, mid, sid, 1, 1).isFile());
        phone.pump(1000);
        assertNotNull(findText(slices.getWindow().getDecorView(), "日出和云海"));
    }

    /** Deleting a slice, then the last one, which deletes the memo. */
    @Test
    public void deleteSlices() {
        String uid = phone.user("+8613900000007", "secret7", "阿紫");
        String mid = seedMemo(phone.server().store(), "河边", "2", "第一段", uid);
        seedSlice(phone.server().store(), uid, mid, "第二段");
        NewMainActivity main = phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("河边");
        // Waits until the list renders the first slice, by which time both slices are listed.
        phone.until("two slices", 5000, () -> findText(slices.getWindow().getDecorView(), "第一段") != null);
        tap(slices, R.id.image_slice_menu);
        tap(slices, R.id.image_menu_delete);
        // The slice deleted first is 第二段, as the check below shows.
        tapText("删除");
        phone.until("one slice left", 5000, () -> slices(mid).size() == 1);
        phone.pump(500);
        assertNull(findText(slices.getWindow().getDecorView(), "第二段"));
        tap(slices, R.id.image_slice_menu);
        tap(slices, R.id.image_menu_delete);
        // Deleting the only slice shows this warning before anything is removed.
        assertTrue(shows("删除唯一一个片断之后，整个回忆会被删除，确定删除吗？"));
        tapText("删除");
        on(NewMainActivity.class);
        // The memo and all its slices are gone from the Store.
        assertNull(phone.server().store().memos.get(mid));
        assertTrue(slices(mid).isEmpty());
        phone.pump(500);
        assertNull(findText(main.getWindow().getDecorView(), "河边"));
    }

    /** Title, description, type, range and background of a memo changed. */
    @Test
    public void modifyMemo() throws Exception {
        String uid = phone.user("+8613900000008", "secret8", "阿橙");
        String mid = seedMemo(phone.server().store(), "老街", "0", "第一段", uid);
        phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("老街");
        tap(slices, R.id.fl_category_edit);
        Activity modify = on(ModifyStoryActivity.class);
        type(modify, R.id.text_create_story_title, "新街");
        type(modify, R.id.text_create_story_desc, "拆了");
        pick(modify, R.id.rl_modify_story_type, StoryTypeActivity.class, "成长");
        tap(modify, R.id.image_button_create_change);
        answer(PhotoGridActivity.class, photos(photo(9)));
        on(ClipImageActivity.class);
        tapText("确定");
        on(ModifyStoryActivity.class);
        // 不公开 is a choice on the modify screen itself, not a picker.
        tapText("不公开");
        tapText("提交");
        on(FavoriteSliceActivity.class);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject memo = phone.server().store().memos.get(mid);
        // Title, description, type and range are compared in one list; 成长 and 不公开 arrive as "5"
        // and "2".
        assertEquals(Arrays.asList("新街", "拆了", "5", "2"), Arrays.asList(Json.str(memo, "NodeName"),
                Json.str(memo, "Words"), Json.str(memo, "StoryType"), Json.str(memo, "OpenStat")));
        // Background "1" and the file under SID "0" are polled together, since either may land
        // later than the other.
        phone.until("the background on the server", 20000, () -> "1".equals(Json.str(memo, "Background"))
                && serverFile(uid, mid, "0", 1, 9).isFile());
        phone.pump(300);
        assertEquals("新街", ((TextView) slices.findViewById(R.id.text_category_title)).getText().toString());
    }

    /** A changed title is sent though the type picked after it is the one the memo had. */
    @Test
    public void titleChangeOutlivesAnUnchangedType() {
        String uid = phone.user("+8613900000018", "secret18", "阿褐");
        String mid = seedMemo(phone.server().store(), "小巷", "0", "第一段", uid);
        phone.startAs(uid);
        tap(openMemo("小巷"), R.id.fl_category_edit);
        Activity modify = on(ModifyStoryActivity.class);
        type(modify, R.id.text_create_story_title, "大街");
        // The seed set StoryType "1"; by this test's name 亲情 is that same type, so only the title
        // differs.
        pick(modify, R.id.rl_modify_story_type, StoryTypeActivity.class, "亲情");
        tapText("提交");
        on(FavoriteSliceActivity.class);
        assertEquals("大街", Json.str(phone.server().store().memos.get(mid), "NodeName"));
    }

    /** A half-open memo shown only to one circle; the circle's member is told. */
    @Test
    public void halfOpenToACircle() {
        String uid = phone.user("+8613900000009", "secret9", "阿金");
        String friend = phone.user("+8613900000010", "secret10", "阿银");
        String cid;
        // The circle is written straight into the Store with the friend as its only member.
        synchronized (phone.server().store()) {
            cid = phone.server().store().newId();
            phone.server().store().circles.put(cid, Json.obj("CircleID", cid, "UID", uid, "CircleName", "家人",
                    "Members", Json.array(List.of(friend))));
        }
        NewMainActivity main = phone.startAs(uid);
        // Lets the main screen settle before its text button is tapped.
        phone.pump(1000);
        tap(main, R.id.image_menu_item_text);
        CreateStoryActivity create = on(CreateStoryActivity.class);
        type(create, R.id.text_create_story_title, "家书");
        type(create, R.id.edit_text_create_story_words, "平安");
        pick(create, R.id.ll_create_story_range_item, PublicRangeActivity.class, "半公开");
        done("上传");
        Activity half = on(SettingHalfOpenStateActivity.class);
        phone.pump(300);
        ListView circles = half.findViewById(R.id.list_half_open_state);
        assertEquals("家人", ((TextView) circles.getChildAt(0).findViewById(R.id.text_circle_name)).getText().toString());
        ImageView mark = circles.getChildAt(0).findViewById(R.id.image_circle_check_flag);
        // getCurrent returns the drawable for the current state; a different instance after the
        // click shows the check mark moved.
        Drawable unchecked = mark.getDrawable().getCurrent();
        // performItemClick drives the list's item listener as a tap on row 0 would.
        circles.performItemClick(circles.getChildAt(0), 0, circles.getItemIdAtPosition(0));
        assertNotSame("the mark follows the check", unchecked, mark.getDrawable().getCurrent());
        tapText("确定");
        phone.waitFor(NewMainActivity.class, 10000);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        JsonObject memo = memoNamed("家书");
        assertEquals("1", Json.str(memo, "OpenStat"));
        // Scope "1" with Circles holding only the one circle's ID.
        assertEquals("1", Json.str(memo, "Scope"));
        assertEquals(List.of(cid), Json.strings(memo, "Circles"));
        assertEquals("平安", Json.str(phone.server().store().slices.get(slices(Json.str(memo, "MID")).get(0)), "Words"));
        // note finds a kept notification of kind Share addressed to the friend.
        assertNotNull(note(phone.server().store(), friend, "Share"));
    }

    /** A story video made of two slices with music, a filter and portrait direction. */
    @Test
    public void makeStoryVideo() throws Exception {
        String uid = phone.user("+8613900000011", "secret11", "阿蓝");
        String mid = seedMemo(phone.server().store(), "毕业", "2", "第一段", uid);
        String second = seedSlice(phone.server().store(), uid, mid, "第二段");
        phone.startAs(uid);
        FavoriteSliceActivity slices = openMemo("毕业");
        phone.until("two slices", 5000, () -> findText(slices.getWindow().getDecorView(), "第一段") != null);
        tap(slices, R.id.fl_gen_video_view);
        tapText("开始");
        Activity choose = on(SliceCompositionActivity.class);
        phone.pump(500);
        // Both slices are tapped to select them for the video.
        tapText("第一段");
        tapText("第二段");
        tap(choose, R.id.image_toolbar_right_icon);
        Activity music = on(SelectBackgroundMusicActivity.class);
        phone.pump(300);
        tapText("背景音乐3");
        tap(music, R.id.image_toolbar_right_icon);
        Activity withMusic = on(SliceCompositionActivity.class);
        phone.pump(500);
        tapText("第二段");
        tap(withMusic, R.id.image_toolbar_right_icon);
        Activity filter = on(SelectVideoFilterActivity.class);
        phone.pump(300);
        tapText("黑白经典");
        tap(filter, R.id.image_toolbar_right_icon);
        Activity direction = on(SelectVideoDirectionActivity.class);
        phone.pump(300);
        ((RecyclerView) direction.findViewById(R.id.rv_list)).getChildAt(1).performClick();
        tap(direction, R.id.image_toolbar_right_icon);
        Activity submit = on(GenVideoSubmitActivity.class);
        // sent performs the click and returns the first request of type 0x87 parsed as JSON.
        JsonObject request = sent(0x87, () -> submit.findViewById(R.id.text_confirm).performClick());
        // SIDS lists the selected slices in the order they were picked, joined by commas.
        assertEquals(slices(mid).get(0) + "," + second, Json.str(request, "SIDS"));
        assertEquals(Arrays.asList(second, "3", "1", "1"), Arrays.asList(Json.str(request, "MSID"),
                Json.str(request, "MusID"), Json.str(request, "ViewStyle"), Json.str(request, "ScreenType")));
        phone.until("the submitted dialog", 5000, () -> shows("知道了"));
        tapText("知道了");
        on(FavoriteSliceActivity.class);
        VideoMsgDao videos = new VideoMsgDao(phone.app, uid);
        // VideoMsgDao is the app's local store of video results for this user.
        phone.until("the video result stored", 10000, () -> videos.getAllVideoMsg().size() == 1);
        assertEquals(mid, videos.getAllVideoMsg().get(0).getMID());
        // The note leaving the Store means the app acknowledged the result.
        phone.until("the result acknowledged", 5000, () -> note(phone.server().store(), uid, "Video") == null);
        NotificationManager nm = (NotificationManager) phone.app.getSystemService(Context.NOTIFICATION_SERVICE);
        phone.until("the notification", 5000, () -> !Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("视频合成消息", Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /** A memo form left empty gets the code's messages, and nothing is kept. */
    @Test
    public void emptyFormsGetTheCodesMessages() {
        String uid = phone.user("+8613900000013", "secret13", "阿粉");
        tap(phone.startAs(uid), R.id.image_menu_item_text);
        CreateStoryActivity create = on(CreateStoryActivity.class);
        // With no title, 上传 only shows the first message.
        done("上传");
        assertTrue(shows("请给你的这段回忆取个名字"));
        tapText("确定");
        type(create, R.id.text_create_story_title, "空白");
        // Titled but without words, 缓存 shows the second message.
        done("缓存");
        assertTrue(shows("请给你的这段回忆加上文字描述"));
        tapText("确定");
        // Still on the form, and neither the server nor the cache holds a memo.
        assertEquals(CreateStoryActivity.class, phone.top().getClass());
        assertNull(memoNamed("空白"));
        assertTrue(CacheService.getInstance(phone.app).getAllCacheMemo().isEmpty());
    }

    /**
     * Upload rules: a file goes up in 100 KB chunks at their offsets, a slice's progress counts the
     * files the server has confirmed, and confirmed files leave the phone.
     */
    @Test
    public void uploadChunksAndProgress() throws Exception {
        String uid = phone.user("+8613900000014", "secret14", "阿棕");
        String mid = seedMemo(phone.server().store(), "码头", "2", "第一段", uid);
        String sid = slices(mid).get(0);
        phone.startAs(uid);
        // 250000 bytes in 102400-byte chunks need three: at 0, 102400 and 204800, the last 45200
        // bytes long.
        String big = bytesFile(new File(FileUtils.getDonePicturePath(), "big.jpg").getPath(), 250000);
        byte[] bigBytes = Files.readAllBytes(new File(big).toPath());
        UploadBean bean = new UploadBean();
        bean.setUID(uid);
        bean.setMID(mid);
        bean.setSID(sid);
        // Two picture paths on one slice: the big file first, then a 1000-byte one.
        bean.setPicturePaths(Arrays.asList(big, bytesFile(new File(FileUtils.getDonePicturePath(), "small.jpg").getPath(), 1000)));
        ArrayList<UploadBean> beans = new ArrayList<>(List.of(bean));
        // Thread-safe lists, since the spy and the EventBus subscriber may run off the test
        // thread.
        List<Integer> offsets = new CopyOnWriteArrayList<>();
        ProgressLog log = new ProgressLog();
        EventBus.getDefault().register(log);
        // Keeps only frames with the int 1 at body bytes 12 to 15; the expected list below holds
        // exactly the big file's three offsets.
        Runnable restore = spy(0x3F, f -> {
            if (ByteBuffer.wrap(f.body, 12, 4).getInt() == 1) offsets.add(f.offset);
        });
        // try/finally puts the server's own handler back and unregisters the log even if the wait
        // fails, since the server and its handler map outlive this test.
        try {
            // Starting UploadService directly with the bean list skips the screens; Phone creates
            // and starts it on its next step.
            phone.app.startService(new Intent(phone.app, UploadService.class).putExtra("uploadBeanList", beans));
            // Progress 100 means both files are confirmed.
            phone.until("the last progress", 15000, () -> log.progress.contains(100));
        } finally {
            restore.run();
            EventBus.getDefault().unregister(log);
        }
        assertEquals(List.of(0, 102400, 204800), offsets);
        assertTrue(Arrays.equals(bigBytes, Files.readAllBytes(serverFile(uid, mid, sid, 1, 1).toPath())));
        assertEquals(1000, serverFile(uid, mid, sid, 2, 1).length());
        // The first announced progress is 50: one of two files confirmed.
        assertEquals(50, (int) log.progress.get(0));
        // The confirmed big file has been removed from the phone.
        assertFalse(new File(big).exists());
    }

    /** The upload progress the app announces. */
    public static class ProgressLog {
        /**
         * Filled by EventBus and read by the test thread, hence a thread-safe list.
         */
        final List<Integer> progress = new CopyOnWriteArrayList<>();

        /**
         * EventBus calls this for every FileUploadEvent posted while the log is registered.
         */
        @Subscribe
        public void on(FileUploadEvent e) {
            progress.add(e.progress);
        }
    }

    /**
     * Draft states: a draft memo is "未上传" (1), a memo online with a cached slice "部分未上传" (2);
     * with two such memos no new one may be started, and a draft takes at most two cached slices.
     */
    @Test
    public void draftStates() throws Exception {
        String uid = phone.user("+8613900000015", "secret15", "阿米");
        seedMemo(phone.server().store(), "操场", "2", "第一段", uid);
        NewMainActivity main = phone.startAs(uid);
        draft(main, "雪山", photo(13));
        on(NewMainActivity.class);
        FavoriteSliceActivity online = openMemo("操场");
        // Caching a text slice on a memo already online moves it to state 2.
        cacheText(online, "第二段");
        assertEquals(2, online.getCurrentStory().getCacheModel());
        // finish lets Phone pop the slice screen on its next step and resume the main screen.
        online.finish();
        on(NewMainActivity.class);
        phone.pump(500);
        assertNotNull(findText(main.getWindow().getDecorView(), "未上传"));
        assertNotNull(findText(main.getWindow().getDecorView(), "部分未上传"));
        tap(main, R.id.image_main_open_menu);
        // With one 未上传 and one 部分未上传 memo, opening the menu shows this message instead.
        assertTrue(shows("已有两个回忆未完全上传，请至少完成其中一个的上传后再创建新的回忆"));
        tapText("明白了");
        FavoriteSliceActivity draft = openMemo("雪山");
        // The draft now holds its photo slice plus this text slice, the two it may cache.
        cacheText(draft, "再一段");
        tap(draft, R.id.image_toolbar_right_icon);
        assertTrue(shows("这个回忆还未上传，最多只能缓存两个片断，请先上传"));
    }

    /** Range rules: a secret memo warns that only its full name finds it, and is not kept in the list. */
    @Test
    public void secretMemo() {
        String uid = phone.user("+8613900000016", "secret16", "阿秘");
        NewMainActivity main = phone.startAs(uid);
        tap(main, R.id.image_menu_item_text);
        CreateStoryActivity create = on(CreateStoryActivity.class);
        type(create, R.id.text_create_story_title, "心事");
        type(create, R.id.edit_text_create_story_words, "不说");
        pick(create, R.id.ll_create_story_range_item, PublicRangeActivity.class, "秘密");
        done("上传");
        // The warning quotes the memo's full title.
        phone.until("the warning", 5000, () -> shows("上传成功后，此条秘密只能通过搜索完整名称\"心事\"后才能看见，请牢记回忆名称"));
        tapText("确定");
        on(NewMainActivity.class);
        assertEquals("3", Json.str(memoNamed("心事"), "OpenStat"));
        // No local memo is kept, so the secret memo stays out of the phone's list.
        assertTrue(CacheService.getInstance(phone.app).getAllLocalMemo().isEmpty());
        phone.pump(500);
        assertNull(findText(main.getWindow().getDecorView(), "心事"));
    }

    // ---- screens

    private <T extends Activity> T on(Class<T> screen) {
        // Every screen wait uses 5000 ms, which until turns into up to 15000 ms.
        return phone.waitFor(screen, 5000);
    }

    private void tap(Activity a, int id) {
        // findViewById gives null for an id absent from this screen, so a wrong id fails here with
        // a NullPointerException.
        a.findViewById(id).performClick();
        // The pump lets click handlers post their work and any screen they start reach the top.
        phone.pump(300);
    }

    /**
     * Only sets the text; the next tap or done runs the looper.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Opens a picker screen from the form and taps the row with this text. */
    private void pick(Activity form, int id, Class<? extends Activity> picker, String row) {
        tap(form, id);
        on(picker);
        tapText(row);
        // Waiting for the form's class again makes sure the picker's result has been delivered.
        on(form.getClass());
    }

    /** "完成" on the memo form, then the menu item (上传 or 缓存). */
    private void done(String item) {
        // 完成 opens a menu; its items are found by text after the pump.
        tapText("完成");
        phone.pump(300);
        tapText(item);
        phone.pump(300);
    }

    /** Gives back what a picker or recorder screen would. */
    private void answer(Class<? extends Activity> screen, Intent data) {
        Activity a = on(screen);
        // setResult must come before finish so that Phone, when it pops the screen, reads
        // RESULT_OK and the data for the caller.
        a.setResult(Activity.RESULT_OK, data);
        a.finish();
    }

    private FavoriteSliceActivity openMemo(String name) {
        return openMemo(name, FavoriteSliceActivity.class);
    }

    private <T extends Activity> T openMemo(String name, Class<T> screen) {
        // Waits until the top screen shows the name; tapText then taps it in the topmost window
        // holding it.
        phone.until("the memo in the list", 5000, () -> findText(phone.top().getWindow().getDecorView(), name) != null);
        tapText(name);
        T slices = on(screen);
        phone.pump(500);
        return slices;
    }

    /** Makes a photo memo from the main screen and saves it as a draft. */
    private void draft(NewMainActivity main, String title, String photo) {
        tap(main, R.id.image_main_open_menu);
        tap(main, R.id.image_menu_item_photo);
        tapText("相册");
        answer(PhotoGridActivity.class, photos(photo));
        type(on(CreateStoryActivity.class), R.id.text_create_story_title, title);
        done("缓存");
    }

    /** Adds a text slice to the memo on screen and saves it as a draft. */
    private void cacheText(FavoriteSliceActivity slices, String words) {
        tap(slices, R.id.image_toolbar_right_icon);
        tapText("文字");
        type(on(CreateStoryActivity.class), R.id.edit_text_create_story_words, words);
        done("缓存");
        on(FavoriteSliceActivity.class);
    }

    private static Intent photos(String... paths) {
        // The picked paths go under key_photo_url, as a photo picker answers.
        return new Intent().putStringArrayListExtra("key_photo_url", new ArrayList<>(Arrays.asList(paths)));
    }

    /** A real JPEG in the app's picture folder, big enough to go up in two chunks. */
    private static String photo(int seed) throws Exception {
        // Random pixels from a seeded Random compress poorly, so the JPEG stays large and is the
        // same for a given seed.
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random r = new Random(seed);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 400; x++) b.setPixel(x, y, 0xFF000000 | r.nextInt(0xFFFFFF));
        // Named picture_t plus the seed, so the slice-prefix delete in createPhotoMemo never
        // removes it.
        File f = new File(FileUtils.getDonePicturePath(), "picture_t" + seed + ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f.getPath();
    }

    private static String bytesFile(String path, int size) throws Exception {
        byte[] b = new byte[size];
        new Random(size).nextBytes(b);
        Files.write(new File(path).toPath(), b);
        return path;
    }

    /** Taps the visible view showing exactly this text (or the row around it), topmost window first. */
    public static void tapText(String text) {
        List<View> roots = roots();
        // Walks from the last root, the most recently added window, so a dialog wins over the
        // activity under it.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            if (v != null) {
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** Whether some window shows this text. */
    public static boolean shows(String text) {
        return roots().stream().anyMatch(r -> findText(r, text) != null);
    }

    /** The windows on screen: activities, dialogs, popups. */
    @SuppressWarnings("unchecked")
    static List<View> roots() {
        try {
            // WindowManagerGlobal is hidden API, reached by reflection; its mViews list holds the
            // root view of every window.
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            // A copy, so windows opened or closed by the tap do not disturb the caller's loop.
            return new ArrayList<>((List<View>) f.get(g.getMethod("getInstance").invoke(null)));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    public static View findText(View v, String text) {
        // An invisible or gone view hides its whole subtree, so the search returns before visiting
        // children.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            // Depth-first, returning the first match in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = findText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    // ---- server

    private JsonObject memoNamed(String name) {
        synchronized (phone.server().store()) {
            // reduce keeps the last match the map yields; no match gives null.
            return phone.server().store().memos.values().stream()
                    .filter(m -> name.equals(Json.str(m, "NodeName"))).reduce((a, b) -> b).orElse(null);
        }
    }

    /** SIDs of the memo's slices on the server, oldest first. */
    private List<String> slices(String mid) {
        synchronized (phone.server().store()) {
            // Filters by the MID field; the order is that in which the Store's slices map yields
            // its values.
            return phone.server().store().slices.values().stream().filter(x -> mid.equals(Json.str(x, "MID")))
                    .map(x -> Json.str(x, "SID")).collect(Collectors.toList());
        }
    }

    private String sliceWith(String mid, String key, String value) {
        synchronized (phone.server().store()) {
            // The first slice of the memo whose given field equals value, or null when none does.
            return phone.server().store().slices.values().stream().filter(x -> mid.equals(Json.str(x, "MID"))
                    && value.equals(Json.str(x, key))).map(x -> Json.str(x, "SID")).findFirst().orElse(null);
        }
    }

    private File serverFile(String uid, String mid, String sid, int index, int type) {
        // Only builds the path; the file need not exist, so callers poll isFile or length.
        return new File(phone.server().store().filesDir(), "f_" + uid + "_" + mid + "_" + sid + "_" + index + "_" + type);
    }

    /** Lets spy see each request of this type before the stand-in answers it; returns the undo. */
    @SuppressWarnings("unchecked")
    private Runnable spy(int type, java.util.function.Consumer<MemoServer.Frame> spy) throws Exception {
        // commands is private in MemoServer and is changed in place, so the wrapper takes effect
        // for every connection at once.
        java.lang.reflect.Field f = MemoServer.class.getDeclaredField("commands");
        f.setAccessible(true);
        Map<Integer, MemoServer.Command> commands = (Map<Integer, MemoServer.Command>) f.get(phone.server());
        // The original handler is kept both to call through and to put back.
        MemoServer.Command handler = commands.get(type);
        // The spy sees each frame before the real handler does, so it records it even if the
        // handler throws.
        commands.put(type, (s, c, frame) -> {
            spy.accept(frame);
            handler.handle(s, c, frame);
        });
        return () -> commands.put(type, handler);
    }

    /** Runs the action and returns the body of the first request of this type it makes. */
    private JsonObject sent(int type, Runnable action) throws Exception {
        // A one-element array lets the lambda store the parsed body.
        JsonObject[] body = new JsonObject[1];
        Runnable restore = spy(type, frame -> {
            // Only the first frame is kept; later ones of the same type are ignored.
            if (body[0] == null) body[0] = Json.parse(frame);
        });
        try {
            action.run();
            // The wait sits inside try, so the original handler returns even on a timeout.
            phone.until("request " + type, 5000, () -> body[0] != null);
        } finally {
            restore.run();
        }
        return body[0];
    }

    /** The item of a notification of this kind still kept for uid, or null. */
    static JsonObject note(Store st, String uid, String kind) {
        synchronized (st) {
            // Matches both To and Kind and returns the note's Item object, the first match in map
            // order.
            return st.notes.values().stream().filter(n -> uid.equals(Json.str(n, "To")) && kind.equals(Json.str(n, "Kind")))
                    .map(n -> n.getAsJsonObject("Item")).findFirst().orElse(null);
        }
    }

    /**
     * A memo with one text slice, kept as CREATE_STORY and CREATE_FRAGMENT keep it, shared by the
     * members (the first is its owner and admin).
     */
    static String seedMemo(Store st, String name, String openStat, String words, String... members) {
        synchronized (st) {
            String mid = st.newId();
            // The first member is both UID and Master; every member is listed, with no circles,
            // invitations or likes.
            st.memos.put(mid, Json.obj("UID", members[0], "MID", mid, "Time", Store.now(), "NodeName", name,
                    "OpenStat", openStat, "StoryType", "1", "Words", "", "Background", "0", "Scope", "0",
                    "Circles", new JsonArray(), "Members", Json.array(List.of(members)), "Master", members[0],
                    "Invited", new JsonArray(), "Likes", new JsonArray()));
            // seedSlice takes the same lock again, which Java monitors allow, and its save also
            // persists this memo.
            seedSlice(st, members[0], mid, words);
            return mid;
        }
    }

    static String seedSlice(Store st, String uid, String mid, String words) {
        synchronized (st) {
            String sid = st.newId();
            // MemoUID copies the owner from the memo, so the memo must already be in the Store.
            st.slices.put(sid, Json.obj("UID", uid, "MID", mid, "MemoUID", Json.str(st.memos.get(mid), "UID"), "SID", sid,
                    "Time", Store.now(), "Words", words, "Picture", "0", "Video", "0", "Audio", "0"));
            // One save here persists the slice, and from seedMemo the memo as well.
            st.save();
            return sid;
        }
    }
}
