/*
 * Holds a user's profile as strings and offers views derived from it. These include local avatar
 * and background paths built through FileUtils, a gender label, flag checks, and follower counts
 * that are parsed, changed and stored back as text. It extends BaseBean and is passed between
 * components as a Parcelable. Master is not written to the Parcel.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanletix.memo.net.Constants;
import com.lanletix.memo.tools.FileUtils;

public class UserInfoBean extends BaseBean implements Parcelable {

    private String Master;
    private String UID;//用户编号
    private String Account;//帐号
    private String Password;//密码
    private String UserName;//用户名
    /**
     * Defaults to "0", so a new bean reports 男 from getGenderText until a gender is set.
     */
    private String Gender = "0";//性别(0-男，1-女，2-保密)
    private String Portrait;//头像编号
    private String Background;
    private String Signature;//个性签名
    private String Authentication;//是否已认证(1-是)
    private String BKGround;//背景编号
    private String FollowNum;//关注人数
    private String FollowedNum;//被关注人数
    private String BirthDay;//出生年月日
    private String loadAvatarPath;
    private String loadBackgroundPath;

    public String getMaster() {
        return Master;
    }

    public void setMaster(String master) {
        Master = master;
    }

    /**
     * Only the exact string "1" counts as authenticated. Null or any other value gives false.
     */
    public boolean isAuthentication() {
        return "1".equals(Authentication);
    }

    public String getBKGround() {
        return BKGround;
    }

    /**
     * Also copies the value into Background, so isSetupBackground reflects a BKGround value as
     * well.
     */
    public void setBKGround(String BKGround) {
        this.BKGround = BKGround;
        Background = BKGround;
    }

    public String getLoadAvatarPath() {
        // The path is built from UID on first call and then cached. If UID changes afterwards, the
        // cached path is not rebuilt.
        if (TextUtils.isEmpty(loadAvatarPath)) {
            loadAvatarPath = FileUtils.getDownloadPicturePath(UID, "0", "0", 1, Constants.CMD.FILE_TYPE_AVATAR);
        }
        return loadAvatarPath;
    }

    /**
     * Builds the same kind of avatar path for any uid, without caching.
     */
    public String getUserAvatarPath(String uid) {
        return FileUtils.getDownloadPicturePath(uid, "0", "0", 1, Constants.CMD.FILE_TYPE_AVATAR);
    }

    public String getLoadBackgroundPath() {
        if (TextUtils.isEmpty(loadBackgroundPath)) {
            loadBackgroundPath = FileUtils.getDownloadPicturePath(UID, "0", "0", 1, Constants.CMD.FILE_TYPE_PERSON_BACKGROUND);
        }
        return loadBackgroundPath;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        Background = background;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getUID() {
        return UID;
    }

    /**
     * Returns 0 when UID is null, empty or not a number, after printing the stack trace.
     */
    public int getUIDInteger() {
        int id = 0;
        try {
            id = Integer.parseInt(UID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return id;
    }


    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getAccount() {
        return Account;
    }

    public void setAccount(String account) {
        Account = account;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getPortrait() {
        return Portrait;
    }

    /**
     * True only when Portrait is exactly "1".
     */
    public boolean isSetupAvatar() {
        return "1".equals(Portrait);
    }

    public boolean isSetupBackground() {
        return "1".equals(Background);
    }

    public String getGenderText() {
        // "0" maps to 男 and "1" to 女. "2", null and any other value map to 保密.
        return "0".equals(Gender) ? "男"
                : "1".equals(Gender) ? "女"
                : "2".equals(Gender) ? "保密"
                : "保密";

    }

    public void setPortrait(String portrait) {
        Portrait = portrait;
    }

    public String getSignature() {
        return TextUtils.isEmpty(Signature) ? "" : Signature;
    }

    public void setSignature(String signature) {
        Signature = signature;
    }

    public String getAuthentication() {
        return Authentication;
    }

    public void setAuthentication(String authentication) {
        Authentication = authentication;
    }

    /**
     * Null or empty counts are shown as "0".
     */
    public String getFollowNum() {
        return TextUtils.isEmpty(FollowNum) ? "0" : FollowNum;
    }

    public void setFollowNum(String followNum) {
        FollowNum = followNum;
    }

    public String getFollowedNum() {
        return TextUtils.isEmpty(FollowedNum) ? "0" : FollowedNum;
    }

    /**
     * Parses through getFollowedNumberInteger, so unreadable text counts as 0. For example, "7"
     * becomes "8" and the method returns 8.
     */
    public int performFollowedNumAdd() {
        int followedNum = getFollowedNumberInteger();
        followedNum++;
        FollowedNum = String.valueOf(followedNum);
        return followedNum;
    }

    public int performFollowNumAdd() {
        int followNum = getFollowNumberInteger();
        followNum++;
        FollowNum = String.valueOf(followNum);
        return followNum;
    }

    public int performFollowedNumReduce() {
        int followedNum = getFollowedNumberInteger();
        // Floors the count at 0: "3" becomes 2, while "0" or unparsable text stays 0.
        if (--followedNum <= 0) {
            followedNum = 0;
        }
        FollowedNum = String.valueOf(followedNum);
        return followedNum;
    }

    public int performFollowNumReduce() {
        int followNum = getFollowNumberInteger();
        // Same floor at zero: "1" becomes 0, and "0" stays 0 instead of turning into -1.
        if (--followNum < 0) {
            followNum = 0;
        }
        FollowNum = String.valueOf(followNum);
        return followNum;

    }

    public int getFollowedNumberInteger() {
        int Num = 0;
        try {
            // parseInt throws on null or non-numeric text. The exception is caught and 0 is
            // returned.
            Num = Integer.parseInt(FollowedNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Num;
    }

    public int getFollowNumberInteger() {
        int Num = 0;
        try {
            Num = Integer.parseInt(FollowNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Num;
    }

    public void setFollowedNum(String followedNum) {
        FollowedNum = followedNum;
    }

    public String getBirthDay() {
        return BirthDay;
    }

    public void setBirthDay(String birthDay) {
        BirthDay = birthDay;
    }

    public UserInfoBean() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the order read in the Parcel constructor. Background is
        // written after BirthDay, and the two cached paths come last.
        dest.writeString(this.UID);
        dest.writeString(this.Account);
        dest.writeString(this.Password);
        dest.writeString(this.UserName);
        dest.writeString(this.Gender);
        dest.writeString(this.Portrait);
        dest.writeString(this.Signature);
        dest.writeString(this.Authentication);
        dest.writeString(this.BKGround);
        dest.writeString(this.FollowNum);
        dest.writeString(this.FollowedNum);
        dest.writeString(this.BirthDay);
        dest.writeString(this.Background);
        dest.writeString(this.loadAvatarPath);
        dest.writeString(this.loadBackgroundPath);
    }

    /**
     * Reads the fields in exactly the write order. Master is not restored, so it is null in a
     * rebuilt bean.
     */
    protected UserInfoBean(Parcel in) {
        this.UID = in.readString();
        this.Account = in.readString();
        this.Password = in.readString();
        this.UserName = in.readString();
        this.Gender = in.readString();
        this.Portrait = in.readString();
        this.Signature = in.readString();
        this.Authentication = in.readString();
        this.BKGround = in.readString();
        this.FollowNum = in.readString();
        this.FollowedNum = in.readString();
        this.BirthDay = in.readString();
        this.Background = in.readString();
        this.loadAvatarPath = in.readString();
        this.loadBackgroundPath = in.readString();
    }

    public static final Parcelable.Creator<UserInfoBean> CREATOR = new Parcelable.Creator<UserInfoBean>() {
        @Override
        public UserInfoBean createFromParcel(Parcel source) {
            return new UserInfoBean(source);
        }

        @Override
        public UserInfoBean[] newArray(int size) {
            return new UserInfoBean[size];
        }
    };
}
