/*
 * Splits the local files named by incoming upload requests into slices of at most 100 KB, queues
 * one AsyncTask per slice, and sends the slices through NetworkClient one after another. Each
 * UploadBean from an intent is kept in mWaitUploadBeans for progress tracking, and its files
 * become UploadTask entries in mTasks. A Handler pumps that queue, and the next pump is scheduled
 * by a server reply, a FileSendEvent.Success or an empty read. Replies feed dispatchProgress,
 * which posts FileUploadEvents and at 100% updates CacheService and drops the bean. A repeating
 * check message stops the service once both lists are empty.
 */
package com.lanletix.memo.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.lanletix.bitmap.logger.Log;
import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.CleanTaskEvent;
import com.lanletix.memo.event.FileSendEvent;
import com.lanletix.memo.event.FileUploadEvent;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UploadService extends Service implements IResponseExtension {

    /**
     * Slice size of 102,400 bytes. It is used both to count slices in calculateSeeksByFile and to
     * place each slice's offset in UploadTask, so the two always agree.
     */
    private final static int DEFAULT_PACKAGE_SIZE = 1024 * 100;
    private final static int MSG_WHAT_UPLOAD = 1;
    private final static int MSG_WHAT_CHECK = 2;
    /**
     * Pause before the next slice is executed after a reply, a send event or an empty read.
     */
    private final static int TIME_UPLOAD_DURATION = 500;
    /**
     * Interval at which checkIfHaveTask looks for remaining work.
     */
    private final static int TIME_CHECK_TIMER_DURATION = 8000;
    private Logger logger = Logger.getLogger(UploadService.class);
    /**
     * Beans still in progress. dispatchProgress finds them by MID, UID, SID and type, and they
     * leave the list on completion or on a clear event.
     */
    private List<UploadBean> mWaitUploadBeans = new ArrayList<>();
    /**
     * FIFO slice queue. The handler always takes index 0, so a file's slices run in seek order and
     * files run in the order they were added.
     */
    private List<UploadTask> mTasks = new ArrayList<>();
    /**
     * True while the pump is running. The handler resets it to false on an empty queue so that the
     * next onStartCommand can restart the pump.
     */
    private boolean isStarted;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the service, so
     * both message kinds are handled on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_UPLOAD == msg.what) {
                logger.e("handleMessage ;TaskSize:" + mTasks.size());
                if (mTasks.size() > 0) {
                    // The task is removed before it is checked. A cancelled task is therefore
                    // dropped without sending anything, and this branch schedules no further pump
                    // for it.
                    UploadTask uploadTask = mTasks.remove(0);
                    if (!uploadTask.isCancelled()) {
                        // doInBackground reads the slice off the main thread, and onPostExecute
                        // then sends it or schedules the next pump.
                        uploadTask.execute();
                    }
                } else {
                    // Once the queue is empty the pump stops and waits for onStartCommand to start
                    // it again.
                    isStarted = false;
                }
            } else if (MSG_WHAT_CHECK == msg.what) {
                checkIfHaveTask();
            }
        }
    };

    /**
     * Reschedules itself every 8 seconds while any slice or bean remains. stopSelf runs only when
     * both lists are empty, which leads to onDestroy.
     */
    private void checkIfHaveTask() {
        if (mTasks.size() == 0 && mWaitUploadBeans.size() == 0) {
            //没任务就丢了自己吧
            stopSelf();
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK, TIME_CHECK_TIMER_DURATION);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mHandler.removeMessages(MSG_WHAT_CHECK);
        mHandler.removeMessages(MSG_WHAT_UPLOAD);
        // Passing null removes every pending message and callback, so no pump or check fires after
        // destruction.
        mHandler.removeCallbacksAndMessages(null);
        // Matches the registration in onCreate, so this instance no longer receives events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onClearTaskEvent(BaseEvent event) {
        Log.d("TAG2", "onClearTaskEvent");
        // Only events whose code equals 14 clear both lists; any other BaseEvent is ignored. A
        // slice that is already executing still gets its reply, and the next pump then finds an
        // empty queue and stops.
        if (event.getEventCode() == 14) {
            mWaitUploadBeans.clear();
            mTasks.clear();
        }
    }

    @Subscribe
    public void onMyClearTask(CleanTaskEvent event) {
        // Removes only the beans whose MID and SID both match. Slices already in mTasks for that
        // bean stay queued. The ListIterator allows removal while iterating without a
        // ConcurrentModificationException.
        if (mWaitUploadBeans.size() != 0) {
            ListIterator<UploadBean> it = mWaitUploadBeans.listIterator();
            while (it.hasNext()) {
                UploadBean bean = it.next();
                if (event.MID.equals(bean.getMID()) && event.SID.equals(bean.getSID())) {
                    it.remove();
                }
            }
        }
    }


    /**
     * 每次发送完毕一轮之后 在这里触发发消息进行下一个任务
     */
    @Subscribe
    public void onSendSuccess(FileSendEvent event) {
        logger.e("onSendSuccess");
        // Only the Success value schedules the next slice; any other FileSendEvent is ignored
        // here.
        if (event.equals(FileSendEvent.Success)) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.e("onStartCommand");
        // The intent can be null when the system restarts the sticky service. A non-null intent is
        // assumed to carry extras. If both keys are present, "uploadBean" wins.
        if (intent != null && (intent.getExtras().containsKey("uploadBean")
                || intent.getExtras().containsKey("uploadBeanList"))) {

            logger.e("onStartCommand2");

            if (intent.getExtras().containsKey("uploadBean")) {
                UploadBean uploadBean = intent.getParcelableExtra("uploadBean");
                // The file type is built on each bean before its slices are queued.
                uploadBean.buildUploadFileType();
                mWaitUploadBeans.add(uploadBean);
                if (!uploadBean.isComment()) {

                    performUpload(uploadBean);
                } else {
                    performUploadCommentFile(uploadBean);
                }

            } else if (intent.getExtras().containsKey("uploadBeanList")) {

                ArrayList<UploadBean> uploadBeenList = intent.getParcelableArrayListExtra("uploadBeanList");
                // The beans enter the wait list before their types are built. They are the same
                // objects, so the entries in the list see the built types as well.
                mWaitUploadBeans.addAll(uploadBeenList);
                for (UploadBean uploadBean : uploadBeenList) {
                    uploadBean.buildUploadFileType();
                    if (!uploadBean.isComment()) {

                        performUpload(uploadBean);
                    } else {
                        performUploadCommentFile(uploadBean);
                    }
                }
            }

            // Only the request that finds the pump idle starts it. Later requests just append
            // slices, which the running pump picks up. Removing the pending check first keeps a
            // single check chain.
            if (!isStarted) {
                isStarted = true;
                mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD);
                mHandler.removeMessages(MSG_WHAT_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK, TIME_CHECK_TIMER_DURATION);
            }
        }
        // The superclass returns START_STICKY, which is why a null intent has to be handled above.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * A comment sends one file only: audio if present, else video, else the first picture. Index
     * carries the comment's CID parsed as an int, so a non-numeric CID throws
     * NumberFormatException.
     */
    private void performUploadCommentFile(UploadBean curUploadBean) {
        if (!TextUtils.isEmpty(curUploadBean.getAudioPath())) {
            int seeks = calculateSeeksByFile(curUploadBean.getAudioPath());
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, Integer.parseInt(curUploadBean.getCID()), Constants.CMD.FILE_TYPE_COMMENT_AUDIO, curUploadBean.getAudioPath(), FileSizeUtil.getFileSizeBytes(curUploadBean.getAudioPath())));
            }
        } else if (!TextUtils.isEmpty(curUploadBean.getVideoPath())) {
            int seeks = calculateSeeksByFile(curUploadBean.getVideoPath());
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, Integer.parseInt(curUploadBean.getCID()), Constants.CMD.FILE_TYPE_COMMENT_VIDEO, curUploadBean.getVideoPath(), FileSizeUtil.getFileSizeBytes(curUploadBean.getVideoPath())));
            }
        } else if (curUploadBean.getPicturePaths() != null && curUploadBean.getPicturePaths().size() > 0) {
            int seeks = calculateSeeksByFile(curUploadBean.getPicturePaths().get(0));
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, Integer.parseInt(curUploadBean.getCID()), Constants.CMD.FILE_TYPE_COMMENT_ORIGIN, curUploadBean.getPicturePaths().get(0), FileSizeUtil.getFileSizeBytes(curUploadBean.getPicturePaths().get(0))));
            }
        }
    }

    /**
     * 来几个任务分发几个
     *
     * @param curUploadBean
     */
    private void performUpload(UploadBean curUploadBean) {

        // Queues slices in a fixed order: background, pictures, video cover, video, audio, then
        // avatar. Each file's slices stay contiguous, with seek numbered from 0.
        String backgroundPicturePath = curUploadBean.getBackgroundPicturePath();
        if (!TextUtils.isEmpty(backgroundPicturePath)) {
            int seeks = calculateSeeksByFile(backgroundPicturePath);
            logger.e("backgroundPicturePath && seeksLength:" + seeks);

            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, 1, Constants.CMD.FILE_TYPE_STORY_BACKGROUND, backgroundPicturePath, FileSizeUtil.getFileSizeBytes(backgroundPicturePath)));
            }
        }

        List<String> picturePaths = curUploadBean.getPicturePaths();
        if (picturePaths != null && picturePaths.size() > 0) {
            // j + 1 gives pictures 1-based indexes; three pictures are sent with Index 1, 2 and 3,
            // while every other file uses Index 1.
            for (int j = 0; j < picturePaths.size(); j++) {
                String filePath = picturePaths.get(j);
                int seeksLength = calculateSeeksByFile(filePath);
                for (int i = 0; i < seeksLength; i++) {
                    mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, j + 1, Constants.CMD.FILE_TYPE_ORIGIN, filePath, FileSizeUtil.getFileSizeBytes(filePath)));
                }
            }
        }

        String videoPicturePath = curUploadBean.getVideoPicturePath();
        if (!TextUtils.isEmpty(videoPicturePath)) {
            int seeks = calculateSeeksByFile(videoPicturePath);
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, 1, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND, videoPicturePath, FileSizeUtil.getFileSizeBytes(videoPicturePath)));
            }
        }

        String videoPath = curUploadBean.getVideoPath();
        if (!TextUtils.isEmpty(videoPath)) {
            int seeks = calculateSeeksByFile(videoPath);
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, 1, Constants.CMD.FILE_TYPE_VIDEO, videoPath, FileSizeUtil.getFileSizeBytes(videoPath)));
            }
        }

        String audioPath = curUploadBean.getAudioPath();
        if (!TextUtils.isEmpty(audioPath)) {
            int seeks = calculateSeeksByFile(audioPath);
            for (int i = 0; i < seeks; i++) {
                mTasks.add(new UploadTask(curUploadBean.getMID(), curUploadBean.getUID(), curUploadBean.getSID(), i, 1, Constants.CMD.FILE_TYPE_AUDIO, audioPath, FileSizeUtil.getFileSizeBytes(audioPath)));
            }
        }

        String avatarPath = curUploadBean.getAvatarPath();
        if (!TextUtils.isEmpty(avatarPath)) {
            int seeks = calculateSeeksByFile(avatarPath);
            for (int i = 0; i < seeks; i++) {
                // The avatar is sent with MID and SID "0". In dispatchProgress, SID 0 selects the
                // lookup that ignores SID and the completion branch that skips CacheService.
                mTasks.add(new UploadTask("0", curUploadBean.getUID(), "0", i, 1, Constants.CMD.FILE_TYPE_AVATAR, avatarPath, FileSizeUtil.getFileSizeBytes(avatarPath)));
            }
        }
    }

    /**
     * Ceiling division with a minimum of 1. For 250,000 bytes, 250000 / 102400 = 2 with 45,200
     * left over, giving 3 slices. Exactly 204,800 bytes gives 2 slices. An empty file gives 1
     * slice, whose read returns zero bytes, so it is skipped.
     */
    private static int calculateSeeksByFile(String filePath) {
        int fileLength = FileSizeUtil.getFileSizeBytes(filePath);
        return fileLength <= DEFAULT_PACKAGE_SIZE ? 1 : (fileLength % DEFAULT_PACKAGE_SIZE == 0 ? fileLength / DEFAULT_PACKAGE_SIZE : fileLength / DEFAULT_PACKAGE_SIZE + 1);
    }

    @Override
    public void onTimeout() {

    }

    @Override
    public void onSuccess(Object object) {
        logger.e("uploadService@@onSuccess");
        if (object instanceof MessageBean) {
            MessageBean messageBean = (MessageBean) object;
            logger.e("uploadService@@body:" + messageBean.getBody());
            logger.e("uploadService@@fileHeader:" + messageBean.getFileHeader().getUID() + "-" + messageBean.getFileHeader().getMID() + "-" + messageBean.getFileHeader().getIndex() + "-" + messageBean.getFileHeader().getType());
            logger.e("uploadService@@header:" + messageBean.getHeader().getMessageType() + "-" + messageBean.getHeader().getMessageBodyLength() + "-" + messageBean.getHeader().getMessageBodyOffset() + "-" + messageBean.getHeader().getMessageBodyOffset());
            String time = JsonParse.getTime(messageBean.getBody());
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
            dispatchProgress(messageBean.getFileHeader().getMID(), messageBean.getFileHeader().getUID(), messageBean.getFileHeader().getSID(), messageBean.getFileHeader().getIndex(), messageBean.getFileHeader().getType(), time);
        }

    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        logger.e("uploadService@@onFailure:" + errorCode + " " + errorMsg);
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
    }

    /**
     * Called once per successful slice reply. The first waiting bean that matches wins: a non-zero
     * SID must match SID, UID, MID and type, while SID 0 ignores SID. The ids are compared as the
     * string forms of ints.
     */
    private void dispatchProgress(int MID, int UID, int SID, int Index, int Type, String time) {
        int withinWaitingArrayListIndex = -1;
        UploadBean needModifyUploadBean;
        for (int i = 0, size = mWaitUploadBeans.size(); i < size; i++) {
            UploadBean esp = mWaitUploadBeans.get(i);
            if (SID != 0) {
                if (esp.getSID().equals(String.valueOf(SID)) && esp.getUID().equals(String.valueOf(UID)) && esp.getMID().equals(String.valueOf(MID)) && esp.getType() == Type) {
                    withinWaitingArrayListIndex = i;
                    break;
                }
            } else {
                if (esp.getUID().equals(String.valueOf(UID)) && esp.getMID().equals(String.valueOf(MID)) && esp.getType() == Type) {
                    withinWaitingArrayListIndex = i;
                    break;
                }
            }
        }
        Log.d("TAG", "SID=" + SID + "\nType=" + Type + "\nMID=" + MID + "\nUID=" + UID + "\nindex=" + withinWaitingArrayListIndex);

        // Replies with no matching bean change nothing, for example after a clear event.
        if (withinWaitingArrayListIndex != -1) {
            needModifyUploadBean = mWaitUploadBeans.get(withinWaitingArrayListIndex);
        } else {
            return;
        }

        // The bean's counter rises on each reply, and progress is the truncated percentage. With a
        // total of 3, counts 1, 2 and 3 give 33, 66 and 100.
        needModifyUploadBean.performUploadedFileQuantityAdd();
        int progress = (int) (100 * ((needModifyUploadBean.getUploadedFileQuantity() * 1.0f) / (needModifyUploadBean.getTotalNeedUploadFileQuantity() * 1.0f)));
        logger.e("dispatch progress == " + progress);

        // Video cover and story background replies advance the counter but post no event.
        if (Type != Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND && Type != Constants.CMD.FILE_TYPE_STORY_BACKGROUND) {
            FileUploadEvent event = null;
            //通知更新进度..
            if (Type == Constants.CMD.FILE_TYPE_COMMENT_ORIGIN || Type == Constants.CMD.FILE_TYPE_COMMENT_VIDEO || Type == Constants.CMD.FILE_TYPE_COMMENT_AUDIO) {
                event = new FileUploadEvent(String.valueOf(needModifyUploadBean.getMID()), String.valueOf(needModifyUploadBean.getUID()), String.valueOf(needModifyUploadBean.getCID()), Index, time, progress, Type);
            } else {
                event = new FileUploadEvent(String.valueOf(needModifyUploadBean.getMID()), String.valueOf(needModifyUploadBean.getUID()), String.valueOf(needModifyUploadBean.getSID()), Index, time, progress, Type);
            }
            EventBus.getDefault().post(event);
        }

        if (progress == 100) {
            // Applies to story uploads with a real SID, except the video cover. The uploading
            // slice record is removed, and the story is marked complete only when no cached and no
            // uploading slices remain for this MID and UID.
            if (SID != 0 && (Type != Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND)) {
                logger.e("remove SID=" + SID);
                CacheService.getInstance(this).removeUploadingSliceBySID(String.valueOf(SID), String.valueOf(MID), String.valueOf(UID));
                long size = CacheService.getInstance(this).getCacheNumberByMIDAndUID(String.valueOf(MID), String.valueOf(UID));
                List<SliceBean> size1 = CacheService.getInstance(this).getUploadSliceByMIDAndUID(String.valueOf(MID), String.valueOf(UID));
                logger.e("cacheNumber=" + size + " uploadSize=" + size1.size());
                if (0 == size && size1.size() == 0) {
                    CacheService.getInstance(this).updateLocalStoryToCompleteByMID(String.valueOf(MID), String.valueOf(UID));
                }
                CacheService.getInstance(this).updateLocalStoryTime(String.valueOf(MID), String.valueOf(UID), time);
                // A second 100% event is posted, and this one always carries the SID, even for
                // comment types.
                if ((Type != Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND) && (Type != Constants.CMD.FILE_TYPE_STORY_BACKGROUND)) {
                    //通知更新进度..
                    FileUploadEvent event2 = new FileUploadEvent(String.valueOf(needModifyUploadBean.getMID()), String.valueOf(needModifyUploadBean.getUID()), String.valueOf(needModifyUploadBean.getSID()), Index, time, progress, Type);
                    EventBus.getDefault().post(event2);
                }

                // A slice that was being edited has its record removed and its files copied into
                // the cache. Otherwise the local source files are deleted.
                SliceBean sliceBean = CacheService.getInstance(MemoApplication.getAppContext()).getEditSlice(String.valueOf(UID), String.valueOf(MID), String.valueOf(SID));

                if (sliceBean != null) {
                    logger.d("移除编辑中的");
                    mWaitUploadBeans.remove(needModifyUploadBean);
                    //首先删除编辑状态中的记录
                    CacheService.getInstance(MemoApplication.getAppContext()).removeEditSlice(sliceBean);

                    logger.d("复制编辑中的文件到缓存");
                    //放入缓存
                    tryCopyToCache(sliceBean);
                } else {
                    deleteFile(needModifyUploadBean);
                    mWaitUploadBeans.remove(needModifyUploadBean);
                }
            } else {
                // Avatars (SID 0) and video covers only get their files deleted and their bean
                // dropped.
                deleteFile(needModifyUploadBean);
                mWaitUploadBeans.remove(needModifyUploadBean);
            }
            logger.e("mWaitUploadBeans size =" + mWaitUploadBeans.size());
        }
    }

    /**
     * 删除资源文件
     *
     * @param needModifyUploadBean
     */
    private void deleteFile(UploadBean needModifyUploadBean) {
        // Deletes the video, audio, background and picture files; the video cover and avatar paths
        // are left on disk.
        FileUtils.deleteFile(needModifyUploadBean.getVideoPath());
        FileUtils.deleteFile(needModifyUploadBean.getAudioPath());
        FileUtils.deleteFile(needModifyUploadBean.getBackgroundPicturePath());
        FileUtils.deleteFile(needModifyUploadBean.getPicturePaths());
    }

    /**
     * 复制编辑中的文件到缓存目录
     */
    private void tryCopyToCache(final SliceBean mSliceBean) {
        // The copies run on a background thread. loadPictures is paired with picturePath by
        // position, so it needs at least as many entries, and a picture whose path already equals
        // its cache path is not copied.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //音频
                if (!TextUtils.isEmpty(mSliceBean.getNeedUploadAudioPath())) {
                    String loadAudioPath = mSliceBean.getLoadAudioPath();
                    FileUtils.copyFileToCache(mSliceBean.getNeedUploadAudioPath(), loadAudioPath, true);
                }
                //视频封面
                if (!TextUtils.isEmpty(mSliceBean.getNeedUploadVideoCoverPath())) {

                    String loadVideoPath = mSliceBean.getLoadVideoCoverPath();
                    FileUtils.copyFileToCache(mSliceBean.getNeedUploadVideoCoverPath(), loadVideoPath, true);
                }
                //视频原文
                if (!TextUtils.isEmpty(mSliceBean.getNeedUploadVideoPath())) {
                    String loadVideoPath = mSliceBean.getLoadVideoPath();
                    FileUtils.copyFileToCache(mSliceBean.getNeedUploadVideoPath(), loadVideoPath, true);
                }
                //原图
                List<String> picturePath = mSliceBean.getNeedUploadPictures();
                List<String> loadPictures = mSliceBean.getLoadPicturesOther(Constants.CMD.FILE_TYPE_ORIGIN);
                if (picturePath != null && !picturePath.isEmpty()) {
                    for (int i = 0; i < picturePath.size(); i++) {
                        android.util.Log.d("TAG", "local:" + picturePath.get(i));
                        android.util.Log.d("TAG", "cache:" + loadPictures.get(i));
                        if (!picturePath.get(i).equals(loadPictures.get(i))) {
                            FileUtils.copyFileToCache(picturePath.get(i), loadPictures.get(i), true);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Log.d("TAG", "复制完成 ");
                // Runs on the main thread, which Glide's clearMemory requires. It stores a fresh
                // signature from the current time and then empties Glide's memory cache.
                UserService.getInstance(MemoApplication.getAppContext()).setCacheSignature(String.valueOf(System.currentTimeMillis()));
                Glide.get(MemoApplication.getAppContext()).clearMemory();
            }
        }.execute();

    }

    /**
     * One slice of one file: the bytes are read in doInBackground and sent in onPostExecute. Like
     * any AsyncTask, an instance executes at most once.
     */
    private class UploadTask extends AsyncTask<String, Void, byte[]> {

        /**
         * 默认 PACKAGE 包尺寸
         */
        private int readLength = DEFAULT_PACKAGE_SIZE;
        private String uploadPath;
        /**
         * Zero-based slice number; the slice starts at seek times readLength bytes.
         */
        private int seek;
        /**
         * File size measured when the task was queued. It bounds the last slice and is sent as the
         * message total.
         */
        private int totalLength;
        private String MID;
        private String UID;
        private String SID;
        private int Index;
        private int Type;

        public UploadTask(String MID, String UID, String SID, int currentSeek, int Index, int Type, String uploadPath, int totalLength) {
            this.MID = MID;
            this.UID = UID;
            this.SID = SID;
            this.seek = currentSeek;
            this.Index = Index;
            this.Type = Type;
            this.uploadPath = uploadPath;
            this.totalLength = totalLength;
            logger.e(" UploadTask uploadPath:" + uploadPath);
        }

        @Override
        protected byte[] doInBackground(String... ps) {
            logger.e("uploadPath:" + uploadPath);
            byte[] data = null;
            if (TextUtils.isEmpty(uploadPath)) {
                return null;
            }

            File file = null;
            RandomAccessFile raf = null;
            file = new File(uploadPath);
            logger.e("{seek:" + seek + "}");

            logger.e("{\npath:" + file.getAbsolutePath() + "\nindex:" + Index + " \nType:" + Type + " \nMID:" + MID + " \nUID:" + UID + " \nSID:" + SID + "\n}");

            try {
                // 随机读取文件的类
                raf = new RandomAccessFile(file, "r");
                long rafFLen = raf.length();
                // A file shorter than one slice is read whole, whatever the seek value. A
                // zero-length file yields an empty array.
                if (readLength > rafFLen) {
                    data = new byte[(int) rafFLen];
                    raf.read(data);
                } else {
                    //移动文件指针位置
                    raf.seek(seek * readLength);

                    // The last slice is trimmed to the remaining bytes. For 250,000 bytes at seek
                    // 2, the offset is 204,800; since 204,800 + 102,400 exceeds the total, 45,200
                    // bytes are read.
                    if (seek * readLength + readLength <= totalLength) {
                        data = new byte[readLength];
                    } else {
                        data = new byte[totalLength - seek * readLength];
                    }

                    raf.read(data);
                }
            } catch (Exception e) {
                e.printStackTrace();
                data = null;
            } finally {
                if (raf != null) {
                    try {
                        raf.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return data;
        }

        @Override
        protected void onPostExecute(byte[] data) {
            super.onPostExecute(data);

            // A null or empty read, such as a missing file or an I/O error, sends nothing, and the
            // next slice follows.
            if (data != null && data.length != 0) {
                logger.e("{\n path:" + uploadPath + " bytes.length==" + data.length + "\n}");
                // The offset is recomputed from seek. For the whole-file case seek is 0, so it is
                // 0.
                int currentOffset = seek * readLength;
                sendData(data, UID, MID, SID, Index, Type, currentOffset, totalLength);
            } else {
                logger.e("{\n path:" + uploadPath + " or bytes.length==0 \n}");
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
            }
        }

        /**
         * The body is the int encodings of UID, MID, SID, Index and Type, followed by the slice
         * bytes. The ids are parsed from strings, so a non-numeric id throws
         * NumberFormatException.
         */
        private void sendData(byte[] bytes, String UID, String MID, String SID, int Index, int Type, int currentOffset, int totalLength) {

            Log.e("上传文件UID", "=UID===" + UID + "===MID=====" + MID + "====SID===" + SID);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            byte[] UIDBytes = ByteConvertUtils.intToBytes(Integer.parseInt(UID));
            byte[] MIDBytes = ByteConvertUtils.intToBytes(Integer.parseInt(MID));
            byte[] SIDBytes = ByteConvertUtils.intToBytes(Integer.parseInt(SID));
            byte[] IndexBytes = ByteConvertUtils.intToBytes(Index);
            byte[] TypeBytes = ByteConvertUtils.intToBytes(Type);

            bos.write(UIDBytes, 0, UIDBytes.length);
            bos.write(MIDBytes, 0, MIDBytes.length);
            bos.write(SIDBytes, 0, SIDBytes.length);
            bos.write(IndexBytes, 0, IndexBytes.length);
            bos.write(TypeBytes, 0, TypeBytes.length);
            bos.write(bytes, 0, bytes.length);

            byte[] datas = bos.toByteArray();

            logger.e("单包文件大小:" + bytes.length + " 偏移量:" + currentOffset + " 总共:" + totalLength);

            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Offset and total describe the slice's place in the file, while the body length
            // includes the id prefix. The reply goes to the service's onSuccess or onFailure.
            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .isFile(true)
                    .setMessageType(Constants.CMD.UPLOAD_FILE)
                    .setMessageBodyOffset(currentOffset)
                    .setMessageBodyLength(datas.length)
                    .setMessageTotal(totalLength)
                    .setFileData(datas)
                    .setTag(this)
                    .setResponse(UploadService.this)
                    .build());

            Log.e("上传文件UID", "=UID===" + UID + "===MID=====" + MID + "====SID===" + SID);

            // Local progress for video and audio counts bytes sent and is capped at 99, so 100
            // comes only from dispatchProgress. For 250,000 bytes, seek 1 gives (102,400 +
            // 102,400) × 100 / 250,000 = 81.92, which becomes 81. The event uses the device's
            // current time and is posted before the server replies.
            if (Type == Constants.CMD.FILE_TYPE_VIDEO || Type == Constants.CMD.FILE_TYPE_AUDIO) {
                float progress = (bytes.length + currentOffset) * 100.0f / totalLength * 1.0f;
                if (progress == 100) {
                    progress = 99;
                }
                logger.e("progress == " + progress);
                //通知更新进度..
                FileUploadEvent event = new FileUploadEvent(MID, UID, SID, Index, Utils.getCurrentTime(), (int) progress, Type);
                EventBus.getDefault().post(event);
            }

        }
    }
}
