/*
 * Singleton that sits between callers and several per-user DAO tables (pending memos, pending
 * slices, local memos, followers, chat messages, conversations), plus in-memory maps for mute
 * flags, chat counts, slices being edited and slices being uploaded. Each DAO is built lazily by a
 * check method, bound to the UID that UserService reports at that moment, and clear() drops them
 * so the next call rebuilds them for the then-current user. Inserting a pending memo gives it and
 * its first slice fresh local IDs from buildLocalID. A boolean flag caches whether another pending
 * memo may be stored, and inserts, successful deletes and table clears reset it. The in-memory
 * maps exist only in this process; initChatMute fills the mute map from the follower table.
 */
package com.lanletix.memo.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanletix.memo.dao.CacheMemoDao;
import com.lanletix.memo.dao.CacheSliceDao;
import com.lanletix.memo.dao.ChatDao;
import com.lanletix.memo.dao.ConversionDao;
import com.lanletix.memo.dao.FollowerDao;
import com.lanletix.memo.dao.MemoDao;
import com.lanletix.memo.modle.entity.ChatBean;
import com.lanletix.memo.modle.entity.ConversionBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.tools.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * 提供缓存数据库操作服务
 */
public class CacheService {
    private Logger logger = Logger.getLogger(CacheService.class);
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance to another thread.
     */
    private static volatile CacheService sInstance;
    /**
     * Application context, not the caller's, so the singleton does not keep an activity alive;
     * every DAO is built from it.
     */
    private Context mAppContext;

    /**
     * 待发布memo的缓存持久化表
     */
    private CacheMemoDao mCacheMemoDao;
    /**
     * 待发布片段的缓存持久化表
     */
    private CacheSliceDao mCacheSliceDao;
    /**
     * 待发布memo的缓存
     */
    private List<MemoFeedBean> mCacheMemoList = new ArrayList<>();
    /**
     * 待发布片段的缓存
     */
    private List<SliceBean> mUploadingSlice = new ArrayList<>();
    /**
     * 当前正在编辑的片段
     */
    private Map<String, SliceBean> mEditSlice = new HashMap<>();
    /**
     * 本地喜欢memo的持久化表
     */
    private MemoDao mLocalFavoriteStoryDao;
    /**
     * 聊天内容条数
     */
    private HashMap<String, Integer> mChatNumbers = new HashMap<>();
    /**
     * 消息提醒设置
     */
    private HashMap<String, Boolean> mChatMute = new HashMap<>();

    /**
     * These three DAOs follow the same lazy rule as the others: null until their check method
     * runs, and nulled again by clear().
     */
    private FollowerDao mFollowerDao;
    private ChatDao mChatDao;
    private ConversionDao mConversionDao;

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private CacheService(Context appContext) {
        mAppContext = appContext.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static CacheService getInstance(Context appContext) {
        if (sInstance == null) {
            synchronized (CacheService.class) {
                if (sInstance == null) {
                    sInstance = new CacheService(appContext);
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds or overwrites one mute entry per follower from the table; entries for followers no
     * longer in the table stay in the map.
     */
    public void initChatMute() {
        checkFollowerDao();
        List<FollowerBean> followerBeens = mFollowerDao.queryAllFollowersIn();
        for (FollowerBean bean : followerBeens) {
            mChatMute.put(bean.getUID(), bean.isMuteChatMsg());
        }
    }

    /**
     * Returns false for an empty UID or for a follower with no entry, so unknown followers are
     * treated as not muted.
     */
    public boolean getIsChatMute(String followerUID) {
        if (!TextUtils.isEmpty(followerUID)) {
            Boolean status = mChatMute.get(followerUID);
            if (status != null) {
                return status;
            }
        }
        return false;
    }

    /**
     * Changes only the in-memory map; persisting the flag to the follower table is left to the
     * caller.
     */
    public void pushChatMute(String followerUID, boolean isMute) {
        mChatMute.put(followerUID, isMute);
    }

    /**
     * Nulls every DAO so the next call recreates it with whatever UID UserService reports then,
     * and resets the cache flag. The edit-slice map, the mute map and the chat counts are left as
     * they are.
     */
    public void clear() {
        mFollowerDao = null;
        mCacheMemoDao = null;
        mCacheSliceDao = null;
        mLocalFavoriteStoryDao = null;
        mChatDao = null;
        mConversionDao = null;
        mCacheMemoList.clear();
        mUploadingSlice.clear();
        isCanCacheStory = false;
    }

    /**
     * 返回本地memo最新序号加一
     */
    public int getProperMemoIndex() {
        // Example: if the local table's highest index is 7, the result is 8.
        checkLocalFavoriteStoryDaoIsInitialize();
        int max = mLocalFavoriteStoryDao.getNewIndex();
        return max + 1;
    }

    /**
     * 插入缓存memo到数据库中
     *
     * @param newMemo 新的缓存memo
     * @param slice   memo的第一个slice内容
     */
    public boolean insertCacheMemo(MemoFeedBean newMemo, SliceBean slice) {
        // The memo gets a new local MID, and the slice takes that same MID before it is stored
        // with its own SID. Because of the short-circuit &&, the slice is not inserted when the
        // memo insert fails.
        checkCacheMemoDaoIsInitialize();
        newMemo.setMID(buildLocalID());
        slice.setMID(newMemo.getMID());
        // Reset before inserting so the next isCanCacheStory call counts the table again instead
        // of reusing the old answer.
        isCanCacheStory = false;
        return mCacheMemoDao.insertMemoCache(newMemo) && insertSliceMemoInHaveMemoStory(slice);
    }

    /**
     * 更新memo
     */
    public boolean updateCacheMemo(MemoFeedBean newMemo) {
        checkCacheMemoDaoIsInitialize();
        return mCacheMemoDao.updateCacheMemo(newMemo);
    }

    /**
     * 对已经存在的memo 再次加入slice数据
     */
    public boolean insertSliceMemoInHaveMemoStory(SliceBean slice) {
        checkCacheSliceDaoIsInitialize();
        // Every call gives the slice a new SID, so calling this twice on one bean stores two rows
        // under different SIDs.
        slice.setSID(buildLocalID());
        return mCacheSliceDao.insertSliceCache(slice);
    }

    /**
     * 更新已经存在的slice数据
     */
    public boolean updateSliceMemoInHaveMemoStory(SliceBean slice) {
        checkCacheSliceDaoIsInitialize();
        return mCacheSliceDao.updateSliceCache(slice);
    }

    /**
     * 根据MID删除缓存数据
     */
    public boolean deleteCacheMemoByMID(String MID) {
        checkCacheMemoDaoIsInitialize();
        // Removes only the row in the pending-memo table; its slices are removed separately
        // through the slice delete methods.
        boolean result = mCacheMemoDao.deleteCacheByMID(MID);
        // The flag is reset only when a row was actually deleted, because only then can the count
        // drop.
        if (result) {
            isCanCacheStory = false;
        }
        return result;
    }

    /**
     * 根据MID和UID删除缓存数据
     */
    public boolean deleteCacheSliceByMIDAndUID(String MID, String UID) {
        checkCacheSliceDaoIsInitialize();
        return mCacheSliceDao.deleteSlicesByMIDAndUID(MID, UID);
    }

    /**
     * 根据SID删除缓存数据
     */
    public boolean deleteCacheSliceBySID(String SID) {
        checkCacheSliceDaoIsInitialize();
        return mCacheSliceDao.deleteSliceBySID(SID);
    }

    /**
     * 根据MID删除本地memo数据
     */
    public void deleteLocalMemoByMID(String MID, String UID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        boolean result = mLocalFavoriteStoryDao.deleteMemoById(MID, UID);
        logger.d("result:" + result);
    }

    /**
     * 根据MID更新本地memo数据
     */
    public void updateLocalStoryToCompleteByMID(String MID, String UID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        boolean result = mLocalFavoriteStoryDao.updateToComplete(MID, UID);
        logger.d("result:" + result);
    }

    /**
     * 根据MID更新本地memo数据
     */
    public void updateLocalStoryTime(String MID, String UID, String time) {
        checkLocalFavoriteStoryDaoIsInitialize();
        boolean result = mLocalFavoriteStoryDao.updateToTime(MID, UID, time);
        logger.d("更新时间:" + time + " " + result);
    }

    /**
     * 根据MID更新本地memo数据
     */
    public void updateLocalStoryToPartCacheByMID(String MID, String UID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        boolean result = mLocalFavoriteStoryDao.updateToPartCache(MID, UID);
        logger.d("result:" + result);
    }

    /**
     * 生成本地ID
     */
    public String buildLocalID() {
        // Result = current millis plus a random 0–99 as a number, then one of six fixed suffixes
        // appended as text. Example: millis 1000 and number 5 give 1005, and suffix "78" gives
        // "100578". Two calls in the same millisecond can return the same ID.
        Random random = new Random();
        int number = random.nextInt(100);
        String[] arr = {"2", "78", "14", "76", "0", "99"};
        String code = arr[random.nextInt(arr.length)];
        long currentTime = System.currentTimeMillis();
        return currentTime + number + code;
    }

    /**
     * Caches only a true answer from isCanCacheStory; while false, each call queries the table
     * again.
     */
    private boolean isCanCacheStory = false;

    /**
     * 是否可以缓存 数量小于2 可以缓存
     */
    public boolean isCanCacheStory() {
        // When true was cached earlier, the DAO is not queried, so correctness depends on every
        // change to the pending-memo table resetting this flag.
        if (isCanCacheStory) {
            logger.e("cacheMiss");
        } else {
            checkCacheMemoDaoIsInitialize();
            // True while fewer than 2 pending memos exist. Example: count 1 gives true, and the
            // flag stays true until an insert, a successful delete or a clear resets it.
            isCanCacheStory = mCacheMemoDao.queryCacheNumber() < 2L;
            logger.e("no cacheMiss");
        }
        return isCanCacheStory;
    }

    public boolean isCanCacheSliceInStory(String MID, String UID) {
        checkCacheSliceDaoIsInitialize();
        // Counts pending slices for one memo and owner; with 0 or 1 stored another slice is
        // allowed, with 2 or more it is not.
        return mCacheSliceDao.queryCacheNumberByMIDAndUID(MID, UID) < 2L;
    }

    public long getCacheNumberByMIDAndUID(String MID, String UID) {
        checkCacheSliceDaoIsInitialize();
        return mCacheSliceDao.queryCacheNumberByMIDAndUID(MID, UID);
    }

    public void removeEditSlice(SliceBean editSlice) {
        // Uses the same "UID-MID-SID" key as pushEditSlice, so the bean must still hold the IDs it
        // had when it was pushed or nothing is removed.
        mEditSlice.remove(editSlice.getMemoUID() + "-" + editSlice.getMID() + "-" + editSlice.getSID());
        Log.d("TAG", "移除正在编辑");
    }

    public void pushEditSlice(SliceBean editSlice) {
        Log.d("TAG", "添加在正在编辑 UID=" + editSlice.getMemoUID() + " MID =" + editSlice.getMID() + " SID =" + editSlice.getSID());
        // A second push for the same UID, MID and SID replaces the earlier bean.
        mEditSlice.put(editSlice.getMemoUID() + "-" + editSlice.getMID() + "-" + editSlice.getSID(), editSlice);
    }

    public SliceBean getEditSlice(String UID, String MID, String SID) {
        Log.d("TAG", "查找在正在编辑 UID=" + UID + " MID =" + MID + " SID =" + SID);
        // Example: UID "u", MID "m", SID "s" look up the key "u-m-s"; the result is null when no
        // slice with those IDs is being edited.
        return mEditSlice.get(UID + "-" + MID + "-" + SID);
    }

    /**
     * Scans every edited slice, ignoring SID, and returns true once one matches both owner UID and
     * MID.
     */
    public boolean isHaveEditInMemo(String UID, String MID) {
        Set<Map.Entry<String, SliceBean>> entries = mEditSlice.entrySet();
        for (Iterator<Map.Entry<String, SliceBean>> iterator = entries.iterator(); iterator.hasNext(); ) {
            Map.Entry<String, SliceBean> entry = iterator.next();
            SliceBean bean = entry.getValue();
            if (bean.getMemoUID().equals(UID)) {
                if (bean.getMID().equals(MID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 添加发布缓存数据
     */
    public void pushUploadingSlice(SliceBean sliceBean) {
        // Null beans are dropped. Duplicates are not checked, so pushing the same slice twice
        // leaves two entries.
        if (sliceBean != null) {
            mUploadingSlice.add(sliceBean);
            logger.d("sliceBeanSID:" + sliceBean.getSID());
        }
    }

    /**
     * 添加发布缓存数据
     */
    public void pushUploadingSlices(List<SliceBean> sliceBeen) {
        // Null or empty lists are ignored; otherwise every element is appended in order.
        if (sliceBeen != null && sliceBeen.size() > 0) {
            mUploadingSlice.addAll(sliceBeen);
        }
    }

    /**
     * 移除发布缓存数据
     */
    public void removeUploadingSliceBySID(String SID, String MID, String UID) {
        // An empty SID returns without touching the list.
        if (TextUtils.isEmpty(SID)) {
            return;
        }
        int index = -1;
        // Only the first slice matching SID, MID and owner UID is removed, so a duplicate pushed
        // twice needs two calls.
        for (int i = 0; i < mUploadingSlice.size(); i++) {
            if (mUploadingSlice.get(i).getSID().equals(SID) && mUploadingSlice.get(i).getMID().equals(MID) && mUploadingSlice.get(i).getMemoUID().equals(UID)) {
                index = i;
                break;
            }
        }
        if (index >= 0 && index < mUploadingSlice.size()) {
            mUploadingSlice.remove(index);
        }
        logger.e("sliceBeanSID:" + SID + " MID =" + MID + " UID=" + UID);
    }

    public void removeUploadingSliceByMIDAndUID(String MID, String UID) {
        if (TextUtils.isEmpty(MID))
            return;
        // The iterator's own remove is used because removing through the list while iterating
        // would throw ConcurrentModificationException; every matching slice is removed.
        Iterator<SliceBean> iterator = mUploadingSlice.iterator();
        while (iterator.hasNext()) {
            SliceBean bean = iterator.next();
            if (MID.equals(bean.getMID()) && UID.equals(bean.getMemoUID())) {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a new list, so callers can change it without altering the uploading list; slices
     * whose cache model is 0 are left out.
     */
    public List<SliceBean> getUploadSliceByMIDAndUID(String MID, String UID) {
        List<SliceBean> sliceBeens = new ArrayList<>();
        for (int i = 0; i < mUploadingSlice.size(); i++) {
            if (MID.equals(mUploadingSlice.get(i).getMID())
                    && UID.equals(mUploadingSlice.get(i).getMemoUID())
                    && mUploadingSlice.get(i).getCacheModel() != 0) {
                sliceBeens.add(mUploadingSlice.get(i));
            }
        }
        return sliceBeens;
    }

    public void insertLocalMemo(List<MemoFeedBean> memoFeedBeans) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.insertMemos(memoFeedBeans);
    }

    public void insertLocalMemo(MemoFeedBean memoFeedBean) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.insertMemo(memoFeedBean);
    }

    public void updateLocalMemo(MemoFeedBean memoFeedBean) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemo(memoFeedBean);
    }

    public void removeLocalMemo(MemoFeedBean memoFeedBean) {
        checkLocalFavoriteStoryDaoIsInitialize();
        // The DAO receives MID first and UID second, the reverse of the two-string overload's
        // parameter order below.
        mLocalFavoriteStoryDao.deleteMemoById(memoFeedBean.getMID(), memoFeedBean.getUID());
    }

    public void removeLocalMemo(String UID, String MID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.deleteMemoById(MID, UID);
    }

    public void updateLocalCommentNumberByMIDS(String MID, String UID, String commentNumber) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateToCommentNumber(MID, UID, commentNumber);
    }

    public void updateLocalThumbNumberByMIDS(String MID, String UID, String thumbNumber) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateToThumbNumber(MID, UID, thumbNumber);
    }

    public void updateLocalMasterStatusByMIDS(String MID, String UID, String status) {
        checkLocalFavoriteStoryDaoIsInitialize();
        // The DAO receives UID before MID here, while this method takes MID first.
        mLocalFavoriteStoryDao.updateMasterStatus(UID, MID, status);
    }

    public void updateLocalMemoTitle(String UID, String MID, String title) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemoTitle(UID, MID, title);
    }

    public void updateLocalMemoDesc(String UID, String MID, String Desc) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemoDesc(UID, MID, Desc);
    }

    public void updateLocalMemoType(String UID, String MID, String type) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemoType(UID, MID, type);
    }

    public void updateLocalMemoOpenStat(String UID, String MID, String openStat) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemoOpenStat(UID, MID, openStat);
    }

    public void localMemoHasBackground(String UID, String MID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.updateMemoBackground(UID, MID);
    }

    public List<MemoFeedBean> getAllLocalMemo() {
        checkLocalFavoriteStoryDaoIsInitialize();
        return mLocalFavoriteStoryDao.queryAllMemo();
    }

    public String getMemoOpenStat(String UID, String MID) {
        checkLocalFavoriteStoryDaoIsInitialize();
        return mLocalFavoriteStoryDao.getMemoOpenStat(UID, MID);
    }

    public List<MemoFeedBean> getAllCacheMemo() {
        checkCacheMemoDaoIsInitialize();
        // A non-null DAO result replaces the held list. When the DAO returns null, the previous
        // list (possibly empty) is returned. The returned object is the field itself, so clear()
        // empties what callers hold.
        List<MemoFeedBean> memoFeedBeens = mCacheMemoDao.queryAllCache();
        if (memoFeedBeens != null) {
            mCacheMemoList = memoFeedBeens;
        }
        return mCacheMemoList;
    }

    public List<SliceBean> getAllSliceMemoByMIDAndUID(String MID, String UID, String userID) {
        checkCacheSliceDaoIsInitialize();
        return mCacheSliceDao.queryAllCacheByMIDAndUID(MID, UID, userID);
    }


    public List<FollowerBean> getAllFollowers() {
        checkFollowerDao();
        return mFollowerDao.queryAllFollowers();
    }

    public FollowerBean getFollowerByUID(String UID) {
        checkFollowerDao();
        return mFollowerDao.queryFollowerById(UID);
    }

    public List<FollowerBean> getFollowerIn() {
        checkFollowerDao();
        return mFollowerDao.queryAllFollowersIn();
    }

    public boolean replaceFollower(FollowerBean followerBean) {
        checkFollowerDao();
        return mFollowerDao.insertFollower(followerBean);
    }

    /**
     * Linear search by UID over a list the caller already has, with no database access. Returns
     * null for a null or empty list, an empty UID, or no match; with duplicate UIDs the first
     * wins.
     */
    public static FollowerBean getFollowerByUID(List<FollowerBean> followerBeen, String UID) {
        if (followerBeen == null || followerBeen.isEmpty() || TextUtils.isEmpty(UID)) {
            return null;
        }
        for (int i = 0; i < followerBeen.size(); i++) {
            if (UID.equals(followerBeen.get(i).getUID())) {
                return followerBeen.get(i);
            }
        }

        return null;
    }

    //------------------------清除数据-------------------------------
    public void clearCacheMemoTable() {
        checkCacheMemoDaoIsInitialize();
        mCacheMemoDao.clearTable();
        // Reset so the empty table is counted again on the next isCanCacheStory call.
        isCanCacheStory = false;
    }

    public void clearLocalMemoTable() {
        checkLocalFavoriteStoryDaoIsInitialize();
        mLocalFavoriteStoryDao.clearTable();
    }

    public void clearFollowerTable() {
        checkFollowerDao();
        mFollowerDao.clearAll();
    }

    public void clearChatTable() {
        checkChatDao();
        mChatDao.clearAll();
    }

    public void clearConversionTable() {
        checkConversionDao();
        mConversionDao.clearTable();
    }

    /**
     * True if either the local memo table or the pending-memo table has at least one row; both
     * DAOs are created if needed before counting.
     */
    public boolean isHaveEverCacheData() {
        checkLocalFavoriteStoryDaoIsInitialize();
        long number = mLocalFavoriteStoryDao.queryMemoNumber();
        checkCacheMemoDaoIsInitialize();
        long number1 = mCacheMemoDao.queryCacheNumber();
        logger.e("number:" + number + "number1:" + number1);
        return number > 0 || number1 > 0;
    }

    public void insertChatBeanList(List<ChatBean> chatBeanList) {
        checkChatDao();
        mChatDao.insertChatBeans(chatBeanList);
    }

    public void insertChatBean(ChatBean chatBean) {
        checkChatDao();
        mChatDao.insertChatBean(chatBean);
    }

    public void deleteChatBean(String ID, String direction) {
        checkChatDao();
        mChatDao.deleteByIDAndDirection(ID, direction);
    }

    public List<ChatBean> getChatBeans(String followerUID) {
        checkChatDao();
        return mChatDao.getChatBeansByUserID(followerUID);
    }

    public void updateChatBean(ChatBean chatBean) {
        checkChatDao();
        mChatDao.updateChatBean(chatBean);
    }

    public boolean deleteChatBeans(String UID) {
        checkChatDao();
        return mChatDao.delete(UID);
    }

    /**
     * Synchronized so that concurrent single and batch replaces on the conversation table do not
     * interleave through this service.
     */
    public synchronized boolean replaceConversion(ConversionBean conversionBean) {
        checkConversionDao();
        return this.mConversionDao.replaceConversion(conversionBean);
    }

    public synchronized boolean replaceConversions(List<ConversionBean> conversionBeen) {
        checkConversionDao();
        return this.mConversionDao.replaceConversionBeans(conversionBeen);
    }

    public List<ConversionBean> getConversionBeans() {
        checkConversionDao();
        return this.mConversionDao.getConversionBeans();
    }

    public boolean deleteConversion(String UID) {
        checkConversionDao();
        return this.mConversionDao.delete(UID);
    }

    /**
     * Each check method binds its DAO to the UID current at creation. After the user changes,
     * clear() must run or the old user's tables stay in use.
     */
    private void checkLocalFavoriteStoryDaoIsInitialize() {
        if (mLocalFavoriteStoryDao == null) {
            mLocalFavoriteStoryDao = new MemoDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    private void checkCacheMemoDaoIsInitialize() {
        if (mCacheMemoDao == null) {
            mCacheMemoDao = new CacheMemoDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    private void checkCacheSliceDaoIsInitialize() {
        if (mCacheSliceDao == null) {
            mCacheSliceDao = new CacheSliceDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    private void checkFollowerDao() {
        if (mFollowerDao == null) {
            mFollowerDao = new FollowerDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    private void checkChatDao() {
        if (mChatDao == null) {
            mChatDao = new ChatDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    private void checkConversionDao() {
        if (mConversionDao == null) {
            mConversionDao = new ConversionDao(mAppContext, UserService.getInstance(mAppContext).getUID());
        }
    }

    /**
     * Adds one to the follower's stored count, starting from 0 if none, and returns the new value.
     * Example: no entry gives 1, and a stored 3 becomes 4.
     */
    public synchronized int addNumber(String followerUID) {
        int number = 1;
        Integer i = mChatNumbers.get(followerUID);
        if (i != null) {
            number += i;
        }
        mChatNumbers.put(followerUID, number);
        return number;
    }

    /**
     * Overwrites the count outright, for example to restore a known value or to set 0 after
     * messages are read.
     */
    public synchronized void putNumber(String followerUID, int number) {
        mChatNumbers.put(followerUID, number);
    }

    /**
     * A follower with no entry reads as 0, the same as an explicit 0.
     */
    public synchronized int getNumber(String followerUID) {
        Integer i = mChatNumbers.get(followerUID);
        if (i != null) {
            return i;
        } else {
            return 0;
        }
    }

    public synchronized void clearChatNumber() {
        this.mChatNumbers.clear();
    }

    /**
     * Sums the counts of every follower. Example: entries 2 and 5 give 7, and an empty map gives
     * 0.
     */
    public synchronized int getTotalNumber() {
        int total = 0;
        Set<String> strings = mChatNumbers.keySet();
        Iterator<String> iterator = strings.iterator();
        while (iterator.hasNext()) {
            String s = iterator.next();
            Integer v = mChatNumbers.get(s);
            if (v != null) {
                total += v;
            }
        }
        return total;
    }

}
