package com.lanletix.memo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lanletix.memo.activity.main.NewMainActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;

import java.util.ArrayList;
import java.util.List;

import memo.server.Json;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** D: posting and editing memos. */
@RunWith(RobolectricTestRunner.class)
public class PostingTest {

    private final Phone phone = new Phone();

    @org.junit.Before
    public void setUp() {
        // the media player here plays any file as a 4 s clip
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
                source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(4000, 0));
    }

    @After
    public void tearDown() {
        phone.stop();
    }

    @Test
    public void textMemo() {
        String uid = phone.user("+8613900000001", "secret1", "阿明");
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(300);
        main.findViewById(R.id.image_menu_item_text).performClick();
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("春游");
        ((EditText) create.findViewById(R.id.text_create_story_desc)).setText("公园");
        ((EditText) create.findViewById(R.id.edit_text_create_story_words)).setText("花开了");
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.waitFor(NewMainActivity.class, 10000);
        JsonObject memo = memoNamed("春游");
        assertNotNull(memo);
        System.out.println(phone.server().store().slices);
    }

    @Test
    public void photoMemo() throws Exception {
        String uid = phone.user("+8613900000002", "secret2", "阿红");
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(300);
        main.findViewById(R.id.image_menu_item_photo).performClick();
        phone.pump(300);
        tapText("相册");
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo(1), photo(2)));
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("海边");
        ((EditText) create.findViewById(R.id.text_create_story_desc)).setText("夏天");
        create.findViewById(R.id.ll_create_story_type_item).performClick();
        phone.waitFor(com.lanletix.memo.activity.post.StoryTypeActivity.class, 5000);
        tapText("旅行");
        phone.waitFor(CreateStoryActivity.class, 5000);
        create.findViewById(R.id.ll_create_story_range_item).performClick();
        phone.waitFor(com.lanletix.memo.activity.post.PublicRangeActivity.class, 5000);
        tapText("不公开");
        phone.waitFor(CreateStoryActivity.class, 5000);
        create.findViewById(R.id.image_button_create_change).performClick();
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo(3)));
        phone.waitFor(com.lanletix.memo.activity.clip.ClipImageActivity.class, 5000);
        tapText("确定");
        phone.waitFor(CreateStoryActivity.class, 5000);
        assertEquals("旅行", ((TextView) create.findViewById(R.id.text_create_story_type)).getText().toString());
        assertEquals("不公开", ((TextView) create.findViewById(R.id.text_create_story_range)).getText().toString());
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.waitFor(NewMainActivity.class, 10000);
        JsonObject memo = memoNamed("海边");
        assertNotNull(memo);
        java.io.File dir = new java.io.File(phone.server().store().filesDir().getPath());
        phone.until("two photos on the server", 20000, () -> {
            String[] n = dir.list((d, name) -> name.startsWith("f_" + uid + "_" + Json.str(memo, "MID")) && !name.endsWith(".part"));
            return n != null && n.length == 3;
        });
        System.out.println(memo);
        System.out.println(java.util.Arrays.toString(dir.list()));
        // the photos come back down when the memo is opened again (local copies cleared)
        String prefix = "picture_" + uid + "_" + Json.str(memo, "MID") + "_";
        java.io.File pics = com.lanletix.memo.tools.FileUtils.getDonePicturePath();
        System.out.println(java.util.Arrays.toString(pics.list()));
        for (java.io.File f : pics.listFiles()) if (f.getName().startsWith(prefix)) f.delete();
        phone.pump(1000);
        tapText("海边");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        phone.until("photos downloaded", 20000, () -> {
            String[] n = pics.list((d, name) -> name.startsWith(prefix) && name.endsWith("_1.jpg"));
            return n != null && n.length == 2;
        });
        System.out.println(java.util.Arrays.toString(pics.list()));
    }

    /** D2: a memo saved as a draft stays on the phone, marked "未上传". */
    @Test
    public void draftMemo() throws Exception {
        String uid = phone.user("+8613900000003", "secret3", "阿青");
        NewMainActivity main = phone.startAs(uid);
        draft(main, "雪山", photo(4));
        phone.until("the saved toast", 5000, () -> "保存成功，别忘了及时上传".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        phone.waitFor(NewMainActivity.class, 5000);
        List<com.lanletix.memo.modle.entity.MemoFeedBean> drafts = com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllCacheMemo();
        assertEquals(1, drafts.size());
        assertEquals("雪山", drafts.get(0).getNodeName());
        assertEquals(1, drafts.get(0).getCacheModel());
        List<com.lanletix.memo.modle.entity.SliceBean> slices = com.lanletix.memo.service.CacheService.getInstance(phone.app)
                .getAllSliceMemoByMIDAndUID(drafts.get(0).getMID(), uid, uid);
        assertEquals("1", slices.get(0).getPicture());
        assertEquals(1, slices.get(0).getCacheModel());
        phone.pump(500);
        assertNotNull(findText(main.getWindow().getDecorView(), "未上传"));
        assertEquals(null, memoNamed("雪山"));
    }

    /** D4: a draft opened from the list goes up with its photo. */
    @Test
    public void uploadDraft() throws Exception {
        String uid = phone.user("+8613900000004", "secret4", "阿白");
        NewMainActivity main = phone.startAs(uid);
        draft(main, "雪山", photo(5));
        phone.waitFor(NewMainActivity.class, 5000);
        phone.pump(500);
        tapText("雪山");
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices =
                phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        phone.pump(500);
        slices.findViewById(R.id.image_story_upload).performClick();
        phone.waitFor(NewMainActivity.class, 10000);
        JsonObject memo = memoNamed("雪山");
        assertNotNull(memo);
        String mid = Json.str(memo, "MID");
        phone.until("the photo on the server", 20000, () -> new java.io.File(phone.server().store().filesDir(),
                "f_" + uid + "_" + mid + "_" + sliceOf(mid) + "_1_1").isFile());
        assertEquals(0, com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllCacheMemo().size());
        phone.pump(1000);
        assertEquals(null, findText(main.getWindow().getDecorView(), "未上传"));
        assertNotNull(findText(main.getWindow().getDecorView(), "雪山"));
    }

    /** D3: a video slice and an audio slice added to a memo from its slice screen. */
    @Test
    public void addVideoAndAudioSlices() throws Exception {
        String uid = phone.user("+8613900000005", "secret5", "阿黑");
        String mid = seedMemo(uid, "湖边", "0", "第一段");
        phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("湖边");
        slices.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        tapText("拍摄视频");
        com.lanletix.memo.po.VideoResult video = new com.lanletix.memo.po.VideoResult();
        video.videoPath = bytesFile(com.lanletix.memo.tools.FileUtils.newOutgoingFilePath(), 150000);
        video.thumbnail = photo(6);
        video.duration = 3000;
        answer(com.lanletix.memo.ui.record.MediaRecorderActivity.class, new android.content.Intent().putExtra("extra_video_result", video));
        phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 10000);
        slices.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        tapText("录音");
        answer(com.lanletix.memo.activity.AudioRecordActivity.class, new android.content.Intent()
                .putExtra("data", bytesFile(com.lanletix.memo.tools.FileUtils.newOutgoingAudioFilePath(), 20000)).putExtra("time", 2000L));
        phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 10000);
        java.io.File dir = phone.server().store().filesDir();
        phone.until("video, cover and audio on the server", 20000, () -> {
            String[] n = dir.list((d, name) -> name.startsWith("f_" + uid + "_" + mid + "_") && !name.endsWith(".part"));
            return n != null && n.length == 3;
        });
        System.out.println(java.util.Arrays.toString(dir.list()));
        System.out.println(phone.server().store().slices);
        // the phone keeps its copies where the slice list loads them from
        String videoSid = sliceWith(mid, "Video"), audioSid = sliceWith(mid, "Audio");
        System.out.println("LOCAL " + java.util.Arrays.toString(com.lanletix.memo.tools.FileUtils.getDoneVideoPath().list()) + java.util.Arrays.toString(com.lanletix.memo.tools.FileUtils.getDoneAudioPath().list()));
        String key = uid + "_" + mid + "_";
        assertNotNull(android.graphics.BitmapFactory.decodeFile(new java.io.File(com.lanletix.memo.tools.FileUtils.getDonePicturePath(),
                "picture_" + key + videoSid + "_1_11.jpg").getPath()));
        assertEquals(150000, new java.io.File(com.lanletix.memo.tools.FileUtils.getDoneVideoPath(), "video_" + key + videoSid + "_1_2.mp4").length());
        assertEquals(20000, new java.io.File(com.lanletix.memo.tools.FileUtils.getDoneAudioPath(), "audio_" + key + audioSid + "_1_3.mp3").length());
    }

    private String sliceWith(String mid, String kind) {
        synchronized (phone.server().store()) {
            for (JsonObject x : phone.server().store().slices.values()) {
                if (mid.equals(Json.str(x, "MID")) && !"0".equals(Json.str(x, kind))) return Json.str(x, "SID");
            }
        }
        return null;
    }

    /** D5: a photo slice whose upload broke off with the connection goes up again on "重传". */
    @Test
    public void reUploadAFailedSlice() throws Exception {
        String uid = phone.user("+8613900000012", "secret12", "阿灰");
        String mid = seedMemo(uid, "草原", "2", "第一段");
        phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("草原");
        slices.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        tapText("从相册选照片");
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo(10), photo(11), photo(12)));
        phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 10000);
        String sid = sliceWith(mid, "Picture");
        java.io.File dir = phone.server().store().filesDir();
        phone.until("the first photo up", 10000, () -> new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_1_1").isFile());
        // the connection breaks: the queued chunks are dropped
        java.lang.reflect.Method close = memo.server.MemoServer.Conn.class.getDeclaredMethod("close");
        close.setAccessible(true);
        close.invoke(phone.server().online(uid));
        phone.until("offline", 5000, () -> !com.lanletix.memo.service.DaemonService.isConnection());
        phone.pump(2000);
        assertTrue(!new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_3_1").isFile());
        TextView progress = slices.findViewById(R.id.image_feed_upload_progress);
        assertEquals("33%", progress.getText().toString());
        // a try within a minute of the last does nothing: the last one was two minutes ago
        ((com.lanletix.memo.modle.entity.SliceBean) progress.getTag()).setFileUploadTime(
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(System.currentTimeMillis() - 120000)));
        progress.performClick();
        tapText("重传"); // offline: this reconnects
        phone.until("online", 10000, com.lanletix.memo.service.DaemonService::isConnection);
        progress.performClick();
        tapText("重传");
        phone.until("all three photos up", 20000, () -> new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_3_1").isFile()
                && new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_2_1").isFile());
        phone.until("the slice done", 5000, () -> !progress.isShown());
    }

    /** A memo form left empty gets the code's messages, and nothing is sent. */
    @Test
    public void emptyFormsGetTheCodesMessages() {
        String uid = phone.user("+8613900000013", "secret13", "阿粉");
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_menu_item_text).performClick();
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.pump(300);
        assertTrue(shows("请给你的这段回忆取个名字"));
        tapText("确定");
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("空白");
        tapText("完成");
        phone.pump(300);
        tapText("缓存");
        phone.pump(300);
        assertTrue(shows("请给你的这段回忆加上文字描述"));
        tapText("确定");
        assertEquals(CreateStoryActivity.class, phone.top().getClass());
        assertEquals(null, memoNamed("空白"));
        assertEquals(0, com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllCacheMemo().size());
    }

    /**
     * Upload rules: a file goes up in 100 KB chunks at their offsets, and a slice's progress counts
     * the files the server has confirmed.
     */
    @Test
    public void uploadChunksAndProgress() throws Exception {
        String uid = phone.user("+8613900000014", "secret14", "阿棕");
        String mid = seedMemo(uid, "码头", "2", "第一段");
        String sid = sliceOf(mid);
        phone.startAs(uid);
        java.util.List<Integer> offsets = new java.util.concurrent.CopyOnWriteArrayList<>();
        ProgressLog listener = new ProgressLog();
        java.util.List<Integer> progress = listener.progress;
        org.greenrobot.eventbus.EventBus.getDefault().register(listener);
        String big = bytesFile(new java.io.File(com.lanletix.memo.tools.FileUtils.getDonePicturePath(), "big.jpg").getPath(), 250000);
        String small = bytesFile(new java.io.File(com.lanletix.memo.tools.FileUtils.getDonePicturePath(), "small.jpg").getPath(), 1000);
        byte[] bigBytes = java.nio.file.Files.readAllBytes(new java.io.File(big).toPath());
        com.lanletix.memo.modle.entity.UploadBean bean = new com.lanletix.memo.modle.entity.UploadBean();
        bean.setUID(uid);
        bean.setMID(mid);
        bean.setSID(sid);
        bean.setPicturePaths(java.util.Arrays.asList(big, small));
        java.util.ArrayList<com.lanletix.memo.modle.entity.UploadBean> beans = new java.util.ArrayList<>();
        beans.add(bean);
        java.io.File dir = phone.server().store().filesDir();
        java.lang.reflect.Field f = memo.server.MemoServer.class.getDeclaredField("commands");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<Integer, memo.server.MemoServer.Command> commands = (java.util.Map<Integer, memo.server.MemoServer.Command>) f.get(phone.server());
        memo.server.MemoServer.Command upload = commands.get(0x3F);
        commands.put(0x3F, (s, c, frame) -> {
            if (java.nio.ByteBuffer.wrap(frame.body, 12, 4).getInt() == 1) offsets.add(frame.offset);
            upload.handle(s, c, frame);
        });
        try {
            phone.app.startService(new android.content.Intent(phone.app, com.lanletix.memo.service.UploadService.class)
                    .putExtra("uploadBeanList", beans));
            phone.until("both files up", 15000, () -> new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_2_1").isFile());
            phone.until("the last progress", 5000, () -> progress.contains(100));
        } finally {
            commands.put(0x3F, upload);
            org.greenrobot.eventbus.EventBus.getDefault().unregister(listener);
        }
        assertEquals(java.util.List.of(0, 102400, 204800), offsets);
        assertTrue(java.util.Arrays.equals(bigBytes, java.nio.file.Files.readAllBytes(
                new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_1_1").toPath())));
        assertEquals(1000, new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_2_1").length());
        assertEquals(50, (int) progress.get(0));
        // the files sent are the slice's own: they go once confirmed
        assertTrue(!new java.io.File(big).exists());
    }

    /** The upload progress the app announces. */
    public static class ProgressLog {
        final java.util.List<Integer> progress = new java.util.concurrent.CopyOnWriteArrayList<>();

        @org.greenrobot.eventbus.Subscribe
        public void on(com.lanletix.memo.event.FileUploadEvent e) {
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
        seedMemo(uid, "操场", "2", "第一段");
        NewMainActivity main = phone.startAs(uid);
        draft(main, "雪山", photo(13));
        phone.waitFor(NewMainActivity.class, 5000);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("操场");
        slices.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        tapText("文字");
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.edit_text_create_story_words)).setText("第二段");
        tapText("完成");
        phone.pump(300);
        tapText("缓存");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        assertEquals(2, slices.getCurrentStory().getCacheModel());
        slices.finish();
        phone.waitFor(NewMainActivity.class, 5000);
        phone.pump(500);
        View list = main.getWindow().getDecorView();
        assertNotNull(findText(list, "未上传"));
        assertNotNull(findText(list, "部分未上传"));
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(300);
        assertTrue(shows("已有两个回忆未完全上传，请至少完成其中一个的上传后再创建新的回忆"));
        tapText("明白了");
        // a draft takes two cached slices at most
        tapText("雪山");
        com.lanletix.memo.activity.main.FavoriteSliceActivity draft =
                phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        phone.pump(500);
        draft.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        tapText("文字");
        create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.edit_text_create_story_words)).setText("再一段");
        tapText("完成");
        phone.pump(300);
        tapText("缓存");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        draft.findViewById(R.id.image_toolbar_right_icon).performClick();
        phone.pump(300);
        assertTrue(shows("这个回忆还未上传，最多只能缓存两个片断，请先上传"));
    }

    /** Range rules: a secret memo warns that only its full name finds it and is not kept in the list. */
    @Test
    public void secretMemo() {
        String uid = phone.user("+8613900000016", "secret16", "阿秘");
        NewMainActivity main = phone.startAs(uid);
        main.findViewById(R.id.image_menu_item_text).performClick();
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("心事");
        ((EditText) create.findViewById(R.id.edit_text_create_story_words)).setText("不说");
        create.findViewById(R.id.ll_create_story_range_item).performClick();
        phone.waitFor(com.lanletix.memo.activity.post.PublicRangeActivity.class, 5000);
        tapText("秘密");
        phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        phone.until("the warning", 5000, () -> shows("上传成功后，此条秘密只能通过搜索完整名称\"心事\"后才能看见，请牢记回忆名称"));
        tapText("确定");
        phone.waitFor(NewMainActivity.class, 5000);
        assertEquals("3", Json.str(memoNamed("心事"), "OpenStat"));
        assertTrue(com.lanletix.memo.service.CacheService.getInstance(phone.app).getAllLocalMemo().isEmpty());
        phone.pump(500);
        assertEquals(null, findText(main.getWindow().getDecorView(), "心事"));
    }

    /** D6: a photo slice edited: new words and one more photo. */
    @Test
    public void editSlice() throws Exception {
        String uid = phone.user("+8613900000006", "secret6", "阿绿");
        String mid = seedMemo(uid, "山顶", "0", "日出");
        String sid = sliceOf(mid);
        synchronized (phone.server().store()) {
            phone.server().store().slices.get(sid).addProperty("Picture", "1");
            java.nio.file.Files.copy(new java.io.File(photo(7)).toPath(), new java.io.File(phone.server().store().filesDir(),
                    "f_" + uid + "_" + mid + "_" + sid + "_1_1").toPath());
        }
        phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("山顶");
        slices.findViewById(R.id.image_slice_menu).performClick();
        phone.pump(300);
        slices.findViewById(R.id.image_menu_edit).performClick();
        com.lanletix.memo.activity.post.EditStoryActivity edit = phone.waitFor(com.lanletix.memo.activity.post.EditStoryActivity.class, 5000);
        phone.pump(1000);
        ((EditText) edit.findViewById(R.id.edit_text_create_story_words)).setText("日出和云海");
        edit.findViewById(R.id.image_button_create_story_add_picture).performClick();
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo(8)));
        phone.waitFor(com.lanletix.memo.activity.post.EditStoryActivity.class, 5000);
        tapText("完成");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 10000);
        JsonObject slice = phone.server().store().slices.get(sid);
        assertEquals("日出和云海", Json.str(slice, "Words"));
        assertEquals("2", Json.str(slice, "Picture"));
        java.io.File dir = phone.server().store().filesDir();
        phone.until("two photos on the server", 20000, () -> new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_2_1").isFile()
                && new java.io.File(dir, "f_" + uid + "_" + mid + "_" + sid + "_1_1").isFile());
        phone.pump(1000);
        assertNotNull(findText(slices.getWindow().getDecorView(), "日出和云海"));
    }

    /** D7: deleting a slice, then the last one, which deletes the memo. */
    @Test
    public void deleteSlices() throws Exception {
        String uid = phone.user("+8613900000007", "secret7", "阿紫");
        String mid = seedMemo(uid, "河边", "2", "第一段");
        seedSlice(uid, mid, "第二段");
        NewMainActivity main = phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("河边");
        phone.until("two slices", 5000, () -> findText(slices.getWindow().getDecorView(), "第一段") != null);
        slices.findViewById(R.id.image_slice_menu).performClick();
        phone.pump(300);
        slices.findViewById(R.id.image_menu_delete).performClick();
        phone.pump(300);
        tapText("删除");
        phone.until("one slice left", 5000, () -> slicesOf(mid) == 1);
        phone.pump(500);
        assertEquals(null, findText(slices.getWindow().getDecorView(), "第二段"));
        slices.findViewById(R.id.image_slice_menu).performClick();
        phone.pump(300);
        slices.findViewById(R.id.image_menu_delete).performClick();
        phone.pump(300);
        assertTrue(shows("删除唯一一个片断之后，整个回忆会被删除，确定删除吗？"));
        tapText("删除");
        phone.waitFor(NewMainActivity.class, 5000);
        assertEquals(null, phone.server().store().memos.get(mid));
        assertEquals(0, slicesOf(mid));
        phone.pump(500);
        assertEquals(null, findText(main.getWindow().getDecorView(), "河边"));
    }

    /** D8: title, description, type, range and background of a memo changed. */
    @Test
    public void modifyMemo() throws Exception {
        String uid = phone.user("+8613900000008", "secret8", "阿橙");
        String mid = seedMemo(uid, "老街", "0", "第一段");
        phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("老街");
        slices.findViewById(R.id.fl_category_edit).performClick();
        android.app.Activity modify = phone.waitFor(com.lanletix.memo.activity.post.ModifyStoryActivity.class, 5000);
        ((EditText) modify.findViewById(R.id.text_create_story_title)).setText("新街");
        ((EditText) modify.findViewById(R.id.text_create_story_desc)).setText("拆了");
        modify.findViewById(R.id.rl_modify_story_type).performClick();
        phone.waitFor(com.lanletix.memo.activity.post.StoryTypeActivity.class, 5000);
        tapText("成长");
        phone.waitFor(com.lanletix.memo.activity.post.ModifyStoryActivity.class, 5000);
        modify.findViewById(R.id.image_button_create_change).performClick();
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo(9)));
        phone.waitFor(com.lanletix.memo.activity.clip.ClipImageActivity.class, 5000);
        tapText("确定");
        phone.waitFor(com.lanletix.memo.activity.post.ModifyStoryActivity.class, 5000);
        tapText("不公开");
        tapText("提交");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        assertEquals("修改成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        JsonObject memo = phone.server().store().memos.get(mid);
        assertEquals("新街", Json.str(memo, "NodeName"));
        assertEquals("拆了", Json.str(memo, "Words"));
        assertEquals("5", Json.str(memo, "StoryType"));
        assertEquals("2", Json.str(memo, "OpenStat"));
        phone.until("the background on the server", 20000, () -> "1".equals(Json.str(memo, "Background"))
                && new java.io.File(phone.server().store().filesDir(), "f_" + uid + "_" + mid + "_0_1_9").isFile());
        phone.pump(300);
        assertEquals("新街", ((TextView) slices.findViewById(R.id.text_category_title)).getText().toString());
    }

    /** D9: a half-open memo shown only to one circle; the circle's member is told. */
    @Test
    public void halfOpenToACircle() throws Exception {
        String uid = phone.user("+8613900000009", "secret9", "阿金");
        String friend = phone.user("+8613900000010", "secret10", "阿银");
        String cid;
        synchronized (phone.server().store()) {
            cid = phone.server().store().newId();
            phone.server().store().circles.put(cid, Json.obj("CircleID", cid, "UID", uid, "CircleName", "家人",
                    "Members", Json.array(java.util.List.of(friend))));
        }
        NewMainActivity main = phone.startAs(uid);
        phone.pump(1000);
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(300);
        main.findViewById(R.id.image_menu_item_text).performClick();
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText("家书");
        ((EditText) create.findViewById(R.id.edit_text_create_story_words)).setText("平安");
        create.findViewById(R.id.ll_create_story_range_item).performClick();
        phone.waitFor(com.lanletix.memo.activity.post.PublicRangeActivity.class, 5000);
        tapText("半公开");
        phone.waitFor(CreateStoryActivity.class, 5000);
        tapText("完成");
        phone.pump(300);
        tapText("上传");
        android.app.Activity half = phone.waitFor(com.lanletix.memo.activity.SettingHalfOpenStateActivity.class, 5000);
        phone.pump(300);
        android.widget.ListView circles = half.findViewById(R.id.list_half_open_state);
        assertEquals("家人", ((TextView) circles.getChildAt(0).findViewById(R.id.text_circle_name)).getText().toString());
        circles.performItemClick(circles.getChildAt(0), 0, circles.getItemIdAtPosition(0));
        tapText("确定");
        phone.waitFor(NewMainActivity.class, 10000);
        assertEquals("设置成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        JsonObject memo = memoNamed("家书");
        assertEquals("1", Json.str(memo, "OpenStat"));
        assertEquals("1", Json.str(memo, "Scope"));
        assertEquals(java.util.List.of(cid), Json.strings(memo, "Circles"));
        assertEquals("平安", Json.str(phone.server().store().slices.get(sliceOf(Json.str(memo, "MID"))), "Words"));
        boolean told = false;
        for (JsonObject n : phone.server().store().notes.values()) {
            told |= friend.equals(Json.str(n, "To")) && "Share".equals(Json.str(n, "Kind"));
        }
        assertTrue(told);
    }

    /** D10: a story video made of two slices with music, a filter and portrait direction. */
    @Test
    public void makeStoryVideo() throws Exception {
        String uid = phone.user("+8613900000011", "secret11", "阿蓝");
        String mid = seedMemo(uid, "毕业", "2", "第一段");
        seedSlice(uid, mid, "第二段");
        phone.startAs(uid);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices = openMemo("毕业");
        phone.until("two slices", 5000, () -> findText(slices.getWindow().getDecorView(), "第一段") != null);
        slices.findViewById(R.id.fl_gen_video_view).performClick();
        phone.pump(300);
        tapText("开始");
        android.app.Activity pick = phone.waitFor(com.lanletix.memo.activity.main.SliceCompositionActivity.class, 5000);
        phone.pump(500);
        tapText("第一段");
        tapText("第二段");
        phone.pump(300);
        pick.findViewById(R.id.image_toolbar_right_icon).performClick();
        android.app.Activity music = phone.waitFor(com.lanletix.memo.activity.main.SelectBackgroundMusicActivity.class, 5000);
        phone.pump(300);
        tapText("背景音乐3");
        phone.pump(300);
        music.findViewById(R.id.image_toolbar_right_icon).performClick();
        android.app.Activity withMusic = phone.waitFor(com.lanletix.memo.activity.main.SliceCompositionActivity.class, 5000);
        phone.pump(500);
        tapText("第二段");
        withMusic.findViewById(R.id.image_toolbar_right_icon).performClick();
        android.app.Activity filter = phone.waitFor(com.lanletix.memo.activity.main.SelectVideoFilterActivity.class, 5000);
        phone.pump(300);
        tapText("黑白经典");
        filter.findViewById(R.id.image_toolbar_right_icon).performClick();
        android.app.Activity direction = phone.waitFor(com.lanletix.memo.activity.main.SelectVideoDirectionActivity.class, 5000);
        phone.pump(300);
        android.support.v7.widget.RecyclerView rows = direction.findViewById(R.id.rv_list);
        rows.getChildAt(1).performClick();
        direction.findViewById(R.id.image_toolbar_right_icon).performClick();
        android.app.Activity submit = phone.waitFor(com.lanletix.memo.activity.main.GenVideoSubmitActivity.class, 5000);
        JsonObject request = sent(0x87, () -> submit.findViewById(R.id.text_confirm).performClick());
        String first = sliceWithWords(mid, "第一段"), second = sliceWithWords(mid, "第二段");
        assertEquals(first + "," + second, Json.str(request, "SIDS"));
        assertEquals(second, Json.str(request, "MSID"));
        assertEquals("3", Json.str(request, "MusID"));
        assertEquals("1", Json.str(request, "ViewStyle"));
        assertEquals("1", Json.str(request, "ScreenType"));
        phone.until("the submitted dialog", 5000, () -> shows("知道了"));
        tapText("知道了");
        phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        com.lanletix.memo.dao.VideoMsgDao videos = new com.lanletix.memo.dao.VideoMsgDao(phone.app, uid);
        phone.until("the video result stored", 10000, () -> videos.getAllVideoMsg().size() == 1);
        assertEquals(mid, videos.getAllVideoMsg().get(0).getMID());
        phone.until("the result acknowledged", 5000, () -> {
            synchronized (phone.server().store()) {
                return phone.server().store().notes.values().stream().noneMatch(n -> uid.equals(Json.str(n, "To")));
            }
        });
        android.app.NotificationManager nm = (android.app.NotificationManager) phone.app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        phone.until("the notification", 5000, () -> !org.robolectric.Shadows.shadowOf(nm).getAllNotifications().isEmpty());
        assertEquals("视频合成消息", org.robolectric.Shadows.shadowOf(nm).getAllNotifications().get(0).extras.getString("android.title"));
    }

    /** Runs the action and returns the body of the first request of this type it makes. */
    private JsonObject sent(int type, Runnable action) throws Exception {
        java.lang.reflect.Field f = memo.server.MemoServer.class.getDeclaredField("commands");
        f.setAccessible(true);
        @SuppressWarnings("unchecked")
        java.util.Map<Integer, memo.server.MemoServer.Command> commands = (java.util.Map<Integer, memo.server.MemoServer.Command>) f.get(phone.server());
        memo.server.MemoServer.Command handler = commands.get(type);
        JsonObject[] body = new JsonObject[1];
        commands.put(type, (s, c, frame) -> {
            if (body[0] == null) body[0] = Json.parse(frame);
            handler.handle(s, c, frame);
        });
        try {
            action.run();
            phone.until("request " + type, 5000, () -> body[0] != null);
        } finally {
            commands.put(type, handler);
        }
        return body[0];
    }

    private int slicesOf(String mid) {
        int n = 0;
        synchronized (phone.server().store()) {
            for (JsonObject x : phone.server().store().slices.values()) {
                if (mid.equals(Json.str(x, "MID"))) n++;
            }
        }
        return n;
    }

    private String sliceWithWords(String mid, String words) {
        synchronized (phone.server().store()) {
            for (JsonObject x : phone.server().store().slices.values()) {
                if (mid.equals(Json.str(x, "MID")) && words.equals(Json.str(x, "Words"))) return Json.str(x, "SID");
            }
        }
        return null;
    }

    private void seedSlice(String uid, String mid, String words) {
        memo.server.Store st = phone.server().store();
        synchronized (st) {
            String sid = st.newId();
            st.slices.put(sid, Json.obj("UID", uid, "MID", mid, "MemoUID", uid, "SID", sid, "Time", memo.server.Store.now(),
                    "Words", words, "Picture", "0", "Video", "0", "Audio", "0"));
            st.save();
        }
    }

    private com.lanletix.memo.activity.main.FavoriteSliceActivity openMemo(String name) {
        phone.until("the memo in the list", 5000, () -> findText(phone.top().getWindow().getDecorView(), name) != null);
        tapText(name);
        com.lanletix.memo.activity.main.FavoriteSliceActivity slices =
                phone.waitFor(com.lanletix.memo.activity.main.FavoriteSliceActivity.class, 5000);
        phone.pump(500);
        return slices;
    }

    /** A memo with one text slice, kept on the server as CREATE_STORY and CREATE_FRAGMENT keep it. */
    private String seedMemo(String uid, String name, String openStat, String words) {
        memo.server.Store st = phone.server().store();
        synchronized (st) {
            String mid = st.newId();
            String sid = st.newId();
            String now = memo.server.Store.now();
            st.memos.put(mid, Json.obj("UID", uid, "MID", mid, "Time", now, "NodeName", name, "OpenStat", openStat,
                    "StoryType", "1", "Words", "", "Background", "0", "Scope", "0", "Circles", new com.google.gson.JsonArray(),
                    "Members", Json.array(java.util.List.of(uid)), "Master", uid, "Invited", new com.google.gson.JsonArray(),
                    "Likes", new com.google.gson.JsonArray()));
            st.slices.put(sid, Json.obj("UID", uid, "MID", mid, "MemoUID", uid, "SID", sid, "Time", now, "Words", words,
                    "Picture", "0", "Video", "0", "Audio", "0"));
            st.save();
            return mid;
        }
    }

    private static String bytesFile(String path, int size) throws Exception {
        byte[] b = new byte[size];
        new java.util.Random(size).nextBytes(b);
        java.nio.file.Files.write(new java.io.File(path).toPath(), b);
        return path;
    }

    private String sliceOf(String mid) {
        synchronized (phone.server().store()) {
            for (JsonObject x : phone.server().store().slices.values()) {
                if (mid.equals(Json.str(x, "MID"))) return Json.str(x, "SID");
            }
        }
        return null;
    }

    /** Makes a photo memo from the main screen and saves it as a draft ("缓存"). */
    private void draft(NewMainActivity main, String title, String photo) {
        main.findViewById(R.id.image_main_open_menu).performClick();
        phone.pump(300);
        main.findViewById(R.id.image_menu_item_photo).performClick();
        phone.pump(300);
        tapText("相册");
        answer(com.lanletix.gallery.ui.PhotoGridActivity.class, photos(photo));
        CreateStoryActivity create = phone.waitFor(CreateStoryActivity.class, 5000);
        ((EditText) create.findViewById(R.id.text_create_story_title)).setText(title);
        tapText("完成");
        phone.pump(300);
        tapText("缓存");
    }

    private void answer(Class<? extends android.app.Activity> screen, android.content.Intent data) {
        android.app.Activity a = phone.waitFor(screen, 5000);
        a.setResult(android.app.Activity.RESULT_OK, data);
        a.finish();
    }

    private static android.content.Intent photos(String... paths) {
        return new android.content.Intent().putStringArrayListExtra("key_photo_url", new ArrayList<>(java.util.Arrays.asList(paths)));
    }

    /** A real JPEG in the app's picture folder, big enough to go up in several chunks. */
    private static String photo(int seed) throws Exception {
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(400, 300, android.graphics.Bitmap.Config.ARGB_8888);
        java.util.Random r = new java.util.Random(seed);
        for (int y = 0; y < 300; y++) for (int x = 0; x < 400; x++) b.setPixel(x, y, 0xFF000000 | r.nextInt(0xFFFFFF));
        java.io.File f = new java.io.File(com.lanletix.memo.tools.FileUtils.getDonePicturePath(), "picture_t" + seed + ".jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        }
        System.out.println(f + " " + f.length());
        return f.getPath();
    }

    private JsonObject memoNamed(String name) {
        synchronized (phone.server().store()) {
            for (JsonObject m : phone.server().store().memos.values()) {
                if (name.equals(Json.str(m, "NodeName"))) return m;
            }
        }
        return null;
    }

    /** Taps the visible view showing exactly this text, in the topmost window that has one. */
    public static void tapText(String text) {
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), text);
            if (v != null) {
                // the row or button around the text takes the tap
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    @SuppressWarnings("unchecked")
    static List<View> roots() {
        try {
            Class<?> g = Class.forName("android.view.WindowManagerGlobal");
            Object global = g.getMethod("getInstance").invoke(null);
            java.lang.reflect.Field f = g.getDeclaredField("mViews");
            f.setAccessible(true);
            return new ArrayList<>((List<View>) f.get(global));
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** Whether some window shows this text. */
    public static boolean shows(String text) {
        for (View r : roots()) {
            if (find(r, text) != null) return true;
        }
        return false;
    }

    public static View findText(View v, String text) {
        return find(v, text);
    }

    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View r = find(g.getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }
}
