/*
 * Holds one memo, with most fields kept as strings, and derives display values from them. Parsed
 * integers fall back to 0, and the formatted time and the background path are computed once and
 * then stored in fields. Comment and like counters are changed in place. Identity is the UID plus
 * MID pair, used by both equals and hashCode. cacheModel marks beans from the local cache and
 * changes what getIndex returns. The whole state, including upload progress and the cached derived
 * strings, travels through a Parcel in one fixed order.
 */
package com.lanletix.memo.modle.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Utils;

/**
 * 备忘录
 */
public class MemoFeedBean extends BaseBean implements Parcelable{

    /** 非缓存本地数据 */
    public final static int CACHE_MODEL_NONE = 0;
    /** 属于缓存本地数据 */
    public final static int CACHE_MODEL_ALL = 1;
    /** 部分缓存本地数据 */
    public final static int CACHE_MODEL_PART = 2;

    private String UID;//用户ID
    private String MID;//Memo ID
    private String Time;//备忘时间
    private String NodeName;//备忘地点
    private String OpenStat;//公开状态
    private String Words;//文字内容
    /**
     * Thumbup and Background use "1" for true; any other value, including null, reads as false in
     * isThumbup and isSetupBackground.
     */
    private String Thumbup;//是否点赞过 0 false,1 true
    private String Comment;//是否评论过
    private String Distance;//距离
    private String StoryType;//备忘录背景类型
    /**
     * Counts are kept as text; their getters replace a null or empty value with "0" and store it
     * back.
     */
    private String ThumbupNum;//点赞数目
    private String CommentNum;//评论数目
    private String Background;//背景是否存在 0 false,1 true
    /**
     * 0 means unset; getIndex fills it from MID on first use.
     */
    private int Index;//本地创建顺位
    private int Master;//是否是主 群备忘：0不是 1是
    private int MulMemo;//是否是分享的：0是自己的 1是别人的
    /**
     * Holds one of the CACHE_MODEL_* values; the default 0 equals CACHE_MODEL_NONE.
     */
    private int cacheModel;//缓存模式
    /** 请求背景地址 */
    private String loadBackgroundPath;
    private String needUploadBackgroundPath;
    private String storyTypeText;

    /**
     * Cache for getTimeFormat; it is also filled from the Parcel or by setFormatTime.
     */
    private String formatTime;
    /**
     * Upload state is only stored and parceled here.
     */
    private boolean isUploading;
    private int uploadProgress;


    public int getIndex() {
        // Fully cached beans always report 0, whatever Index holds.
        if(isCache()){
            return 0;
        }
        // Lazy fill: with MID "57" and Index 0, Index becomes 57, and later calls return the
        // stored value.
        if(Index == 0){
            Index = Integer.valueOf(MID);
        }
        return Index;
    }

    public void setIndex(int index) {
        Index = index;
    }

    public int getMaster() {
        return Master;
    }

    public void setMaster(int master) {
        Master = master;
    }

    public int getMulMemo() {
        return MulMemo;
    }

    public void setMulMemo(int mulMemo) {
        MulMemo = mulMemo;
    }

    public String getLoadBackgroundPath() {
        // Built once and then stored; setLoadBackgroundPath overrides it, and setting null or ""
        // makes the next call rebuild the default.
        if(TextUtils.isEmpty(loadBackgroundPath)) {//如果没有显式指出背景路径，则组合成默认背景路径
            loadBackgroundPath = FileUtils.getDownloadPicturePath(UID, MID
                    , "0", 1, Constants.CMD.FILE_TYPE_STORY_BACKGROUND);
        }
        return loadBackgroundPath;
    }

    public boolean isSetupBackground() {
        return "1".equals(Background);
    }

    public String getStoryTypeText() {
        // Recomputed on every call and written over the field, so a value from setStoryTypeText or
        // the Parcel is replaced. A null or non-numeric StoryType, or any exception from the
        // lookup, gives "".
        try {
            storyTypeText = StoryTypeModel.getInstance().getStoryTypeText(Integer.parseInt(StoryType));
        }catch (Exception e) {
            e.printStackTrace();
            storyTypeText = "";
        }
        return storyTypeText;
    }

    public boolean isSecurity() {
        // Compared as a string, so a null OpenStat gives false.
        return "3".equals(OpenStat);
    }

    public String getTimeFormat() {
        // Formatted only once; setTime does not clear formatTime, so a later Time shows only after
        // formatTime is set to null or "".
        if (TextUtils.isEmpty(formatTime)) {
            formatTime = Utils.getMMDDHHMMFormatTime(Time);
        }
        return formatTime;
    }

    public int getOpenStatusInteger() {
        // A null, empty or non-numeric OpenStat returns 0.
        if (!TextUtils.isEmpty(OpenStat)) {
            try {
                return Integer.parseInt(OpenStat);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    public boolean isThumbup() {
        return  "1".equals(Thumbup);
    }

    public int getStoryTypeInteger() {
        // A null or non-numeric StoryType gives 0.
        int type = 0;
        try {
            type = Integer.parseInt(StoryType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }

    @Override
    public boolean equals(Object obj) {
        boolean isequals = false;
        if (this == obj) {
            isequals = true;
        } else if (obj == null) {
            isequals = false;
        } else if (obj instanceof MemoFeedBean) {
            MemoFeedBean story = (MemoFeedBean) obj;
            // Only UID and MID are compared, so two snapshots of the same memo with different
            // counts or words are equal.
            if(MID.equals(story.getMID()) && UID.equals(story.getUID())) {
                isequals = true;
            }
        }
        return isequals;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal beans hash alike; a null field counts as 0.
        // With MID hash m and UID hash u, the result is 31*m+u.
        int result = MID == null ? 0 : MID.hashCode();
        result = 31 * result + (UID == null ? 0 : UID.hashCode());
        return result;
    }

    public int getCacheModel() {
        return cacheModel;
    }

    public void setCacheModel(int cacheModel) {
        this.cacheModel = cacheModel;
    }

    public String getUID() {
        return UID;
    }

    public void setUID(String UID) {
        this.UID = UID;
    }

    public String getMID() {
        return MID;
    }

    public int getMIDInteger() {
        int MIDInt = 0;
        try {
            MIDInt = Integer.parseInt(MID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MIDInt;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public String getNodeName() {
        return NodeName;
    }

    public void setNodeName(String nodeName) {
        this.NodeName = nodeName;
    }

    public String getOpenStat() {
        return OpenStat;
    }

    public void setOpenStat(String openStat) {
        this.OpenStat = openStat;
    }

    public String getWords() {
        return Words;
    }

    public void setWords(String words) {
        this.Words = words;
    }

    public String getThumbup() {
        return Thumbup;
    }

    public void setThumbupOK() {
        setThumbup("1");
    }

    public void setThumbup(String thumbup) {
        this.Thumbup = thumbup;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        this.Comment = comment;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public String getStoryType() {
        return StoryType;
    }

    public void setStoryType(String storyType) {
        this.StoryType = storyType;
    }

    public String getThumbupNum() {
        if(TextUtils.isEmpty(ThumbupNum)) {
            ThumbupNum = "0";
        }
        return ThumbupNum;
    }

    public void setThumbupNum(String thumbupNum) {
        this.ThumbupNum = thumbupNum;
    }

    public String getCommentNum() {
        if (TextUtils.isEmpty(CommentNum)) {
            CommentNum = "0";
        }
        return CommentNum;
    }

    public String performCommentNumAdd() {
        // An empty count reads as "0", so the first add gives "1"; the new value is stored and
        // returned.
        int comm = getCommentNumInteger() + 1;
        CommentNum = String.valueOf(comm);
        return CommentNum;
    }

    public String performCommentNumReduce() {
        int comm = getCommentNumInteger() - 1;
        // Clamped at zero: from "0", comm becomes -1, is reset to 0, and "0" is stored.
        if (comm < 0) {
            comm = 0;
        }
        CommentNum = String.valueOf(comm);
        return CommentNum;
    }

    public int getCommentNumInteger() {
        int comm = 0;
        try {
            // Goes through getCommentNum, so a null count becomes "0" (and is stored) before
            // parsing; non-numeric text gives 0.
            comm = Integer.parseInt(getCommentNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comm;
    }

    public int getThumbNumInteger() {
        int comm = 0;
        try {
            comm = Integer.parseInt(getThumbupNum());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comm;
    }

    public String performThumbNumAdd() {
        // No upper bound: "5" becomes "6".
        int comm = getThumbNumInteger() + 1;
        ThumbupNum = String.valueOf(comm);
        return ThumbupNum;
    }

    public void setCommentNum(String commentNum) {
        this.CommentNum = commentNum;
    }

    public String getBackground() {
        return Background;
    }

    public void setBackground(String background) {
        this.Background = background;
    }

    public void setBackgroundOk() {
        // Sets the same "1" flag that isSetupBackground checks.
        Background = "1";
    }

    public String getNeedUploadBackgroundPath() {
        return needUploadBackgroundPath;
    }

    public void setNeedUploadBackgroundPath(String needUploadBackgroundPath) {
        this.needUploadBackgroundPath = needUploadBackgroundPath;
    }

    public void setLoadBackgroundPath(String loadBackgroundPath) {
        this.loadBackgroundPath = loadBackgroundPath;
    }

    public void setStoryTypeText(String storyTypeText) {
        this.storyTypeText = storyTypeText;
    }

    /** 属于缓存数据库 */
    public boolean isCache() {
        // True only for CACHE_MODEL_ALL; CACHE_MODEL_PART gives false here.
        return CACHE_MODEL_ALL == cacheModel;
    }
    /** 部分属于缓存数据库 */
    public boolean isPartCache() {
        return CACHE_MODEL_PART == cacheModel;
    }

    public boolean isUploading() {
        return isUploading;
    }

    public void setUploading(boolean uploading) {
        isUploading = uploading;
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public void setUploadProgress(int uploadProgress) {
        this.uploadProgress = uploadProgress;
    }

    public String getFormatTime() {
        return formatTime;
    }

    public void setFormatTime(String formatTime) {
        this.formatTime = formatTime;
    }

    /** 是否是共享消息：分享来的，或不属于当前用户 */
    public boolean isShare() {
        // True when MulMemo is 1, or when UID differs from the signed-in user's UID taken from
        // UserService.
        return 1 == MulMemo || !UID.equals(UserService.getInstance(MemoApplication.getAppContext()).getUID());
    }

    public MemoFeedBean(String uid, String mid) {
        // Sets only the identity pair; all other fields keep their defaults.
        UID = uid;
        MID = mid;
    }

    public MemoFeedBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor exactly; a new field
        // goes at the same position in both. needUploadBackgroundPath comes before
        // loadBackgroundPath here, unlike the field order.
        dest.writeString(this.UID);
        dest.writeString(this.MID);
        dest.writeString(this.Time);
        dest.writeString(this.NodeName);
        dest.writeString(this.OpenStat);
        dest.writeString(this.Words);
        dest.writeString(this.Thumbup);
        dest.writeString(this.Comment);
        dest.writeString(this.Distance);
        dest.writeString(this.StoryType);
        dest.writeString(this.ThumbupNum);
        dest.writeString(this.CommentNum);
        dest.writeString(this.Background);
        dest.writeString(this.needUploadBackgroundPath);
        dest.writeString(this.loadBackgroundPath);
        dest.writeString(this.storyTypeText);
        // The boolean is written as byte 1 or 0 and read back as != 0.
        dest.writeByte(isUploading ? (byte) 1 : (byte) 0);
        dest.writeInt(this.uploadProgress);
        dest.writeString(this.formatTime);
        dest.writeInt(this.cacheModel);
        dest.writeInt(this.Index);
        dest.writeInt(this.Master);
        dest.writeInt(this.MulMemo);
    }

    protected MemoFeedBean(Parcel in) {
        // Reads in exactly the same order as writeToParcel.
        this.UID = in.readString();
        this.MID = in.readString();
        this.Time = in.readString();
        this.NodeName = in.readString();
        this.OpenStat = in.readString();
        this.Words = in.readString();
        this.Thumbup = in.readString();
        this.Comment = in.readString();
        this.Distance = in.readString();
        this.StoryType = in.readString();
        this.ThumbupNum = in.readString();
        this.CommentNum = in.readString();
        this.Background = in.readString();
        this.needUploadBackgroundPath = in.readString();
        this.loadBackgroundPath = in.readString();
        this.storyTypeText = in.readString();
        this.isUploading = in.readByte() != 0;
        this.uploadProgress = in.readInt();
        this.formatTime = in.readString();
        this.cacheModel = in.readInt();
        this.Index = in.readInt();
        this.Master = in.readInt();
        this.MulMemo = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild beans from a Parcel and to make typed arrays.
     */
    public static final Creator<MemoFeedBean> CREATOR = new Creator<MemoFeedBean>() {
        @Override
        public MemoFeedBean createFromParcel(Parcel source) {
            return new MemoFeedBean(source);
        }

        @Override
        public MemoFeedBean[] newArray(int size) {
            return new MemoFeedBean[size];
        }
    };
}
