/*
 * Uploads chat files to the server in 102,400-byte chunks, one chunk at a time. Each start command
 * adds the file's bean to mWaitUploadBeans and appends one UploadTask per chunk to mTasks. The
 * Handler removes the head task and executes it; the task reads its chunk in the background,
 * prefixes it with sender, receiver, type and index, and enqueues a network request with this
 * service as the response callback. A MessageBean success, a failure, an empty read or a
 * FileSendEvent.Success schedules the next removal after 50 ms, so the queue drains as a chain.
 * When a success arrives and no queued task belongs to the same file, a 100 percent
 * ChatFileUploadEvent is posted and the local file is deleted, while an 8-second check stops the
 * service once both lists are empty.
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

import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.ChatFileUploadEvent;
import com.lanletix.memo.event.FileSendEvent;
import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.modle.entity.UploadChatFileBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UploadChatService extends Service implements IResponseExtension {

    /**
     * Chunk size in bytes; calculateSeeksByFile and UploadTask both use it, so chunk count and
     * file offsets stay consistent with each other.
     */
    private static final int DEFAULT_PACKAGE_SIZE = 1024 * 100;
    /**
     * Delay in milliseconds before the next queued chunk starts, after a response or a skipped
     * chunk.
     */
    private static final int TIME_UPLOAD_DURATION = 50;
    private static final int MSG_WHAT_UPLOAD = 1;
    private static final int MSG_WHAT_CHECK = 2;
    /**
     * Period in milliseconds of the idle check that decides whether the service can stop.
     */
    private static final int TIME_CHECK_TIMER_DURATION = 8 * 1000;

    private Logger logger = Logger.getLogger(UploadChatService.class);
    /**
     * Files whose upload is not finished; an entry leaves when its last queued chunk is
     * acknowledged, when one of its reads yields no bytes, or on a clear event.
     */
    private List<UploadChatFileBean> mWaitUploadBeans = new ArrayList<>();
    /**
     * FIFO queue of chunk tasks for all files; the handler removes a task from the front before
     * executing it, so a task still listed here has not been sent yet.
     */
    private List<UploadTask> mTasks = new ArrayList<>();
    /**
     * Set when onStartCommand starts a chain of upload messages and cleared only when the handler
     * finds mTasks empty; it keeps a second chain from being started.
     */
    private boolean isStarted;

    /**
     * Built with the no-argument constructor, so its messages run on the looper of the thread that
     * constructs the service.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_UPLOAD == msg.what) {
                logger.e("handleMessage ;TaskSize:" + mTasks.size());
                // Starts one task per message; the next message comes from that chunk's outcome
                // callbacks, not from this loop.
                if (mTasks.size() > 0) {
                    UploadTask task = mTasks.remove(0);
                    task.execute();
                } else {
                    // Queue drained: clearing the flag lets the next start command begin a new
                    // chain.
                    isStarted = false;
                }
            } else if (MSG_WHAT_CHECK == msg.what) {
                checkIfHaveTask();
            }
        }
    };

    /**
     * Stops the service only when no chunks are queued and no file is waiting; otherwise it
     * re-arms itself, so once started the check repeats every 8 seconds.
     */
    private void checkIfHaveTask() {
        if (mTasks.size() == 0 && mWaitUploadBeans.size() == 0) {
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
        // Drops every pending message and callback so no delayed upload or check runs after
        // destruction; unregistering mirrors the register in onCreate.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onClearTaskEvent(BaseEvent baseEvent) {
        if (baseEvent.getEventCode() == 14){//清除事件时取消所有上传任务
            mWaitUploadBeans.clear();
            // Pending tasks are cancelled and dropped from mTasks, so the handler never executes one.
            for (UploadTask uploadTask : mTasks) {
                uploadTask.cancel(true);
            }
            mTasks.clear();
        }
    }

    @Subscribe
    public void onSendSuccess(FileSendEvent fileSendEvent) {
        logger.e("onSendSuccess");
        // Only the Success value schedules the next chunk; other values are ignored.
        if (fileSendEvent.equals(FileSendEvent.Success)) {
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.e("onStartCommand");
        // Only intents carrying an upload bean are handled; a null intent queues nothing.
        if (intent != null && intent.getExtras().containsKey("uploadChatBean")) {
            logger.e("onStartCommand2");
            UploadChatFileBean curUploadBean = intent.getParcelableExtra("uploadChatBean");
            //添加需要上传的任务
            mWaitUploadBeans.add(curUploadBean);
            //执行上传
            performUpload(curUploadBean);
            //开始上传
            if (!isStarted) {
                // Only the first file starts the chain immediately; later files just extend mTasks
                // and are picked up by the running chain. The check is removed before re-posting
                // so only one is pending.
                isStarted = true;
                mHandler.sendEmptyMessage(MSG_WHAT_UPLOAD);
                mHandler.removeMessages(MSG_WHAT_CHECK);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_CHECK, TIME_CHECK_TIMER_DURATION);
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 执行上传文件,按分包创建上传任务
     *
     * @param curUploadBean 需要上传的文件信息
     */
    private void performUpload(UploadChatFileBean curUploadBean) {
        // An empty path creates no tasks, so the bean stays in mWaitUploadBeans until a clear
        // event.
        String backgroundPicturePath = curUploadBean.getUploadFilePath();
        if (!TextUtils.isEmpty(backgroundPicturePath)) {
            int seeksLength = calculateSeeksByFile(backgroundPicturePath);
            logger.e("backgroundPicturePath && seeksLength:" + seeksLength);
            for (int i = 0; i < seeksLength; i++) {
                // Each task gets its chunk number as seek and the file size at queue time, which
                // later sizes the last chunk and is sent as the total.
                UploadTask task = new UploadTask(curUploadBean.getSendUID(), curUploadBean.getReceiveUID(),
                        i, curUploadBean.getIndex(), curUploadBean.getType(),
                        backgroundPicturePath, FileSizeUtil.getFileSizeBytes(backgroundPicturePath));
                mTasks.add(task);
            }
        }
    }

    /**
     * 根据指定文件大小计算分包数量
     *
     * @param path 文件路径
     * @return 返回分包数量
     */
    private static int calculateSeeksByFile(String path) {
        // Example: 250,000 bytes gives 250000 / 102400 = 2 remainder 45,200, so 3 chunks; 204,800
        // bytes divides evenly into 2; any file of 102,400 bytes or less, an empty one included,
        // yields 1.
        int size = FileSizeUtil.getFileSizeBytes(path);
        if (size <= DEFAULT_PACKAGE_SIZE) {
            return 1;
        } else {
            return size % DEFAULT_PACKAGE_SIZE == 0 ? size / DEFAULT_PACKAGE_SIZE : size / DEFAULT_PACKAGE_SIZE + 1;
        }
    }

    private class UploadTask extends AsyncTask<String, Void, byte[]> {

        /**
         * Offsets in the file are seek * readLength.
         */
        private int readLength = DEFAULT_PACKAGE_SIZE;
        private int totalLength;
        private int sendUID, receiveUID;
        private int seek, Index, Type;
        private String uploadPath;

        public UploadTask(int sendUID, int receiveUID, int seek, int Index, int Type, String uploadPath, int totalLength) {
            this.sendUID = sendUID;
            this.receiveUID = receiveUID;
            this.seek = seek;
            this.Index = Index;
            this.Type = Type;
            this.uploadPath = uploadPath;
            this.totalLength = totalLength;
            logger.e(" UploadTask uploadPath:" + uploadPath);
        }

        @Override
        protected byte[] doInBackground(String... params) {
            logger.e("uploadPath:" + uploadPath);
            byte[] bytes = null;
            if (!TextUtils.isEmpty(uploadPath)) {
                File localFile = new File(uploadPath);
                logger.e("{seek:" + seek + "}");
                logger.e("{\n" + "path:" + localFile.getAbsolutePath() + "\n" +
                        "index:" + Index + " \n" +
                        "Type:" + Type + " \n" +
                        "sendUID:" + sendUID + " \n" +
                        "receiveUID:" + receiveUID + "}");
                RandomAccessFile rf = null;
                try {
                    rf = new RandomAccessFile(localFile, "r");
                    long fileLength = rf.length();
                    // A file shorter than one chunk is read whole from the start, and its single
                    // task has seek 0. An empty file gives a zero-length array, which
                    // onPostExecute handles as a skipped upload.
                    if (readLength > fileLength) {
                        bytes = new byte[(int) fileLength];
                        rf.read(bytes);
                    } else {//读取文件指定位置的数据
                        // Example with totalLength 250,000 and seek 2: reading starts at 204,800,
                        // and because 204,800 + 102,400 exceeds 250,000 the buffer holds the
                        // remaining 45,200 bytes.
                        rf.seek(readLength * seek);
                        if ((readLength * seek) + readLength <= totalLength) {
                            bytes = new byte[readLength];
                        } else {
                            bytes = new byte[totalLength - readLength * seek];
                        }
                        rf.read(bytes);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure opening, seeking or reading yields null, which onPostExecute
                    // handles like an empty chunk.
                    bytes = null;
                } finally {
                    if (rf != null) {
                        try {
                            rf.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return bytes;
        }

        @Override
        protected void onPostExecute(byte[] bytes) {
            super.onPostExecute(bytes);
            // No data: the file's bean is dropped from the waiting list and the chain moves on to
            // the next task after 50 ms.
            if (bytes == null || bytes.length == 0) {
                logger.e("{\n" + " path:" + uploadPath + " or bytes.length==0 \n}");
                removeWaitBean(sendUID, receiveUID, Index, Type);
                mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
            } else {
                logger.e("{\n" + " path:" + uploadPath + " bytes.length==" + bytes.length + "\n}");
                // The offset is the chunk's position in the file, not in the sent payload.
                int messageBodyOffset = seek * readLength;
                sendData(bytes, sendUID, receiveUID, Index, Type, messageBodyOffset, totalLength);
            }
        }

        /**
         * 将发送方、接收方、类型、序号与分包数据拼接后发送上传请求
         */
        private void sendData(byte[] bytes, int sendUID, int receiveUID, int Index, int Type, int messageBodyOffset, int totalLength) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] sendUIDByte = ByteConvertUtils.intToBytes(sendUID);
            byte[] receiveUIDByte = ByteConvertUtils.intToBytes(receiveUID);
            byte[] typeBytes = ByteConvertUtils.intToBytes(Type);
            byte[] indexBytes = ByteConvertUtils.intToBytes(Index);
            // Written in the order sendUID, receiveUID, Type, Index, then the chunk; the receiving
            // side must parse fields in this order.
            bos.write(sendUIDByte, 0, sendUIDByte.length);
            bos.write(receiveUIDByte, 0, receiveUIDByte.length);
            bos.write(typeBytes, 0, typeBytes.length);
            bos.write(indexBytes, 0, indexBytes.length);
            bos.write(bytes, 0, bytes.length);
            byte[] bytes1 = bos.toByteArray();
            logger.e("单包文件大小:" + bytes.length + " 偏移量:" + messageBodyOffset + " 总共:" + totalLength);
            try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The body length covers the four prefixed fields plus the chunk, while offset and
            // total refer to the file; responses come back to this service's onSuccess and
            // onFailure.
            NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                    .isFile(true)
                    .setMessageType(Constants.CMD.UPLOAD_CHAT_FILE)
                    .setMessageBodyOffset(messageBodyOffset)
                    .setMessageBodyLength(bytes1.length)
                    .setMessageTotal(totalLength)
                    .setFileData(bytes1)
                    .setTag(this)
                    .setResponse(UploadChatService.this)
                    .build()
            );
        }
    }

    @Override
    public void onTimeout() {
        //TODO 暂时不进行处理
    }

    @Override
    public void onSuccess(Object object) {
        logger.e("uploadService@@onSuccess");
        // Results that are not a MessageBean neither advance the queue nor finish a file.
        if (object instanceof MessageBean) {
            MessageBean messageBean = (MessageBean) object;
            logger.e("uploadService@@body:" + messageBean.getBody());
            logger.e("uploadService@@fileHeader:"
                    + messageBean.getFileHeader().getUID() + "-"
                    + messageBean.getFileHeader().getMID() + "-"
                    + messageBean.getFileHeader().getIndex() + "-"
                    + messageBean.getFileHeader().getType());
            logger.e("uploadService@@header:"
                    + messageBean.getHeader().getMessageType() + "-"
                    + messageBean.getHeader().getMessageBodyLength() + "-"
                    + messageBean.getHeader().getMessageBodyOffset() + "-"
                    + messageBean.getHeader().getMessageBodyOffset());


            String jsonBody = messageBean.getBody();
            String time = JsonParse.getTime(jsonBody);

            // The next chunk is scheduled before completion is checked, whatever that check finds.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);

            int sendUID = messageBean.getFileHeader().sendUID;
            int receiveUID = messageBean.getFileHeader().receiveUID;
            int Index = messageBean.getFileHeader().Index;
            int Type = messageBean.getFileHeader().Type;

            // The file header in the response identifies the file; if no queued task still belongs
            // to it, this was the last of its chunks to be sent.
            if (!hasPendingChunk(sendUID, receiveUID, Index, Type)) {
                dispatchProgress(sendUID, receiveUID, Index, Type, time);
            }
        }
    }

    @Override
    public void onFailure(int messageCode, String messageResult) {
        // A failure only advances the chain; the failed chunk is not queued again.
        mHandler.sendEmptyMessageDelayed(MSG_WHAT_UPLOAD, TIME_UPLOAD_DURATION);
    }

    private void dispatchProgress(int sendUID, int receiveUID, int Index, int Type, String time) {
        int size = mWaitUploadBeans.size();
        for (int i = 0; i < size; i++) {
            UploadChatFileBean uploadChatFileBean = mWaitUploadBeans.get(i);
            // Matches on all four keys; each matching bean gets its own event and file deletion.
            if (uploadChatFileBean.getSendUID() == sendUID && uploadChatFileBean.getReceiveUID() == receiveUID && uploadChatFileBean.getIndex() == Index && uploadChatFileBean.getType() == Type) {
                //EventBus事件发送
                EventBus.getDefault().post(new ChatFileUploadEvent(sendUID, receiveUID, Index, 100, Type, time));
                //删除临时文件
                deleteFile(uploadChatFileBean);
                //移除已完成的任务
                mWaitUploadBeans.remove(uploadChatFileBean);
                // Removal shifts later elements left, so the index and bound step back to visit
                // the element that is now at i.
                i--;
                size--;
            }
        }
    }

    private boolean hasPendingChunk(int sendUID, int receiveUID, int Index, int Type) {
        for (UploadTask task : mTasks) {
            if (task.sendUID == sendUID && task.receiveUID == receiveUID && task.Index == Index && task.Type == Type) {
                return true;
            }
        }
        return false;
    }

    private void removeWaitBean(int sendUID, int receiveUID, int Index, int Type) {
        // Iterates backwards so removals do not shift elements still to be visited; every match is
        // removed.
        for (int i = mWaitUploadBeans.size() - 1; i >= 0; i--) {
            UploadChatFileBean bean = mWaitUploadBeans.get(i);
            if (bean.getSendUID() == sendUID && bean.getReceiveUID() == receiveUID && bean.getIndex() == Index && bean.getType() == Type) {
                mWaitUploadBeans.remove(i);
            }
        }
    }

    private void deleteFile(UploadChatFileBean uploadChatFileBean) {
        String uploadFilePath = uploadChatFileBean.getUploadFilePath();
        FileUtils.deleteFile(uploadFilePath);
    }

}
