/*
 * Holds the files and ids for one upload job and carries them between Android components as a
 * Parcelable. Callers set the paths and flags, then buildUploadFileType picks one Constants.CMD
 * file type from them. getTotalNeedUploadFileQuantity counts the files to send once and caches
 * that count. performUploadedFileQuantityAdd raises the uploaded count under a lock. Equality and
 * hashing rest on MID and UID alone.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.net.Constants;

import java.util.List;

public class UploadBean implements Parcelable {
    /**
     * The ids are read through getters that turn null or empty into "0", and equals and hashCode
     * use only MID and UID.
     */
    private String MID;
    private String UID;
    private String SID;
    private String CID;
    private boolean isComment;//是否是评论
    private boolean isChat;
    private List<String> picturePaths;
    private String videoPath;
    private String audioPath;
    private String avatarPath;
    private String backgroundPicturePath;//故事背景图片路径
    private String videoPicturePath;//视频背景图片
    /**
     * This field is public and is not written to the Parcel, so a copy rebuilt from a Parcel
     * starts again at 0.
     */
    public int uploadedFileQuantity = 0;//已经上传的文件数量
    /**
     * Zero means the files have not been counted yet; getTotalNeedUploadFileQuantity fills it on
     * first call.
     */
    public int totalNeedUploadFileQuantity;//总共上传的文件数量
    /**
     * Set by buildUploadFileType or setType, and carried through the Parcel.
     */
    private int Type;

    public UploadBean() {
    }

    /**
     * 根据待上传的文件确定上传类型：图片、视频、语音、头像、故事背景图、视频封面
     */
    public void buildUploadFileType() {
        // The branch order sets the priority: pictures, then video, then audio, then avatar, then
        // background or cover. A bean with both pictures and an audio path gets a picture type.
        // isComment is checked before isChat, so comment wins when both are true.
        if (picturePaths != null && picturePaths.size() > 0) {
            if (isComment) {
                Type = Constants.CMD.FILE_TYPE_COMMENT_ORIGIN;
            } else {
                if (isChat) {
                    Type = Constants.CMD.FILE_TYPE_CHAT_PICTURE;
                } else {
                    Type = Constants.CMD.FILE_TYPE_ORIGIN;
                }
            }
        } else if (!TextUtils.isEmpty(videoPath)) {
            Type = Constants.CMD.FILE_TYPE_VIDEO;
        } else if (!TextUtils.isEmpty(audioPath)) {
            if (isComment) {
                Type = Constants.CMD.FILE_TYPE_COMMENT_AUDIO;
            } else {
                if (isChat) {
                    Type = Constants.CMD.FILE_TYPE_CHAT_AUDIO;
                } else {
                    Type = Constants.CMD.FILE_TYPE_AUDIO;
                }
            }
        } else if (!TextUtils.isEmpty(avatarPath)) {
            Type = Constants.CMD.FILE_TYPE_AVATAR;
        } else {
            // Both checks run, so when a background and a video cover are both set, the cover type
            // overwrites the background type. If no path is set at all, Type keeps its previous
            // value, which is 0 for a new bean.
            if (!TextUtils.isEmpty(backgroundPicturePath)) {
                Type = Constants.CMD.FILE_TYPE_STORY_BACKGROUND;
            }
            if (!TextUtils.isEmpty(videoPicturePath)) {
                Type = Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND;
            }
        }
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getSID() {
        // Null or an empty string comes back as "0".
        return TextUtils.isEmpty(SID) ? "0" : SID;
    }

    public void setSID(String SID) {
        this.SID = SID;
    }

    public boolean isChat() {
        return isChat;
    }

    public void setChat(boolean chat) {
        isChat = chat;
    }

    public String getBackgroundPicturePath() {
        return backgroundPicturePath;
    }

    public void setBackgroundPicturePath(String backgroundPicturePath) {
        this.backgroundPicturePath = backgroundPicturePath;
    }

    public String getVideoPicturePath() {
        return videoPicturePath;
    }

    public void setVideoPicturePath(String videoPicturePath) {
        this.videoPicturePath = videoPicturePath;
    }

    public String getAvatarPath() {
        return avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getCID() {
        return TextUtils.isEmpty(CID) ? "0" : CID;
    }

    public void setCID(String CID) {
        this.CID = CID;
    }

    public int getUploadedFileQuantity() {
        Log.d("UploadBean", "已经上传的文件数量:" + uploadedFileQuantity);
        return uploadedFileQuantity;
    }

    /**
     * Synchronized so that calls from several threads on this object each add exactly one. Returns
     * the count after this call's increment.
     */
    public synchronized int performUploadedFileQuantityAdd() {
        Log.d("UploadBean", "已经上传的文件数量++ 之前:" + uploadedFileQuantity);
        uploadedFileQuantity++;
        Log.d("UploadBean", "已经上传的文件数量++ 之后:" + uploadedFileQuantity);
        return uploadedFileQuantity;
    }

    public void setUploadedFileQuantity(int uploadedFileQuantity) {
        this.uploadedFileQuantity = uploadedFileQuantity;
    }

    public int getTotalNeedUploadFileQuantity() {
        // A nonzero value acts as a cache, so path changes after the first count are not seen
        // unless the setter resets it to 0. When no path is set the count stays 0 and is rebuilt
        // on every call.
        if (totalNeedUploadFileQuantity != 0) {
            return totalNeedUploadFileQuantity;
        }
        if (!TextUtils.isEmpty(videoPath)) {
            totalNeedUploadFileQuantity++;
        }
        if (!TextUtils.isEmpty(audioPath)) {
            totalNeedUploadFileQuantity++;
        }
        // Each picture counts once. For example, 3 pictures plus a video and a cover give 5. An
        // avatar path is not part of this sum.
        if (picturePaths != null && picturePaths.size() > 0) {
            totalNeedUploadFileQuantity += picturePaths.size();
        }
        if (!TextUtils.isEmpty(backgroundPicturePath)) {
            totalNeedUploadFileQuantity++;
        }
        if (!TextUtils.isEmpty(videoPicturePath)) {
            totalNeedUploadFileQuantity++;
        }

        Log.d("UploadBean", "总共需要上传的文件数量 = " + totalNeedUploadFileQuantity);
        return totalNeedUploadFileQuantity;
    }

    public void setTotalNeedUploadFileQuantity(int totalNeedUploadFileQuantity) {
        this.totalNeedUploadFileQuantity = totalNeedUploadFileQuantity;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof UploadBean) {
            UploadBean uploadBean = (UploadBean) o;
            // Going through the getters makes a null MID and an empty MID both equal to "0".
            // Paths, flags and Type are ignored.
            if (uploadBean.getMID().equals(getMID()) && uploadBean.getUID().equals(getUID())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Built from the same two keys as equals, so equal beans hash alike.
        return 31 * getMID().hashCode() + getUID().hashCode();
    }


    public boolean isComment() {
        return isComment;
    }

    public void setComment(boolean comment) {
        isComment = comment;
    }

    public String getMID() {
        return TextUtils.isEmpty(MID) ? "0" : MID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getUID() {
        return TextUtils.isEmpty(UID) ? "0" : UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public List<String> getPicturePaths() {
        return picturePaths;
    }

    public void setPicturePaths(List<String> picturePaths) {
        this.picturePaths = picturePaths;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor.
        // uploadedFileQuantity is not written.
        dest.writeString(this.MID);
        dest.writeString(this.UID);
        dest.writeString(this.SID);
        dest.writeString(this.CID);
        dest.writeByte(this.isComment ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isChat ? (byte) 1 : (byte) 0);
        dest.writeStringList(this.picturePaths);
        dest.writeString(this.videoPath);
        dest.writeString(this.audioPath);
        dest.writeString(this.avatarPath);
        dest.writeString(this.backgroundPicturePath);
        dest.writeString(this.videoPicturePath);
        dest.writeInt(this.totalNeedUploadFileQuantity);
        dest.writeInt(this.Type);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Any change to one side must
     * be made to the other.
     */
    protected UploadBean(Parcel in) {
        this.MID = in.readString();
        this.UID = in.readString();
        this.SID = in.readString();
        this.CID = in.readString();
        this.isComment = in.readByte() != 0;
        this.isChat = in.readByte() != 0;
        this.picturePaths = in.createStringArrayList();
        this.videoPath = in.readString();
        this.audioPath = in.readString();
        this.avatarPath = in.readString();
        this.backgroundPicturePath = in.readString();
        this.videoPicturePath = in.readString();
        this.totalNeedUploadFileQuantity = in.readInt();
        this.Type = in.readInt();
    }

    /**
     * Android uses this creator to rebuild beans and arrays of beans from a Parcel.
     */
    public static final Parcelable.Creator<UploadBean> CREATOR = new Parcelable.Creator<UploadBean>() {
        @Override
        public UploadBean createFromParcel(Parcel source) {
            return new UploadBean(source);
        }

        @Override
        public UploadBean[] newArray(int size) {
            return new UploadBean[size];
        }
    };
}
