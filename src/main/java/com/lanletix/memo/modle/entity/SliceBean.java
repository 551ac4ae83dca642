/*
 * Describes one slice of a memo, identified by MemoUID, MID and SID, and works out where its
 * downloaded pictures, video, video cover and audio are stored on disk. The picture, video and
 * audio counts arrive as strings that default to "0" and are parsed to ints, with 0 as the
 * fallback. The cacheModel field steers most path getters: in the all-cache and part-cache modes
 * paths are rebuilt from the ids on each call; otherwise they are built once and kept in fields,
 * which also travel through Parcel. Local upload paths and upload progress are held separately.
 * Equality and hashing use only the three ids.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanletix.memo.net.Constants;
import com.lanletix.memo.tools.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 备忘录碎片数据
 */
public class SliceBean extends BaseBean implements Parcelable {

    /**
     * 无缓存模式，没有本地文件存储缓存
     */
    public static final int CACHE_MODEL_NONE = 0;
    /**
     * 全部缓存模式，表示本地已存在所有本地auto,picture,video相关文件数据
     */
    public static final int CACHE_MODEL_ALL = 1;
    /**
     * 部分缓存模式，表示本地存在auto,picture,video相关文件数据的一部分文件
     */
    public static final int CACHE_MODEL_PART = 2;
    /**
     * 编辑模式
     */
    public static final int CACHE_MODEL_EDIT = 3;

    private String UID;
    private String MID;
    /**
     * MemoUID, MID and SID together identify the slice, and equals and hashCode use exactly these
     * three. The download path helpers take MID and SID together with either MemoUID or an id
     * supplied by the caller.
     */
    private String MemoUID;
    private String SID;
    private String Time;
    /**
     * Falls back to Time the first time it is read while empty; see getFileUploadTime.
     */
    private String fileUploadTime;
    private String Words = "";
    /**
     * Counts are kept as strings defaulting to "0", which isOnlyText relies on, so a new slice
     * with no media counts as text only.
     */
    private String Picture = "0";
    private String Video = "0";
    private String Audio = "0";
    /**
     * loadVideoPath and loadAudioPath are filled lazily only outside the all-cache and part-cache
     * modes. loadVideoCoverPath is filled in any mode.
     */
    private String loadVideoPath;
    private String loadAudioPath;
    private String loadVideoCoverPath;
    //加载本地缩略图列表
    private List<String> loadPictures;
    //加载本地大图列表
    private List<String> loadLargePictures;
    //需要上传的图片路径列表
    private List<String> needUploadPictures;
    //需要上传的音频本地路径
    private String needUploadAudioPath;
    //需要上传的视频封面本地路径
    private String needUploadVideoCoverPath;
    //需要上传的视频本地路径
    private String needUploadVideoPath;
    //上传进度
    private int uploadProgress;
    //缓存模式
    private int cacheModel;
    /**
     * 多媒体文件长度
     */
    private int mediaLength;

    /**
     * Explicit no-argument constructor, needed because declaring the Parcel constructor removes
     * the default one.
     */
    public SliceBean() {
    }

    /**
     * Copies Time into fileUploadTime the first time it is read while empty, so later changes to
     * Time no longer show through. If Time is also null, null is returned and the field stays
     * empty.
     */
    public String getFileUploadTime() {
        if (TextUtils.isEmpty(fileUploadTime)) {
            fileUploadTime = Time;
        }
        return fileUploadTime;
    }

    public void setFileUploadTime(String fileUploadTime) {
        this.fileUploadTime = fileUploadTime;
    }

    public int getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(int mediaLength) {
        this.mediaLength = mediaLength;
    }

    /**
     * Parses Picture. Null, empty or non-numeric text gives 0 after printing the stack trace. For
     * example, "3" gives 3, "x" gives 0 and "-1" gives -1. getVideoInteger and getAudioInteger
     * apply the same rule to Video and Audio.
     */
    public int getPictureInteger() {
        if (!TextUtils.isEmpty(Picture)) {
            try {
                return Integer.parseInt(Picture);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getVideoInteger() {
        if (!TextUtils.isEmpty(Video)) {
            try {
                return Integer.parseInt(Video);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public int getAudioInteger() {
        if (!TextUtils.isEmpty(Audio)) {
            try {
                return Integer.parseInt(Audio);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Calls equals on this object's MemoUID, SID and MID, so all three must be non-null here or a
     * NullPointerException follows. The other bean's values may be null, which only makes the
     * result false. Any SliceBean subclass instance can also compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj instanceof SliceBean) {
            SliceBean src = (SliceBean) obj;
            return MemoUID.equals(src.getMemoUID())
                    && SID.equals(src.getSID())
                    && MID.equals(src.getMID());
        }
        return false;
    }

    /**
     * Combines the same three ids as equals using the usual multiplier of 31 and treats null as 0,
     * so slices that are equal get the same hash.
     */
    @Override
    public int hashCode() {
        int result = MemoUID == null ? 0 : MemoUID.hashCode();
        result = 31 * result + (SID == null ? 0 : SID.hashCode());
        result = 31 * result + (MID == null ? 0 : MID.hashCode());
        return result;
    }

    /**
     * Builds one path per picture, numbered from 1; for example, Picture "2" gives indices 1 and
     * 2. Outside the cache modes, the origin type fills loadLargePictures and every other type
     * fills loadPictures, each only once. Later calls return the stored list even if the count,
     * the ids or the non-origin type change. With no pictures the list is never created, so null
     * is returned.
     */
    public List<String> getLoadPictures(int type) {
        if (isCache() || isPartCache()) {
            // cached slices build a fresh list each time and leave the fields untouched
            List<String> pictures = new ArrayList<>();
            for (int i = 0, j = getPictureInteger(); i < j; i++) {
                String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                pictures.add(path);
            }
            return pictures;
        } else if (Constants.CMD.FILE_TYPE_ORIGIN == type) {
            if (loadLargePictures == null) {
                if (getPictureInteger() > 0) {
                    loadLargePictures = new ArrayList<>();
                    for (int i = 0, j = getPictureInteger(); i < j; i++) {
                        String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                        loadLargePictures.add(path);
                    }
                }
            }
            return loadLargePictures;
        } else {
            if (loadPictures == null) {
                if (getPictureInteger() > 0) {
                    loadPictures = new ArrayList<>();
                    for (int i = 0, j = getPictureInteger(); i < j; i++) {
                        String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                        loadPictures.add(path);
                    }
                }
            }
            return loadPictures;
        }
    }

    /**
     * Works like getLoadPictures, except that when it builds the origin list the given id takes
     * MemoUID's place in the paths. The other branches still use MemoUID, and a list that is
     * already stored is returned without using id.
     */
    public List<String> getLoadPicturess(int type,String id) {
        if (isCache() || isPartCache()) {
            List<String> pictures = new ArrayList<>();
            for (int i = 0, j = getPictureInteger(); i < j; i++) {
                String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                pictures.add(path);
            }
            return pictures;
        } else if (Constants.CMD.FILE_TYPE_ORIGIN == type) {
            if (loadLargePictures == null) {
                if (getPictureInteger() > 0) {
                    loadLargePictures = new ArrayList<>();
                    for (int i = 0, j = getPictureInteger(); i < j; i++) {
                        String path = FileUtils.getDownloadPicturePath(id, MID, SID, i + 1, type);
                        loadLargePictures.add(path);
                    }
                }
            }
            return loadLargePictures;
        } else {
            if (loadPictures == null) {
                if (getPictureInteger() > 0) {
                    loadPictures = new ArrayList<>();
                    for (int i = 0, j = getPictureInteger(); i < j; i++) {
                        String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                        loadPictures.add(path);
                    }
                }
            }
            return loadPictures;
        }
    }

    /**
     * Works like getLoadPictures, but outside the cache modes it clears loadLargePictures on every
     * call, even for non-origin types. The origin list is therefore rebuilt each time, while the
     * thumbnail list stays stored.
     */
    public List<String> getLoadPicturesOther(int type) {
        if (isCache() || isPartCache()) {
            List<String> pictures = new ArrayList<>();
            for (int i = 0, j = getPictureInteger(); i < j; i++) {
                String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                pictures.add(path);
            }
            return pictures;
        } else {
            loadLargePictures=null;
            if (Constants.CMD.FILE_TYPE_ORIGIN == type) {
                if (loadLargePictures == null) {
                    if (getPictureInteger() > 0) {
                        loadLargePictures = new ArrayList<>();
                        for (int i = 0, j = getPictureInteger(); i < j; i++) {
                            String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                            loadLargePictures.add(path);
                        }
                    }
                }
                return loadLargePictures;
            } else {
                if (loadPictures == null) {
                    if (getPictureInteger() > 0) {
                        loadPictures = new ArrayList<>();
                        for (int i = 0, j = getPictureInteger(); i < j; i++) {
                            String path = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, i + 1, type);
                            loadPictures.add(path);
                        }
                    }
                }
                return loadPictures;
            }
        }
    }

    /**
     * Ignores cacheModel: builds the cover path for index 1 from MemoUID once and keeps it for
     * later calls.
     */
    public String getLoadVideoCoverPath() {
        if (TextUtils.isEmpty(loadVideoCoverPath)) {
            loadVideoCoverPath = FileUtils.getDownloadPicturePath(MemoUID, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
        }
        return loadVideoCoverPath;
    }

    /**
     * Shares loadVideoCoverPath with getLoadVideoCoverPath, so whichever method runs first decides
     * whether MemoUID or id ends up in the stored path.
     */
    public String getLoadVideoCoverPaths(String id) {
        if (TextUtils.isEmpty(loadVideoCoverPath)) {
            loadVideoCoverPath = FileUtils.getDownloadPicturePath(id, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
        }
        return loadVideoCoverPath;
    }

    /**
     * Uses the path from getLoadVideoPaths(ID), so outside the cache modes the call may also store
     * that path.
     */
    public boolean isLoadVideoExist(String ID) {
        File downloadFile = new File(getLoadVideoPaths(ID));
        return downloadFile.isFile() && downloadFile.exists();
    }


    public boolean isLoadVideoExists() {
        File downloadFile = new File(getLoadVideoPath());
        return downloadFile.isFile() && downloadFile.exists();
    }

    /**
     * In the cache modes the path is returned fresh and loadVideoPath is left unchanged; otherwise
     * it is computed once and stored. The video is always file index 1.
     */
    public String getLoadVideoPath() {
        if (isCache() || isPartCache()) {
            return FileUtils.getDownloadVideoPath(MemoUID, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO);
        } else {
            if (TextUtils.isEmpty(loadVideoPath)) {
                loadVideoPath = FileUtils.getDownloadVideoPath(MemoUID, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO);
            }
        }
        return loadVideoPath;
    }

    /**
     * Stores into the same loadVideoPath as getLoadVideoPath, so outside the cache modes the id or
     * MemoUID used by the first caller sticks for both methods.
     */
    public String getLoadVideoPaths(String id) {
        if (isCache() || isPartCache()) {
            return FileUtils.getDownloadVideoPath(id, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO);
        } else {
            if (TextUtils.isEmpty(loadVideoPath)) {
                loadVideoPath = FileUtils.getDownloadVideoPath(id, MID, SID, 1, Constants.CMD.FILE_TYPE_VIDEO);
            }
        }
        return loadVideoPath;
    }


    public boolean isLoadAudioExists() {
        File downloadFile = new File(getLoadAudioPath());
        return downloadFile.isFile() && downloadFile.exists();
    }

    public boolean isLoadAudioExistss(String id) {
        File downloadFile = new File(getLoadAudioPaths(id));
        return downloadFile.isFile() && downloadFile.exists();
    }

    /**
     * Works like getLoadVideoPaths but for audio, and shares loadAudioPath with getLoadAudioPath
     * in the same way.
     */
    public String getLoadAudioPaths(String id) {
        if (isCache() || isPartCache()) {
            return FileUtils.getDownloadAudioPath(id, MID, SID, 1, Constants.CMD.FILE_TYPE_AUDIO);
        } else {
            if (TextUtils.isEmpty(loadAudioPath)) {
                loadAudioPath = FileUtils.getDownloadAudioPath(id, MID, SID, 1, Constants.CMD.FILE_TYPE_AUDIO);
            }
        }
        return loadAudioPath;
    }

    public String getLoadAudioPath() {
        if (isCache() || isPartCache()) {
            return FileUtils.getDownloadAudioPath(MemoUID, MID, SID, 1, Constants.CMD.FILE_TYPE_AUDIO);
        } else {
            if (TextUtils.isEmpty(loadAudioPath)) {
                loadAudioPath = FileUtils.getDownloadAudioPath(MemoUID, MID, SID, 1, Constants.CMD.FILE_TYPE_AUDIO);
            }
        }
        return loadAudioPath;
    }

    /**
     * Looks only at the pictures queued for upload, not at the Picture count.
     */
    public boolean isHavePictures() {
        return needUploadPictures != null && needUploadPictures.size() > 0;
    }

    /**
     * A null list gives back a new empty list that is not stored, so adding to it does not reach
     * this bean; use setNeedUploadPictures instead.
     */
    public List<String> getNeedUploadPictures() {
        return needUploadPictures == null ? new ArrayList<String>() : needUploadPictures;
    }

    public void setNeedUploadPictures(List<String> needUploadPictures) {
        this.needUploadPictures = needUploadPictures;
    }

    public String getNeedUploadAudioPath() {
        return needUploadAudioPath;
    }

    public void setNeedUploadAudioPath(String needUploadAudioPath) {
        this.needUploadAudioPath = needUploadAudioPath;
    }

    public String getNeedUploadVideoCoverPath() {
        return needUploadVideoCoverPath;
    }

    public void setNeedUploadVideoCoverPath(String needUploadVideoCoverPath) {
        this.needUploadVideoCoverPath = needUploadVideoCoverPath;
    }

    public String getNeedUploadVideoPath() {
        return needUploadVideoPath;
    }

    public void setNeedUploadVideoPath(String needUploadVideoPath) {
        this.needUploadVideoPath = needUploadVideoPath;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public void setCacheModel(int cacheModel) {
        this.cacheModel = cacheModel;
    }

    public int getCacheModel() {
        return cacheModel;
    }

    /**
     * True only for CACHE_MODEL_ALL. Part cache is tested separately by isPartCache, and the path
     * getters test both.
     */
    public boolean isCache() {
        return CACHE_MODEL_ALL == cacheModel;
    }

    public boolean isPartCache() {
        return CACHE_MODEL_PART == cacheModel;
    }

    public boolean isEdit() {
        return CACHE_MODEL_EDIT == cacheModel;
    }

    /**
     * Needs an exact match on "0" for all three counts, so null, "" or "00" in any of them makes
     * this false.
     */
    public boolean isOnlyText() {
        return "0".equals(Picture) && "0".equals(Video) && "0".equals(Audio);
    }

    /**
     * Never returns null: a null or empty Words reads as an empty string.
     */
    public String getWords() {
        return TextUtils.isEmpty(Words) ? "" : Words;
    }

    public void setWords(String words) {
        Words = words;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getMemoUID() {
        return MemoUID;
    }

    public void setMemoUID(String memoUID) {
        MemoUID = memoUID;
    }

    public String getMID() {
        return MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getSID() {
        return SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public String getTime() {
        return Time;
    }

    /**
     * Null or empty input is ignored and the previous Time is kept, so Time cannot be cleared
     * through this setter.
     */
    public void setTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            Time = time;
        }
    }

    public String getPicture() {
        return Picture;
    }

    public void setPicture(String picture) {
        Picture = picture;
    }

    public String getVideo() {
        return Video;
    }

    public void setVideo(String video) {
        Video = video;
    }

    public String getAudio() {
        return Audio;
    }

    public void setAudio(String audio) {
        Audio = audio;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods in step; otherwise every later value is read into the wrong field.
     */
    protected SliceBean(Parcel in) {
        UID = in.readString();
        MID = in.readString();
        MemoUID = in.readString();
        SID = in.readString();
        Time = in.readString();
        Words = in.readString();
        fileUploadTime = in.readString();
        Picture = in.readString();
        Video = in.readString();
        Audio = in.readString();
        loadVideoPath = in.readString();
        loadAudioPath = in.readString();
        loadVideoCoverPath = in.readString();
        // createStringArrayList returns null when a null list was written, so a list left unset
        // stays unset after the round trip.
        loadPictures = in.createStringArrayList();
        loadLargePictures = in.createStringArrayList();
        needUploadPictures = in.createStringArrayList();
        needUploadAudioPath = in.readString();
        needUploadVideoCoverPath = in.readString();
        needUploadVideoPath = in.readString();
        uploadProgress = in.readInt();
        cacheModel = in.readInt();
        mediaLength = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UID);
        dest.writeString(MID);
        dest.writeString(MemoUID);
        dest.writeString(SID);
        dest.writeString(Time);
        dest.writeString(Words);
        dest.writeString(fileUploadTime);
        dest.writeString(Picture);
        dest.writeString(Video);
        dest.writeString(Audio);
        dest.writeString(loadVideoPath);
        dest.writeString(loadAudioPath);
        dest.writeString(loadVideoCoverPath);
        dest.writeStringList(loadPictures);
        dest.writeStringList(loadLargePictures);
        dest.writeStringList(needUploadPictures);
        dest.writeString(needUploadAudioPath);
        dest.writeString(needUploadVideoCoverPath);
        dest.writeString(needUploadVideoPath);
        dest.writeInt(uploadProgress);
        dest.writeInt(cacheModel);
        dest.writeInt(mediaLength);
    }

    /**
     * Used by Android to rebuild beans from a Parcel. newArray only allocates the array, and its
     * slots stay null.
     */
    public static final Parcelable.Creator<SliceBean> CREATOR = new Parcelable.Creator<SliceBean>() {
        @Override
        public SliceBean createFromParcel(Parcel source) {
            return new SliceBean(source);
        }

        @Override
        public SliceBean[] newArray(int size) {
            return new SliceBean[size];
        }
    };
}
