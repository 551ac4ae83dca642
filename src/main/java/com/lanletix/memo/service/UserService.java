/*
 * Holds the signed-in user for the app and offers static helpers that put avatars, gender icons
 * and story backgrounds into views. The single instance is created lazily with the application
 * context, reads the stored user from SharedPreferenceUtility when constructed, persists each
 * non-null user passed to setUser, and overwrites the stored user with an empty value on clear.
 * Most view helpers ask FileLoader for the file and then display its expected local path through
 * SimpleImageLoader at a fixed size, falling back to a default drawable when no avatar or
 * background is set. Several isContain helpers check whether a load path appears among the avatar
 * or background paths of a list.
 */
package com.lanletix.memo.service;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.R;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.SimpleImageLoader;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.widget.RoundImageView;

import java.util.List;

/**
 * 本地用户服务
 * <p>
 * 1,负责用户的创建和获取
 * 2,使用时获得UID
 */
public class UserService {

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private volatile static UserService sInstance;
    /**
     * Starts as an empty bean, is replaced by a stored user if one is found, and becomes null
     * after clear, which getUID, getUIDInteger and IfUserAvailable guard against.
     */
    private UserInfoBean mUser = new UserInfoBean();
    /**
     * Application context, so the singleton does not keep whichever component first asked for it.
     */
    private Context mAppContext;
    private String fileCacheSignature;
    /**
     * Background size shared by all story background loads; zero means it has not been computed
     * yet.
     */
    public static int sStoryBackgroundWidth = 0;
    public static int sStoryBackgroundHeight = 0;

    private UserService(Context context) {
        // The cached user is loaded right away, so getUser returns it as soon as getInstance has
        // returned.
        mAppContext = context.getApplicationContext();
        tryGetUserFromCache();
    }

    /**
     * Only the first call's context is used; later calls ignore their argument.
     */
    public static UserService getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserService.class) {
                if (sInstance == null) {
                    sInstance = new UserService(context);
                }
            }
        }
        return sInstance;
    }

    public String getCacheSignature() {
        // Filled with the current time in milliseconds on first use and kept until
        // setCacheSignature replaces it; setting null or an empty string makes the next call
        // generate a new timestamp.
        if (TextUtils.isEmpty(fileCacheSignature)) {
            fileCacheSignature = String.valueOf(System.currentTimeMillis());
        }
        return fileCacheSignature;
    }

    public void setCacheSignature(String fileCacheSignature) {
        this.fileCacheSignature = fileCacheSignature;
    }

    public String getUID() {
        // After clear these give an empty UID and 0.
        return mUser == null ? "" : mUser.getUID();
    }

    public int getUIDInteger() {
        return mUser == null ? 0 : mUser.getUIDInteger();
    }

    public boolean IfUserAvailable() {
        // False after clear and for a user with an empty UID.
        return mUser != null && !TextUtils.isEmpty(mUser.getUID());
    }

    /**
     * 获取当前缓存的用户
     *
     * @return 当前用户
     */
    public UserInfoBean getUser() {
        return mUser;
    }

    /**
     * 设置用户
     *
     * @param userInfoBean 用户信息
     */
    public void setUser(UserInfoBean userInfoBean) {
        // Null is ignored rather than clearing the user; clear does that.
        if (userInfoBean != null) {
            mUser = userInfoBean;
            trySetUserToCache();
        }
    }

    /**
     * 尝试获取本地用户
     */
    private void tryGetUserFromCache() {
        UserInfoBean userInfoBean = SharedPreferenceUtility.getUser(mAppContext);
        // If the stored user is null, mUser keeps its current value.
        if (userInfoBean != null) {
            mUser = userInfoBean;
        }
    }

    /**
     * 尝试将当前用户进行设置本地
     */
    private void trySetUserToCache() {
        if (mUser != null) {
            SharedPreferenceUtility.saveUser(mAppContext, mUser);
        }
    }

    /**
     * 用户退出时<br>
     */
    public void clear() {
        // Overwrites the stored user with an empty string and drops the in-memory one; the
        // instance stays alive, so a later setUser installs and persists a new user.
        SharedPreferenceUtility.saveUser(mAppContext, "");
        mUser = null;
    }

    /**
     * 为当前视图加载指定用户性别<br>
     * 0:男;1:女;2:保密;
     *
     * @param iv       视图
     * @param userInfo 用户信息
     */
    public static void loadUserGender(ImageView iv, UserInfoBean userInfo) {
        if (iv != null && userInfo != null) {
            String gender = userInfo.getGender();
            // Gender codes are compared as strings; "2" and any unknown value show the same secret
            // icon.
            if (gender.equals("0")) {
                iv.setImageResource(R.drawable.icon_male);
            } else if (gender.equals("1")) {
                iv.setImageResource(R.drawable.icon_female);
            } else if (gender.equals("2")) {
                iv.setImageResource(R.drawable.icon_secret);
            } else {
                iv.setImageResource(R.drawable.icon_secret);
            }
        }
    }

    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar   需要设置头像的视图
     * @param userInfo 用户信息
     */
    public static void loadMyAvatar(CircleImageView avatar, UserInfoBean userInfo) {
        if (avatar != null && userInfo != null) {
            Context appContext = avatar.getContext();
            // With an avatar set, FileLoader is asked for the avatar file while SimpleImageLoader
            // shows getLoadAvatarPath at 210 x 210 with the default portrait as placeholder.
            if (userInfo.isSetupAvatar()) {
                FileLoader.getInstance(appContext)
                        .loadImage(FileLoader.createRequestFactory(userInfo, Constants.CMD.FILE_TYPE_AVATAR));
                // Border width comes from DimenUtility.dp2px with 1, unlike the fixed width of 4
                // used by loadUserAvatar.
                avatar.setBorderWidth(DimenUtility.dp2px(appContext, 1));
                avatar.setBorderColor(Color.WHITE);
                SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                        userInfo.getLoadAvatarPath(), R.drawable.default_portrait);
            } else {
                avatar.setImageResource(R.drawable.default_portrait);
                // The border is removed whenever the default image is shown.
                avatar.setBorderWidth(0);
            }
        }
    }

    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar 需要设置头像的视图
     * @param userInfo 用户信息
     */
    public static void loadUserAvatar(CircleImageView avatar, UserInfoBean userInfo) {
        if (avatar != null && userInfo != null) {
            Context appContext = avatar.getContext();
            if (userInfo.isSetupAvatar()) {
                FileLoader.getInstance(appContext)
                        .loadImage(FileLoader.createRequestFactory(userInfo, Constants.CMD.FILE_TYPE_AVATAR));
                avatar.setBorderWidth(4);
                avatar.setBorderColor(Color.WHITE);
                // Same flow as loadMyAvatar but with the white placeholder.
                SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                        userInfo.getLoadAvatarPath(), R.drawable.default_portrait_white);
            } else {
                avatar.setBorderWidth(0);
                avatar.setImageResource(R.drawable.default_portrait_white);
            }
        }
    }

    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar 需要设置头像的视图
     * @param UID    用户UID
     */
    public static void loadUserAvatar(CircleImageView avatar, String UID) {
        if (avatar != null && UID != null) {
            Context appContext = avatar.getContext();
            // No isSetupAvatar check here: a request by UID always starts, and the path comes from
            // getUserAvatarPath on a fresh UserInfoBean.
            FileLoader.getInstance(appContext).loadImage(FileLoader.createRequestAvatar(UID));
            avatar.setBorderWidth(4);
            avatar.setBorderColor(Color.WHITE);
            UserInfoBean userInfoBean = new UserInfoBean();
            SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                    userInfoBean.getUserAvatarPath(UID), R.drawable.default_portrait_white);
        }
    }


    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar 需要设置头像的视图
     * @param userInfoBean 用户信息
     */
    public static void loadNoUserAvatar(CircleImageView avatar, UserInfoBean userInfoBean) {
        if (avatar != null && userInfoBean != null) {
            Context appContext = avatar.getContext();
            // This branch sets no border, so the view keeps whatever border width and colour it
            // already had.
            if (userInfoBean.isSetupAvatar()) {
                FileLoader.getInstance(appContext)
                        .loadImage(FileLoader.createRequestFactory(userInfoBean, Constants.CMD.FILE_TYPE_AVATAR));
                SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                        userInfoBean.getLoadAvatarPath(), R.drawable.default_portrait_white);
            } else {
                avatar.setBorderWidth(0);
                avatar.setImageResource(R.drawable.default_portrait_white);
            }
        }
    }

    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar 需要设置头像的视图
     * @param UID    用户UID
     */
    public static void loadUserAvatar(RoundImageView avatar, String UID) {
        if (avatar != null && UID != null) {
            Context appContext = avatar.getContext();
            FileLoader.getInstance(appContext).loadImage(FileLoader.createRequestAvatar(UID));
            // Only the border colour is set; its width stays as the view had it.
            avatar.setBorderColor(Color.WHITE);
            UserInfoBean userInfoBean = new UserInfoBean();
            SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                    userInfoBean.getUserAvatarPath(UID), R.drawable.default_portrait_white);
        }
    }

    /**
     * 为当前的视图加载用户头像
     *
     * @param avatar       需要设置头像的视图
     * @param userInfoBean 用户信息
     */
    public static void loadUserAvatar(RoundImageView avatar, UserInfoBean userInfoBean) {
        if (avatar != null && userInfoBean != null) {
            Context appContext = avatar.getContext();
            if (userInfoBean.isSetupAvatar()) {
                FileLoader.getInstance(appContext)
                        .loadImage(FileLoader.createRequestFactory(userInfoBean, Constants.CMD.FILE_TYPE_AVATAR));
                avatar.setBorderColor(Color.WHITE);
                SimpleImageLoader.getInstance().loadImage(avatar, 210, 210,
                        userInfoBean.getLoadAvatarPath(), R.drawable.default_portrait_white);
            } else {
                avatar.setBorderWidth(0);
                avatar.setImageResource(R.drawable.default_portrait_white);
            }
        }
    }

    /**
     * 为当前的视图加载记录背景
     *
     * @param iv          需要设置背景的视图
     * @param nodeInfoBean 记录信息
     */
    public static void loadStoryBackground(ImageView iv, MemoFeedBean nodeInfoBean) {
        if (iv != null && nodeInfoBean != null) {
            Context appContext = iv.getContext();
            // Computed on the first call only and reused afterwards. Example: a screen width of
            // 1080 gives a size of 1080 by 432, since the height is 40 percent of the width
            // truncated to int.
            if (sStoryBackgroundWidth == 0) {
                sStoryBackgroundWidth = DimenUtility.getScreenWidth(appContext);
            }
            if (sStoryBackgroundHeight == 0) {
                sStoryBackgroundHeight = (int) (DimenUtility.getScreenWidth(appContext) * 0.4);
            }
            if (nodeInfoBean.isSetupBackground()) {//设置了背景图片
                // A cached background is shown from getNeedUploadBackgroundPath without a
                // FileLoader request; otherwise the file is requested and getLoadBackgroundPath is
                // shown.
                if (nodeInfoBean.isCache()) {
                    SimpleImageLoader.getInstance().loadImage(iv, sStoryBackgroundWidth, sStoryBackgroundHeight,
                            nodeInfoBean.getNeedUploadBackgroundPath(), 0);
                } else {
                    FileLoader.getInstance(appContext).loadImage(FileLoader.createRequestFactory(nodeInfoBean, Constants.CMD.FILE_TYPE_STORY_BACKGROUND));
                    SimpleImageLoader.getInstance().loadImage(iv, sStoryBackgroundWidth, sStoryBackgroundHeight,
                            nodeInfoBean.getLoadBackgroundPath(), 0);
                }
            } else {
                // Without a background, the view tag is cleared and Glide shows the default
                // background resource for the story's type.
                iv.setTag(null);
                Glide.with(appContext).load(StoryTypeModel.getInstance().getDefaultBackgroundResource
                        (nodeInfoBean.getStoryTypeInteger())).into(iv);
            }
        }
    }

    /**
     * Returns true at the first follower whose load avatar path equals path; an empty path, or a
     * null or empty list, gives false.
     */
    public static boolean isContainFollowerAvatarLoadPath(String path, List<FollowerBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (FollowerBean followerNodeBean : list) {
                if (path.equals(followerNodeBean.getLoadAvatarPath())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * Same scan over the users' load avatar paths.
     */
    public static boolean isContainAvatarLoadPath(String path, List<UserInfoBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (UserInfoBean userInfoBean : list) {
                if (path.equals(userInfoBean.getLoadAvatarPath())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    /**
     * Same scan over the feed items' load background paths.
     */
    public static boolean isContainStoryBackgroundLoadPath(String path, List<MemoFeedBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (MemoFeedBean nodeInfoBean : list) {
                if (path.equals(nodeInfoBean.getLoadBackgroundPath())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public static boolean isContainNearbyLoadPath(String path, List<NearbyMemoFeedBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (NearbyMemoFeedBean nearbyNodeBean : list) {
                MemoFeedBean nodeInfoBean = nearbyNodeBean.getNodeInfo();
                UserInfoBean userInfoBean = nearbyNodeBean.getUserInfo();
                // An item matches on either its user's avatar path or its feed background path.
                if (path.equals(userInfoBean.getLoadAvatarPath())
                        || path.equals(nodeInfoBean.getLoadBackgroundPath())) {
                    isContain = true;
                    break;
                }
            }
        }
        return isContain;
    }

    public static boolean isContainNearbyPicLoadPath(String path, List<NearbyMemoFeedBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (NearbyMemoFeedBean nearbyNodeBean : list) {
                MemoFeedBean nodeInfoBean = nearbyNodeBean.getNodeInfo();
                UserInfoBean userInfoBean = nearbyNodeBean.getUserInfo();
                //TODO 添加对附件的支持
            }
        }
        return isContain;
    }

    public static boolean isContainPicLoadPath(String path, List<MemoFeedBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (MemoFeedBean memoFeedBean : list) {
                //TODO 添加对图片附件的支持
            }
        }
        return isContain;
    }

    public static boolean isContainAudioVideoLoadPath(String path, List<MemoFeedBean> list) {
        boolean isContain = false;
        if (!TextUtils.isEmpty(path) && list != null && list.size() != 0) {
            for (MemoFeedBean nodeInfoBean : list) {
                //TODO 添加对音视频的支持
            }
        }
        return isContain;
    }

    public boolean isCanClear() {
        long time = SharedPreferenceUtility.getClearTime(mAppContext);
        // True when more than 30 minutes (1,800,000 ms) have passed since the time read from
        // SharedPreferenceUtility.getClearTime, which setClearFlag updates.
        return System.currentTimeMillis() - time > (1000 * 60 * 30);
    }

    public void setClearFlag() {
        SharedPreferenceUtility.setClearTime(mAppContext);
    }

}
