/*
 * Downloads chat pictures and chat audio by target path, one chunked response at a time.
 * loadChatFile checks the path, marks it in flight and sends a LOAD_CHAT_FILE request whose
 * replies come back to this singleton. onSuccess hands each MessageBean to a private io thread,
 * where IoHandler writes the chunk into a temp file, sums the bytes received and renames the file
 * once the total is reached. Progress goes back to the main thread through mUiHandler, which
 * updates the in-flight set and progress map and posts a ChatFileLoadEvent at 100. A failure or
 * timeout drops all in-flight paths and byte counts.
 */
package com.lanletix.memo.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.lanletix.memo.event.ChatFileLoadEvent;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;

public class ChatFileLoader implements IResponseExtension {

    private static final String TAG = "FileLoader";

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ChatFileLoader sInstance;
    private Context context;
    private Logger logger = Logger.getLogger(ChatFileLoader.class);
    /**
     * Paths with a download request pending; loadChatFile skips any path found here.
     */
    private HashSet<String> mCurrRequestPath = new HashSet<>();
    /**
     * Last reported percent per pending path, read through getProgress.
     */
    private HashMap<String, Integer> mCurrTaskProgress = new HashMap<>();
    /**
     * Updates from the io thread are posted through this main-thread handler before they touch the
     * two collections above.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    private IoHandler mIOHandler;

    /**
     * FileDataChangedBroadcastReceiver matches this action and reads the two extra keys below.
     */
    public static final String ACTION_FILE_DATA_CHANGED = "action.file.data.changed";


    public static final String EXTRA_FILE_DATA_PATH = "extra.file.data.path";

    public static final String EXTRA_FILE_LOAD_PROGRESS = "extra.file.load.progress";

    /**
     * Message what code for a response chunk queued to mIOHandler.
     */
    public static final int MSG_IO = 0x01;


    private ChatFileLoader(Context context) {
        // Keeps the application context rather than the caller's, so the singleton holds on to no
        // Activity.
        this.context = context.getApplicationContext();
        // One background thread; every chunk is written there, in the order onSuccess queued it.
        HandlerThread handlerThread = new HandlerThread("io");
        handlerThread.start();
        mIOHandler = new IoHandler(handlerThread.getLooper());
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * the argument.
     */
    public static ChatFileLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (ChatFileLoader.class) {
                if (sInstance == null) {
                    sInstance = new ChatFileLoader(context);
                }
            }
        }
        return sInstance;
    }


    public void loadChatFile(ChatFileRequest request) {
        if (request != null) {
            String uri = request.getPath();
            logger.e("loadImageSendUID:" + request.sendUID + " ReceUID:" + request.receiveUID + " Index:" + request.Index + " Type:" + request.Type);
            // A path already in flight is only logged, so repeated calls during a download send
            // one request. The task's run is called directly, so the existence check and the
            // request build happen on the caller's thread.
            boolean isContains = mCurrRequestPath.contains(uri);
            if (isContains) {
                Log.i(TAG, "isContains");
            } else {
                //任务提交
                new LoadFileTask(request).run();
            }
        }
    }


    @Override
    public void onSuccess(Object t) {
        //收到成功消息 检查是否为文件数据
        if (t instanceof MessageBean) {
            // Other response objects are ignored. File writing moves to the io thread, which
            // handles these messages one at a time in queue order.
            Message message = mIOHandler.obtainMessage();
            message.what = MSG_IO;
            message.obj = t;
            mIOHandler.sendMessage(message);
        }
    }


    /**
     * A failed request (no connection, or the connection lost) ends every download in flight:
     * their paths leave the in-flight set and their byte counts start again, so a later
     * loadChatFile requests them anew.
     */
    @Override
    public void onFailure(int code, String errorMsg) {
        // clear empties only the in-flight set; stale entries left in mCurrTaskProgress still read
        // as 0, because getProgress checks the set first.
        clear();
        // Clearing through the io handler keeps mReceivedBytes on that thread, and chunks queued
        // before the failure are still written before the counts are dropped.
        mIOHandler.post(new Runnable() {
            @Override
            public void run() {
                mIOHandler.mReceivedBytes.clear();
            }
        });
    }


    @Override
    public void onTimeout() {
        // A timeout takes the same path as a failure, with code 0 and no message.
        onFailure(0, null);
    }

    /**
     * At 100 the path leaves both collections; below 100 only its percent is stored. Intermediate
     * progress can therefore be read only through getProgress, and the EventBus event fires once,
     * at completion.
     */
    private void notifyFileDataChanged(String path, int progress, int fileType, MessageBean.FileHeader messageBean) {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (progress == 100) {
                    mCurrRequestPath.remove(path);
                    mCurrTaskProgress.remove(path);
                } else {
                    mCurrTaskProgress.put(path, progress);
                }

                if (progress == 100) {
                    EventBus.getDefault().post(new ChatFileLoadEvent(path, progress,messageBean));
                }

            }
        });

    }

    public boolean isContain(String path) {
        return mCurrRequestPath.contains(path);
    }

    /**
     * 获得某个路径文件下载的进度
     *
     * @param url 路径
     * @return 进度
     */
    public int getProgress(String url) {
        // For example, a path at 40 percent returns 40 only while it stays in the in-flight set;
        // otherwise the result is 0.
        int percent = 0;
        if (isContain(url)) {
            Integer i = mCurrTaskProgress.get(url);
            if (i != null) {
                percent = i;
            }
        }
        return percent;
    }

    public void clear() {
        mCurrRequestPath.clear();
    }


    private void addResultCache(String requestPath) {

    }

    /**
     * 下载文件
     */
    private class LoadFileTask implements Runnable {


        ChatFileRequest imageRequest;

        public LoadFileTask(ChatFileRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        @Override
        public void run() {
            String filePath = imageRequest.getPath();
            File file = new File(filePath);
            // A non-empty file at the target path counts as already downloaded, and nothing is
            // sent; a missing or zero-length file is requested again.
            if (file.exists() && file.length() > 0) {
                logger.e("文件已经存在了,length== " + file.length() + " path:" + file.getAbsolutePath());
                addResultCache(filePath);
            } else {
                logger.e("文件不存在 ,准备发送加载文件请求 path:" + file.getAbsolutePath());
                // The path is marked before sending, so a NumberFormatException from the UID
                // parsing below leaves it in flight until clear runs.
                mCurrRequestPath.add(filePath);
                mCurrTaskProgress.put(filePath, 0);
                sendLoadPictureRequest();
            }
        }

        private void sendLoadPictureRequest() {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The body is written in the order sendUID, receiveUID, Type, Index; both UIDs must be
            // decimal integer strings for Integer.valueOf.
            byte[] UIDBytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.sendUID));
            byte[] MIDBytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.receiveUID));
            byte[] typeBytes = ByteConvertUtils.intToBytes(imageRequest.Type);//Type（大→小）：0 缩略图、1 原图、2 视频、3 语音 4、头像 5、评论缩略图 6、评论原图 7、评论视频 8、评论语音 9、story背景图 10、个人主页背景图
            byte[] indexBytes = ByteConvertUtils.intToBytes(imageRequest.Index);


            bos.write(UIDBytes, 0, UIDBytes.length);
            bos.write(MIDBytes, 0, MIDBytes.length);
            bos.write(typeBytes, 0, typeBytes.length);
            bos.write(indexBytes, 0, indexBytes.length);
            try {
                // Closing a ByteArrayOutputStream has no effect, so toByteArray still returns the
                // written bytes.
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] byteMessageBody = bos.toByteArray();
            // Registers this singleton as the response callback, so replies arrive at onSuccess,
            // onFailure or onTimeout.
            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .setMessageType(Constants.CMD.LOAD_CHAT_FILE)
                    .setFileType(imageRequest.Type)
                    .setMessageBody(byteMessageBody)
                    .setResponse(ChatFileLoader.this)
                    .build());
        }

    }

    /**
     * Runs on the io thread, assembles chunks into a temp file and owns the per-file byte counts.
     */
    private class IoHandler extends Handler {

        // Bytes received per temp path. Only touched on the io thread.
        private HashMap<String, Long> mReceivedBytes = new HashMap<>();

        public IoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_IO == msg.what) {
                MessageBean messageBean = (MessageBean) msg.obj;
                RandomAccessFile raf = null;
                try {
                    int type = messageBean.getFileHeader().getType();
                    File randomFile = new File(getTempPath(getPath(messageBean.getFileHeader())));
                    // Mode rw creates the temp file if it is missing, and seeking to
                    // messageBodyOffset lets each chunk land in place whatever order the chunks
                    // arrive in.
                    raf = new RandomAccessFile(randomFile, "rw");
                    raf.seek(messageBean.getHeader().getMessageBodyOffset());
                    raf.write(messageBean.getFileData());

                    logger.e("文件:" + raf.length());

                    // Bytes are summed per chunk, not per offset. A chunk delivered twice counts
                    // twice, the sum can then pass messageTotal, and the exact equality below is
                    // never met.
                    Long received = mReceivedBytes.get(randomFile.getPath());
                    long pro = (received == null ? 0 : received) + messageBean.getFileData().length;
                    // Progress is received bytes over messageTotal, e.g. 30000 of 120000 bytes gives
                    // 25.
                    int percent = (int) (pro * 1.0f / (messageBean.getHeader().getMessageTotal() * 1.0f) * 100);
                    String path = getPath(messageBean.getFileHeader());
                    // Completion means the received bytes equal messageTotal exactly. Only then
                    // is it renamed to the final path.
                    if (messageBean.getHeader().getMessageTotal() == pro) {
                        // Dropping the count before renaming means a later download of the same
                        // file starts from zero.
                        mReceivedBytes.remove(randomFile.getPath());
                        String temp = getTempPath(getPath(messageBean.getFileHeader()));
                        boolean result = FileUtils.renameFile(temp, path);
                        logger.e("文件:" + temp + " 重命名为:" + path + " 结果:" + result);
                        // A failed rename clears the pending entry without announcing the file.
                        if (!result) {
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCurrRequestPath.remove(path);
                                    mCurrTaskProgress.remove(path);
                                }
                            });
                            // Returning here still runs the finally block, so raf is closed.
                            return;
                        }
                        notifyFileDataChanged(path, 100,type, messageBean.getFileHeader());
                    } else {
                        // The count is stored only after a successful write; an IOException above
                        // skips it, so the failed chunk's bytes are not counted.
                        mReceivedBytes.put(randomFile.getPath(), pro);
                        notifyFileDataChanged(path, percent,type, messageBean.getFileHeader());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (raf != null) {
                        try {
                            raf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * Must give the same text as ChatFileRequest.getPath for the same file. The request builds
         * its path from the UID strings as given, and this method from String.valueOf of the
         * header fields, so otherwise completion clears a key other than the one loadChatFile
         * added.
         */
        private String getPath(MessageBean.FileHeader fileHeader) {
            String path = "";

            if (fileHeader.getType() == Constants.CMD.FILE_TYPE_CHAT_PICTURE) {
                path = FileUtils.getDownloadChatPicturePath(String.valueOf(fileHeader.sendUID), String.valueOf(fileHeader.receiveUID),
                        fileHeader.Index, fileHeader.Type);
            } else if (fileHeader.getType() == Constants.CMD.FILE_TYPE_CHAT_AUDIO) {
                path = FileUtils.getDownloadChatAudioPath(String.valueOf(fileHeader.sendUID), String.valueOf(fileHeader.receiveUID),
                        fileHeader.Index, fileHeader.Type);
            }
            return path;
        }


        public String getTempPath(String path) {
            return FileUtils.getLoadTempPath(path);
        }
    }

    /**
     * loadChatFile uses the returned path both as the download target and as the in-flight key.
     */
    public static interface IImageRequest {
        public String getPath();
    }

    /**
     * Only FILE_TYPE_CHAT_PICTURE and FILE_TYPE_CHAT_AUDIO map to a download path; any other Type
     * yields an empty one.
     */
    public static class ChatFileRequest implements IImageRequest {
        public ChatFileRequest(String sendUID, String receiveUID, int index, int type) {
            this.receiveUID = receiveUID;
            this.sendUID = sendUID;
            Index = index;
            Type = type;
        }

        public String sendUID;
        public String receiveUID;
        public int Index;
        public int Type;

        @Override
        public String getPath() {
            String path = "";
            if (Type == Constants.CMD.FILE_TYPE_CHAT_PICTURE) {
                path = FileUtils.getDownloadChatPicturePath(sendUID, receiveUID, Index, Type);
            } else if (Type == Constants.CMD.FILE_TYPE_CHAT_AUDIO) {
                path = FileUtils.getDownloadChatAudioPath(sendUID, receiveUID, Index, Type);
            }
            return path;
        }
    }
}
