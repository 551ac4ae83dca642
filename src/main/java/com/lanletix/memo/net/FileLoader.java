/*
 * Downloads media for the app: avatars, backgrounds, slice pictures, video, audio and chat files,
 * each saved under a local path built from its IDs, type and index. Callers build an ImageRequest
 * or ChatFileRequest, often through the static factories, and pass it to loadImage or
 * loadChatFile. A path that is neither already on disk nor already pending is marked pending, and
 * a request goes to NetworkClient with this object as its response handler. Each MessageBean chunk
 * that arrives is written on a dedicated io thread into a temp file, and a per-path byte count
 * decides when the file is complete and renamed into place. The main looper then updates the
 * pending set and progress map and posts a FileLoadEvent through EventBus.
 */
package com.lanletix.memo.net;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.CommentBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片处理器
 */

public class FileLoader implements IResponseExtension {

    private static final String TAG = "FileLoader";
    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully built object.
     */
    private static volatile FileLoader sInstance;
    /**
     * Holds the application context taken from whatever context first created the instance.
     */
    private Context context;
    private Logger logger = Logger.getLogger(FileLoader.class);
    public static final String ACTION_FILE_DATA_CHANGED = "action.file.data.changed";
    public static final String EXTRA_FILE_DATA_PATH = "extra.file.data.path";
    public static final String EXTRA_FILE_LOAD_PROGRESS = "extra.file.load.progress";
    /**
     * Paths whose download is in flight. loadImage and loadChatFile skip any path found here, so
     * an entry that is never removed blocks every later load of that path.
     */
    private HashSet<String> mCurrRequestPath = new HashSet<>();
    /**
     * Last reported percentage per pending path, read through getProgress; a new download starts
     * at 0.
     */
    private HashMap<String, Integer> mCurrTaskProgress = new HashMap<>();
    /**
     * Handler on the "io" thread; all chunk writing and byte counting runs there, in arrival
     * order.
     */
    private IoHandler mIOHandler;
    /**
     * Main-looper handler; pending-set and progress updates that come from the io thread are
     * posted here.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper());
    /**
     * The what code for a message that carries a MessageBean chunk to the io handler.
     */
    public static final int MSG_IO = 0x01;


    /**
     * 文件加载类
     *
     * @param context Context
     */
    private FileLoader(Context context) {
        // Keeps the application context, not the one passed in.
        this.context = context.getApplicationContext();
        // The thread must be started before getLooper, which returns null for a thread that has
        // not started.
        HandlerThread ioHandlerThread = new HandlerThread("io");
        ioHandlerThread.start();
        mIOHandler = new IoHandler(ioHandlerThread.getLooper());
    }

    /**
     * 获取实例
     *
     * @return FileLoader
     */
    public static FileLoader getInstance(Context context) {
        // Only the first caller's context is used; later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            synchronized (FileLoader.class) {
                if (sInstance == null) {
                    sInstance = new FileLoader(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * 加载图片
     *
     * @param request ImageRequest
     */
    public void loadImage(ImageRequest request) {
        if (request != null) {
            // The path is computed first because it is the key for both the on-disk check and the
            // pending check.
            String uri = request.getPath();
            //加载头像UID 加载图片MID SID
            logger.e("loadImageMID:" + request.MID + " UID:" + request.UID + " SID:" + request.getSID()
                    + " Index:" + request.Index + " Type:" + request.Type);
            // A request for a path already downloading is dropped; the caller can poll isContain
            // and getProgress or wait for the FileLoadEvent.
            boolean isContains = mCurrRequestPath.contains(uri);
            if (isContains) {
                Log.i(TAG, "isContains");
            } else {
                LoadBitmapTask task = new LoadBitmapTask(request);
                // run is called directly, so the file check and request enqueue happen on the
                // calling thread, not on a worker.
                task.run();

            }
        }

    }

    /**
     * 加载图片
     *
     * @param request ImageRequest
     */
    public void loadChatFile(ChatFileRequest request) {
        if (request != null) {
            // For chat picture and chat audio types the path comes from sendUID, receiveUID, Index
            // and Type; any other type gives an empty path.
            String uri = request.getPath();
            logger.e("loadImageSendUID:" + request.sendUID + " ReceUID:" + request.receiveUID + " Index:" + request.Index
                    + " Type:" + request.Type);
            boolean isContains = mCurrRequestPath.contains(uri);
            if (isContains) {
                Log.i(TAG, "isContains");
            } else {
                // Runs synchronously on the calling thread, as loadImage does.
                LoadFileTask task = new LoadFileTask(request);
                task.run();
            }
        }
    }

    /**
     * 批量加载文件
     *
     * @param imageRequests List &lt ImageRequest &lt
     */
    public void loadImages(List<ImageRequest> imageRequests) {
        // Each request goes through loadImage on its own, so duplicates in the list after the
        // first are skipped once the first is pending or already on disk.
        for (ImageRequest imageRequest : imageRequests) {
            loadImage(imageRequest);
        }
    }

    /**
     * 生成背景图片获取图片地址
     *
     * @param memoFeedBean      MemoFeedBean
     * @param CMD_TYPE_DOWNLOAD int
     * @return ImageRequest
     */
    public static ImageRequest createRequestFactory(MemoFeedBean memoFeedBean,
                                                    int CMD_TYPE_DOWNLOAD) {
        // Only the story background type yields a request, with SID "0" and Index 1; every other
        // type returns null, so callers must check the result.
        if (Constants.CMD.FILE_TYPE_STORY_BACKGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(memoFeedBean.getMID(), memoFeedBean.getUID(),
                    "0", 1, CMD_TYPE_DOWNLOAD);
        }
        return null;
    }

    /**
     * 生成评论图片地址
     *
     * @param cData             CommentData
     * @param PUID              String
     * @param MID               String
     * @param CMD_TYPE_DOWNLOAD int
     * @return ImageRequest
     */
    public static ImageRequest createCommentRequestFactory(CommentBean.CommentData cData,
                                                           String PUID, String MID,
                                                           int CMD_TYPE_DOWNLOAD) {
        // The comment's CID becomes the Index, with PUID as the UID and SID "0", so each comment
        // on a memo gets its own file path.
        return new ImageRequest(MID, PUID, "0", cData.getCIDInteger(), CMD_TYPE_DOWNLOAD);
    }

    /**
     * 生成评论图片地址
     *
     * @param sliceBean         SliceData
     * @param UID               String
     * @param CMD_TYPE_DOWNLOAD int
     * @return ImageRequest
     */
    public static ImageRequest createRequestFactorys(SliceBean sliceBean,
                                                     String UID,
                                                     int CMD_TYPE_DOWNLOAD) {
        // Background uses SID "0"; video, audio and video foreground keep the slice's SID; the
        // origin type is requested as the thumbnail type; any other type returns null.
        if (Constants.CMD.FILE_TYPE_STORY_BACKGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), UID, "0", 1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_VIDEO == CMD_TYPE_DOWNLOAD ||
                Constants.CMD.FILE_TYPE_AUDIO == CMD_TYPE_DOWNLOAD || Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), UID, sliceBean.getSID(), 1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_ORIGIN == CMD_TYPE_DOWNLOAD) {
            // A FILE_TYPE_ORIGIN caller therefore gets a request whose Type, and so whose path, is
            // FILE_TYPE_THUMB.
            return new ImageRequest(sliceBean.getMID(), UID, sliceBean.getSID(), 1,
                    Constants.CMD.FILE_TYPE_THUMB);//小图
        }
        return null;
    }

    /**
     * 生成评论图片地址
     *
     * @param sliceBean         SliceData
     * @param CMD_TYPE_DOWNLOAD int
     * @param UID               String
     * @return ImageRequest
     */
    public static ImageRequest createRequestFactoryss(SliceBean sliceBean,
                                                      int CMD_TYPE_DOWNLOAD, String UID) {
        // Same mapping as createRequestFactorys, with the type and UID arguments in the opposite
        // order.
        if (Constants.CMD.FILE_TYPE_STORY_BACKGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), UID, "0", 1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_VIDEO == CMD_TYPE_DOWNLOAD ||
                Constants.CMD.FILE_TYPE_AUDIO == CMD_TYPE_DOWNLOAD || Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), UID, sliceBean.getSID(), 1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_ORIGIN == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), UID, sliceBean.getSID(), 1,
                    Constants.CMD.FILE_TYPE_THUMB);//小图
        }
        return null;
    }


    /**
     * 生成传单预览背景
     *
     * @param sliceBean         sliceBean
     * @param CMD_TYPE_DOWNLOAD CMD
     * @return ImageRequest
     */
    public static ImageRequest createRequestFactory(SliceBean sliceBean, int CMD_TYPE_DOWNLOAD) {
        // Same mapping again, but the UID comes from the slice's own memo UID instead of an
        // argument.
        if (Constants.CMD.FILE_TYPE_STORY_BACKGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), sliceBean.getMemoUID(), "0",
                    1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_VIDEO == CMD_TYPE_DOWNLOAD ||
                Constants.CMD.FILE_TYPE_AUDIO == CMD_TYPE_DOWNLOAD || Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), sliceBean.getMemoUID(), sliceBean.getSID(), 1, CMD_TYPE_DOWNLOAD);
        } else if (Constants.CMD.FILE_TYPE_ORIGIN == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest(sliceBean.getMID(), sliceBean.getMemoUID(), sliceBean.getSID(), 1,
                    Constants.CMD.FILE_TYPE_THUMB);//小图
        }
        return null;
    }

    /**
     * 生成头像图片地址
     *
     * @param userInfoBean      UserInfoBean
     * @param CMD_TYPE_DOWNLOAD int
     * @return ImageRequest
     */
    public static ImageRequest createRequestFactory(UserInfoBean userInfoBean,
                                                    int CMD_TYPE_DOWNLOAD) {
        // Avatar and personal background both use MID "0", SID "0" and Index 1, keyed only by the
        // user's UID; other types return null.
        if (Constants.CMD.FILE_TYPE_AVATAR == CMD_TYPE_DOWNLOAD ||
                Constants.CMD.FILE_TYPE_PERSON_BACKGROUND == CMD_TYPE_DOWNLOAD) {
            return new ImageRequest("0", userInfoBean.getUID(), "0", 1, CMD_TYPE_DOWNLOAD);
        }
        return null;
    }

    /**
     * 生成图片地址
     *
     * @param UID               String
     * @return ImageRequest
     */
    public static ImageRequest createRequestAvatar(String UID) {
        // Builds the same avatar request as the UserInfoBean factory does for FILE_TYPE_AVATAR,
        // from a bare UID.
        return new ImageRequest("0", UID, "0", 1, Constants.CMD.FILE_TYPE_AVATAR);
    }


    /**
     * 根据Slice的PictureCount 生成多张图片地址
     *
     * @param sliceBean         SliceBean
     * @param CMD_TYPE_DOWNLOAD integer
     * @return List &lt ImageRequest &lt
     */
    public static List<ImageRequest> createRequestFactoryForPicture(
            SliceBean sliceBean, int CMD_TYPE_DOWNLOAD) {
        List<ImageRequest> imageRequests = new ArrayList<>();
        // Indexes run from 1 to the picture count; a count of 0 or less gives an empty list. For
        // example, a count of 3 gives Index 1, 2 and 3.
        int PictureCount = sliceBean.getPictureInteger();
        for (int i = 0; i < PictureCount; i++) {
            ImageRequest imageRequest = new ImageRequest(sliceBean.getMID(),
                    sliceBean.getMemoUID(), sliceBean.getSID(), i + 1, CMD_TYPE_DOWNLOAD);
            imageRequests.add(imageRequest);
        }
        return imageRequests;
    }

    /**
     * 生成多张图片地址
     *
     * @param sliceBean         SliceBean
     * @param UID               String
     * @param CMD_TYPE_DOWNLOAD integer
     * @return List &lt ImageRequest &lt
     */
    public static List<ImageRequest> createRequestFactoryForPictures(
            SliceBean sliceBean, String UID, int CMD_TYPE_DOWNLOAD) {
        List<ImageRequest> imageRequests = new ArrayList<>();
        // Same as createRequestFactoryForPicture but with the given UID instead of the slice's
        // memo UID.
        int PictureCount = sliceBean.getPictureInteger();
        for (int i = 0; i < PictureCount; i++) {
            ImageRequest imageRequest = new ImageRequest(sliceBean.getMID(),
                    UID, sliceBean.getSID(), i + 1, CMD_TYPE_DOWNLOAD);
            imageRequests.add(imageRequest);
        }
        return imageRequests;
    }

    @Override
    public void onSuccess(Object object) {
        // Only MessageBean responses are handed on; each one is queued to the io thread, so chunks
        // are processed one at a time in the order they arrive.
        if (object instanceof MessageBean) {
            Message msg = mIOHandler.obtainMessage();
            msg.what = MSG_IO;
            msg.obj = object;
            mIOHandler.sendMessage(msg);
        }
    }

    @Override
    public void onTimeout() {
        // A timeout is handled like a failure, with code 0 and no message.
        onFailure(0, null);
    }

    /**
     * A failed request (no connection, or the connection lost) ends every download in flight:
     * their paths leave the pending set and their byte counts start again, so a later load
     * requests them anew.
     */
    @Override
    public void onFailure(int code, String message) {
        clear();
        mIOHandler.post(new Runnable() {
            @Override
            public void run() {
                mIOHandler.mReceivedBytes.clear();
            }
        });
    }

    /**
     * Checks for a local file and, when it is missing, sends the load request for one
     * ImageRequest.
     */
    private class LoadBitmapTask implements Runnable {
        ImageRequest imageRequest;

        public LoadBitmapTask(ImageRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        @Override
        public void run() {
            String filePath = imageRequest.getPath();
            File imageFile = new File(filePath);
            // A zero-length file counts as missing, so an empty leftover file is downloaded again.
            if (imageFile.exists()
                    && imageFile.length() > 0) {
                addResultCache(filePath);
            } else {
                // The path is marked pending with progress 0 before the request is sent, so a
                // second load of the same path is skipped at once.
                mCurrRequestPath.add(filePath);
                mCurrTaskProgress.put(filePath, 0);
                sendLoadPictureRequest();
            }
        }

        private void sendLoadPictureRequest() {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Integer.valueOf throws NumberFormatException for IDs that are not decimal integers;
            // empty IDs are safe because the getters turn them into "0".
            byte[] UIDbytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.getUID()));
            byte[] MIDbytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.getMID()));
            byte[] SIDbytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.getSID()));
            byte[] Indexbytes = ByteConvertUtils.intToBytes(imageRequest.Index);
            byte[] Typebytes = ByteConvertUtils.intToBytes(imageRequest.Type);
            // The body is the converted UID, MID, SID, Index and Type, written in that order.
            outputStream.write(UIDbytes, 0, UIDbytes.length);
            outputStream.write(MIDbytes, 0, MIDbytes.length);
            outputStream.write(SIDbytes, 0, SIDbytes.length);
            outputStream.write(Indexbytes, 0, Indexbytes.length);
            outputStream.write(Typebytes, 0, Typebytes.length);
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // A ByteArrayOutputStream still returns its bytes after close, since closing it has no
            // effect.
            byte[] messageBody = outputStream.toByteArray();
            // The request carries this loader as its response, so replies come back through
            // onSuccess, onFailure and onTimeout.
            Request request = new Request.Builder()
                    .setMessageType(Constants.CMD.LOAD_FILE)
                    .setFileType(imageRequest.Type)
                    .setMessageBody(messageBody)
                    .setResponse(FileLoader.this)
                    .build();
            NetworkClient.getInstance().enqueueRequest(request);
        }

    }

    /**
     * The chat-file counterpart of LoadBitmapTask, keyed by sender and receiver instead of memo
     * and slice.
     */
    private class LoadFileTask implements Runnable {
        ChatFileRequest imageRequest;

        public LoadFileTask(ChatFileRequest imageRequest) {
            this.imageRequest = imageRequest;
        }

        @Override
        public void run() {
            String filePath = imageRequest.getPath();
            File imageFile = new File(filePath);
            if (imageFile.exists()
                    && imageFile.length() > 0) {
                addResultCache(filePath);
            } else {
                mCurrRequestPath.add(filePath);
                mCurrTaskProgress.put(filePath, 0);
                sendLoadPictureRequest();
            }
        }

        private void sendLoadPictureRequest() {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // Integer.valueOf throws NumberFormatException if either UID is empty or not a decimal
            // integer; unlike ImageRequest, these fields have no "0" default.
            byte[] UIDbytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.sendUID));
            byte[] MIDbytes = ByteConvertUtils.intToBytes(Integer.valueOf(imageRequest.receiveUID));
            byte[] Typebytes = ByteConvertUtils.intToBytes(imageRequest.Type);
            byte[] Indexbytes = ByteConvertUtils.intToBytes(imageRequest.Index);
            // Chat bodies use the order sendUID, receiveUID, Type, Index, with Type before Index,
            // unlike image requests.
            outputStream.write(UIDbytes, 0, UIDbytes.length);
            outputStream.write(MIDbytes, 0, MIDbytes.length);
            outputStream.write(Typebytes, 0, Typebytes.length);
            outputStream.write(Indexbytes, 0, Indexbytes.length);
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte[] messageBody = outputStream.toByteArray();
            Request request = new Request.Builder()
                    .setMessageType(Constants.CMD.LOAD_CHAT_FILE)
                    .setFileType(imageRequest.Type)
                    .setMessageBody(messageBody)
                    .setResponse(FileLoader.this)
                    .build();
            NetworkClient.getInstance().enqueueRequest(request);
        }
    }

    private void displayImageFromFile(String uri) {

    }

    private void addResultCache(String uri) {

    }

    /**
     * Assembles downloaded chunks on the io thread and reports progress and completion to the main
     * looper.
     */
    private class IoHandler extends Handler {

        // Bytes received per temp path. Only touched on the io thread.
        private HashMap<String, Long> mReceivedBytes = new HashMap<>();

        public IoHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_IO == msg.what) {
                // The cast holds because onSuccess queues only MessageBean objects under MSG_IO.
                MessageBean messageBean = (MessageBean) msg.obj;
                RandomAccessFile r = null;
                try {
                    int type = messageBean.getFileHeader().getType();
                    // The temp path comes from the final path, so chunks for the same file collect
                    // in one temp file and one byte count.
                    String temppath = getTempPath(getPath(messageBean.getFileHeader()));
                    // Mode "rw" creates the temp file if it is missing and keeps bytes written by
                    // earlier chunks.
                    r = new RandomAccessFile(new File(temppath), "rw");
                    // Each chunk is written at its own body offset, so chunks can land in any
                    // order and leave no gaps once all have arrived.
                    r.seek(messageBean.getHeader().getMessageBodyOffset());
                    r.write(messageBean.getFileData());//写入当前位置
                    logger.e("file:" + r.length());
                    // The running count is kept in memory only; onFailure clears it, so a later
                    // download starts counting from zero again.
                    Long received = mReceivedBytes.get(temppath);
                    // Adds this chunk's length to the total received so far. For example, chunks
                    // of 1024 and then 1024 bytes for a 2048-byte file give 1024 and then 2048.
                    long file = (received == null ? 0 : received) + messageBean.getFileData().length;
                    // Progress is a percentage of the bytes received against the total. For
                    // example, 512 of 2048 bytes gives 25.
                    int progress = (int) (1f * file / (1f * messageBean.getHeader().getMessageTotal()) * 100);
                    // The final path, built from the same header as the temp path.
                    String path = getPath(messageBean.getFileHeader());
                    // Completion is judged by the count of bytes received, not by file length,
                    // which is only the furthest byte written.
                    if (messageBean.getHeader().getMessageTotal() == file) {
                        // The count is dropped before the rename, so a repeated download of the
                        // same file counts from zero.
                        mReceivedBytes.remove(temppath);
                        // Recomputes the temp path already held in temppath; the rename moves it
                        // to the final path.
                        String name = getTempPath(getPath(messageBean.getFileHeader()));
                        // The rename is what publishes the finished file at its final path.
                        // A failed rename clears the pending entry without announcing the file.
                        boolean result = FileUtils.renameFile(name, path);
                        Log.e("保存文件", "=========" + name + " 重命名为:" + path + " 结果:" + result);
                        // On a failed rename the path leaves the pending set with no event, so the
                        // next load finds no file and requests it again.
                        if (!result) {
                            mUiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mCurrRequestPath.remove(path);
                                    mCurrTaskProgress.remove(path);
                                }
                            });
                            return;
                        }
                        // Forced to 100 because the notifier uses that exact value to end the
                        // pending entry and to announce pictures.
                        progress = 100;
                        notifyFileDataChanged(path, progress, type, messageBean.getFileHeader());
                    } else {
                        // Incomplete: the new count is stored and progress is reported. For
                        // example, 1000 of 3000 bytes gives (int) 33.33, so 33.
                        mReceivedBytes.put(temppath, file);
                        notifyFileDataChanged(path, progress, type, messageBean.getFileHeader());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The file is closed on every path out of the try, including the early return
                    // after a failed rename.
                    if (r != null) {
                        try {
                            r.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        /**
         * This must build the same path as ImageRequest.getPath (ChatFileRequest.getPath for chat
         * files) for the same IDs, type and index. The notified path is what removes the entry
         * from the pending set, so a mismatch would leave that path marked pending and skip later
         * loads. Avatars use MID and SID "0" and Index 1 to match.
         */
        private String getPath(MessageBean.FileHeader fileHeader) {
            String localPath;
            // Chat types build their path from sender and receiver as ChatFileRequest does; the
            // remaining branches mirror ImageRequest.getPath.
            if (fileHeader.getType() == Constants.CMD.FILE_TYPE_CHAT_PICTURE) {
                localPath = FileUtils.getDownloadPicturePath(String.valueOf(fileHeader.sendUID),
                        String.valueOf(fileHeader.receiveUID), fileHeader.Index, fileHeader.Type);
            } else if (fileHeader.getType() == Constants.CMD.FILE_TYPE_CHAT_AUDIO) {
                localPath = FileUtils.getDownloadAudioPath(String.valueOf(fileHeader.sendUID),
                        String.valueOf(fileHeader.receiveUID), fileHeader.Index, fileHeader.Type);
            } else if (fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
                // For avatars the header's MID and SID are ignored, matching ImageRequest.getPath.
                localPath = FileUtils.getDownloadPicturePath(String.valueOf(fileHeader.getUID()), "0", "0", 1, fileHeader.getType());//根据UID生成路径
            } else if (fileHeader.getType() == Constants.CMD.FILE_TYPE_VIDEO
                    || fileHeader.getType() == Constants.CMD.FILE_TYPE_COMMENT_VIDEO) {
                localPath = FileUtils.getDownloadVideoPath(String.valueOf(fileHeader.getUID()),
                        String.valueOf(fileHeader.getMID()), String.valueOf(fileHeader.getSID()), fileHeader.getIndex(), fileHeader.getType());
            } else if (fileHeader.getType() == Constants.CMD.FILE_TYPE_AUDIO
                    || fileHeader.getType() == Constants.CMD.FILE_TYPE_COMMENT_AUDIO) {
                localPath = FileUtils.getDownloadAudioPath(String.valueOf(fileHeader.getUID()),
                        String.valueOf(fileHeader.getMID()), String.valueOf(fileHeader.getSID()), fileHeader.getIndex(), fileHeader.getType());
            } else {
                // Every type not named above, pictures included, is stored under the picture path.
                localPath = FileUtils.getDownloadPicturePath(String.valueOf(fileHeader.getUID()),
                        String.valueOf(fileHeader.getMID()), String.valueOf(fileHeader.getSID()),
                        fileHeader.getIndex(), fileHeader.getType());
            }
            return localPath;
        }

        /**
         * Delegates the naming of the temp file to FileUtils.getLoadTempPath.
         */
        public String getTempPath(String path) {
            return FileUtils.getLoadTempPath(path);
        }
    }

    private void notifyFileDataChanged(final String path, final int progress, final int type, final MessageBean.FileHeader header) {
        // Posting to the main looper means the pending set and progress map are changed there, not
        // on the io thread.
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // 100 ends the entry: the path leaves both the pending set and the progress map,
                // so isContain turns false and getProgress falls back to 0.
                if (progress == 100) {
                    mCurrRequestPath.remove(path);
                    mCurrTaskProgress.remove(path);
                } else {
                    //进度通知
                    mCurrTaskProgress.put(path, progress);
                }
                // Audio and video types, plain, comment and chat audio, announce every chunk so
                // their players can show progress.
                if (Constants.CMD.FILE_TYPE_AUDIO == type || Constants.CMD.FILE_TYPE_VIDEO == type
                        || Constants.CMD.FILE_TYPE_COMMENT_AUDIO == type ||
                        Constants.CMD.FILE_TYPE_COMMENT_VIDEO == type ||
                        Constants.CMD.FILE_TYPE_CHAT_AUDIO == type || Constants.CMD.FILE_TYPE_CHAT_AUDIO == type) {
                    EventBus.getDefault().post(new FileLoadEvent(path, progress, header));
                } else {
                    // pictures are only announced once fully loaded
                    if (progress == 100) {
                        // Pictures post a single event at completion.
                        EventBus.getDefault().post(new FileLoadEvent(path, progress, header));
                        Log.e("uID" + header.getUID(), " cc" + header.getMID() + "  路径" + path);
                    }
                }
            }
        });
    }

    /**
     * True while a download for this exact path is pending.
     */
    public boolean isContain(String path) {
        return mCurrRequestPath.contains(path);
    }

    public int getProgress(String path) {
        int progress = 0;
        // Non-pending paths report 0 even if the map still holds an older value, as after clear; a
        // pending path with no entry also gives 0.
        if (isContain(path)) {
            Integer p = mCurrTaskProgress.get(path);
            if (p != null) {
                progress = p;
            }
        }
        return progress;
    }

    /**
     * Empties only the pending set; the progress map keeps its entries, but getProgress ignores
     * them once their paths are not pending.
     */
    public void clear() {
        mCurrRequestPath.clear();
    }

    /**
     * Lets both request kinds give the local path used to check for an existing file and to key
     * pending state.
     */
    public interface IImageRequest {
        String getPath();
    }

    /**
     * Request for a file sent between two users, identified by sender, receiver, type and index.
     */
    public static class ChatFileRequest implements IImageRequest {
        public String receiveUID;
        public String sendUID;
        public int Index;
        public int Type;

        public ChatFileRequest(String receiveUID, String sendUID, int Index, int Type) {
            this.receiveUID = receiveUID;
            this.sendUID = sendUID;
            this.Index = Index;
            this.Type = Type;
        }

        @Override
        public String getPath() {
            // Chat pictures and chat audio each have their own folder path; other types return an
            // empty string.
            String localPath;
            if (Type == Constants.CMD.FILE_TYPE_CHAT_PICTURE) {
                localPath = FileUtils.getDownloadPicturePath(sendUID,
                        receiveUID, Index, Type);
            } else if (Type == Constants.CMD.FILE_TYPE_CHAT_AUDIO) {
                localPath = FileUtils.getDownloadAudioPath(sendUID,
                        receiveUID, Index, Type);
            } else {
                localPath = "";
            }
            return localPath;
        }
    }

    /**
     * Request for memo, slice, comment or user media; the getters give "0" for a null or empty ID,
     * and getPath and the request body use them.
     */
    public static class ImageRequest implements IImageRequest {

        public String MID;
        public String UID;
        public int Index;
        public int Type;
        public String SID;

        public String getMID() {

            // TextUtils.isEmpty treats null as empty, so an unset MID also reads as "0".
            return TextUtils.isEmpty(MID) == true ? "0" : MID;
        }

        public void setMID(String MID) {
            this.MID = MID;
        }

        public String getUID() {
            return TextUtils.isEmpty(UID) == true ? "0" : UID;
        }

        public void setUID(String UID) {
            this.UID = UID;
        }

        public String getSID() {
            return TextUtils.isEmpty(SID) == true ? "0" : SID;
        }

        public void setSID(String SID) {
            this.SID = SID;
        }

        public int getIndex() {
            return Index;
        }

        public void setIndex(int index) {
            Index = index;
        }

        public int getType() {
            return Type;
        }

        public void setType(int type) {
            Type = type;
        }

        /**
         * Leaves SID null, so getSID returns "0" for requests built this way.
         */
        public ImageRequest(String MID, String UID, int Index, int Type) {
            this.MID = MID;
            this.UID = UID;
            this.Index = Index;
            this.Type = Type;
        }

        public ImageRequest(String MID, String UID, String SID, int Index, int Type) {
            this.MID = MID;
            this.UID = UID;
            this.SID = SID;
            this.Index = Index;
            this.Type = Type;
        }

        @Override
        public String getPath() {
            String localPath;
            // Avatars ignore MID and SID and always use Index 1, so one user has one avatar path
            // whatever the request holds.
            if (Type == Constants.CMD.FILE_TYPE_AVATAR) {
                localPath = FileUtils.getDownloadPicturePath(getUID(), "0", "0", 1, Type);//根据UID生成路径
            } else if (Type == Constants.CMD.FILE_TYPE_VIDEO
                    || Type == Constants.CMD.FILE_TYPE_COMMENT_VIDEO) {
                localPath = FileUtils.getDownloadVideoPath(getUID(),
                        getMID(), getSID(), Index, Type);
            } else if (Type == Constants.CMD.FILE_TYPE_AUDIO
                    || Type == Constants.CMD.FILE_TYPE_COMMENT_AUDIO) {
                localPath = FileUtils.getDownloadAudioPath(getUID(),
                        getMID(), getSID(), Index, Type);
            } else {
                // Any type not matched above, pictures included, is stored under the picture path,
                // with the same arguments as the video and audio cases.
                localPath = FileUtils.getDownloadPicturePath(getUID(),
                        getMID(), getSID(), Index, Type);
            }
            return localPath;
        }
    }

}
