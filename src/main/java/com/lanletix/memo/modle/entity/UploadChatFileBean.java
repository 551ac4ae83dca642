/*
 * Describes one chat file to upload: sender and receiver ids, a file type, an index and a local
 * file path. It is carried between components as a Parcelable.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadChatFileBean implements Parcelable {
    private int sendUID;//发送者UID
    private int receiveUID;//接收者UID
    private int Type;
    private int Index;
    private String uploadFilePath;

    /**
     * Stores the values as given, with no checks. A null path is allowed here and in the Parcel.
     */
    public UploadChatFileBean(int sendUID, int receiveUID, int type, int index, String uploadFilePath) {
        this.sendUID = sendUID;
        this.receiveUID = receiveUID;
        this.Type = type;
        this.Index = index;
        this.uploadFilePath = uploadFilePath;
    }

    public int getSendUID() {
        return sendUID;
    }

    public void setSendUID(int sendUID) {
        this.sendUID = sendUID;
    }

    public int getReceiveUID() {
        return receiveUID;
    }

    public void setReceiveUID(int receiveUID) {
        this.receiveUID = receiveUID;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getIndex() {
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public String getUploadFilePath() {
        return uploadFilePath;
    }

    public void setUploadFilePath(String uploadFilePath) {
        this.uploadFilePath = uploadFilePath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the four ints and then the path, in a fixed order. The Parcel constructor must
        // read them back in the same order or the values shift into the wrong fields.
        dest.writeInt(this.sendUID);
        dest.writeInt(this.receiveUID);
        dest.writeInt(this.Type);
        dest.writeInt(this.Index);
        dest.writeString(this.uploadFilePath);
    }

    /**
     * Mirrors writeToParcel field for field. Adding a field means adding it at the same spot on
     * both sides.
     */
    protected UploadChatFileBean(Parcel in) {
        this.sendUID = in.readInt();
        this.receiveUID = in.readInt();
        this.Type = in.readInt();
        this.Index = in.readInt();
        this.uploadFilePath = in.readString();
    }

    public static final Parcelable.Creator<UploadChatFileBean> CREATOR = new Parcelable.Creator<UploadChatFileBean>() {
        @Override
        public UploadChatFileBean createFromParcel(Parcel source) {
            return new UploadChatFileBean(source);
        }

        @Override
        public UploadChatFileBean[] newArray(int size) {
            return new UploadChatFileBean[size];
        }
    };
}
