/*
 * Wraps a list of ChatBean messages, such as a pushed batch, so that the whole batch can travel as
 * one Parcelable.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ChatPushMessageBean extends BaseBean implements Parcelable {
    private List<ChatBean> Messages;

    public List<ChatBean> getMessages() {
        return Messages;
    }

    public void setMessages(List<ChatBean> messages) {
        Messages = messages;
    }

    public ChatPushMessageBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeTypedList stores the count and then each ChatBean through its own writeToParcel; a
        // null list is written as -1 and read back as null.
        dest.writeTypedList(this.Messages);
    }

    protected ChatPushMessageBean(Parcel in) {
        // ChatBean.CREATOR rebuilds each element, so ChatBean's field order also governs this
        // list.
        this.Messages = in.createTypedArrayList(ChatBean.CREATOR);
    }

    public static final Parcelable.Creator<ChatPushMessageBean> CREATOR = new Parcelable.Creator<ChatPushMessageBean>() {
        @Override
        public ChatPushMessageBean createFromParcel(Parcel source) {
            return new ChatPushMessageBean(source);
        }

        @Override
        public ChatPushMessageBean[] newArray(int size) {
            return new ChatPushMessageBean[size];
        }
    };
}
