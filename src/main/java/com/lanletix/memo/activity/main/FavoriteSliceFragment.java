/*
 * Shows the slices of one story in a list and lets the user post locally cached slices to the
 * server, upload their media, reorder, edit, delete and play them. newInstance stores the story id
 * and story object; onCreate reads them, and onObtainListAdapter seeds the adapter with cached and
 * uploading slices from CacheService before onRequest pages in server rows through this fragment's
 * own onSuccess. Posting a cached story runs in order: createStoryWithCache,
 * handleCreateStorySuccess, then actionHandler posts rows one by one via doExtraComplete, and at
 * the end checkTryCopToCache copies media and checkIsHaveUploadAndUpdateList hands the uploads to
 * UploadService. mStory, MID, the adapter's data list, mWaitUploadSLiceBean and lastFreshPosition
 * are shared by these steps and by the EventBus handlers. The EventBus handlers patch rows in
 * place from upload, download, edit and story events.
 */
package com.lanletix.memo.activity.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.lanletix.common.widget.CircleImageView;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.ItemViewDelegate;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.MemoApplication;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.CommentResult;
import com.lanletix.memo.activity.LargeImageActivity;
import com.lanletix.memo.activity.LargeImagePreviewActivity;
import com.lanletix.memo.activity.SettingHalfOpenStateActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.member.MemberListActivity;
import com.lanletix.memo.activity.post.EditStoryActivity;
import com.lanletix.memo.activity.post.ModifyStoryActivity;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.EditEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FileUploadEvent;
import com.lanletix.memo.event.HeartEvent;
import com.lanletix.memo.event.UpdateTimeEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.FollowerBean;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.HeartPackageManager;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.DaemonService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.util.CopyUtil;
import com.lanletix.memo.view.CircleProgressBar;
import com.lanletix.memo.view.FontTextView;
import com.lanletix.memo.view.IStoryView;
import com.lanletix.memo.view.MaskView;
import com.lanletix.memo.widget.CommonGridLayout;
import com.lanletix.memo.widget.FeedTimeView;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IResponseExtension so the paged slice-list request can report straight to this
 * fragment, and SensorEventListener so proximity readings can switch audio output while a clip
 * plays.
 */
public class FavoriteSliceFragment extends BaseListFragment<SliceBean> implements IResponseExtension, IStoryView, SensorEventListener {
    public static final String TAG = "FavoriteSliceFragment";

    public static final int REQUEST_CODE_SETTING = 1;

    private Logger logger = Logger.getLogger(FavoriteSliceFragment.class);

    /**
     * The story being shown. Several paths change its cache model, MID and master flag in place,
     * and a code 9 BaseEvent replaces the whole object.
     */
    private MemoFeedBean mStory;

    /**
     * Story id used as the key for list requests and for filtering download and upload events. It
     * starts as the argument value and is replaced by the server id once a cached story is
     * created.
     */
    private String MID;

    /**
     * Created in onObtainListAdapter. Its data list is the single source of rows that every
     * handler in this class reads and mutates.
     */
    private MyFeedAdapter myFeedAdapter;

    @Bind(R.id.image_story_upload)
    ImageView mStoryUploadActionImageView;

    /**
     * Toggled by the direction button. It is sent as Direction "1" or "0" in list requests, and it
     * decides whether finished uploads and posted text slices go to the end of the list.
     */
    public boolean isDirectionChecked;

    /**
     * Throttle for progress redraws, measured in buckets of progress divided by 8. Download and
     * upload events share it, and both reset it to 0 at 100.
     */
    private int lastFreshPosition = 0;

    public static final int MESSAGE_ACTION_SEND = 10;

    /**
     * Index of the next row the actionHandler loop will look at. It starts at 0 and is only ever
     * incremented, once per handled message.
     */
    private int sendIndex;

    @Bind(R.id.ll_comment_like_container)
    LinearLayout mCommentLikeContainer;

    /**
     * Slices that got a server SID while posting a cached story and still have media to upload.
     * doExtraComplete fills it, and checkTryCopToCache and checkIsHaveUploadAndUpdateList consume
     * it.
     */
    private List<SliceBean> mWaitUploadSLiceBean = new ArrayList<>();

    /**
     * Server story id returned by CREATE_STORY. Every posted slice and every upload bean in the
     * create flow is sent under this id.
     */
    private String CREATE_MID;
    /*
    删除Story
     */
    private DeleteStoryListener mDeleteStoryListener;

    /**
     * Set only when the host activity implements the interface. Video composition goes ahead only
     * when it is non-null and isGo returns true.
     */
    private OnCheckShowTransTipListener onCheckShowTransTipListener;
    /*
    距离传感器
     */
    SensorManager _sensorManager = null;
    Sensor mProximiny = null;
    /**
     * Last distance reading from the proximity sensor, kept only for the speaker or earpiece
     * decision.
     */
    float f_proximiny;

    @Bind(R.id.image_category_cover)
    ImageView mCoverImageView;

    @Bind(R.id.text_category_title)
    TextView mTitleTextView;

    @Bind(R.id.text_category_desc)
    TextView mDescTextView;

    @Bind(R.id.check_category_direction)
    FrameLayout mDirectionCheckbox;

    @Bind(R.id.image_category_direction)
    ImageView mDirectionImage;

    @Bind(R.id.fl_category_edit)
    FrameLayout flCategoryEdit;

    @Bind(R.id.fl_gen_video_view)
    FrameLayout mGenVideoView;

    @Bind(R.id.fl_group_view)
    FrameLayout mGroupView;

    /**
     * Drives posting a cached story one row at a time. Each MESSAGE_ACTION_SEND handles the row at
     * sendIndex, and the next message is sent only after that row finishes, from the request
     * callback or at once for rows that need no request. With 3 rows, messages 1 to 3 handle rows
     * 0 to 2 and message 4 starts the media copy.
     */
    private Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MESSAGE_ACTION_SEND) {
                // Every row has been handled, so the loop ends by copying media into the cache and
                // starting uploads.
                if (sendIndex >= myFeedAdapter.getItemCount()) {
                    checkTryCopToCache();
                    return;
                }
                SliceBean sliceBean = myFeedAdapter.getDatas().get(sendIndex);
                // Rows that are not cached are skipped inside doExtraComplete, which then sends
                // the next message itself.
                doExtraComplete(CREATE_MID, sliceBean);
                // The increment runs right after doExtraComplete queues its request. Because the
                // callback is asynchronous, the next message always sees the advanced index.
                sendIndex++;
            }
        }
    };

    /**
     * Callback to the host activity, used when removing a slice would leave the story with no
     * rows.
     */
    public interface DeleteStoryListener {
        void delete();
    }

    /**
     * The host activity's answer decides whether the video composition screen may open.
     */
    public interface OnCheckShowTransTipListener {
        boolean isGo();
    }

    /**
     * Both arguments are required. onCreate reads the story only when the "MID" key is present,
     * and setupView dereferences the story without a null check.
     */
    public static FavoriteSliceFragment newInstance(String MID, MemoFeedBean story) {
        Bundle args = new Bundle();
        args.putString("MID", MID);
        args.putParcelable("story", story);
        FavoriteSliceFragment fragment = new FavoriteSliceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, so events still arrive while the
        // view is torn down and rebuilt.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("MID")) {
            MID = getArguments().getString("MID");
            mStory = getArguments().getParcelable("story");
        }
        // The host activity is cast only if it implements the interface. Otherwise the listener
        // stays null and the delete-story path skips it.
        if (getCurrentActivity() instanceof DeleteStoryListener) {
            mDeleteStoryListener = (DeleteStoryListener) getCurrentActivity();
        }
        if (getCurrentActivity() instanceof OnCheckShowTransTipListener) {
            onCheckShowTransTipListener = (OnCheckShowTransTipListener) getCurrentActivity();
        }
        // The sensor is looked up once here. The listener itself is registered only between
        // onResume and onPause.
        _sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The player manager is initialised before any sensor reading can ask it to switch output
        // mode.
        PlayerManager.getManager().init(getContext());
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For proximity sensors values[0] is a distance. A reading at or above the sensor's
        // maximum range counts as far and selects speaker mode, and anything closer selects
        // headset mode. With a maximum of 5, a reading of 5 gives the speaker and 0 gives the
        // headset.
        f_proximiny = event.values[0];
        System.out.println("f_proximiny=" + f_proximiny + " | " + mProximiny.getMaximumRange());
        if (f_proximiny >= mProximiny.getMaximumRange()) {
            PlayerManager.getManager().changeToSpeakerMode();
        } else {
            PlayerManager.getManager().changeToHeadsetMode();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The rate 3 is the value of SensorManager.SENSOR_DELAY_NORMAL.
        _sensorManager.registerListener(this, mProximiny, 3);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing clip and closes open row menus when the fragment leaves the
        // foreground, so audio does not keep playing behind another screen.
        myFeedAdapter.stopCurrentPlay();
        _sensorManager.unregisterListener(this);
        if (myFeedAdapter != null) {
            myFeedAdapter.closeAllMenu();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        // Requests in this class are tagged with the fragment.
        NetworkClient.getInstance().cancel(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_feed;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // Views must be bound before setupView, which touches them directly.
        ButterKnife.bind(this, parentView);
        setupView();
    }

    /**
     * Rebuilds the header from mStory and runs again whenever the story changes. Each call
     * replaces the direction click listener. It can hide the edit button but never shows it again;
     * only the master-status event path makes it visible.
     */
    private void setupView() {
        mGroupView.setVisibility(View.VISIBLE);
        mGenVideoView.setVisibility(View.VISIBLE);
        // The edit button stays hidden unless getMaster() returns 1.
        if (mStory.getMaster() != 1) {
            flCategoryEdit.setVisibility(View.INVISIBLE);
        }
        mDescTextView.setVerticalScrollBarEnabled(true);
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTitleTextView.setText(mStory.getNodeName());
        mDescTextView.setText(mStory.getWords());
        // Reverses the rows locally without fetching again. Cached and part-cached rows are lifted
        // out, the rest is reversed, and the lifted rows go back on top in their old order. For
        // example, [C1, A, B, C2] with C1 and C2 cached becomes [C1, C2, B, A].
        mDirectionCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDirectionChecked = !isDirectionChecked;
                mDirectionImage.setImageResource(isDirectionChecked ? R.drawable.forward : R.drawable.backward);
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                List<SliceBean> cacheBean = new ArrayList<>();
                Iterator<SliceBean> iterator = sliceBeanList.iterator();
                while (iterator.hasNext()) {
                    SliceBean slice = iterator.next();
                    if (slice.isCache() || slice.isPartCache()) {
                        iterator.remove();
                        cacheBean.add(slice);
                    }
                }
                Collections.reverse(sliceBeanList);
                sliceBeanList.addAll(0, cacheBean);
                myFeedAdapter.notifyDataSetChanged();
            }
        });
        // A story that exists only in the cache shows the upload button and hides comments and
        // likes. A posted story shows the reverse.
        mStoryUploadActionImageView.setVisibility(mStory.isCache() ? View.VISIBLE : View.GONE);
        mCommentLikeContainer.setVisibility(mStory.isCache() ? View.GONE : View.VISIBLE);
        UserService.loadStoryBackground(mCoverImageView, mStory);
    }

    @OnClick({R.id.image_button_category_comment,
            R.id.image_button_category_like,
            R.id.image_story_upload,
            R.id.fl_gen_video_view,
            R.id.fl_group_view,
            R.id.fl_category_edit
    })
    @Override
    public void onViewClick(View v) {
        // Dispatches the header buttons bound by @OnClick. The comment and like buttons open the
        // same activity and differ only in its last argument.
        if (v.getId() == R.id.fl_category_edit) {
            ModifyStoryActivity.openActivity(getActivity(), mStory);
        } else if (R.id.image_button_category_comment == v.getId()) {
            CommentListActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), mStory, 3);
        } else if (R.id.image_button_category_like == v.getId()) {
            CommentListActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), mStory, 4);
        } else if (R.id.image_story_upload == v.getId()) {
            createStoryWithCache();
        } else if (R.id.fl_gen_video_view == v.getId()) {
            // The cast holds because getAvailableSliceBean always builds a new ArrayList, which is
            // never null. The dialog appears when no row has cache model 0.
            ArrayList<SliceBean> currentSliceBean = (ArrayList<SliceBean>) getAvailableSliceBean();
            if (currentSliceBean == null || currentSliceBean.size() == 0) {
                new TheAlertDialog.Builder(getCurrentActivity())
                        .setTitle("当前没有可用于合成视频的片段")
                        .setMessage("只有上传或修改完成的片段才能用于合成视频")
                        .setOthers(new String[]{"知道了"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                            }
                        })
                        .builder()
                        .show();
            } else {
                // When the host does not implement the listener, or isGo returns false, the click
                // does nothing more.
                if (onCheckShowTransTipListener != null && onCheckShowTransTipListener.isGo()) {
                    goGenVideo();
                }
            }
        } else if (R.id.fl_group_view == v.getId()) {
            // Sharing needs at least one row whose cache model is 0, the same rule the video
            // button uses.
            ArrayList<SliceBean> currentSliceBean = (ArrayList<SliceBean>) getAvailableSliceBean();
            if (currentSliceBean == null || currentSliceBean.size() == 0) {
                new TheAlertDialog.Builder(getCurrentActivity())
                        .setTitle("当前无法打开共享功能")
                        .setMessage("故事里至少要有一条上传或修改完成的片段才能打开共享功能")
                        .setOthers(new String[]{"知道了"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                            }
                        })
                        .builder()
                        .show();
            } else {
                MemberListActivity.openActivity(getCurrentActivity(), mStory);
            }
        }
    }

    /**
     * Collects rows with cache model 0 and sorts them by SID read as an integer, ascending, before
     * opening composition. SIDs "12" and "7" compare as 12 - 7 = 5, so "7" comes first. SIDs must
     * be numeric, or parseInt throws.
     */
    public void goGenVideo() {
        ArrayList<SliceBean> currentSliceBean = (ArrayList<SliceBean>) getAvailableSliceBean();
        Collections.sort(currentSliceBean, new Comparator<SliceBean>() {
            @Override
            public int compare(SliceBean o1, SliceBean o2) {
                return Integer.parseInt(o1.getSID()) - Integer.parseInt(o2.getSID());
            }
        });
        SliceCompositionActivity.openActivity(getCurrentStory(), currentSliceBean, getCurrentActivity(), false);
    }

    /**
     * Last step of posting a cached story. The background thread copies each pending slice's
     * upload-source files to their load paths, so the list can show them at once. Back on the main
     * thread it decides the story's cache model, starts uploads and finishes the activity.
     */
    private void checkTryCopToCache() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (SliceBean slice : mWaitUploadSLiceBean) {
                    /*
                    音频
                     */
                    if (!TextUtils.isEmpty(slice.getNeedUploadAudioPath())) {
                        FileUtils.copyFileToCache(slice.getNeedUploadAudioPath(), slice.getLoadAudioPath(),true);
                    }
                    /*
                    视频封面
                     */
                    if (!TextUtils.isEmpty(slice.getNeedUploadVideoCoverPath())) {
                        FileUtils.copyFileToCache(slice.getNeedUploadVideoCoverPath(), slice.getLoadVideoCoverPath(),true);
                    }
                    /*
                    视频
                     */
                    if (!TextUtils.isEmpty(slice.getNeedUploadVideoPath())) {
                        FileUtils.copyFileToCache(slice.getNeedUploadVideoPath(), slice.getLoadVideoPath(),true);
                    }
                    /*
                    图片
                     */
                    List<String> needUploadPictures = slice.getNeedUploadPictures();
                    // Source and target picture lists are paired by index, so the load list must
                    // have at least as many entries as the upload list.
                    List<String> loadPictures = slice.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                    if (needUploadPictures != null && !needUploadPictures.isEmpty()) {
                        for (int i = 0; i < needUploadPictures.size(); i++) {
                            FileUtils.copyFileToCache(needUploadPictures.get(i), loadPictures.get(i),true);
                        }
                    }
                }
                /**
                 * cache backgroud
                 */
                if (mStory.isSetupBackground()) {
                    FileUtils.copyFileToCache(mStory.getNeedUploadBackgroundPath(), mStory.getLoadBackgroundPath(),true);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgress();
                // An empty pending list means no row had media to upload, so the story is marked
                // model 0. A security story then starts uploads and finishes without posting event
                // 11. A non-empty list sets model 2 while uploads run, and that case and the empty
                // non-security case both post event 11 before finishing.
                if (mWaitUploadSLiceBean.isEmpty()) {
                    mStory.setCacheModel(0);
                    if (mStory.isSecurity()) {
                        // Even with nothing pending, this still queues the background image upload
                        // when one is set.
                        checkIsHaveUploadAndUpdateList();
                        getCurrentActivity().finish();
                        return;
                    }
                } else {
                    mStory.setCacheModel(2);
                }
                EventBus.getDefault().post(new BaseEvent(11, mStory));
                checkIsHaveUploadAndUpdateList();
                getCurrentActivity().finish();
            }
        }.execute();
    }

    /**
     * Turns pending slices into upload jobs. Each slice gives one bean for its video, audio and
     * pictures, plus a separate bean for its video cover when it has one, and the story background
     * adds one more with SID "0". The slices are also stored in CacheService as uploading, so
     * onObtainListAdapter can reload them later.
     */
    private void checkIsHaveUploadAndUpdateList() {
        ArrayList<UploadBean> uploadBeanList = new ArrayList<>();
        for (SliceBean slice : mWaitUploadSLiceBean) {
            /*
            图片，音频，视频
             */
            UploadBean upload = new UploadBean();
            upload.setUID(mStory.getUID());
            upload.setVideoPath(slice.getNeedUploadVideoPath());
            upload.setAudioPath(slice.getNeedUploadAudioPath());
            upload.setPicturePaths(slice.getNeedUploadPictures());
            upload.setMID(CREATE_MID);
            upload.setSID(slice.getSID());
            // In this flow each bean gets its file type built before it is queued, for the slice
            // beans here and for the background bean below.
            upload.buildUploadFileType();
            uploadBeanList.add(upload);
            /*
            视频封面
             */
            if (!TextUtils.isEmpty(slice.getNeedUploadVideoCoverPath())) {
                UploadBean upload1 = new UploadBean();
                upload1.setUID(mStory.getUID());
                upload1.setVideoPicturePath(slice.getNeedUploadVideoCoverPath());
                upload1.setMID(CREATE_MID);
                upload1.setSID(slice.getSID());
                upload1.buildUploadFileType();
                uploadBeanList.add(upload1);
            }
        }
        /*
        cache to service
         */
        CacheService.getInstance(getContext()).pushUploadingSlices(mWaitUploadSLiceBean);
        if (mStory.isSetupBackground()) {
            UploadBean upload = new UploadBean();
            upload.setUID(mStory.getUID());
            upload.setBackgroundPicturePath(mStory.getNeedUploadBackgroundPath());
            upload.setMID(CREATE_MID);
            // The background belongs to the story, not to a slice, so it is sent with SID "0".
            upload.setSID("0");
            upload.buildUploadFileType();
            uploadBeanList.add(upload);
        }
        /*
        send to service
         */
        Intent intent = new Intent(getContext(), UploadService.class);
        intent.putExtra("uploadBeanList", uploadBeanList);
        // The service is started before the caller finishes the activity.
        getActivity().startService(intent);
    }

    /**
     * create Story with Cache
     */
    private void createStoryWithCache() {
        List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
        if (mStory.isCache() && sliceBeanList != null && sliceBeanList.size() > 0) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UID", UserService.getInstance(getContext()).getUID());
            params.put("Time", Utils.getCurrentTime());
            params.put("NodeName", mStory.getNodeName());
            params.put("OpenStat", mStory.getOpenStat());
            params.put("StoryType", mStory.getStoryType());
            params.put("Words", mStory.getWords());
            showProgress();
            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder()
                            .setMessageType(Constants.CMD.CREATE_STORY)
                            .setParamter(params)
                            .setTag(FavoriteSliceFragment.this)
                            .setResponse(new IResponseExtension() {
                                @Override
                                public void onTimeout() {
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    // On success the progress dialog is left open, because the
                                    // row-posting loop that follows still needs it.
                                    final CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                    handleCreateStorySuccess(result);
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                }
                            }).build());
        }

    }

    /**
     * The order matters here. The cache entries and the code 10 event use getMID() and the story's
     * ids while they still hold the local id, and only afterwards are mStory, CREATE_MID and MID
     * switched to the server id.
     */
    private void handleCreateStorySuccess(CommentResult result) {
        if (result.isSuccess()) {
            CacheService.getInstance(getContext()).deleteCacheMemoByMID(getMID());
            CacheService.getInstance(getContext()).deleteCacheSliceByMIDAndUID(getMID(), mStory.getUID());
            EventBus.getDefault().post(new BaseEvent(10, new MemoFeedBean(getCurrentStory().getUID(), getCurrentStory().getMID())));
            mStory.setCacheModel(0);
            mStory.setMID(result.getMID());
            CREATE_MID = result.getMID();
            MID = CREATE_MID;
            // A non-security story is saved locally as a single-owner story with master 1 at the
            // index CacheService picks.
            if (!mStory.isSecurity()) {
                mStory.setMulMemo(0);
                mStory.setMaster(1);
                mStory.setIndex(CacheService.getInstance(getContext()).getProperMemoIndex());
                CacheService.getInstance(getContext()).insertLocalMemo(mStory);
            }

            // The story is no longer cached, so the header now hides the upload button and shows
            // comments and likes.
            setupView();

            // With open status 1 the settings screen opens first, and posting rows begins only
            // when it returns RESULT_OK in onActivityResult. Otherwise posting starts at once.
            if (mStory.getOpenStatusInteger() == 1) {
                SettingHalfOpenStateActivity.openActivity(FavoriteSliceFragment.this, mStory.getUID(), MID, true, REQUEST_CODE_SETTING);
            } else {
                actionHandler.sendEmptyMessage(MESSAGE_ACTION_SEND);
            }
        } else {
            dismissProgress();
            showToast("回忆创建失败,error " + result.getCode());
        }
    }

    /**
     * Only REQUEST_CODE_SETTING with RESULT_OK restarts the posting loop. Any other result leaves
     * it stopped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SETTING) {
                actionHandler.sendEmptyMessage(MESSAGE_ACTION_SEND);
            }
        }
    }

    /**
     * Posts one cached row under the given story id. SID "0" asks the server for a new SID, UID is
     * the current user and MemoUID is the story owner. A null or non-cached row is skipped with an
     * immediate next message. Timeout, failure or an unsuccessful result only dismiss the progress
     * and send no next message, so later rows and the media copy do not run.
     */
    private void doExtraComplete(String MID, final SliceBean sliceBean) {
        if (sliceBean != null && sliceBean.isCache()) {
            HashMap<String, String> params = new HashMap<>();
            params.put("UID", UserService.getInstance(getContext()).getUID());
            params.put("MemoUID", mStory.getUID());
            params.put("MID", MID);
            params.put("SID", "0");
            params.put("Time", Utils.getCurrentTime());
            params.put("Words", sliceBean.getWords());
            params.put("Picture", sliceBean.getPicture());
            params.put("Video", sliceBean.getVideo());
            params.put("Audio", sliceBean.getAudio());

            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder()
                            .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                            .setParamter(params)
                            .setTag(FavoriteSliceFragment.this)
                            .setResponse(new IResponseExtension() {
                                @Override
                                public void onTimeout() {
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    final CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                    if (result.isSuccess()) {
                                        // The row is marked model 0 as soon as it exists on the
                                        // server, even while its media still waits in
                                        // mWaitUploadSLiceBean, so getAvailableSliceBean already
                                        // counts it.
                                        sliceBean.setCacheModel(0);
                                        sliceBean.setUID(UserService.getInstance(getContext()).getUID());
                                        sliceBean.setMemoUID(mStory.getUID());
                                        sliceBean.setSID(result.getSID());
                                        // By now the story's MID has been switched to the server
                                        // id, so the row gets the same id as CREATE_MID.
                                        sliceBean.setMID(getCurrentStory().getMID());
                                        // Text-only rows are complete once posted. Only rows with
                                        // media are queued for copying and upload.
                                        if (!sliceBean.isOnlyText()) {
                                            mWaitUploadSLiceBean.add(sliceBean);
                                        }
                                        actionHandler.sendEmptyMessage(MESSAGE_ACTION_SEND);
                                    } else {
                                        dismissProgress();
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                }
                            }).build());
        } else {
            actionHandler.sendEmptyMessage(MESSAGE_ACTION_SEND);
        }

    }

    /**
     * 处理故事和片断相关的事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        // Code 9 replaces the story object and redraws the header. The rows are left as they are.
        // deleteCacheSlice and the delete and send paths post this code, so this fragment also
        // handles its own events.
        if (event.getEventCode() == 9 && event.getEventObj() instanceof MemoFeedBean) {
            mStory = (MemoFeedBean) event.getEventObj();
            setupView();
        } else if (event.getEventCode() == 26) {
            // Code 26 puts a slice of this story, matched on owner UID and MID, at the top of the
            // list. When a posted security story gains a slice, it is marked model 2, saved
            // locally and announced with code 110.
            SliceBean sliceBean = (SliceBean) event.getEventObj();
            if (sliceBean.getMemoUID().equals(mStory.getUID()) && sliceBean.getMID().equals(mStory.getMID())) {
                myFeedAdapter.appendData(0, sliceBean);
                myFeedAdapter.notifyDataSetChanged();
                if (!mStory.isCache() && mStory.isSecurity()) {
                    mStory.setCacheModel(2);
                    CacheService.getInstance(getContext()).insertLocalMemo(mStory);
                    EventBus.getDefault().post(new BaseEvent(110, mStory));
                }
            }
        } else if (event.getEventCode() == 27) {
            // Code 27 does the same as code 26, but places the slice after the cached block, and
            // text-only slices do not change the story's cache model.
            SliceBean sliceBean = (SliceBean) event.getEventObj();
            if (sliceBean.getMemoUID().equals(mStory.getUID()) && sliceBean.getMID().equals(mStory.getMID())) {
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                // The slice goes just before the first non-cached row, which is after the cached
                // block. For example, [C, C, A, B] gives index 2. If every row is cached, or the
                // list is empty, targetIndex stays the list size and the slice goes to the end.
                int targetIndex = sliceBeanList.size();
                for (int i = 0; i < sliceBeanList.size(); i++) {
                    SliceBean sb = sliceBeanList.get(i);
                    if (!sb.isCache()) {
                        targetIndex = i;
                        break;
                    }
                }
                myFeedAdapter.appendData(targetIndex, sliceBean);
                myFeedAdapter.notifyDataSetChanged();
                if (!mStory.isCache() && mStory.isSecurity() && !sliceBean.isOnlyText()) {
                    mStory.setCacheModel(2);
                    CacheService.getInstance(getContext()).insertLocalMemo(mStory);
                    EventBus.getDefault().post(new BaseEvent(110, mStory));
                }
            }
        } else if (event.getEventCode() == 29) {
            // Code 29 discards the list state and reloads it through the base class.
            performForceRefresh();
        } else if (event.getEventCode() == 22) {
            // Code 22 carries an ActionUpdate for one story, matched on UID and MID. Its Type
            // picks the field: 1 comment count, 2 thumb-up count, 6 master status, 7 name, 8
            // words, 9 story type, 10 open state, 11 background.
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            MemoFeedBean memo = getCurrentStory();
            if (memo != null) {
                if (actionUpdate.UID.equals(memo.getUID()) && actionUpdate.MID.equals(memo.getMID())) {
                    if (1 == actionUpdate.Type) {
                        memo.setCommentNum(actionUpdate.Number);
                        setupView();
                    } else if (2 == actionUpdate.Type) {
                        memo.setThumbupNum(actionUpdate.Number);
                        setupView();
                    } else if (6 == actionUpdate.Type) {
                        // The edit button is set directly here, because setupView can only hide
                        // it.
                        if (mStory.getMaster() != actionUpdate.MasterStatus) {
                            mStory.setMaster(actionUpdate.MasterStatus);
                            if (actionUpdate.MasterStatus == 1) {
                                flCategoryEdit.setVisibility(View.VISIBLE);
                            } else {
                                flCategoryEdit.setVisibility(View.INVISIBLE);
                            }
                        }
                    } else if (7 == actionUpdate.Type) {
                        memo.setNodeName(actionUpdate.Words);
                        setupView();
                    } else if (8 == actionUpdate.Type) {
                        memo.setWords(actionUpdate.Words);
                        setupView();
                    } else if (9 == actionUpdate.Type) {
                        memo.setStoryType(actionUpdate.Words);
                        setupView();
                    } else if (10 == actionUpdate.Type) {
                        // The open state has no header view, so no redraw follows.
                        memo.setOpenStat(actionUpdate.Words);
                    } else if (11 == actionUpdate.Type) {
                        // Marks the background as available and reloads the cover image without
                        // rebuilding the header.
                        memo.setBackgroundOk();
                        UserService.loadStoryBackground(mCoverImageView, mStory);
                    }
                }
            }
        } else if (event.getEventCode() == 28) {
            // Code 28 marks this story, matched on UID and MID, as cache model 2.
            BaseEvent.MemoIdentity memoIdentity = (BaseEvent.MemoIdentity) event.getEventObj();
            if (memoIdentity.UID.equals(mStory.getUID()) && memoIdentity.MID.equals(mStory.getMID())) {
                mStory.setCacheModel(2);
            }
        }
    }

    /**
     * 下载事件更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        Log.e("TAG", "MID=" + MID + "\n" + "UID=" + event.fileHeader.getUID() + "progress=" + event.progress + " type = " + event.fileHeader.getType());
        if (event.fileHeader.getType() == Constants.CMD.FILE_TYPE_AVATAR) {
            if (event.progress == 100) {
                //更新片断中的头像
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                // The header's UID is converted with String.valueOf so it can be compared with the
                // row's string UID.
                String UID = String.valueOf(event.fileHeader.UID);
                for (Iterator<SliceBean> iterator = sliceBeanList.iterator(); iterator.hasNext(); ) {
                    SliceBean sliceBean = iterator.next();
                    // A single match is enough, because notifyDataSetChanged redraws every row.
                    if (sliceBean.getUID().equals(UID)) {
                        myFeedAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        } else {
            if (String.valueOf(event.fileHeader.getMID()).equals(getMID()) && String.valueOf(event.fileHeader.getUID()).equals(mStory.getUID())) {
                // Redraws only when progress enters a new bucket of 8, or on any event above 90.
                // With the counter at 2, progress 20 gives 2 and is skipped, 24 gives 3 and
                // redraws, and 93 always redraws. Resetting at 100 lets the next file start from
                // bucket 0.
                if (event.progress / 8 > lastFreshPosition || event.progress > 90) {
                    lastFreshPosition = event.progress / 8;
                    myFeedAdapter.notifyDataSetChanged();
                    if (event.progress == 100) {
                        lastFreshPosition = 0;
                    }
                }
            }
        }
    }

    /**
     * 上传事件更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileUploadEvent(FileUploadEvent event) {
        if (event.MID.equals(getMID()) && event.UID.equals(mStory.getUID())) {
            if (event.Type == Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND) {
                return;
            }
            String MID = event.MID;
            String UID = event.UID;
            String SID = event.SID;
            String time = event.time;
            int progress = event.progress;
            Log.e("TAG", "MID=" + MID + "\n" + "UID=" + UID + "progress=" + progress + " type = " + event.Type);
            List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
            Iterator<SliceBean> iterator = sliceBeanList.iterator();
            while (iterator.hasNext()) {
                SliceBean sliceBean = iterator.next();
                /*
                进度为100时片断上传完成
                 */
                if (sliceBean.getMID().equals(MID) && sliceBean.getSID().equals(SID)) {
                    // At 100 the row counts as finished, with model 0 and the server time from the
                    // event.
                    if (progress == 100) {
                        sliceBean.setCacheModel(0);
                        sliceBean.setTime(time);
                        lastFreshPosition = 0;
                    }
                    // With the forward direction chosen, a finished row moves to the end.
                    // Otherwise it stays where it is. Changing the list inside the iterator loop
                    // causes no ConcurrentModificationException, because the method returns before
                    // the iterator advances.
                    if (progress == 100) {
                        if (!isDirectionChecked) {
                            sliceBean.setUploadProgress(progress);
                            myFeedAdapter.notifyDataSetChanged();
                            return;
                        } else {
                            sliceBean.setUploadProgress(progress);
                            myFeedAdapter.getDatas().remove(sliceBean);
                            myFeedAdapter.getDatas().add(sliceBean);
                            myFeedAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    // Below 100 the progress is always stored, but the list redraws only under the
                    // same bucket throttle as downloads.
                    sliceBean.setUploadProgress(progress);
                    if (event.progress / 8 > lastFreshPosition || event.progress > 90) {
                        lastFreshPosition = event.progress / 8;
                        myFeedAdapter.notifyDataSetChanged();
                        if (event.progress == 100) {
                            lastFreshPosition = 0;
                        }
                    }
                    return;
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditEvent(EditEvent editEvent) {
        if (editEvent.type == 1) {
            List<SliceBean> datas = myFeedAdapter.getDatas();
            int len = datas.size();
            for (int i = 0; i < len; i++) {
                SliceBean sliceBean = datas.get(i);
                if (sliceBean.getSID().equals(editEvent.sliceBean.getSID())) {
                    datas.set(i, editEvent.sliceBean);
                    myFeedAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void onRequest(int page) {
        sendFetchMemoRequest(page);
    }

    /**
     * With no connection, or when the story exists only in the cache, loading is released without
     * a request and the list keeps its local rows. Otherwise a SLICE_LIST request is sent with the
     * story owner's UID. Page 1 sends RSID "0", and later pages send the last row's SID as a
     * cursor, so a list ending in SID "57" asks for rows after "57". A page above 1 needs a
     * non-empty list.
     */
    private void sendFetchMemoRequest(int page) {
        if (!NetworkClient.getInstance().isConnection()) {
            notifyReleaseLoading();
        } else {
            if (getCurrentStory().isCache()) {
                notifyReleaseLoading();
            } else {
                HashMap<String, String> params = new HashMap<>();
                // The return value is not used. The request's UID is the story owner's.
                UserService.getInstance(getCurrentActivity()).getUID();
                params.put("UID", mStory.getUID());
                params.put("MID", MID);
                params.put("Direction", isDirectionChecked ? "1" : "0");
                params.put("RSID", "0");
                if (page > 1) {
                    List<SliceBean> datas = myFeedAdapter.getDatas();
                    params.put("RSID", datas.get(datas.size() - 1).getSID());
                }
                NetworkClient.getInstance().enqueueRequest(
                        new Request.Builder()
                                .setMessageType(Constants.CMD.SLICE_LIST)
                                .setParamter(params)
                                .setTag(FavoriteSliceFragment.this)
                                .setResponse(FavoriteSliceFragment.this).build());
            }
        }
    }

    @Override
    public void onRefreshResult(List<SliceBean> data) {
        myFeedAdapter.appendData(myFeedAdapter.getDatas().size(), getFilterData(data));
    }

    @Override
    public void onLoadNextResult(List<SliceBean> data) {
        myFeedAdapter.appendData(getFilterData(data));
    }

    /**
     * Drops incoming rows the list already holds, so a page never repeats a cached or uploading
     * row. MID is stamped on each row before contains() runs, so the comparison sees the same
     * story id as local rows. When either list is null, the method returns null.
     */
    private List<SliceBean> getFilterData(List<SliceBean> source) {
        List<SliceBean> localData = myFeedAdapter.getDatas();
        if (localData != null && source != null) {
            for (Iterator<SliceBean> iterator = source.iterator(); iterator.hasNext(); ) {
                SliceBean next = iterator.next();
                next.setMID(getMID());
                if (localData.contains(next)) {
                    iterator.remove();
                }
            }
        } else {
            source = null;
        }
        return source;
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        List<SliceBean> dataList = new ArrayList<>();
        if (mStory.isCache() || mStory.isPartCache()) {
            List<SliceBean> cacheSliceBeanList = CacheService.getInstance(getContext()).getAllSliceMemoByMIDAndUID(MID,
                    mStory.getUID(),
                    UserService.getInstance(getContext()).getUID());
            dataList.addAll(cacheSliceBeanList);
            List<SliceBean> uploadingSliceList = CacheService.getInstance(getContext()).getUploadSliceByMIDAndUID(MID, mStory.getUID());
            dataList.addAll(uploadingSliceList);
        }

        myFeedAdapter = new MyFeedAdapter(getContext(), dataList);
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll step closes all open row menus.
                myFeedAdapter.closeAllMenu();
            }
        });
        myFeedAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // Tapping a row only closes menus. The long-click handler returns false, so long
                // presses pass through.
                myFeedAdapter.closeAllMenu();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        return myFeedAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        if (myFeedAdapter != null) {
            myFeedAdapter.closeAllMenu();
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getContext(),
                getResources().getDrawable(R.drawable.shape_slice_list_divider),
                1);
        return dividerItemDecoration;
    }

    @Override
    public void onTimeout() {
        notifyRequestError();
    }

    @Override
    public void onSuccess(Object object) {
        ListDataBean<SliceBean> sliceNodes = JsonParse.getSlice(object.toString(), "SliceNodes");
        List<SliceBean> data = sliceNodes.getData();
        if (data != null && data.size() > 0) {
            for (int i = 0, len = data.size(); i < len; i++) {
                SliceBean sliceBean = data.get(i);
                sliceBean.setMID(getMID());
                sliceBean.setMemoUID(mStory.getUID());
                SliceBean editSlice = CacheService.getInstance(MemoApplication.getAppContext()).getEditSlice(mStory.getUID(), sliceBean.getMID(), sliceBean.getSID());
                if (editSlice != null) {
                    data.set(i, editSlice);
                    deliveryRequestResult(sliceNodes);
                    return;
                }
            }
        }
        deliveryRequestResult(sliceNodes);
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }

    @Override
    public MemoFeedBean getCurrentStory() {
        return mStory;
    }

    @Override
    public String getMID() {
        return MID;
    }

    @Override
    public List<SliceBean> getCurrentSliceBean() {
        return myFeedAdapter != null ? myFeedAdapter.getDatas() : new ArrayList<SliceBean>();
    }

    /**
     * Keeps rows with cache model 0, meaning posted and not waiting on uploads. For [0, 2, 0] it
     * returns the first and third rows. The result is always a new ArrayList, which callers cast
     * to.
     */
    public List<SliceBean> getAvailableSliceBean() {
        List<SliceBean> currentSliceBean = getCurrentSliceBean();
        List<SliceBean> availableSliceBeanList = new ArrayList<>();
        for (int i = 0; i < currentSliceBean.size(); i++) {
            if (currentSliceBean.get(i).getCacheModel() == 0) {
                availableSliceBeanList.add(currentSliceBean.get(i));
            }
        }
        return availableSliceBeanList;
    }

    /**
     * The row's SliceBean comes from the view tag set in bindTimeAndStatus. Choosing the first
     * option runs checkIfReUpload.
     */
    private class OnReUploadClickClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof SliceBean) {
                final SliceBean slice = (SliceBean) tag;
                String title = "想重新上传吗？";
                new TheAlertDialog.Builder(getContext())
                        .setTitle(title)
                        .setOthers(new String[]{"重传", "不用"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (position == 0) {
                                    checkIfReUpload(slice);
                                }
                            }
                        })
                        .builder()
                        .show();
            }
        }
    }

    /**
     * Picks local or server deletion. A row in a cached story or a cached row is removed locally.
     * The last server row, when the host listens, deletes the whole story through the host. Any
     * other row is deleted on the server.
     */
    private class OnDeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            myFeedAdapter.closeAllMenu();
            Object tag = v.getTag();
            if (tag != null && tag instanceof SliceBean) {
                final SliceBean slice = (SliceBean) tag;
                // The item count is read once when the dialog is built. A count of 1 selects the
                // warning that the whole story will go.
                String title = myFeedAdapter.getItemCount() > 1 ? "确定删除这个片断吗" : "删除唯一一个片断之后，整个回忆会被删除，确定删除吗？";
                new TheAlertDialog.Builder(getContext()).
                        setTitle(title)
                        .setOthers(new String[]{"删除", "留着"}, new TheAlertDialog.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                if (position == 0) {
                                    if (getCurrentStory().isCache()) {
                                        deleteCacheSlice(slice);
                                    } else {
                                        if (slice.isCache()) {
                                            deleteCacheSlice(slice);
                                        } else {
                                            if (myFeedAdapter.getItemCount() == 1 && mDeleteStoryListener != null) {
                                                mDeleteStoryListener.delete();
                                            } else {
                                                sendDeleteRequest(slice);
                                            }
                                        }
                                    }
                                }
                            }
                        })
                        .builder()
                        .show();
            }
        }
    }

    /**
     * With the daemon connected, the row is posted again as a new slice. Without a connection, a
     * heartbeat is triggered and a toast shown, and nothing is retried here.
     */
    private void reCreateSlice(SliceBean sliceBean) {
        if (DaemonService.isConnection()) {
            showToast("正在重新上传片断");
            createSingleSlice(sliceBean);
        } else {
            HeartPackageManager.getInstance().onHeartEvent(HeartEvent.HEART_FROM_BROADCAST);
            showToast("正在重新连接网络");
        }
    }

    /**
     * A row older than 24 hours, 86,400,000 ms, is posted again as a new slice. A younger row
     * resends only its files under its existing SID, and only if the last upload attempt was over
     * 60,000 ms ago. A 2-hour-old row last tried 30 s ago does nothing, and the same row tried 90
     * s ago is resent.
     */
    private void checkIfReUpload(SliceBean sliceBean) {
        long hour24 = 1000 * 60 * 60 * 24;
        long diffDateWithNow = Utils.getDiffFormDateWithNow(sliceBean.getTime());
        if (diffDateWithNow > hour24) {
            reCreateSlice(sliceBean);
        } else {
            long diffFormDateWithNow = Utils.getDiffFormDateWithNow(sliceBean.getFileUploadTime());
            int time = 1000 * 60;
            if (diffFormDateWithNow > time) {
                if (DaemonService.isConnection()) {
                    // Stamping the attempt time before sending makes repeated taps within a minute
                    // do nothing.
                    sliceBean.setFileUploadTime(Utils.getCurrentTime());
                    ArrayList<UploadBean> uploadBeenList = new ArrayList<>();
                    // In this path the cover bean goes first, followed by the bean with video,
                    // audio and pictures, all under the row's current SID.
                    if (!TextUtils.isEmpty(sliceBean.getNeedUploadVideoCoverPath())) {
                        UploadBean upload = new UploadBean();
                        upload.setUID(mStory.getUID());
                        upload.setVideoPicturePath(sliceBean.getNeedUploadVideoCoverPath());
                        upload.setMID(getMID());
                        upload.setSID(sliceBean.getSID());
                        uploadBeenList.add(upload);
                    }
                    UploadBean upload = new UploadBean();
                    upload.setUID(mStory.getUID());
                    upload.setVideoPath(sliceBean.getNeedUploadVideoPath());
                    upload.setAudioPath(sliceBean.getNeedUploadAudioPath());
                    upload.setPicturePaths(sliceBean.getNeedUploadPictures());
                    upload.setMID(getMID());
                    upload.setSID(sliceBean.getSID());
                    uploadBeenList.add(upload);
                /*
                send to service
                 */
                    Intent intent = new Intent(getContext(), UploadService.class);
                    intent.putExtra("uploadBeanList", uploadBeenList);
                    getActivity().startService(intent);
                } else {
                    // With no connection, only a reconnect heartbeat is triggered and no files are
                    // sent.
                    HeartPackageManager.getInstance().onHeartEvent(HeartEvent.HEART_FROM_BROADCAST);
                }
            }
        }
    }

    /*
    删除缓存的Slice
     */
    private void deleteCacheSlice(SliceBean sliceBean) {
        CacheService.getInstance(getContext()).deleteCacheSliceBySID(sliceBean.getSID());
        CacheService.getInstance(MemoApplication.getAppContext()).removeEditSlice(sliceBean);
        myFeedAdapter.getDatas().remove(sliceBean);
        FileUtils.deleteFile(sliceBean.getNeedUploadAudioPath());
        FileUtils.deleteFile(sliceBean.getNeedUploadVideoPath());
        FileUtils.deleteFile(sliceBean.getNeedUploadVideoCoverPath());
        FileUtils.deleteFile(sliceBean.getNeedUploadPictures());
        // When the last row goes, the host deletes the story and the list is not redrawn here.
        if (myFeedAdapter.getItemCount() == 0) {
            if (mDeleteStoryListener != null) {
                mDeleteStoryListener.delete();
            }
        } else {
            myFeedAdapter.notifyDataSetChanged();
            List<SliceBean> currentSliceBean = getCurrentSliceBean();
            int i = 0;
            for (SliceBean bb : currentSliceBean) {
                if (bb.isCache() || bb.isPartCache() || bb.isEdit()) {
                    i++;
                }
            }
            if (i == 0) {
                if (getCurrentStory().isSecurity()) {
                    CacheService.getInstance(getCurrentActivity()).deleteLocalMemoByMID(getMID(), sliceBean.getMemoUID());
                    EventBus.getDefault().post(new BaseEvent(31, getCurrentStory()));
                } else {
                    CacheService.getInstance(getContext()).updateLocalStoryToCompleteByMID(mStory.getMID(), sliceBean.getMemoUID());
                    mStory.setCacheModel(0);
                    EventBus.getDefault().post(new BaseEvent(9, mStory));
                }
            }
        }
    }

    /**
     * Server delete using the row's own UID, MID and SID plus the story owner. On success the
     * downloaded files are removed, the row is dropped from the list, the uploading store and the
     * edit store, and the same completion check as deleteCacheSlice runs. An unsuccessful result
     * only shows a toast.
     */
    private void sendDeleteRequest(final SliceBean slice) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", slice.getUID());
        params.put("MID", slice.getMID());
        params.put("SID", slice.getSID());
        params.put("MemoUID", mStory.getUID());
        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.SLICE_DELETE)
                        .setParamter(params)
                        .setTag(FavoriteSliceFragment.this)
                        .setResponse(new IResponseExtension() {
                            @Override
                            public void onTimeout() {
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                final BaseBean result = JsonParse.getSingleOBj(object.toString(), BaseBean.class);
                                if (result.isSuccess()) {
                                    FileUtils.deleteFile(slice.getLoadVideoPath());
                                    FileUtils.deleteFile(slice.getLoadVideoCoverPath());
                                    FileUtils.deleteFile(slice.getLoadAudioPath());
                                    FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN));
                                    FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
                                    Glide.get(getCurrentActivity()).clearMemory();
                                    // The new signature makes every StringSignature built in the
                                    // delegates different, so Glide treats earlier cached images
                                    // as other keys and loads them again.
                                    UserService.getInstance(getCurrentActivity()).setCacheSignature(System.currentTimeMillis() + "");
                                    myFeedAdapter.getDatas().remove(slice);
                                    myFeedAdapter.notifyDataSetChanged();
                                    CacheService.getInstance(getCurrentActivity()).
                                            removeUploadingSliceBySID(slice.getSID(), slice.getMID(), mStory.getUID());
                                    CacheService.getInstance(getCurrentActivity()).
                                            removeEditSlice(slice);
                                    List<SliceBean> currentSliceBean = getCurrentSliceBean();
                                    int i = 0;
                                    for (SliceBean bb : currentSliceBean) {
                                        if (bb.isCache() || bb.isPartCache() || bb.isEdit()) {
                                            i++;
                                        }
                                    }
                                    if (i == 0) {
                                        if (getCurrentStory().isSecurity()) {
                                            CacheService.getInstance(getCurrentActivity()).deleteLocalMemoByMID(getMID(), mStory.getUID());
                                            EventBus.getDefault().post(new BaseEvent(31, getCurrentStory()));
                                        } else {
                                            CacheService.getInstance(getContext()).
                                                    updateLocalStoryToCompleteByMID(mStory.getMID(), mStory.getUID());
                                            mStory.setCacheModel(0);
                                            EventBus.getDefault().post(new BaseEvent(9, mStory));
                                        }
                                    }
                                } else {
                                    showToast("删除失败");
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        }).build());
    }

    /**
     * Posts one cached row under the current MID with SID "0", so the server assigns a new SID.
     * The progress is dismissed on every outcome. Only a successful result goes on to
     * handleSendSingleSlice, and an unsuccessful one changes nothing locally.
     */
    private void createSingleSlice(final SliceBean sliceBean) {
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", UserService.getInstance(getContext()).getUID());
        params.put("MID", MID);
        params.put("SID", "0");
        params.put("Time", Utils.getCurrentTime());
        params.put("Words", sliceBean.getWords());
        params.put("Picture", sliceBean.getPicture());
        params.put("Video", sliceBean.getVideo());
        params.put("Audio", sliceBean.getAudio());
        params.put("MemoUID", mStory.getUID());

        Log.e("缓存参数", "==UID=" + UserService.getInstance(getContext()).getUID());
        Log.e("缓存参数", "==MID=" + MID);
        Log.e("缓存参数", "==SID=0");
        Log.e("缓存参数", "==Time=" + Utils.getCurrentTime());
        Log.e("缓存参数", "==Words=" + sliceBean.getWords());
        Log.e("缓存参数", "==Picture=" + sliceBean.getPicture());
        Log.e("缓存参数", "==Video=" + sliceBean.getVideo());
        Log.e("缓存参数", "==Audio=" + sliceBean.getAudio());
        Log.e("缓存参数", "==MemoUID=" + mStory.getUID());

        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                        .setParamter(params)
                        .setTag(FavoriteSliceFragment.this)
                        .setResponse(new IResponseExtension() {
                            @Override
                            public void onTimeout() {
                                dismissProgress();
                            }

                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                final CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                if (result.isSuccess()) {
                                    handleSendSingleSlice(result, sliceBean);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                            }
                        }).build());
    }

    /**
     * The cached record is deleted and the row removed while they still carry the old SID, before
     * setSID overwrites it. The row is then reinserted with the server SID and time. A text-only
     * row becomes model 0 and may complete the story. A media row becomes model 2, its files are
     * copied to load paths, and its uploads start.
     */
    private void handleSendSingleSlice(CommentResult result, final SliceBean sendSliceBean) {
        CacheService.getInstance(getContext()).deleteCacheSliceBySID(sendSliceBean.getSID());
        myFeedAdapter.getDatas().remove(sendSliceBean);
        /*
        如果还有没有上传的缓存直接插到缓存后面就行了
         */
        int index = sendSliceBean.isOnlyText() ? getNOCacheFirstIndexByDirection(myFeedAdapter.getDatas()) : getNOCacheFirstIndex(myFeedAdapter.getDatas());
        sendSliceBean.setCacheModel(sendSliceBean.isOnlyText() ? 0 : 2);
        sendSliceBean.setSID(result.getSID());
        sendSliceBean.setTime(result.getTime());
        myFeedAdapter.getDatas().add(index, sendSliceBean);
        myFeedAdapter.notifyDataSetChanged();
        if (sendSliceBean.isOnlyText()) {
            if (!checkIsHaveCacheSlice()) {
                if (mStory.isSecurity()) {
                    CacheService.getInstance(getContext()).deleteLocalMemoByMID(mStory.getMID(), mStory.getUID());
                    EventBus.getDefault().post(new BaseEvent(10, mStory));
                } else {
                    CacheService.getInstance(getContext()).updateLocalStoryToCompleteByMID(getMID(), mStory.getUID());
                    MemoFeedBean currentStory = getCurrentStory();
                    currentStory.setCacheModel(0);
                    EventBus.getDefault().post(new BaseEvent(9, currentStory));
                }
            }
            // Posted for text rows whether or not the story just completed.
            EventBus.getDefault().post(new UpdateTimeEvent(getMID(), Utils.getCurrentTime(), getCurrentStory().getUID()));
        } else {
            // Stored as uploading so a reload of the story can show it with its progress.
            CacheService.getInstance(getContext()).pushUploadingSlice(sendSliceBean);
            if (!TextUtils.isEmpty(sendSliceBean.getNeedUploadVideoPath())) {
                FileUtils.copyFileToCache(sendSliceBean.getNeedUploadVideoPath(), sendSliceBean.getLoadVideoPath(),true);
            }
            if (!TextUtils.isEmpty(sendSliceBean.getNeedUploadAudioPath())) {
                FileUtils.copyFileToCache(sendSliceBean.getNeedUploadAudioPath(), sendSliceBean.getLoadAudioPath(),true);
            }
            if (!TextUtils.isEmpty(sendSliceBean.getNeedUploadVideoCoverPath())) {
                FileUtils.copyFileToCache(sendSliceBean.getNeedUploadVideoCoverPath(), sendSliceBean.getLoadVideoCoverPath(),true);
            }
            if (sendSliceBean.getNeedUploadPictures() != null && sendSliceBean.getNeedUploadPictures().size() > 0) {
                List<String> needUploadPictures = sendSliceBean.getNeedUploadPictures();
                List<String> loadPictures = sendSliceBean.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                for (int i = 0; i < needUploadPictures.size(); i++) {
                    FileUtils.copyFileToCache(needUploadPictures.get(i), loadPictures.get(i),true);
                }
            }
            // The upload beans use the server SID from the result, so progress events match the
            // reinserted row.
            ArrayList<UploadBean> uploadBeenList = new ArrayList<>();
            if (!TextUtils.isEmpty(sendSliceBean.getNeedUploadVideoCoverPath())) {
                UploadBean upload = new UploadBean();
                upload.setUID(mStory.getUID());
                upload.setVideoPicturePath(sendSliceBean.getNeedUploadVideoCoverPath());
                upload.setMID(getMID());
                upload.setSID(result.getSID());
                uploadBeenList.add(upload);
            }
            UploadBean upload = new UploadBean();
            upload.setUID(mStory.getUID());
            upload.setVideoPath(sendSliceBean.getNeedUploadVideoPath());
            upload.setAudioPath(sendSliceBean.getNeedUploadAudioPath());
            upload.setPicturePaths(sendSliceBean.getNeedUploadPictures());
            upload.setMID(getMID());
            upload.setSID(result.getSID());
            uploadBeenList.add(upload);
                /*
                send to service
                 */
            Intent intent = new Intent(getContext(), UploadService.class);
            intent.putExtra("uploadBeanList", uploadBeenList);
            getActivity().startService(intent);
        }
    }

    /**
     * True when any row is still cached, part cached or being edited, which is the same pending
     * test the delete paths use.
     */
    private boolean checkIsHaveCacheSlice() {
        List<SliceBean> datas = myFeedAdapter.getDatas();
        for (int i = 0; i < datas.size(); i++) {
            SliceBean sliceBean = datas.get(i);
            if (sliceBean.isCache() || sliceBean.isPartCache() || sliceBean.isEdit()) {
                return true;
            }
        }
        return false;
    }

    /*
    获取第一个非缓存的位置
     */
    private int getNOCacheFirstIndex(List<SliceBean> sliceBean) {
        int targetIndex = 0;
        for (int i = 0; i < sliceBean.size(); i++) {
            SliceBean sb = sliceBean.get(i);
            if (!sb.isCache()) {
                targetIndex = i;
                break;
            }
        }
        return targetIndex;
    }

    /**
     * With the backward direction it behaves like getNOCacheFirstIndex. With forward it always
     * returns the size, so 4 rows give 4 and the row goes to the end.
     */
    private int getNOCacheFirstIndexByDirection(List<SliceBean> sliceBean) {
        if (!isDirectionChecked) {
            int targetIndex = 0;
            for (int i = 0; i < sliceBean.size(); i++) {
                SliceBean sb = sliceBean.get(i);
                if (!sb.isCache()) {
                    targetIndex = i;
                    break;
                }
            }
            return targetIndex;
        } else {
            return sliceBean.size();
        }
    }

    /**
     * Renders rows through five view delegates and owns the audio playback state shared by all
     * rows. mCurrentPlayPosition is the playing row and mCurrentPausePosition the paused row, -1
     * when none, and the three view fields point at the playing row's widgets.
     */
    public class MyFeedAdapter extends MultiItemTypeAdapter<SliceBean> {
        private ImageView mCurrentAnimationView;

        private ImageView mCurrentPlayView;

        private FontTextView mTimeTextView;

        private int mCurrentPlayPosition = -1;

        private int mCurrentPausePosition = -1;

        /**
         * Menus that are open or opening. A view is added when its open animation starts and
         * removed only when its close animation ends.
         */
        private Set<View> mSliceMenuView = new HashSet<>();

        private OnDeleteClickListener mDeleteClickListener = new OnDeleteClickListener();

        private OnReUploadClickClickListener mReuploadClickListener = new OnReUploadClickClickListener();

        /**
         * When a clip ends, stopCurrentPlay releases the player and resets the row's icons.
         */
        private MediaPlayer.OnCompletionListener mCompletionListener;

        public MediaPlayer.OnCompletionListener getmCompletionListener() {
            return mCompletionListener;
        }

        public MyFeedAdapter(Context context, List<SliceBean> datas) {
            super(context, datas);
            addItemViewDelegate(new TextItemDelegate());
            addItemViewDelegate(new PhotoItemDelegate());
            addItemViewDelegate(new SinglePhotoItemDelegate());
            addItemViewDelegate(new VideoItemDelegate());
            addItemViewDelegate(new AudioItemDelegate());
            mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
        }

        /**
         * Only visible menus are animated. They leave the set in onAnimationEnd after this loop
         * returns, so the iterator is not disturbed.
         */
        public void closeAllMenu() {
            for (Iterator<View> iterator = mSliceMenuView.iterator(); iterator.hasNext(); ) {
                View next = iterator.next();
                if (next.getVisibility() == View.VISIBLE) {
                    doCloseAnimation(next);
                }
            }
        }

        /**
         * Slides the menu's content out by scrolling from 0 to the view's width over 150 ms, then
         * hides it. A 200 px wide menu scrolls 0 to 200.
         */
        private void doCloseAnimation(final View view) {
            ValueAnimator animator = ValueAnimator.ofInt(0, view.getWidth());
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    view.scrollTo(animatedValue, 0);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    view.setVisibility(View.INVISIBLE);
                    mSliceMenuView.remove(view);
                }
            });
            animator.start();
        }

        /**
         * The view joins the set before the animation, so a closeAllMenu call during the slide-in
         * still finds it. Content scrolls from the width back to 0 and becomes visible as the
         * animation starts.
         */
        private void doOpenAnimation(final View view) {
            mSliceMenuView.add(view);
            ValueAnimator animator = ValueAnimator.ofInt(view.getWidth(), 0);
            animator.setDuration(150);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    view.scrollTo(animatedValue, 0);
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    view.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        }

        /**
         * Replaces the first row equal to data at the same index and redraws just that position.
         */
        @Override
        public void updateData(SliceBean data) {
            List<SliceBean> sliceBeanList = getDatas();
            if (sliceBeanList != null && sliceBeanList.size() > 0) {
                for (int i = 0, size = sliceBeanList.size(); i < size; i++) {
                    SliceBean sliceBean = sliceBeanList.get(i);
                    if (sliceBean.equals(data)) {
                        sliceBeanList.remove(sliceBean);
                        sliceBeanList.add(i, data);
                        notifyItemChanged(i);
                        return;
                    }
                }
            }
        }

        /**
         * Removes the first row equal to data and redraws the whole list.
         */
        @Override
        public void deleteData(SliceBean data) {
            List<SliceBean> sliceBeanList = getDatas();
            if (sliceBeanList != null && sliceBeanList.size() > 0) {
                for (int i = 0, size = sliceBeanList.size(); i < size; i++) {
                    SliceBean sliceBean = sliceBeanList.get(i);
                    if (sliceBean.equals(data)) {
                        sliceBeanList.remove(sliceBean);
                        notifyDataSetChanged();
                        return;
                    }
                }
            }
        }

        /**
         * Resets whichever row was last playing. The saved views may be null before the first
         * play, which the reset method handles.
         */
        private void stopCurrentPlay() {
            SliceBean sliceBean = null;
            if (mCurrentPlayPosition >= 0) {
                sliceBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView, sliceBean);
        }

        /**
         * Pauses and then releases the shared player, and clears both positions, so the next tap
         * on any row starts its file from the beginning.
         */
        private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView timeTextView, SliceBean sliceBean) {
            MediaController.pause();
            MediaController.release();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                animationView.setImageResource(R.drawable.feed_audio);
            }

            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.drawable.icon_play_play);
            }

            if (timeTextView != null) {
                timeTextView.setVisibility(View.VISIBLE);
            }

            mCurrentPlayPosition = -1;
            mCurrentPausePosition = -1;
        }

        /**
         * Keeps the player and records the row in mCurrentPausePosition, so the next start on the
         * same row resumes instead of reloading.
         */
        private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView timeTextView, int position, SliceBean sliceBean) {
            MediaController.pause();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    ((AnimationDrawable) drawable).stop();
                }
                animationView.setImageResource(R.drawable.feed_audio);
            }

            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.drawable.icon_play_pause);
            }

            if (timeTextView != null) {
                timeTextView.setVisibility(View.VISIBLE);
            }
            mCurrentPlayPosition = -1;
            mCurrentPausePosition = position;
        }

        /**
         * Stores this row's views as current and starts the frame animation. The cast holds only
         * if animation_audio_play is an animation-list drawable. A row paused earlier resumes, and
         * any other row plays from its upload-source file if cached, otherwise from its downloaded
         * file.
         */
        private void startPlayAudioAndSetStatus(ImageView animationView, ImageView playImageView, FontTextView timeTextView, int position, SliceBean sliceBean) {
            mCurrentAnimationView = animationView;
            mCurrentPlayPosition = position;
            mCurrentPlayView = playImageView;
            mTimeTextView = timeTextView;
            mCurrentAnimationView.setImageResource(R.drawable.animation_audio_play);
            AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
            animation.start();
            mCurrentPlayView.setVisibility(View.GONE);
            mTimeTextView.setVisibility(View.GONE);
            if (mCurrentPausePosition == position) {
                MediaController.resume();
            } else {
                String loadFilePath;
                if (sliceBean.isCache()) {
                    loadFilePath = sliceBean.getNeedUploadAudioPath();
                } else {
                    loadFilePath = sliceBean.getLoadAudioPath();
                }
                MediaController.playSound(loadFilePath, mCompletionListener);
            }
        }

        /**
         * Sets up the footer and menu of a row. Rows by the current user get the menu, delete and
         * edit actions and an upload state. The state branches run in the order part cache, edit,
         * cache, finished. Rows by others show the author's avatar and time, and the avatar opens
         * that user's profile.
         */
        public void bindTimeAndStatus(ViewHolder holder, final SliceBean feed, final int position) {
            LinearLayout container = holder.getView(R.id.ll_feed_time_bar_container);
            ImageView uploadActionImageView = holder.getView(R.id.image_feed_upload);
            TextView uploadProgressTextView = holder.getView(R.id.image_feed_upload_progress);
            FeedTimeView feedTimeView = holder.getView(R.id.feed_time);
            CircleImageView memberCircleImageView = holder.getView(R.id.image_member_avatar);
            if (feed.getUID().equals(UserService.getInstance(getCurrentActivity()).getUID())) {
                holder.setVisible(R.id.fl_feed_upload_container, true);
                holder.setVisible(R.id.image_slice_menu, true);
                holder.setVisible(R.id.image_member_avatar, false);
                holder.setTag(R.id.text_feed_delete, feed);
                holder.setOnClickListener(R.id.text_feed_delete, mDeleteClickListener);
                // Holders are reused, so the progress text's listener is cleared first. Only
                // part-cached and edited rows attach the re-upload listener again.
                uploadProgressTextView.setOnClickListener(null);
                uploadProgressTextView.setTag(feed);
                holder.setOnClickListener(R.id.image_slice_menu, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        /**
                         * set top and left margin of the menu from view
                         */
                        int topMargin = v.getBottom();
                        topMargin += DimenUtility.dp2px(getCurrentActivity(), 12);
                        topMargin -= (v.getHeight() / 2);

                        if (!mStory.isCache()) {
                            topMargin -= DimenUtility.dp2px(getCurrentActivity(), 33);
                        }

                        int rightMargin = v.getRight();
                        rightMargin += DimenUtility.dp2px(getCurrentActivity(), 8);
                        View view = holder.getView(R.id.view_slice_menu);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                        layoutParams.topMargin = topMargin;
                        layoutParams.leftMargin = rightMargin;
                        view.setLayoutParams(layoutParams);
                        view.setTag(true);
                        // Opening one menu closes every other, so at most one is open. Tapping an
                        // open menu's button closes it.
                        if (view.getVisibility() == View.INVISIBLE) {
                            closeAllMenu();
                            doOpenAnimation(view);
                        } else {
                            doCloseAnimation(view);
                        }
                    }
                });
                holder.setTag(R.id.image_menu_delete, feed);
                holder.setOnClickListener(R.id.image_menu_delete, mDeleteClickListener);
                holder.setOnClickListener(R.id.image_menu_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only one slice per story may be under edit. A cached story passes an
                        // empty MID to the editor.
                        if (CacheService.getInstance(MemoApplication.getAppContext())
                                .isHaveEditInMemo(getCurrentStory().getUID(), getCurrentStory().getMID())) {
                            showToast("一个故事只能同时更新一个片断");
                        } else {
                            EditStoryActivity.openActivity(getCurrentActivity(), feed, getCurrentStory().isCache() ?
                                    "" : getCurrentStory().getMID(), feed.isCache());
                        }
                    }
                });
                // Part-cached and edited rows both show the upload percentage instead of a time,
                // tapping it offers a re-upload, and editing is hidden.
                if (feed.isPartCache()) {
                    holder.setVisible(R.id.fl_feed_upload_container, true);
                    uploadActionImageView.setVisibility(View.GONE);
                    uploadProgressTextView.setVisibility(View.VISIBLE);
                    uploadProgressTextView.setText(feed.getUploadProgress() + "%");
                    feedTimeView.setVisibility(View.GONE);
                    container.setGravity(Gravity.CENTER_HORIZONTAL);
                    uploadProgressTextView.setOnClickListener(mReuploadClickListener);
                    holder.setVisible(R.id.menu_divider, false);
                    holder.setVisible(R.id.image_menu_edit, false);
                } else if (feed.isEdit()) {
                    holder.setVisible(R.id.fl_feed_upload_container, true);
                    uploadActionImageView.setVisibility(View.GONE);
                    uploadProgressTextView.setVisibility(View.VISIBLE);
                    uploadProgressTextView.setText(feed.getUploadProgress() + "%");
                    feedTimeView.setVisibility(View.GONE);
                    container.setGravity(Gravity.CENTER_HORIZONTAL);
                    uploadProgressTextView.setOnClickListener(mReuploadClickListener);
                    holder.setVisible(R.id.menu_divider, false);
                    holder.setVisible(R.id.image_menu_edit, false);
                } else if (feed.isCache()) {
                    // In a cached story a cached row has no upload control, because the whole
                    // story is posted from the header. In a posted story the row has its own
                    // upload button that posts just this row.
                    if (mStory.isCache()) {
                        holder.setVisible(R.id.fl_feed_upload_container, false);
                        uploadActionImageView.setVisibility(View.GONE);
                        uploadProgressTextView.setVisibility(View.GONE);
                        feedTimeView.setVisibility(View.GONE);
                        container.setGravity(Gravity.CENTER_HORIZONTAL);
                    } else {
                        holder.setVisible(R.id.fl_feed_upload_container, true);
                        feedTimeView.setVisibility(View.GONE);
                        uploadProgressTextView.setVisibility(View.GONE);
                        uploadActionImageView.setVisibility(View.VISIBLE);
                        uploadActionImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createSingleSlice(feed);
                            }
                        });
                        container.setGravity(Gravity.CENTER_HORIZONTAL);
                    }
                    holder.setVisible(R.id.menu_divider, true);
                    holder.setVisible(R.id.image_menu_edit, true);
                } else {
                    holder.setVisible(R.id.fl_feed_upload_container, false);
                    container.setGravity(Gravity.RIGHT);
                    uploadActionImageView.setVisibility(View.GONE);
                    uploadProgressTextView.setVisibility(View.GONE);
                    feedTimeView.setVisibility(View.VISIBLE);
                    feedTimeView.setTime(feed.getTime());
                    holder.setVisible(R.id.menu_divider, true);
                    holder.setVisible(R.id.image_menu_edit, true);
                }

                holder.setOnLongClickListener(R.id.text_feed_words, new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returns false, so the long press is not consumed after the text is
                        // copied.
                        CopyUtil.copy(getCurrentActivity(), ((TextView) v).getText().toString());
                        showToast("复制成功");
                        return false;
                    }
                });
            } else {
                holder.setVisible(R.id.fl_feed_upload_container, false);
                holder.setVisible(R.id.image_slice_menu, false);
                holder.setVisible(R.id.image_member_avatar, true);
                feedTimeView.setVisibility(View.VISIBLE);
                feedTimeView.setTime(feed.getTime());
                UserService.loadUserAvatar(memberCircleImageView, feed.getUID());
                memberCircleImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openUserPage(feed.getUID());
                    }
                });
            }
        }


        /**
         * 打开用户主页，本地关注列表中没有时向服务器查询
         */
        private void openUserPage(final String UID) {
            List<FollowerBean> followerBeen = CacheService.getInstance(getActivity()).getAllFollowers();
            UserInfoBean userInfoBean = new UserInfoBean();
            for (int i = 0; i < followerBeen.size(); i++) {
                if (followerBeen.get(i).getUID().equals(UID)) {
                    userInfoBean.setUID(followerBeen.get(i).getUID());
                    userInfoBean.setAccount(followerBeen.get(i).getAccount());
                    userInfoBean.setAuthentication(followerBeen.get(i).getAuthentication());
                    userInfoBean.setBackground(followerBeen.get(i).getBackground());
                    userInfoBean.setGender(followerBeen.get(i).getGender());
                    userInfoBean.setBKGround(followerBeen.get(i).getBKGround());
                    userInfoBean.setFollowedNum(followerBeen.get(i).getFollowedNum());
                    userInfoBean.setFollowNum(followerBeen.get(i).getFollowNum());
                    userInfoBean.setPortrait(followerBeen.get(i).getPortrait());
                    userInfoBean.setCode(followerBeen.get(i).getCode());
                    userInfoBean.setBirthDay(followerBeen.get(i).getBirthDay());
                    userInfoBean.setDirection(followerBeen.get(i).getDirection());
                    userInfoBean.setStatus(followerBeen.get(i).getStatus());
                    userInfoBean.setSignature(followerBeen.get(i).getSignature());
                    userInfoBean.setMaster(followerBeen.get(i).getMaster());
                    userInfoBean.setUserName(followerBeen.get(i).getUserName());
                    ProfileActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), userInfoBean);
                    return;
                }
            }

            HashMap<String, String> params = new HashMap<>();
            params.put("UID", UserService.getInstance(getContext()).getUID());
            params.put("PUID", UID);
            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder()
                            .setMessageType(Constants.CMD.QUERY_USER)
                            .setParamter(params)
                            .setTag(FavoriteSliceFragment.this)
                            .setResponse(new IResponseExtension() {
                                @Override
                                public void onTimeout() {
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Object object) {
                                    dismissProgress();
                                    UserInfoBean userInfoBean = JsonParse.getSingleOBj(object.toString(), UserInfoBean.class);
                                    if (userInfoBean.isSuccess()) {
                                        ProfileActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), userInfoBean);
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                }
                            }).build());
        }

        /**
         * Hides the words view for empty text, so recycled holders do not show an earlier row's
         * words.
         */
        private void bindWords(ViewHolder holder, final SliceBean feed, int position) {
            if (TextUtils.isEmpty(feed.getWords())) {
                holder.setVisible(R.id.text_feed_words, false);
            } else {
                holder.setVisible(R.id.text_feed_words, true);
                holder.setText(R.id.text_feed_words, feed.getWords());
            }
        }


        /**
         * Handles rows with two or more pictures. Posted rows request the originals, show their
         * load paths, and open the full viewer at the tapped index. Pending rows show the local
         * upload-source pictures in the preview screen.
         */
        private class PhotoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.getPictureInteger() >= 2;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, int position) {
                feed.setMID(MID);
                bindTimeAndStatus(holder, feed, position);
                bindWords(holder, feed, position);
                final CommonGridLayout gridLayout = holder.getView(R.id.image_wrapper_post_memo);
                if (!feed.isCache() && !feed.isPartCache() && !feed.isEdit()) {
                    FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_ORIGIN));
                    gridLayout.loadImage(feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN));
                    // Listeners are attached after loadImage, so each grid child created for this
                    // row gets its own index.
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        final int index = i;
                        final ImageView imageView = (ImageView) gridLayout.getChildAt(i);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                                LargeImageActivity.openActivity(getCurrentActivity(), picturePath, getCurrentStory().isSecurity(), feed, index);
                            }
                        });
                    }
                } else {
                    gridLayout.loadImage(feed.getNeedUploadPictures());
                    for (int i = 0; i < gridLayout.getChildCount(); i++) {
                        final int index = i;
                        final ImageView imageView = (ImageView) gridLayout.getChildAt(i);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ArrayList<String> picturePath = (ArrayList<String>) feed.getNeedUploadPictures();
                                LargeImagePreviewActivity.openActivity(getCurrentActivity(), picturePath, index);
                            }
                        });
                    }
                }
            }
        }

        /**
         * Handles rows with exactly one picture. The longer side of the image is set to two grid
         * cells, where a cell is (screen width - 110 dp) / 3, and the other side keeps the aspect
         * ratio. At 1080 px and density 3 a cell is 250 px, so a 4000 x 3000 image shows at 500 x
         * 375 and a 3000 x 4000 one at 375 x 500. A square image takes the else branch and gets
         * 500 x 500.
         */
        private class SinglePhotoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_single_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.getPictureInteger() == 1;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, int position) {
                UserService.getInstance(getContext()).getUID();
                feed.setMID(MID);
                bindTimeAndStatus(holder, feed, position);
                bindWords(holder, feed, position);
                final ImageView pictureImageView = holder.getView(R.id.image_feed_single_picture);
                /*
                显示单张图片
                 */
                MaskView maskView = holder.getView(R.id.mask_view_single);
                int cellSize = (DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 110)) / 3;
                if (!feed.isCache() && !feed.isPartCache() && !feed.isEdit()) {
                    FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPictures(feed, getCurrentStory().getUID(), Constants.CMD.FILE_TYPE_ORIGIN));
                    // The bounds array's first entry is scaled with the width and its second with
                    // the height.
                    String path = (String) feed.getLoadPicturess(Constants.CMD.FILE_TYPE_ORIGIN, getCurrentStory().getUID()).get(0);
                    int[] inJustDecodeBounds = BitmapUtil.inJustDecodeBounds(path);
                    if (inJustDecodeBounds[0] > inJustDecodeBounds[1]) {
                        ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                        layoutParams.width = cellSize * 2;
                        float scale = layoutParams.width * 1.0f / inJustDecodeBounds[0] * 1.0f;
                        layoutParams.height = (int) (inJustDecodeBounds[1] * scale);
                        pictureImageView.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams mark = maskView.getLayoutParams();
                        mark.width = layoutParams.width;
                        mark.height = layoutParams.height;
                        maskView.setLayoutParams(mark);

                        File file = new File(path);
                        // A missing downloaded file clears the image, so a recycled holder does
                        // not keep an earlier picture.
                        if (file.exists()) {
                            Glide.with(getContext())
                                    .load(file)
                                    .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                                    .override(layoutParams.width, layoutParams.height)
                                    .centerCrop()
                                    .into(pictureImageView);
                        } else {
                            pictureImageView.setImageDrawable(null);
                        }
                    } else {
                        ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                        layoutParams.height = cellSize * 2;
                        float scale = layoutParams.height * 1.0f / inJustDecodeBounds[1] * 1.0f;
                        layoutParams.width = (int) (inJustDecodeBounds[0] * scale);
                        pictureImageView.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams mark = maskView.getLayoutParams();
                        mark.width = layoutParams.width;
                        mark.height = layoutParams.height;
                        maskView.setLayoutParams(mark);
                        File file = new File(path);
                        if (file.exists()) {
                            Glide.with(getContext())
                                    .load(file)
                                    .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                                    .override(layoutParams.width, layoutParams.height)
                                    .centerCrop()
                                    .into(pictureImageView);
                        } else {
                            pictureImageView.setImageDrawable(null);
                        }
                    }
                    pictureImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                            LargeImagePreviewActivity.openActivity(getCurrentActivity(), picturePath, 0);
                        }
                    });
                } else {
                    // Pending rows read the first upload-source picture. Whether it exists is only
                    // logged.
                    String path = feed.getNeedUploadPictures().get(0);
                    if (!new File(path).exists()) {
                        Log.e("文件不存在", "++++++++++++=" + path);
                    } else {
                        Log.e("文件存在", "++++++++++++=" + path);
                    }
                    int[] inJustDecodeBounds = BitmapUtil.inJustDecodeBounds(path);
                    if (inJustDecodeBounds[0] > inJustDecodeBounds[1]) {
                        ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                        layoutParams.width = cellSize * 2;
                        float scale = layoutParams.width * 1.0f / inJustDecodeBounds[0] * 1.0f;
                        layoutParams.height = (int) (inJustDecodeBounds[1] * scale);
                        pictureImageView.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams mark = maskView.getLayoutParams();
                        mark.width = layoutParams.width;
                        mark.height = layoutParams.height;
                        maskView.setLayoutParams(mark);
                        Glide.with(getContext())
                                .load(new File(path))
                                .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                                .override(layoutParams.width, layoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                    } else {
                        ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                        layoutParams.height = cellSize * 2;
                        float scale = layoutParams.height * 1.0f / inJustDecodeBounds[1] * 1.0f;
                        layoutParams.width = (int) (inJustDecodeBounds[0] * scale);
                        pictureImageView.setLayoutParams(layoutParams);

                        ViewGroup.LayoutParams mark = maskView.getLayoutParams();
                        mark.width = layoutParams.width;
                        mark.height = layoutParams.height;
                        maskView.setLayoutParams(mark);
                        Glide.with(getContext())
                                .load(new File(path))
                                .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                                .override(layoutParams.width, layoutParams.height)
                                .centerCrop()
                                .into(pictureImageView);
                    }
                    pictureImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picturePath = (ArrayList<String>) feed.getNeedUploadPictures();
                            LargeImagePreviewActivity.openActivity(getCurrentActivity(), picturePath, 0);
                        }
                    });
                }
            }
        }

        /**
         * Handles rows whose video flag is "1". Pending rows show the cover from the source file
         * with no disk cache and play the source video. Posted rows request the cover download and
         * play the downloaded video, or start downloading it on first tap and show a progress
         * ring.
         */
        private class VideoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_video;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getVideo());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, int position) {
                feed.setMID(MID);
                bindTimeAndStatus(holder, feed, position);
                bindWords(holder, feed, position);

                final ImageView playBackImageView = holder.getView(R.id.image_feed_video_playback);
                ImageView videoCoverImageView = holder.getView(R.id.image_feed_video_cover);
                final CircleProgressBar circleProgressBar = holder.getView(R.id.progressbar_video_download);
                FontTextView timeTextView = holder.getView(R.id.text_feed_video_time);
                if (feed.isCache() || feed.isPartCache() || feed.isEdit()) {
                    Glide.with(mContext)
                            .load(new File(feed.getNeedUploadVideoCoverPath()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(videoCoverImageView);
                    playBackImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoPlayerActivity.openActivity(getActivity(), feed.getNeedUploadVideoPath());
                        }
                    });
                } else {
                    FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactorys(
                            feed, getCurrentStory().getUID(), Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND
                    ));
                    Glide.with(mContext)
                            .load(new File(feed.getLoadVideoCoverPaths(getCurrentStory().getUID())))
                            .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(videoCoverImageView);
                    playBackImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (feed.isLoadVideoExist(getCurrentStory().getUID())) {
                                VideoPlayerActivity.openActivity(getActivity(), feed.getLoadVideoPaths(getCurrentStory().getUID()));
                            } else {
                                FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactoryss(feed, Constants.CMD.FILE_TYPE_VIDEO,
                                        getCurrentStory().getUID()));
                                playBackImageView.setVisibility(View.GONE);
                                circleProgressBar.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                // When the video is already downloaded, the play button and its duration show.
                // Otherwise the ring shows FileLoader's progress for the load path.
                if (feed.isLoadVideoExist(getCurrentStory().getUID())) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadVideoPath())));
                    Log.e("时间====", "+++++++++++" + Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadVideoPath())));
                } else {
                    circleProgressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadVideoPath()));
                    timeTextView.setText("");
                }
            }
        }

        /**
         * Handles rows whose audio flag is "1". Tapping the playing row pauses it, and tapping
         * another row stops the current clip and plays or resumes this one. Posted rows without a
         * downloaded file start the download instead.
         */
        private class AudioItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_audio;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getAudio());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMID(MID);
                bindTimeAndStatus(holder, feed, position);
                bindWords(holder, feed, position);
                final ImageView audioImageView = holder.getView(R.id.image_feed_audio);
                final CircleProgressBar circleProgressBar = holder.getView(R.id.process_bar_audio_download);
                final ImageView playBackImageView = holder.getView(R.id.image_audio_playback);
                final FontTextView timeTextView = holder.getView(R.id.font_text_audio_time);
                ViewGroup.LayoutParams layoutParams = audioImageView.getLayoutParams();
                /**
                 * 高度为可用宽度的0.18倍
                 */
                layoutParams.height = (int) (((DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 32)) * 0.18f));
                audioImageView.setLayoutParams(layoutParams);

                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mCurrentPlayPosition == position) {
                            pausePlayAudioAndResetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                        } else if (feed.isCache() || feed.isPartCache() || feed.isEdit()) {
                            File file = new File(feed.getNeedUploadAudioPath());
                            if (file.exists()) {
                                // Stops another row that is playing or paused before starting.
                                // With row 2 paused, tapping row 5 stops and releases first, while
                                // tapping row 2 again resumes it.
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                        } else {
                            // The first tap on a posted row without its file only starts the
                            // download. A later tap plays it.
                            if (!feed.isLoadAudioExistss(getCurrentStory().getUID())) {
                                FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactoryss(feed, Constants.CMD.FILE_TYPE_AUDIO, getCurrentStory().getUID()));
                                playBackImageView.setVisibility(View.GONE);
                                circleProgressBar.setVisibility(View.VISIBLE);
                            } else {
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                        }
                    }
                });

                if (feed.isLoadAudioExistss(getCurrentStory().getUID())) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    Log.e("时间====", "+++++++++++" + Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadVideoPath())));
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadAudioPath())));
                } else {
                    circleProgressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadAudioPath()));
                }
                // Holders are reused, so rows that are not playing reset their icon and do not
                // show another row's animation.
                if (mCurrentPlayPosition != position) {
                    audioImageView.setImageResource(R.drawable.feed_audio);
                }
            }
        }

        /**
         * Handles text-only rows. Words are set directly, without bindWords' empty check.
         */
        private class TextItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_text;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.isOnlyText();
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                feed.setMID(MID);
                bindTimeAndStatus(holder, feed, position);
                holder.setText(R.id.text_feed_words, feed.getWords());
                Log.e("加载文字", "+++++++++" + feed.getWords());
            }

        }
    }


}
