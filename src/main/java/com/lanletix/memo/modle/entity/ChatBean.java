/*
 * Chat message model holding one message's id, sender UID, type code, time, text, index, direction
 * and media length, made Parcelable so it can be passed between Android components. The is*Chat
 * helpers combine the direction field with the type code, so a caller can choose a layout from one
 * boolean. writeToParcel and the Parcel constructor must keep the same field order. Only the eight
 * fields written there survive a round trip; read state, the file flag, the load path and the
 * decode bounds come back at their defaults.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;

public class ChatBean extends BaseBean implements Parcelable {
    /**
     * Direction codes are compared against chatDirection, whose default of 0 makes a freshly built
     * message count as incoming.
     */
    public static final int DIRECTION_IN = 0;//接收的消息

    public static final int DIRECTION_OUT = 1;//发送的消息

    /**
     * Type codes are strings, not ints, and each check calls equals on the constant, so a null
     * Type matches none of them.
     */
    public static final String TYPE_TEXT = "0";//文字消息

    public static final String TYPE_PICTURE = "1";//图片消息

    public static final String TYPE_AUDIO = "3";//语音消息

    /**
     * 消息ID
     */
    private String Id;

    /**
     * 用户UID
     */
    private String UID;

    /**
     * 消息类型 0:文字,1:图片,3:语音
     */
    private String Type;

    /**
     * 消息发送时间
     */
    private String Time;

    /**
     * 消息内容
     */
    private String Words;

    /**
     * 消息索引
     */
    private String Index;

    /**
     * 消息长度
     */
    private int mediaLength;

    /**
     * 该消息已读
     */

    private boolean isRead;


    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    /**
     * 文件是否存在
     */
    public boolean fileExist;

    public boolean isFileExist() {
        return fileExist;
    }

    public void setFileExist(boolean fileExist) {
        this.fileExist = fileExist;
    }

    public String getLoadFilePath() {
        return loadFilePath;
    }

    public void setLoadFilePath(String loadFilePath) {
        this.loadFilePath = loadFilePath;
    }

    /**
     * Builds a File from loadFilePath and is true only when that path names an existing regular
     * file; it neither reads nor updates the fileExist field.
     */
    public boolean fileIsExist() {
        File file = new File(loadFilePath);
        return file.isFile() && file.exists();
    }

    private String loadFilePath;

    public int getMediaLength() {
        return mediaLength;
    }

    public void setMediaLength(int mediaLength) {
        this.mediaLength = mediaLength;
    }

    /**
     * Each of the six checks needs both direction and type to match; e.g. chatDirection 1 with
     * Type "1" makes only isOutPictureChat true.
     */
    public boolean isInTextChat() {
        return chatDirection == DIRECTION_IN && TYPE_TEXT.equals(Type);
    }

    public boolean isInPictureChat() {
        return chatDirection == DIRECTION_IN && TYPE_PICTURE.equals(Type);
    }

    public boolean isInAudioChat() {
        return chatDirection == DIRECTION_IN && TYPE_AUDIO.equals(Type);
    }

    public boolean isOutTextChat() {
        return DIRECTION_OUT == chatDirection && TYPE_TEXT.equals(Type);
    }

    public boolean isOutPictureChat() {
        return DIRECTION_OUT == chatDirection && TYPE_PICTURE.equals(Type);
    }

    public boolean isOutAudioChat() {
        return DIRECTION_OUT == chatDirection && TYPE_AUDIO.equals(Type);
    }

    public int chatDirection;

    @Override
    public String toString() {
        return "ChatBean{" +
                "Id='" + Id + '\'' +
                ", UID='" + UID + '\'' +
                ", Type='" + Type + '\'' +
                ", Time='" + Time + '\'' +
                ", Words='" + Words + '\'' +
                ", Index='" + Index + '\'' +
                ", chatDirection=" + chatDirection +
                '}';
    }

    public int getChatDirection() {
        return chatDirection;
    }

    public void setChatDirection(int chatDirection) {
        this.chatDirection = chatDirection;
    }

    public String getId() {
        return Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getWords() {
        return Words;
    }

    public void setWords(String words) {
        Words = words;
    }

    public String getIndex() {
        return Index;
    }

    /**
     * Parses Index as an int and falls back to 0, printing the stack trace, when Index is null or
     * not numeric; "12" gives 12 and "abc" gives 0.
     */
    public int getIndexInteger() {
        int index = 0;
        try {
            index = Integer.parseInt(Index);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return index;
    }

    public void setIndex(String index) {
        Index = index;
    }

    public ChatBean() {
    }

    public int[] isDecodeBounds;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the whole wire format, because Parcel stores values by
        // position only; a new field goes at the same position here and in ChatBean(Parcel).
        dest.writeString(this.Id);
        dest.writeString(this.UID);
        dest.writeString(this.Type);
        dest.writeString(this.Time);
        dest.writeString(this.Words);
        dest.writeString(this.Index);
        dest.writeInt(this.chatDirection);
        dest.writeInt(this.mediaLength);
    }

    protected ChatBean(Parcel in) {
        this.Id = in.readString();
        this.UID = in.readString();
        this.Type = in.readString();
        this.Time = in.readString();
        this.Words = in.readString();
        this.Index = in.readString();
        this.chatDirection = in.readInt();
        this.mediaLength = in.readInt();
    }

    /**
     * The framework uses this creator to rebuild single ChatBean objects and arrays, and
     * ChatPushMessageBean passes it in to read its message list.
     */
    public static final Parcelable.Creator<ChatBean> CREATOR = new Parcelable.Creator<ChatBean>() {
        @Override
        public ChatBean createFromParcel(Parcel source) {
            return new ChatBean(source);
        }

        @Override
        public ChatBean[] newArray(int size) {
            return new ChatBean[size];
        }
    };
}
