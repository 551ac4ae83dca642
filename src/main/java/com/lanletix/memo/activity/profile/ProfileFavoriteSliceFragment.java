/*
 * Shows one story's header and its list of slices, where each slice is text, pictures, a video or
 * an audio clip. The story and its MID come in through the arguments set by newInstance, and
 * onCreate reads them before initView binds the views and fills the header. Pages of slices come
 * from a network request whose response callbacks are this fragment itself, and EventBus events
 * update the story, insert new slices, force a refresh or adjust counts. The inner adapter chooses
 * a row layout per slice and holds one audio playback state shared by all audio rows. While the
 * fragment is resumed, the proximity sensor moves audio output between the speaker and the
 * earpiece.
 */
package com.lanletix.memo.activity.profile;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.ItemViewDelegate;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.LargeImageActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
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

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile my favorite slice
 *
 */
public class ProfileFavoriteSliceFragment extends BaseListFragment<SliceBean> implements IResponseExtension, IStoryView,SensorEventListener {

    public static final String TAG = "ProfileFavoriteSliceFragment";

    /**
     * The story id taken from the arguments. It is sent as the MID parameter of slice list
     * requests, and getMID compares it against downloaded file headers.
     */
    private String MID;
    /**
     * The story shown in the header. Each row bind stamps its UID and MID onto the slice being
     * drawn, and a matching code 9 event replaces it.
     */
    private MemoFeedBean mStory;
    /**
     * Created in onObtainListAdapter and used by onPause, the direction toggle, the event handlers
     * and paging. Those paths assume the list has already been set up.
     */
    private MyFeedAdapter myFeedAdapter;
    private Logger logger = Logger.getLogger(ProfileFavoriteSliceFragment.class);
    @Bind(R.id.text_category_title)
    TextView mTitleTextView;
    @Bind(R.id.text_category_desc)
    TextView mDescTextView;
    @Bind(R.id.image_button_category_like)
    ImageButton mHeartImageView;
    @Bind(R.id.image_category_cover)
    ImageView mCoverImageView;
    @Bind(R.id.check_category_direction)
    FrameLayout mDirectionCheckbox;
    @Bind(R.id.image_category_direction)
    ImageView mDirectionImage;
    @Bind(R.id.ll_comment_like_container)
    LinearLayout mCommentLikeContainer;
    @Bind(R.id.image_story_upload)
    ImageView mStoryUploadActionImageView;
    @Bind(R.id.fl_category_edit)
    FrameLayout mEditActionView;
    /**
     * Set by the direction box. It picks the arrow icon and the Direction parameter of later
     * requests, with "1" when set and "0" otherwise. It is not reset when setupView runs again.
     */
    private boolean isDirectionChecked;
    private List<SliceBean> mWaitUploadSLiceBean = new ArrayList<>();


    /**
     * 传故事的MID和故事对象过来
     */

    public static ProfileFavoriteSliceFragment newInstance(String MID, MemoFeedBean story) {
        // onCreate reads these values back only when the MID key is present, so a fragment built
        // any other way has no story.
        Bundle extras = new Bundle();
        extras.putString("MID", MID);
        extras.putParcelable("story", story);
        ProfileFavoriteSliceFragment fragment = new ProfileFavoriteSliceFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with unregister in onDestroy, so events keep arriving while
        // the fragment is paused.
        EventBus.getDefault().register(this);
        // The story is read only together with the MID key; without that key, MID and mStory both
        // stay null.
        if (getArguments() != null && getArguments().containsKey("MID")) {
            MID = getArguments().getString("MID");
            mStory = getArguments().getParcelable("story");
        }

        //获取系统sensor服务
        _sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        //获取距离感应器
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        // The player manager is initialised here, before any row can start audio or the sensor can
        // switch the output mode.
        PlayerManager.getManager().init(getContext()); //播放器初始化

    }


    /**
     * Both values are obtained in onCreate. The listener is registered in onResume and removed in
     * onPause, so readings arrive only while the fragment is resumed.
     */
    SensorManager _sensorManager = null;
    Sensor mProximiny = null;
    /**
     * Reads the distance from values[0]. A reading at or above the sensor's maximum range counts
     * as far and switches to speaker mode. A nearer reading switches to headset mode, but only
     * while audio is playing. Example: with a maximum range of 5, a reading of 5 selects the
     * speaker, and a reading of 0 selects headset mode if a clip plays.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        System.out.println("f_proximiny="+f_proximiny+" | "+mProximiny.getMaximumRange());

        System.out.println("isPlay isPlay "+MediaController.isPlay());

        if (f_proximiny >= mProximiny.getMaximumRange()) {
            PlayerManager.getManager().changeToSpeakerMode(); //切换到扬声器模式
        } else {
            if(MediaController.isPlay()){
                PlayerManager.getManager().changeToHeadsetMode(); //播放中切换到听筒模式
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //系统精度变化
    }

    /**
     * Holds the most recent proximity reading written by onSensorChanged.
     */
    float f_proximiny;

    @Override
    public void onResume() {
        super.onResume();
        _sensorManager.registerListener(this,mProximiny,SensorManager.SENSOR_DELAY_NORMAL);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Stops any slice audio and resets that row before leaving, so playback does not continue
        // behind another screen. The sensor is then released.
        myFeedAdapter.stopCurrentPlay();
        _sensorManager.unregisterListener(this);
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Every request built here carries this fragment as its tag, so cancel(this) drops those
        // still pending once the fragment is destroyed.
        NetworkClient.getInstance().cancel(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_feed;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        ButterKnife.bind(this, parentView);
        setupView();
    }

    /**
     * Fills the header from mStory and runs again whenever a code 9 event replaces the story. A
     * cached story, one not yet uploaded, shows the upload icon and hides the comment and like
     * row; an uploaded story shows the reverse. The heart reflects the current like state.
     */
    private void setupView() {
        mEditActionView.setVisibility(View.GONE);
        mDescTextView.setVerticalScrollBarEnabled(true);
        // The movement method lets a long description scroll inside its own TextView instead of
        // growing the header.
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTitleTextView.setText(mStory.getNodeName());
        mDescTextView.setText(mStory.getWords());
        mDirectionCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag, swaps the arrow and reverses the list returned by
                // getDatas in place, then redraws. Example: [A, B, C] becomes [C, B, A]. A later
                // page request also carries the new Direction value.
                isDirectionChecked = !isDirectionChecked;
                mDirectionImage.setImageResource(isDirectionChecked ? R.drawable.forward : R.drawable.backward);
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                Collections.reverse(sliceBeanList);
                myFeedAdapter.notifyDataSetChanged();
            }
        });
        mStoryUploadActionImageView.setVisibility(mStory.isCache() ? View.VISIBLE : View.GONE);
        mCommentLikeContainer.setVisibility(mStory.isCache() ? View.GONE : View.VISIBLE);
        mHeartImageView.setImageResource(mStory.isThumbup() ? R.drawable.yellow_heart : R.drawable.feed_like);

        UserService.loadStoryBackground(mCoverImageView,mStory);

    }

    /**
     * Both header buttons reach this method through the binder's listeners. Comment opens the
     * comment list with the current user's UID and the story. Like sends a request only when the
     * story is not liked yet, so once a like succeeds, further taps do nothing.
     */
    @Override
    @OnClick({R.id.image_button_category_comment, R.id.image_button_category_like})
    public void onViewClick(View v) {
        if (R.id.image_button_category_comment == v.getId()) {
            CommentListActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), mStory, 1);
        } else if (R.id.image_button_category_like == v.getId()) {
            if (!mStory.isThumbup()) {
                sendThumpUpRequest();
            }
        }
    }

    private void sendThumpUpRequest() {
        // The progress indicator shown here is dismissed in both the success and the failure
        // callback.
        showProgress();
        // UID is the current user, PUID the story owner and MID the story. The tag lets onDestroy
        // cancel the request.
        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder().setMessageType(Constants.CMD.LIKE)
                        .setParamter("UID", UserService.getInstance(getContext()).getUID())
                        .setParamter("PUID", mStory.getUID())
                        .setParamter("MID", mStory.getMID())
                        .setTag(this)
                        .setResponse(new IResponse() {
                            @Override
                            public void onSuccess(Object object) {
                                dismissProgress();
                                // The raw response text is parsed into a BaseBean whose success
                                // flag and status decide the outcome in handleLikeResult.
                                BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                                handleLikeResult(baseBean);
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();

                            }
                        })
                        .build()
        );
    }

    /**
     * On success it increments the story's like count and posts a code 22 event carrying the
     * story's UID, MID and new count to every subscriber, including this fragment's onBaseEvent.
     * It then marks the story liked and switches the heart icon. Status "2" is reported as already
     * liked; any other result shows a failure toast.
     */
    private void handleLikeResult(BaseBean baseBean) {
        if (baseBean.isSuccess()) {
            /**
             * 更新点赞数
             */
            String number = mStory.performThumbNumAdd();

            BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(mStory.getUID(), mStory.getMID(), 2, 5, number);
            EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            mStory.setThumbupOK();
            mHeartImageView.setImageResource(R.drawable.yellow_heart);
        } else if (baseBean.getStatus().equals("2")) {
            showToast("你已经点过赞了!");
        } else {
            showToast("点赞失败");
        }
    }


    /**
     * Runs on the main thread, so every branch may touch views. Code 9 replaces the story, 26 and
     * 27 insert a new slice, 29 forces a reload, and 22 updates counts. Codes 9, 26, 27 and 22 act
     * only when both UID and MID match the shown story.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBaseEvent(BaseEvent event) {
        if (event.getEventCode() == 9
                && event.getEventObj() instanceof MemoFeedBean) {
            MemoFeedBean eventMemo = (MemoFeedBean) event.getEventObj();
            // Matching on both owner UID and MID keeps updates meant for another story from
            // replacing this header.
            if (eventMemo.getUID().equals(mStory.getUID()) && eventMemo.getMID().equals(mStory.getMID())) {
                mStory = eventMemo;
                setupView();
            }
        } else if (event.getEventCode() == 26) {
            // Codes 26 and 27 carry a SliceBean, and the cast relies on that.
            SliceBean sliceBean = (SliceBean) event.getEventObj();
            if (sliceBean.getMemoUID().equals(mStory.getUID()) && sliceBean.getMID().equals(mStory.getMID())) {
                //添加到列表最前面
                myFeedAdapter.appendData(0, sliceBean);
                myFeedAdapter.notifyDataSetChanged();
            }
        } else if (event.getEventCode() == 27) {
            SliceBean sliceBean = (SliceBean) event.getEventObj();
            if (sliceBean.getMemoUID().equals(mStory.getUID()) && sliceBean.getMID().equals(mStory.getMID())) {
                //添加到最后未上传的之后
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                // Code 27 inserts before the first uploaded slice, that is, after the leading run
                // of cached ones. Example: [cached, cached, uploaded] gives index 2. On an empty
                // or all-cached list the index stays the list size, so the slice goes to the end.
                int targetIndex = sliceBeanList.size();
                for (int i = 0; i < sliceBeanList.size(); i++) {
                    if (!sliceBeanList.get(i).isCache()) {
                        targetIndex = i;
                        break;
                    }
                }
                myFeedAdapter.appendData(targetIndex, sliceBean);
                myFeedAdapter.notifyDataSetChanged();
            }
        } else if (event.getEventCode() == 29) {
            // A code 29 event asks the base list to reload from the first page.
            performForceRefresh();
        }else if(event.getEventCode()==22){
           //更新评论数和点赞数
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            MemoFeedBean memo = getCurrentStory();

            if (!actionUpdate.UID.equals(memo.getUID()) || !actionUpdate.MID.equals(memo.getMID()) || memo == null) {
                return;
            }
            // Type 1 sets the comment count and type 2 the like count; any other type leaves the
            // story unchanged.
            if (1 == actionUpdate.Type) {
                memo.setCommentNum(actionUpdate.Number);
            }else if(2 == actionUpdate.Type){
                memo.setThumbupNum(actionUpdate.Number);
            }

        }
    }

    /**
     * A finished or progressing file download redraws the whole list when its header's MID and
     * UID, compared as strings, match this story. Rows then pick up the new file or progress value
     * on their next bind.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        if (String.valueOf(event.fileHeader.getMID()).equals(getMID()) && String.valueOf(event.fileHeader.getUID()).equals(mStory.getUID())) {
            myFeedAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The base list calls this with the page to load, and the work is handed to
     * sendFetchMemoRequest.
     */
    @Override
    public void onRequest(int page) {
        sendFetchMemoRequest(page);
    }

    /**
     * Offline, or with a story that exists only locally, it ends the loading state without sending
     * anything. Otherwise page 1 sends RSID "0", and later pages send the SID of the last slice in
     * the list, so the next page continues after the current tail. Example: page 2 after a last
     * slice with SID "s9" sends RSID "s9".
     */
    private void sendFetchMemoRequest(int page) {
        if (!NetworkClient.getInstance().isConnection()) {
            notifyReleaseLoading();
        } else if (getCurrentStory().isCache()) { //故事未上传，不能刷新
            notifyReleaseLoading();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("UID", mStory.getUID());
            params.put("MID", MID);
            params.put("Direction", isDirectionChecked ? "1" : "0");
            params.put("RSID", "0");
            if (page > 1) {
                List<SliceBean> datas = myFeedAdapter.getDatas();
                params.put("RSID", datas.get(datas.size() - 1).getSID());
            }
            // The response handler is the fragment itself, so the result arrives in onSuccess,
            // onFailure or onTimeout.
            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder().setMessageType(Constants.CMD.SLICE_LIST)
                            .setParamter(params)
                            .setTag(ProfileFavoriteSliceFragment.this)
                            .setResponse(this)
                            .build());
        }
    }

    /**
     * Refresh results are added after the items already in the list, such as cached slices
     * inserted by events, rather than replacing them.
     */
    @Override
    public void onRefreshResult(List<SliceBean> data) {
        myFeedAdapter.appendData(myFeedAdapter.getDatas().size(), data); //在列表末尾添加下载的
    }

    @Override
    public void onLoadNextResult(List<SliceBean> data) {
        myFeedAdapter.appendData(data);
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        List<SliceBean> dataList = new ArrayList<>();
        myFeedAdapter = new MyFeedAdapter(getContext(), dataList);
        return myFeedAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return new DividerItemDecoration(getContext(), getResources().getDrawable(R.drawable.shape_slice_list_divider), 1);
    }

    @Override
    protected void initData() {

    }

    /**
     * A timeout and a failure both end in notifyRequestError, so the list treats them alike.
     */
    @Override
    public void onTimeout() {
        notifyRequestError();
    }

    /**
     * Slices are parsed from the SliceNodes key of the response before being handed to the base
     * list.
     */
    @Override
    public void onSuccess(Object object) {
        deliveryRequestResult(JsonParse.getSlice(object.toString(), "SliceNodes"));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }

    // IStoryView impl
    @Override
    public MemoFeedBean getCurrentStory() {
        return mStory;
    }

    @Override
    public String getMID() {
        return MID;
    }

    /**
     * Returns null until onObtainListAdapter has created the adapter.
     */
    @Override
    public List<SliceBean> getCurrentSliceBean() {
        return myFeedAdapter != null ? myFeedAdapter.getDatas() : null;
    }

    /**
     * Picks a row layout per slice through five delegates, each keyed on the slice's content.
     * Every audio row shares one playback state: the playing position, the paused position (-1
     * means none) and the views of the playing row, which are kept so that stop can reset them.
     */
    public class MyFeedAdapter extends MultiItemTypeAdapter<SliceBean> {
        private ImageView mCurrentAnimationView;
        private ImageView mCurrentPlayView;
        private FontTextView mTimeTextView;
        private int mCurrentPlayPosition = -1;
        /**
         * When the row being started equals this position, playback resumes instead of loading the
         * file again.
         */
        private int mCurrentPausePosition = -1;
        private MediaPlayer.OnCompletionListener mCompletionListener;

        public MyFeedAdapter(Context context, List<SliceBean> data) {
            super(context, data);
            addItemViewDelegate(new TextItemDelegate());
            addItemViewDelegate(new PhotoItemDelegate());
            addItemViewDelegate(new SinglePhotoItemDelegate());
            addItemViewDelegate(new VideoItemDelegate());
            addItemViewDelegate(new AudioItemDelegate());

            // 监听
            mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
        }

        /**
         * Uses the views saved by startPlayAudioAndSetStatus. With nothing playing, the slice
         * stays null, but the player is still paused and released and any saved views are reset.
         */
        private void stopCurrentPlay() {
            SliceBean sliceBean = null;
            if (mCurrentPlayPosition >= 0) {
                sliceBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView, sliceBean);
        }

        /**
         * 停止播放并且重置状态
         *
         * @param animationView
         * @param playImageView
         * @param fontTextView
         */
        private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, SliceBean sliceBean) {
            // Releasing the player and clearing both positions means the next start loads its file
            // afresh instead of resuming.
            MediaController.pause();
            MediaController.release();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && (drawable instanceof AnimationDrawable)) {
                    ((AnimationDrawable) drawable).stop();
                }
                animationView.setImageResource(R.drawable.feed_audio);
            }
            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.drawable.icon_play_play);
            }
            if (fontTextView != null) {
                fontTextView.setVisibility(View.VISIBLE);
            }
            mCurrentPlayPosition = -1;
            mCurrentPausePosition = -1;
        }

        /**
         * 暂停播放突并且重置状态
         *
         * @param animationView
         * @param playImageView
         * @param fontTextView
         * @param position
         */
        private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, int position, SliceBean sliceBean) {
            // Pauses without releasing, so the player can resume later. It marks this position as
            // paused and none as playing, and the play icon shows the paused image.
            MediaController.pause();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && (drawable instanceof AnimationDrawable)) {
                    ((AnimationDrawable) drawable).stop();
                }
                animationView.setImageResource(R.drawable.feed_audio);
            }
            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
                playImageView.setImageResource(R.drawable.icon_play_pause);
            }
            if (fontTextView != null) {
                fontTextView.setVisibility(View.VISIBLE);
            }
            mCurrentPlayPosition = -1;
            mCurrentPausePosition = position;
        }


        /**
         * 开始播放并且设置状态
         *
         * @param animationView
         * @param playImageView
         * @param fontTextView
         * @param position
         */
        private void startPlayAudioAndSetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, int position, SliceBean sliceBean) {
            // Saves this row's views for later reset, starts the frame animation and hides the
            // play icon and time. If this row is the paused one, playback resumes; otherwise the
            // clip plays from the local upload path when that is set, or else from the downloaded
            // path.
            mCurrentAnimationView = animationView;
            mCurrentPlayPosition = position;
            mCurrentPlayView = playImageView;
            mTimeTextView = fontTextView;
            mCurrentAnimationView.setImageResource(R.drawable.animation_audio_play);
            // The cast relies on animation_audio_play being an animation drawable, which the
            // frames need in order to run.
            AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
            animation.start();
            mCurrentPlayView.setVisibility(View.GONE);
            fontTextView.setVisibility(View.GONE);
            if (mCurrentPausePosition == position) {
                MediaController.resume();
            } else {
                if (!TextUtils.isEmpty(sliceBean.getNeedUploadAudioPath())) {

                    MediaController.playSound(sliceBean.getNeedUploadAudioPath(), mCompletionListener);

                } else {
                    String loadFilePath = sliceBean.getLoadAudioPath();
                    MediaController.playSound(loadFilePath, mCompletionListener);
                }

            }
        }

        /**
         * Every delegate calls this. It sets the slice time, shows the words only when they are
         * non-empty, and copies them on long press. Returning false leaves the long press
         * unconsumed.
         */
        private void bindTime(ViewHolder holder, final SliceBean feed, final int position) {
            FeedTimeView feedTimeView = (FeedTimeView) holder.getView(R.id.feed_time);
            feedTimeView.setTime(feed.getTime());
            if (TextUtils.isEmpty(feed.getWords())) {
                holder.setVisible(R.id.text_nearby_feed_words, false);
            } else {
                holder.setVisible(R.id.text_nearby_feed_words, true);
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
            }
            holder.setOnLongClickListener(R.id.text_nearby_feed_words, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CopyUtil.copy(getCurrentActivity(), ((TextView) v).getText().toString());
                    showToast("复制成功");
                    return false;
                }
            });
        }

        /**
         * Handles slices whose isOnlyText is true. Like every delegate, convert first stamps the
         * story's UID and MID onto the slice.
         */
        private class TextItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_text;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.isOnlyText();
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                if (TextUtils.isEmpty(feed.getWords())) {
                    holder.setVisible(R.id.text_nearby_feed_words, false);
                } else {
                    holder.setVisible(R.id.text_nearby_feed_words, true);
                    holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                }
            }
        }

        /**
         * 照片
         */
        private class PhotoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                // Takes slices with two or more pictures; SinglePhotoItemDelegate handles exactly
                // one.
                return item.getPictureInteger() >= 2;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);
                final CommonGridLayout gridLayout = (CommonGridLayout) holder.getView(R.id.image_wrapper_nearby_feed_picture);
                // Requests the thumbnails before the grid reads their local paths, so rows whose
                // files are still missing are redrawn by onFileLoadEvent when the downloads
                // arrive.
                FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                gridLayout.loadImage(feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                int childCount = gridLayout.getChildCount();   //图片预览
                for (int i = 0; i < childCount; i++) {
                    // Each child's listener captures its own index, so a tap opens the large image
                    // viewer on the matching original picture.
                    final int index = i;
                    ImageView imageView = (ImageView) gridLayout.getChildAt(i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                            LargeImageActivity.openActivity(getActivity(), picturePath, mStory.isSecurity(), feed, index);
                        }
                    });

                }
            }
        }

        /**
         * 单张照片
         */
        private class SinglePhotoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_single_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.getPictureInteger() == 1;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);
                final ImageView pictureImageView = (ImageView) holder.getView(R.id.image_feed_single_picture); //图片
                final MaskView maskView = (MaskView) holder.getView(R.id.mask_view_single);
                FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                // The long side of the picture takes two of three cells across the screen, less
                // 110dp. Example: a 1080 px screen at density 3 gives (1080 − 330) / 3 = 250, so
                // the long side is 500 px.
                int cellSizeWith3 = (DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 110)) / 3;   //图片接近屏幕3分之一宽
                String path = (String) feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB).get(0);
                // Reads the thumbnail bounds, with [0] used as width and [1] as height. A square
                // image falls into the portrait branch, because only a strictly wider image counts
                // as landscape.
                int[] inJustDecodeBounds = BitmapUtil.inJustDecodeBounds(path);
                if (inJustDecodeBounds[0] > inJustDecodeBounds[1]) {
                    ViewGroup.LayoutParams params = pictureImageView.getLayoutParams();
                    //横向
                    params.width = cellSizeWith3 * 2;


                    // The height keeps the aspect ratio of the new width. Example: an 800×600
                    // thumbnail at width 500 gives a ratio of 0.625 and a height of 375.
                    float ji = (1.0f * params.width / inJustDecodeBounds[0]) * 1.0f;
                    params.height = (int) (inJustDecodeBounds[1] * ji);

                    pictureImageView.setLayoutParams(params);
                    //mask

                    ViewGroup.LayoutParams params1 = maskView.getLayoutParams();
                    // The mask is sized to the picture so the overlay covers exactly the image.
                    params1.width = params.width;
                    params1.height = params.height;
                    maskView.setLayoutParams(params1);

                    if (new File(path).exists()) {
                        Glide.with(getContext())
                                .load(new File(path))
                                .override(params.width, params.height)
                                .centerCrop()
                                .into(pictureImageView);
                    } else {
                        // A missing file clears the image, so a recycled row does not keep another
                        // slice's picture.
                        pictureImageView.setImageDrawable(null);
                    }
                } else {
                    //竖向情况
                    ViewGroup.LayoutParams params = pictureImageView.getLayoutParams();
                    params.height = cellSizeWith3 * 2;

                    // Here the height is fixed and the width is scaled. Example: a 600×800
                    // thumbnail at height 500 gives a ratio of 0.625 and a width of 375.
                    float ji = (1.0f * params.height / inJustDecodeBounds[1] * 1.0f);
                    params.width = (int) (inJustDecodeBounds[0] * ji);

                    pictureImageView.setLayoutParams(params);

                    //mask
                    ViewGroup.LayoutParams params1 = maskView.getLayoutParams();
                    params1.width = params.width;
                    params1.height = params.height;
                    maskView.setLayoutParams(params1);

                    if (new File(path).exists()) {
                        Glide.with(getContext())
                                .load(new File(path))
                                .override(params.width, params.height)
                                .centerCrop()
                                .into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                }

                // A single picture always opens the viewer at index 0.
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                        LargeImageActivity.openActivity(getActivity(), picturePath, mStory.isSecurity(),feed, 0);
                    }
                });
            }
        }

        private class AudioItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_audio;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                // Takes slices whose audio flag is the string "1".
                return "1".equals(item.getAudio());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                final ImageView audioImageView = (ImageView) holder.getView(R.id.image_nearby_feed_audio);
                final CircleProgressBar circleProgressBar = (CircleProgressBar) holder.getView(R.id.process_bar_nearby_audio_download);
                final ImageView playBackImageView = (ImageView) holder.getView(R.id.image_nearby_audio_playback);
                final FontTextView timeTextView = (FontTextView) holder.getView(R.id.font_text_nearby_audio_time);

                ViewGroup.LayoutParams layoutParams = audioImageView.getLayoutParams();

                int screenWidth = DimenUtility.getScreenWidth(mContext);

                int mWidth = screenWidth - DimenUtility.dp2px(mContext, 32);  //内容宽度
                // The clip bar spans the content width, the screen less 32dp, and is 18% of it
                // tall. Example: 1080 px at density 3 gives 984 px wide and 177 px tall after
                // truncation.
                int mHeight = (int) (mWidth * 0.18f);

                layoutParams.height = mHeight; //18%
                audioImageView.setLayoutParams(layoutParams);
                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the playing row pauses it. A slice held locally (cached or
                        // partly cached) plays only if its upload file exists. A remote slice
                        // starts a download with a progress ring when its file is missing, and
                        // otherwise plays.
                        if (mCurrentPlayPosition == position) {
                            pausePlayAudioAndResetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                        } else {
                            if (feed.isCache() || feed.isPartCache()) {
                                File file = new File(feed.getNeedUploadAudioPath());
                                if (file.exists()) {
                                    // Stops first when another row plays or a different row is
                                    // paused. A paused row that is the same as this one is left
                                    // alone, so start resumes it.
                                    if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0&&mCurrentPausePosition!=position)) {  //开始之前控制停止状态
                                        stopCurrentPlay();
                                    }
                                    startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                                }
                            } else {

                                    if (!feed.isLoadAudioExists()) {
                                        FileLoader.ImageRequest request = FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_AUDIO);
                                        FileLoader.getInstance(getContext()).loadImage(request);
                                        playBackImageView.setVisibility(View.GONE);
                                        circleProgressBar.setVisibility(View.VISIBLE);
                                    } else {
                                        if (mCurrentPlayPosition >= 0|| (mCurrentPausePosition >= 0&&mCurrentPausePosition!=position)) {  //开始之前控制停止状态
                                            stopCurrentPlay();
                                        }
                                        startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                                    }

                            }
                        }
                    }
                });
                // A downloaded clip shows the play icon and its duration. Otherwise the ring shows
                // the loader's progress for that path.
                if (feed.isLoadAudioExists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadAudioPath())));
                } else {

                    circleProgressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadAudioPath()));
                }
                // Recycled views are reset here: only the playing row hides its time, and every
                // other row drops the animation back to the still icon.
                if (mCurrentPlayPosition == position) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    audioImageView.setImageResource(R.drawable.feed_audio);
                }

            }
        }


        /**
         * 视频
         */
        private class VideoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_video;
            }


            @Override
            public boolean isForViewType(SliceBean item, int position) {
                // Takes slices whose video flag is the string "1".
                return "1".equals(item.getVideo());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {

                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                final ImageView videoCover = (ImageView) holder.getView(R.id.image_nearby_feed_video_cover);
                final ImageView playBackImageView = (ImageView) holder.getView(R.id.image_narby_feed_video_playback);
                final CircleProgressBar progressBar = (CircleProgressBar) holder.getView(R.id.progressbar_nearby_video_download);

                final FontTextView timeTextView = (FontTextView) holder.getView(R.id.text_nearby_feed_video_time);

                // The cover is requested and then read from its file. DiskCacheStrategy.NONE keeps
                // Glide from storing a disk copy, so a cover that arrives later is read from the
                // file on the next bind.
                FileLoader.ImageRequest imageRequest = FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
                FileLoader.getInstance(getContext()).loadImage(imageRequest);
                Glide.with(mContext)
                        .load(new File(feed.getLoadVideoCoverPath()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(videoCover);

                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                // The file object is created at bind time, but its existence is checked on each
                // tap, so a video downloaded in the meantime opens directly.
                final File loadVideoFile = new File(feed.getLoadVideoPath());
                playBackImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An existing file opens the player. Otherwise the tap starts a download
                        // and swaps the play icon for the progress ring.
                        if (loadVideoFile.exists()) {
                            //打开活动
                            VideoPlayerActivity.openActivity(getActivity(), feed.getLoadVideoPath());
                        } else {
                            //开始下载
                            FileLoader.ImageRequest request = FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_VIDEO);
                            FileLoader.getInstance(getContext()).loadImage(request);
                            playBackImageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // While the loader still tracks the path, the row shows the download progress
                // instead of the play icon.
                if (FileLoader.getInstance(mContext).isContain(feed.getLoadVideoPath())) {
                    playBackImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadVideoPath()));
                } else {
                    playBackImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                // A downloaded file overrides the progress state set above and shows the play icon
                // with the video's duration. Without the file, the time text is cleared.
                if (loadVideoFile.exists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadVideoPath())));
                } else {
                    timeTextView.setText("");
                }
            }
        }
    }


    private void playAudio(ImageView imageView) {
        imageView.setImageResource(R.drawable.animation_audio_play);
        AnimationDrawable animationDrawable = (AnimationDrawable) imageView.getDrawable();
        animationDrawable.start();
    }

    private void pauseAudio(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        imageView.setImageResource(R.drawable.feed_audio);
    }

}
