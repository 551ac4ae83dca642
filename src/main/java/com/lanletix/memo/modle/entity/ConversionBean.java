/*
 * Parcelable model holding a UID, a time string, a words string, an integer Number and a long
 * update timestamp. It writes and reads these in one fixed order so it can pass between Android
 * components.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ConversionBean implements Parcelable {
    private String UID;
    private String Time;
    private String Words;
    private int Number;
    /**
     * Kept as a long beside the Time string; getUpdateTimestampString gives its decimal form, so a
     * bean never given a timestamp yields "0".
     */
    private long updateTimestamp;

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public String getUpdateTimestampString() {
        return String.valueOf(updateTimestamp);
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String Time) {
        this.Time = Time;
    }

    public String getWords() {
        return Words;
    }

    public void setWords(String Words) {
        this.Words = Words;
    }

    public int getNumber() {
        return Number;
    }

    public void setNumber(int Number) {
        this.Number = Number;
    }

    public ConversionBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order UID, Time, Words, Number, updateTimestamp must match the Parcel constructor
        // exactly, since Parcel stores values by position only.
        dest.writeString(this.UID);
        dest.writeString(this.Time);
        dest.writeString(this.Words);
        dest.writeInt(this.Number);
        dest.writeLong(this.updateTimestamp);
    }

    /**
     * The timestamp is read with readLong to match writeLong; reading an int there would misalign
     * the stream.
     */
    protected ConversionBean(Parcel in) {
        this.UID = in.readString();
        this.Time = in.readString();
        this.Words = in.readString();
        this.Number = in.readInt();
        this.updateTimestamp = in.readLong();
    }

    public static final Parcelable.Creator<ConversionBean> CREATOR = new Parcelable.Creator<ConversionBean>() {
        @Override
        public ConversionBean createFromParcel(Parcel source) {
            return new ConversionBean(source);
        }

        @Override
        public ConversionBean[] newArray(int size) {
            return new ConversionBean[size];
        }
    };
}
