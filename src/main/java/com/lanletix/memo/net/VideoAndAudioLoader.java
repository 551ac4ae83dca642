/*
 * Downloads one video or audio file from the server and writes it to a local path. LoadMediaFile
 * packs four ints (PUID, MID, index, type) into a request body and queues it on NetworkClient.
 * Each success callback appends the MessageBean's file data to a buffer that the callback
 * captures. When the buffered length reaches the header's message total, the buffer is written to
 * a path chosen by type. loadFile derives the same path and checks it against the shared
 * request-path set. A single shared instance holds the application context, that set and the
 * progress map.
 */
package com.lanletix.memo.net;

import android.content.Context;
import android.util.Log;

import com.lanletix.memo.modle.entity.MessageBean;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.tools.ByteConvertUtils;
import com.lanletix.memo.tools.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

public class VideoAndAudioLoader {

    private Context context;
    /**
     * Volatile so that a thread reading a non-null value in getInstance sees a fully constructed
     * instance under double-checked locking.
     */
    private static volatile VideoAndAudioLoader sInstance;

    private HashMap<String, Integer> mCurrDownLoadProgress;//当前文件的下载进度

    private HashSet<String> mCurrRequestPath;//文件的请求路径

    private VideoAndAudioLoader(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an Activity.
        this.context = context.getApplicationContext();
        this.mCurrRequestPath = new HashSet<>();
        this.mCurrDownLoadProgress = new HashMap<>();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static VideoAndAudioLoader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (FileLoader.class) {
                // Second null check inside the lock stops two threads that both passed the first
                // check from each creating an instance.
                if (sInstance == null) {
                    sInstance = new VideoAndAudioLoader(context);
                }
            }
        }
        return sInstance;
    }

    public void loadFile(String MID, String PUID, int index, int type) {
        String path;
        // Type 2 selects the video path; every other type value selects the audio path.
        if (type == 2) {
            path = FileUtils.getDownloadVideoPath(PUID, MID, index, type);
        } else {
            path = FileUtils.getDownloadAudioPath(PUID, MID, index, type);
        }
        // The key is the full local path, so the same PUID, MID, index and type always map to the
        // same entry.
        boolean contains = mCurrRequestPath.contains(path);
        if (contains) {
            Log.i("TAG", "已经在下载了");
        }
    }

    private void LoadMediaFile(String MID, String PUID, int index, int type) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Integer.valueOf throws NumberFormatException if PUID or MID is not a decimal integer
        // string.
        byte[] UIDBytes = ByteConvertUtils.intToBytes(Integer.valueOf(PUID));
        byte[] MIDBytes = ByteConvertUtils.intToBytes(Integer.valueOf(MID));
        byte[] indexBytes = ByteConvertUtils.intToBytes(index);
        byte[] typeBytes = ByteConvertUtils.intToBytes(type);
        // Field order in the body is PUID, MID, index, type.
        bos.write(UIDBytes, 0, UIDBytes.length);
        bos.write(MIDBytes, 0, MIDBytes.length);
        bos.write(indexBytes, 0, indexBytes.length);
        bos.write(typeBytes, 0, typeBytes.length);
        try {
            // Closing a ByteArrayOutputStream has no effect on its contents, so toByteArray still
            // returns the body afterwards.
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("TAG", "testLoadFile:" + bos.toByteArray().length);
        // Captured by the callback, so it keeps growing across every success callback for this one
        // request.
        ByteArrayOutputStream receive = new ByteArrayOutputStream();
        FileUtils.getDoneAudioPath();
        //通知服务器,开始下载
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.LOAD_FILE)
                .setResponseType(68)
                .setMessageBody(bos.toByteArray())
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        if (object instanceof MessageBean) {
                            MessageBean messageBean = (MessageBean) object;
                            // For example, with a total of 3000 and 1024 bytes per callback, the
                            // buffer holds 1024, then 2048, then 3000, and only the third callback
                            // writes the file.
                            receive.write(messageBean.getFileData(), 0, messageBean.getFileData().length);
                            // all chunks received: write the file and release the buffers
                            if (messageBean.getHeader().getMessageTotal() == receive.toByteArray().length) {
                                // Recomputes the path with the same type rule as loadFile, so both
                                // refer to the same file.
                                final String path;
                                if (type == 2) {
                                    path = FileUtils.getDownloadVideoPath(PUID, MID, index, type);
                                } else {
                                    path = FileUtils.getDownloadAudioPath(PUID, MID, index, type);
                                }
                                FileOutputStream fos = null;
                                try {
                                    // FileOutputStream truncates any existing file at this path
                                    // before writing.
                                    fos = new FileOutputStream(new File(path));
                                    fos.write(receive.toByteArray());
                                    fos.flush();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Remove any partial file so it is not taken for a finished download.
                                    new File(path).delete();
                                } finally {
                                    if (fos != null) {
                                        try {
                                            fos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (bos != null) {
                                        try {
                                            bos.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        // Closing does not clear the buffer; its bytes stay in
                                        // memory until the callback is released.
                                        receive.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {

                    }
                }).build());
    }
}
