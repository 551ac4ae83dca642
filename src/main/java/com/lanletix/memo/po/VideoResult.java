package com.lanletix.memo.po;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What MediaRecorderActivity hands back under "extra_video_result": the video file, a cover image
 * taken from its first frame and its length in milliseconds.
 */
public class VideoResult implements Parcelable {

    /** Path of the cover JPEG; null when no frame could be read. */
    public String thumbnail;
    public String videoPath;
    /** Milliseconds. */
    public long duration;

    public VideoResult() {
    }

    protected VideoResult(Parcel in) {
        thumbnail = in.readString();
        videoPath = in.readString();
        duration = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(thumbnail);
        dest.writeString(videoPath);
        dest.writeLong(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<VideoResult> CREATOR = new Creator<VideoResult>() {
        @Override
        public VideoResult createFromParcel(Parcel in) {
            return new VideoResult(in);
        }

        @Override
        public VideoResult[] newArray(int size) {
            return new VideoResult[size];
        }
    };
}
