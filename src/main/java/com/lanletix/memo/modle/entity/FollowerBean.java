/*
 * Follower entry that extends UserInfoBean with a relationship string, three on/off switches and
 * an isTitle flag. Parcelling chains to UserInfoBean first, so the parent's fields come before
 * these in the stream. The Parcel constructor reads them back in the same sequence through
 * super(in).
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class FollowerBean extends UserInfoBean {
    private String Relationship;//关系

    private boolean AcceptOpenMemo; //是否关注好友备忘录动态

    private boolean AcceptShareMemo;//是否接受分享

    private boolean MuteChatMsg;//是否免打扰聊天

    /**
     * 是否为标题
     */
    public boolean isTitle;


    public boolean isAcceptOpenMemo() {
        return AcceptOpenMemo;
    }


    public boolean isAcceptShareMemo() {
        return AcceptShareMemo;
    }


    public boolean isMuteChatMsg() {
        return MuteChatMsg;
    }

    public void setMuteChatMsg(boolean muteChatMsg) {
        MuteChatMsg = muteChatMsg;
    }

    public String getRelationship() {
        return Relationship;
    }

    public void setRelationship(String relationship) {
        Relationship = relationship;
    }

    /**
     * Returns the same field as isAcceptOpenMemo, so both names read one value; the same holds for
     * the two AcceptShareMemo getters.
     */
    public boolean getAcceptOpenMemo() {
        return AcceptOpenMemo;
    }

    public void setAcceptOpenMemo(boolean acceptOpenMemo) {
        AcceptOpenMemo = acceptOpenMemo;
    }

    public boolean getAcceptShareMemo() {
        return AcceptShareMemo;
    }

    public void setAcceptShareMemo(boolean acceptShareMemo) {
        AcceptShareMemo = acceptShareMemo;
    }

    public FollowerBean() {
    }

    /**
     * Mixes this class's fields with parent data read through getUID, getUserName and getAccount;
     * MuteChatMsg is not printed.
     */
    @Override
    public String toString() {
        return "FollowerBean{" +
                "Relationship='" + Relationship + '\'' +
                ", AcceptOpenMemo=" + AcceptOpenMemo +
                ", AcceptShareMemo=" + AcceptShareMemo +
                ", UID=" + getUID() +
                ", Username=" + getUserName() +
                ", Account=" + getAccount() +
                ", isTitle=" + isTitle +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent fields must be written first, because the Parcel constructor calls super(in)
        // before reading anything declared here.
        super.writeToParcel(dest, flags);
        dest.writeString(this.Relationship);
        // Each flag becomes one byte, 1 for true and 0 for false, and is read back as byte != 0 in
        // the same order.
        dest.writeByte(this.AcceptOpenMemo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.AcceptShareMemo ? (byte) 1 : (byte) 0);
        dest.writeByte(this.MuteChatMsg ? (byte) 1 : (byte) 0);
        dest.writeByte(isTitle ? (byte) 1 : (byte) 0);
    }

    protected FollowerBean(Parcel in) {
        super(in);
        this.Relationship = in.readString();
        this.AcceptOpenMemo = in.readByte() != 0;
        this.AcceptShareMemo = in.readByte() != 0;
        this.MuteChatMsg = in.readByte() != 0;
        this.isTitle = in.readByte() != 0;
    }

    public static final Parcelable.Creator<FollowerBean> CREATOR = new Parcelable.Creator<FollowerBean>() {
        @Override
        public FollowerBean createFromParcel(Parcel source) {
            return new FollowerBean(source);
        }

        @Override
        public FollowerBean[] newArray(int size) {
            return new FollowerBean[size];
        }
    };
}
