/*
 * Pairs a user's info with one memo so both travel together through a Parcel. Each part is written
 * with writeParcelable and read back in the same order with its own class loader.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class NearbyMemoFeedBean implements Parcelable{
    private UserInfoBean UserInfo;
    private MemoFeedBean NodeInfo;

    public UserInfoBean getUserInfo() {
        return UserInfo;
    }

    public void setUserInfo(UserInfoBean userInfo) {
        UserInfo = userInfo;
    }

    public MemoFeedBean getNodeInfo() {
        return NodeInfo;
    }

    public void setNodeInfo(MemoFeedBean nodeInfo) {
        NodeInfo = nodeInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // UserInfo must stay first, matching the read order in the Parcel constructor.
        dest.writeParcelable(this.UserInfo, flags);
        dest.writeParcelable(this.NodeInfo, flags);
    }

    public NearbyMemoFeedBean() {
    }

    protected NearbyMemoFeedBean(Parcel in) {
        // Each read uses the class loader of the expected type, so the nested beans resolve
        // through their own CREATORs.
        this.UserInfo = in.readParcelable(UserInfoBean.class.getClassLoader());
        this.NodeInfo = in.readParcelable(MemoFeedBean.class.getClassLoader());
    }

    /**
     * Android uses CREATOR to rebuild beans from a Parcel and to make typed arrays.
     */
    public static final Creator<NearbyMemoFeedBean> CREATOR = new Creator<NearbyMemoFeedBean>() {
        @Override
        public NearbyMemoFeedBean createFromParcel(Parcel source) {
            return new NearbyMemoFeedBean(source);
        }

        @Override
        public NearbyMemoFeedBean[] newArray(int size) {
            return new NearbyMemoFeedBean[size];
        }
    };
}
