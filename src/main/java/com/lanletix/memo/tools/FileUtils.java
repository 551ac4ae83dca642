/*
 * Builds file paths under the app's external files directory for recorded and downloaded video,
 * audio and pictures. It also copies, renames and deletes files, grabs a video frame as a bitmap
 * and reads a file extension. Each directory getter creates its subfolder when missing, and every
 * path builder goes through one, so the returned path's parent folder is prepared before the path
 * is used. Recorded-file names carry a timestamp from one shared formatter. Downloaded-file names
 * join the ids with underscores, so the same ids always give the same path.
 */
package com.lanletix.memo.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.MemoApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class FileUtils {

    /**
     * Relative subfolders joined to getExternalFilesDir(null); they are public and non-final, so
     * reassigning one moves every path built afterwards.
     */
    public static String VIDEO_DIR_NAME = "memo/video";
    public static String AUDIO_DIR_NAME = "memo/audio";
    public static String PIC_DIR_NAME = "memo/pic";
    public static String CHAT_VIDEO_DIR_NAME = "memo/chat/video";
    public static String CHAT_AUDIO_DIR_NAME = "memo/chat/audio";
    public static String CHAT_PIC_DIR_NAME = "memo/chat/pic";
    /**
     * Unlike the others, this folder sits under the shared external storage root, not the app's
     * own directory.
     */
    public static String DOWNLOAD = "memoDownload";

    /**
     * Returns <external files dir>/memo/video, creating missing folders with mkdirs. The mkdirs
     * result is not checked, so the returned File may not exist if creation failed.
     */
    public static File getDoneVideoPath() {
        File DoneVideoPath = MemoApplication.getAppContext().getExternalFilesDir(null);
        File DoneVideoFile = new File(DoneVideoPath + File.separator + VIDEO_DIR_NAME);
        if (!DoneVideoFile.exists()) {
            DoneVideoFile.mkdirs();
        }
        return DoneVideoFile;
    }

    /**
     * Same pattern as getDoneVideoPath, for memo/audio.
     */
    public static File getDoneAudioPath() {
        File DoneVideoPath = MemoApplication.getAppContext().getExternalFilesDir(null);
        File DoneAudioFile = new File(DoneVideoPath + File.separator + AUDIO_DIR_NAME);
        if (!DoneAudioFile.exists()) {
            DoneAudioFile.mkdirs();
        }
        return DoneAudioFile;
    }

    /**
     * Same pattern, for memo/pic.
     */
    public static File getDonePicturePath() {
        File DoneVideoPath = MemoApplication.getAppContext().getExternalFilesDir(null);
        File DonePictureFile = new File(DoneVideoPath + File.separator + PIC_DIR_NAME);
        if (!DonePictureFile.exists()) {
            DonePictureFile.mkdirs();
        }
        return DonePictureFile;
    }

    /**
     * Same pattern, for memo/chat/audio.
     */
    public static File getDoneChatAudioPath() {
        File DoneVideoPath = MemoApplication.getAppContext().getExternalFilesDir(null);
        File DoneAudioFile = new File(DoneVideoPath + File.separator + CHAT_AUDIO_DIR_NAME);
        if (!DoneAudioFile.exists()) {
            DoneAudioFile.mkdirs();
        }
        return DoneAudioFile;
    }

    /**
     * Same pattern, for memo/chat/pic.
     */
    public static File getDoneChatPicturePath() {
        File DoneVideoPath = MemoApplication.getAppContext().getExternalFilesDir(null);
        File DonePictureFile = new File(DoneVideoPath + File.separator + CHAT_PIC_DIR_NAME);
        if (!DonePictureFile.exists()) {
            DonePictureFile.mkdirs();
        }
        return DonePictureFile;
    }

    /**
     * Time fields down to milliseconds, so two calls within the same millisecond yield the same
     * name.
     */
    private static SimpleDateFormat OUTGOING_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss-SSS");

    /**
     * Returns <video dir>/video_<timestamp>.mp4. Only the folder is created, not the file.
     */
    public static String newOutgoingFilePath() {

        String time = OUTGOING_DATE_FORMAT.format(new Date());

        String fileName = getDoneVideoPath() + File.separator + "video" + "_" + time + ".mp4";

        return fileName;
    }

    /**
     * 录制的音频文件的路径
     */
    public static String newOutgoingAudioFilePath() {

        // Same naming as newOutgoingFilePath, but in the audio folder with an .mp3 suffix.
        String time = OUTGOING_DATE_FORMAT.format(new Date());

        String fileName = getDoneAudioPath() + File.separator + "audio" + "_" + time + ".mp3";

        return fileName;
    }

    /**
     * 下载的视频文件的路径
     */
    public static String getDownloadVideoPath(String UID, String MID, int RID, int type) {

        // The variable named time holds the joined ids, not a time: UID "u1", MID "m2", RID 3,
        // type 0 give video_u1_m2_3_0.mp4.
        String time = UID + "_" + MID + "_" + RID + "_" + type;

        String fileName = getDoneVideoPath() + File.separator + "video" + "_" + time + ".mp4";

        return fileName;
    }

    /**
     * 下载的视频文件路径（含SID）
     */
    public static String getDownloadVideoPath(String UID, String MID, String SID, int RID, int type) {

        // SID goes between MID and RID, e.g. video_u1_m2_s9_3_0.mp4.
        String time = UID + "_" + MID + "_" + SID + "_" + RID + "_" + type;

        String fileName = getDoneVideoPath() + File.separator + "video" + "_" + time + ".mp4";

        return fileName;
    }

    /**
     * 下载的音频文件的路径
     */
    public static String getDownloadAudioPath(String UID, String MID, int RID, int type) {

        // Same id layout as the video variant, in the audio folder with .mp3.
        String time = UID + "_" + MID + "_" + RID + "_" + type;

        String fileName = getDoneAudioPath() + File.separator + "audio" + "_" + time + ".mp3";

        return fileName;
    }

    public static String getDownloadAudioPath(String UID, String MID, String SID, int RID, int type) {

        // Five-id audio variant: audio_u1_m2_s9_3_0.mp3.
        String time = UID + "_" + MID + "_" + SID + "_" + RID + "_" + type;

        String fileName = getDoneAudioPath() + File.separator + "audio" + "_" + time + ".mp3";

        return fileName;
    }

    /**
     * 下载的图片文件路径
     */
    public static String getDownloadPicturePath(String UID, String MID, int RID, int type) {

        // Gives picture_u1_m2_3_0.jpg in memo/pic for the sample ids above.
        String time = UID + "_" + MID + "_" + RID + "_" + type;

        String fileName = getDonePicturePath() + File.separator + "picture" + "_" + time + ".jpg";

        return fileName;
    }

    public static String getDownloadChatAudioPath(String UID, String MID, int RID, int type) {

        String time = UID + "_" + MID + "_" + RID + "_" + type;

        // Same as getDownloadAudioPath but under memo/chat/audio, so chat and non-chat files with
        // equal ids do not collide.
        String fileName = getDoneChatAudioPath() + File.separator + "audio" + "_" + time + ".mp3";

        return fileName;
    }

    public static String getDownloadChatPicturePath(String UID, String MID, int RID, int type) {

        String time = UID + "_" + MID + "_" + RID + "_" + type;

        // Chat counterpart of getDownloadPicturePath, under memo/chat/pic.
        String fileName = getDoneChatPicturePath() + File.separator + "picture" + "_" + time + ".jpg";

        return fileName;
    }

    /**
     * 下载的图片文件路径（含SID）
     */
    public static String getDownloadPicturePath(String UID, String MID, String SID, int RID, int type) {

        // Five-id picture variant: picture_u1_m2_s9_3_0.jpg.
        String time = UID + "_" + MID + "_" + SID + "_" + RID + "_" + type;

        String fileName = getDonePicturePath() + File.separator + "picture" + "_" + time + ".jpg";

        return fileName;
    }

    /**
     * 获取临时路径
     */
    public static String getLoadTempPath(String out) {
        // Null, empty or dot-less input gives "" rather than a path.
        if (TextUtils.isEmpty(out)) {
            return "";
        }
        // The last dot is used even if it lies in a folder name: "/a.b/clip" becomes
        // "/a_temp.jpg", while "/x/clip.mp4" becomes "/x/clip_temp.jpg".
        int indexOf = out.lastIndexOf(".");
        if (-1 == indexOf) {
            return "";
        }
        out = out.substring(0, indexOf);
        out = out + "_temp.jpg";
        return out;
    }

    /**
     * 重命名文件
     */
    public static boolean renameFile(String fromFile, String toFile) {
        File from = new File(fromFile);
        File to = new File(toFile);
        // Returns the result of File.renameTo; no folder is created for toFile, so a missing
        // target folder makes it false.
        if (from.renameTo(to)) {
            return true;
        } else {
            return false;
        }
    }

    public static String getRandomFile(Context context, String filename) {

        String cachePath;
        // When storage is mounted the result is a file path in temp. Otherwise the result is a
        // file path in the private directory returned by getDir for temp.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The temp folder is made on demand. Only the path is returned; the file itself is not
            // created.
            File cacheDir = new File(MemoApplication.getAppContext().getExternalFilesDir(null) + File.separator + "temp");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }

            cachePath = new File(cacheDir, filename).getAbsolutePath();
        } else {
            // Context is read only in this branch; getDir creates the folder if it does not exist.
            File cacheDir = context.getDir("temp", Context.MODE_PRIVATE);

            cachePath = new File(cacheDir, filename).getAbsolutePath();
        }
        return cachePath;
    }

    public static String getSavePicturePath() {
        File savePath = new File(Environment.getExternalStorageDirectory() + File.separator + DOWNLOAD);
        if (!savePath.exists()) {
            savePath.mkdirs();
        }
        // A random UUID name makes clashes with earlier saves in the same folder practically
        // impossible.
        String picKey = UUID.randomUUID().toString();
        return new File(savePath, picKey + ".jpg").getAbsolutePath();
    }

    public static String getRandomPictrueFile(Context context) {
        String filename = UUID.randomUUID().toString() + ".jpg";
        return getRandomFile(context, filename);
    }

    /**
     * 复制文件到指定文件
     *
     * @param srcFileName 原文件
     * @param destFileName 新文件
     * @param overlay 是否覆盖
     */
    public static void copyFileToCacheAsync(String srcFileName, String destFileName, boolean overlay){
        // Runs copyFileToCache in the background and discards its boolean, so the caller gets no
        // success or failure signal.
        new AsyncTask<Void, Void, Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                copyFileToCache(srcFileName, destFileName, overlay);
                return null;
            }
        }.execute();
    }

    /**
     * 复制文件到指定文件
     *
     * @param srcFileName 原文件
     * @param destFileName 新文件
     * @param overlay 是否覆盖
     */
    public static boolean copyFileToCache(String srcFileName, String destFileName,
                                          boolean overlay) {
        // Returns false when the source is missing or not a regular file, when the target exists
        // and overlay is false, when the target folder cannot be made, or on an IO error. It
        // returns true only after the whole copy is flushed.
        boolean flag = false;
        // 判断原文件是否存在
        File srcFile = new File(srcFileName);
        if (!srcFile.exists() || !srcFile.isFile()) {
            return false;
        }
        File destFile = new File(destFileName);
        if (destFile.exists()) {
            // 如果目标文件存在并允许覆盖
            if (overlay) {
                // 删除已经存在的目标文件
                new File(destFileName).delete();
            } else {
                return false;
            }
        } else {
            // 如果目标文件所在目录不存在，则创建目录
            if (!destFile.getParentFile().exists() && !destFile.getParentFile().mkdirs()) {
                // 目标文件所在目录不存在并且创建目录失败
                return false;
            }
        }
        // 复制文件
        int byteread = 0; // 读取的字节数
        OutputStream out = null;
        InputStream in = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFile);
            // 100 KB buffer; each pass writes only the byteread bytes actually read, so the final
            // short chunk is not padded.
            byte[] buffer = new byte[1024 * 100];
            while ((byteread = in.read(buffer)) != -1) {
                out.write(buffer, 0, byteread);
                Log.i("TAG", "复制文件:" + buffer.length);
            }
            out.flush();
            flag = true;
        } catch (FileNotFoundException e) {
            // The finally block still closes the streams, and a partly written target file is left
            // in place.
            return false;
        } catch (IOException e) {
            return false;
        } finally {
            // Close errors are only printed and do not change the returned flag.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static Bitmap createVideoThumbnail(String url, int width, int height) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int kind = MediaStore.Video.Thumbnails.MINI_KIND;
        try {
            // On API 14+ the overload taking a header map is used, here with an empty map.
            if (Build.VERSION.SDK_INT >= 14) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // Stays null if the source cannot be opened or no frame is found, and callers get
            // null.
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } catch (RuntimeException ex) {
            // Assume this is a corrupt video file.
        } finally {
            try {
                // Released in finally so the native retriever is freed even after a failure;
                // release can throw, and that is swallowed too.
                retriever.release();
            } catch (RuntimeException | IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        if (kind == MediaStore.Images.Thumbnails.MICRO_KIND && bitmap != null) {
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return bitmap;
    }

    /**
     * 删除多个文件
     */
    public static void deleteFile(List<String> filePaths) {
        // A null list is ignored; each entry goes through the single-path rules below.
        if (null != filePaths) {
            for (String filePath : filePaths) {
                deleteFile(filePath);
            }
        }
    }

    /**
     * 删除单个文件
     */
    public static void deleteFile(String filePath) {
        // Empty paths, folders and missing files are skipped; the delete result is not reported.
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.isDirectory() || !file.exists()) {
                return;
            }
            Log.e("TAG", "delete" + file.getPath());
            file.delete();
        }
    }

    public static String getExtensionName(String filename) {
        // "photo.jpg" gives "jpg"; "photo" and "photo." return the input unchanged; null gives
        // null and "" gives "".
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }
}
