/*
 * Shows one nearby story: a header with its title, text, author, background and like button, and
 * below it a paged list of the story's slices. Each slice is drawn as text, a photo grid, a single
 * photo, a video or an audio clip. onRequest sends one SLICE_LIST request per page, and the reply
 * returns through onSuccess, onFailure or onTimeout into the base list, which fills the adapter
 * through onRefreshResult or onLoadNextResult. EventBus events keep header counts, download
 * progress and the story background in step with other screens. The proximity sensor switches
 * PlayerManager between speaker and headset mode, while the adapter tracks one playing or paused
 * audio row through MediaController.
 */
package com.lanletix.memo.activity.main;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentListActivity;
import com.lanletix.memo.activity.LargeImageActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.activity.profile.ProfileActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.event.FollowEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.NearbyMemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UserInfoBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.util.CopyUtil;
import com.lanletix.memo.view.CircleProgressBar;
import com.lanletix.memo.view.FontTextView;
import com.lanletix.memo.view.MaskView;
import com.lanletix.memo.widget.CommonGridLayout;
import com.lanletix.memo.widget.FeedTimeView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements IResponseExtension so it can act as the response callback of its own list requests,
 * and SensorEventListener so it can receive proximity readings.
 */
public class NearbySliceFragment extends BaseListFragment<SliceBean> implements IResponseExtension, SensorEventListener {

    @Bind(R.id.rl_nearby_top)
    RelativeLayout mTopView;

    @Bind(R.id.text_category_title)
    TextView mTitleTextView;

    @Bind(R.id.text_category_desc)
    TextView mDescTextView;

    @Bind(R.id.image_button_category_like)
    ImageButton mHeartImageView;
    @Bind(R.id.img_story_background)
    ImageView backgroundImageView;
    @Bind(R.id.circle_image_category_avatar)
    CircleImageView mAvatarImageView;

    @Bind(R.id.image_category_gender)
    ImageView mGenderImageView;

    @Bind(R.id.text_view_category_username)
    TextView mUsernameTextView;

    @Bind(R.id.check_category_direction)
    CheckBox mDirectionCheckbox;

    // 手机距离感应器
    float f_proximiny;
    /**
     * Both are filled in onCreate. The listener is registered in onResume and removed in onPause,
     * so sensor callbacks arrive only while the fragment is resumed.
     */
    SensorManager _sensorManager = null;
    Sensor mProximiny = null;

    /**
     * The story shown by this fragment, read from the "story" argument. Most handlers dereference
     * it without a null check.
     */
    private NearbyMemoFeedBean mMemoFeedBean;

    /**
     * The story goes into the arguments bundle under "story" rather than a field, so onCreate can
     * read it back after the system recreates the fragment.
     */
    public static NearbySliceFragment newInstance(NearbyMemoFeedBean obj) {
        Bundle extras = new Bundle();
        extras.putParcelable("story", obj);

        NearbySliceFragment fragment = new NearbySliceFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so events are delivered for the whole
        // created lifetime, including while the fragment is paused.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("story")) {
            mMemoFeedBean = getArguments().getParcelable("story");
        }
        // 获取传感器管理器
        _sensorManager = (SensorManager) getCurrentActivity().getSystemService(getCurrentActivity().SENSOR_SERVICE);
        // 获取距离传感器
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // PlayerManager is initialised before any audio row can play, so onSensorChanged can
        // switch its output mode.
        PlayerManager.getManager().init(getContext());
    }

    // 接收传感器的数值
    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] is the measured distance. It is compared with the sensor's maximum range, so a
        // reading equal to the maximum counts as nothing near the phone.
        f_proximiny = event.values[0];
        System.out.println("f_proximiny=" + f_proximiny + " | " + mProximiny.getMaximumRange());
        System.out.println("isPlay isPlay " + MediaController.isPlay());
        
        // Nothing near always switches to speaker mode. Something near switches to headset mode
        // only while MediaController reports playback, so covering the sensor while idle changes
        // nothing.
        if (f_proximiny >= mProximiny.getMaximumRange()) {
        	 PlayerManager.getManager().changeToSpeakerMode();
        } else {
        	 if(MediaController.isPlay()){
            	 PlayerManager.getManager().changeToHeadsetMode();           
            }
        }
        
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onResume() {
        super.onResume();
        // 注册距离传感器
        _sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops and releases any playing audio slice and resets its row before the fragment leaves
        // the screen.
        myFeedAdapter.stopCurrentPlay();
        // 取消注册传感器
        _sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowEvent(FollowEvent event) {
        // Only a follow change for this story's author updates the cached follower count; events
        // for other users are ignored.
        if (event.UID.equals(mMemoFeedBean.getUserInfo().getUID())) {
            mMemoFeedBean.getUserInfo().setFollowedNum(event.followedNum);
        }
    }

    @Subscribe
    public void onFileLoadEvent(FileLoadEvent event) {
        // Both branches require the file to belong to this story, with MID and UID matching. A
        // story background download reaching 100 redraws the header and posts event 32. Any other
        // progress report for the story, including background progress below 100, refreshes the
        // list only at values divisible by 8 or above 90. For example, 16 and 91 refresh but 17
        // does not, which limits how often every row rebinds.
        if (String.valueOf(event.fileHeader.getMID()).equals(mMemoFeedBean.getNodeInfo().getMID()) &&
                String.valueOf(event.fileHeader.getUID()).equals(mMemoFeedBean.getNodeInfo().getUID())
                && event.fileHeader.getType() == Constants.CMD.FILE_TYPE_STORY_BACKGROUND && event.progress == 100) {
            UserService.loadStoryBackground(backgroundImageView, mMemoFeedBean.getNodeInfo());
            EventBus.getDefault().post(new BaseEvent(32, null));
        } else if (String.valueOf(event.fileHeader.getMID()).equals(mMemoFeedBean.getNodeInfo().getMID()) &&
                String.valueOf(event.fileHeader.getUID()).equals(mMemoFeedBean.getNodeInfo().getUID())
                && (event.progress % 8 == 0 || event.progress > 90)) {
            myFeedAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public boolean refreshEnable() {
        // Pull-to-refresh is turned off for this list.
        return false;
    }

    /**
     * One handler serves the four click targets wired by the binder. The comment button opens the
     * comment list with a trailing argument of 1, and the person row and the avatar both open the
     * author's profile.
     */
    @OnClick({R.id.image_button_category_comment, R.id.rl_nearby_category_person, R.id.circle_image_category_avatar, R.id.image_button_category_like})
    @Override
    public void onViewClick(View v) {
        if (v.getId() == R.id.image_button_category_comment) {
            CommentListActivity.openActivity(getActivity(),
                    UserService.getInstance(getContext()).getUID(), mMemoFeedBean.getNodeInfo(), 1);
        } else if (v.getId() == R.id.rl_nearby_category_person) {
            ProfileActivity.openActivity(getActivity(),
                    UserService.getInstance(getContext()).getUID(), mMemoFeedBean.getUserInfo());
        } else if (v.getId() == R.id.image_button_category_like) {
            // A like is sent only when the story is not already marked liked locally. The server
            // may still refuse it, which handleLikeResult reports.
            if (!mMemoFeedBean.getNodeInfo().isThumbup()) {
                sendThumpUpRequest();
            }
        } else if (v.getId() == R.id.circle_image_category_avatar) {
            ProfileActivity.openActivity(getActivity(),
                    UserService.getInstance(getContext()).getUID(), mMemoFeedBean.getUserInfo());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActionEvent(BaseEvent event) {
        // Only event code 22 is treated as carrying an ActionUpdate, and the cast relies on that
        // pairing. An update is applied only when both MID and UID match this story. Type 1
        // replaces the comment count with Number, Type 2 replaces the like count, and other types
        // are ignored.
        if (event.getEventCode() == 22) {
            BaseEvent.ActionUpdate actionUpdate = (BaseEvent.ActionUpdate) event.getEventObj();
            if (actionUpdate.MID.equals(mMemoFeedBean.getNodeInfo().getMID())
                    && actionUpdate.UID.equals(mMemoFeedBean.getNodeInfo().getUID())) {
                if (actionUpdate.Type == 1) {
                    mMemoFeedBean.getNodeInfo().setCommentNum(actionUpdate.Number);
                } else if (actionUpdate.Type == 2) {
                    mMemoFeedBean.getNodeInfo().setThumbupNum(actionUpdate.Number);
                }
            }
        }
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_nearby_feed;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        ButterKnife.bind(this, parentView);

        ViewGroup.LayoutParams layoutParams = mTopView.getLayoutParams();
        // The header height is 40% of the screen width; for example, a 1080 px wide screen gives
        // 432 px.
        layoutParams.height = (int) (DimenUtility.getScreenWidth(getContext()) * 0.4f);
        mTopView.setLayoutParams(layoutParams);

        // Without a story, the header keeps the texts and images from the layout.
        if (mMemoFeedBean != null) {
            MemoFeedBean nodeInfo = mMemoFeedBean.getNodeInfo();
            UserInfoBean userInfo = mMemoFeedBean.getUserInfo();
            mUsernameTextView.setText(userInfo.getUserName());
            // A scrolling movement method lets a long story text scroll inside its view instead of
            // being cut off.
            mDescTextView.setVerticalScrollBarEnabled(true);
            mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
            mDescTextView.setText(nodeInfo.getWords());
            mTitleTextView.setText(nodeInfo.getNodeName());
            UserService.loadUserAvatar(mAvatarImageView, mMemoFeedBean.getUserInfo());
            UserService.loadUserGender(mGenderImageView, userInfo);
            // The heart shows whether the story was already liked. handleLikeResult switches it to
            // the yellow heart after a successful like.
            mHeartImageView.setImageResource(nodeInfo.isThumbup() ? R.drawable.yellow_heart : R.drawable.icon_thumbup_button);
        }
        // Toggling the direction reverses the slices already loaded instead of asking the server
        // again. onRequest reads the same checkbox, so later pages are requested in the new
        // direction.
        mDirectionCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                List<SliceBean> datas = myFeedAdapter.getDatas();
                List<SliceBean> newData = new ArrayList<>();
                for (int i = datas.size() - 1; i >= 0; i--) {
                    newData.add(datas.get(i));
                }
                myFeedAdapter.refreshData(newData);
            }
        });

        tryReloadStoryBackground();
    }

    /**
     * First draws whatever background is available now. For a story with its own background, it
     * then evicts the cached image, deletes the local file and downloads it again. When that
     * download reports 100, onFileLoadEvent draws the fresh image.
     */
    private void tryReloadStoryBackground() {
        UserService.loadStoryBackground(backgroundImageView, mMemoFeedBean.getNodeInfo());
        if (mMemoFeedBean != null && mMemoFeedBean.getNodeInfo().isSetupBackground()) {
            ImageCache.getInstance().remove(mMemoFeedBean.getNodeInfo().getLoadBackgroundPath());
            String loadBackgroundPath = mMemoFeedBean.getNodeInfo().getLoadBackgroundPath();
            File file = new File(loadBackgroundPath);
            if (file.exists()) {
                file.delete();
            }
            FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactory(mMemoFeedBean.getNodeInfo(), Constants.CMD.FILE_TYPE_STORY_BACKGROUND));
        }
    }

    private void sendThumpUpRequest() {
        // The progress indicator stays up until the LIKE request answers; both callbacks dismiss
        // it.
        showProgress();
        Log.i("TAG", "memo:" + mMemoFeedBean.toString());
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.LIKE)
                .setParamter("UID", UserService.getInstance(getContext()).getUID())
                .setParamter("PUID", mMemoFeedBean.getNodeInfo().getUID())
                .setParamter("MID", mMemoFeedBean.getNodeInfo().getMID())
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The reply is parsed into a BaseBean, whose success flag and status
                        // decide what handleLikeResult shows.
                        BaseBean baseBean = JsonParse.getBaseBean(null, object.toString());
                        handleLikeResult(baseBean);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        dismissProgress();
                    }
                }).build());
    }

    /**
     * On success, the local like count is increased and the new number is posted as an event-22
     * ActionUpdate, which this fragment's own onActionEvent also receives. The story is then
     * marked liked and the heart turns yellow. On refusal, status "2" shows an already-liked
     * message and any other status shows a generic failure toast.
     */
    private void handleLikeResult(BaseBean baseBean) {
        if (baseBean.isSuccess()) {
            String number = mMemoFeedBean.getNodeInfo().performThumbNumAdd();
            BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(mMemoFeedBean.getNodeInfo()
                    .getUID(), mMemoFeedBean.getNodeInfo().getMID(), 2,
                    5, number);
            EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            mMemoFeedBean.getNodeInfo().setThumbupOK();
            mHeartImageView.setImageResource(R.drawable.yellow_heart);
        } else {
            if (baseBean.getStatus().equals("2")) {
                showToast("你已经点过赞了!");
            } else {
                showToast("点赞失败");
            }
        }
    }


    /**
     * Builds one SLICE_LIST page request with the story's UID and MID, a Direction of "1" when the
     * checkbox is checked and "0" otherwise, and RSID as the cursor. Page 1 always sends "0".
     * Later pages send the SID of the last slice shown, or "0" for an empty list; for example,
     * page 2 after slices 40, 39 and 38 sends RSID 38.
     */
    @Override
    public void onRequest(int page) {
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", mMemoFeedBean.getNodeInfo().getUID());
        params.put("MID", mMemoFeedBean.getNodeInfo().getMID());
        params.put("Direction", mDirectionCheckbox.isChecked() ? "1" : "0");
        List<SliceBean> dataList = myFeedAdapter.getDatas();
        if (page > 1) {
            String RSID = "0";
            if (dataList != null && dataList.size() > 0) {
                RSID = dataList.get(dataList.size() - 1).getSID();
            }
            params.put("RSID", RSID);
        } else {
            params.put("RSID", "0");
        }
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.SLICE_LIST)
                .setParamter(params).setTag(this).setResponse(this).build());
    }

    @Override
    public void onTimeout() {
        // Timeouts and failures are both reported to the base list as the same request error.
        notifyRequestError();
    }

    @Override
    public void onSuccess(Object object) {
        // Slices are parsed from the "SliceNodes" array of the reply and passed to
        // deliveryRequestResult. onRefreshResult then replaces the adapter data, and
        // onLoadNextResult appends to it.
        deliveryRequestResult(JsonParse.getSlice(object.toString(), "SliceNodes"));
    }

    @Override
    public void onFailure(int errorCode, String errorMsg) {
        notifyRequestError();
    }

    @Override
    public void onRefreshResult(List<SliceBean> data) {
        myFeedAdapter.refreshData(data);
    }

    @Override
    public void onLoadNextResult(List<SliceBean> data) {
        myFeedAdapter.appendData(data);
    }

    /**
     * Created in onObtainListAdapter. onPause, onRequest, the direction toggle and onFileLoadEvent
     * all use it.
     */
    private MyFeedAdapter myFeedAdapter;

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Starts with an empty list, so getDatas, refreshData and appendData have a list to work
        // on before the first page arrives.
        myFeedAdapter = new MyFeedAdapter(getContext(), new ArrayList<>());
        return myFeedAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        return new DividerItemDecoration(getContext(), getResources().getDrawable(R.drawable.shape_slice_list_divider), 1);
    }

    @Override
    protected void initData() {

    }


    /**
     * Picks one of five delegates for each slice and owns the audio playback state.
     * mCurrentPlayPosition is the adapter position now playing and mCurrentPausePosition the one
     * paused, each -1 when there is none. The three view fields point at the views of the last row
     * started, so that row can be reset when playback stops or another row starts.
     */
    public class MyFeedAdapter extends MultiItemTypeAdapter<SliceBean> {
        private ImageView mCurrentAnimationView;
        private ImageView mCurrentPlayView;
        private FontTextView mTimeTextView;
        private int mCurrentPlayPosition = -1;
        private int mCurrentPausePosition = -1;


        public MyFeedAdapter(Context context, List<SliceBean> datas) {
            super(context, datas);
            addItemViewDelegate(new TextItemDelegate());
            addItemViewDelegate(new PhotoItemDelegate());
            addItemViewDelegate(new SinglePhotoItemDelegate());
            addItemViewDelegate(new VideoItemDelegate());
            addItemViewDelegate(new AudioItemDelegate());
            // When a clip ends on its own, stopCurrentPlay runs, so the row gets the same reset as
            // an explicit stop.
            mCompletionListener = new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
        }

        /**
         * Resets the views remembered by the last startPlayAudioAndSetStatus call. A stop with
         * nothing playing still pauses and releases MediaController and clears both positions.
         */
        private void stopCurrentPlay() {
            SliceBean sliceBean = null;
            if (mCurrentPlayPosition >= 0) {
                sliceBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView, sliceBean);
        }


        private MediaPlayer.OnCompletionListener mCompletionListener;

        /**
         * Pauses and then releases the player, so the next start plays a fresh file. The animated
         * icon is stopped and replaced by the static one, the play button reappears with the play
         * icon, and the duration is shown again. Both positions return to -1.
         */
        private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, SliceBean sliceBean) {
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
            if (fontTextView != null) {
                fontTextView.setVisibility(View.VISIBLE);
            }
            mCurrentPlayPosition = -1;
            mCurrentPausePosition = -1;
        }

        /**
         * Unlike a stop, the player is not released, so resume can continue the clip. The play
         * button shows the pause icon, and mCurrentPausePosition remembers the row so the next tap
         * on it resumes rather than restarts.
         */
        private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, int position, SliceBean sliceBean) {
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
            if (fontTextView != null) {
                fontTextView.setVisibility(View.VISIBLE);
            }
            mCurrentPlayPosition = -1;
            mCurrentPausePosition = position;

        }

        /**
         * Remembers this row's views and position for later stops, swaps the icon for the playing
         * animation, and hides the play button and the duration. The drawable set by
         * animation_audio_play is cast directly to AnimationDrawable.
         */
        private void startPlayAudioAndSetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, int position, SliceBean sliceBean) {
            mCurrentAnimationView = animationView;
            mCurrentPlayPosition = position;
            mCurrentPlayView = playImageView;
            mTimeTextView = fontTextView;
            mCurrentAnimationView.setImageResource(R.drawable.animation_audio_play);
            AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
            animation.start();
            mCurrentPlayView.setVisibility(View.GONE);
            fontTextView.setVisibility(View.GONE);

            // A tap on the paused row resumes the existing player. Any other row starts a new clip
            // through mCompletionListener, so its natural end resets the row.
            if (mCurrentPausePosition == position) {
                MediaController.resume();
            } else {
                // 本地待上传的音频优先播放
                String loadFilePath;
                if (!TextUtils.isEmpty(sliceBean.getNeedUploadAudioPath())) {
                    loadFilePath = sliceBean.getNeedUploadAudioPath();
                } else {
                    loadFilePath = sliceBean.getLoadAudioPath();
                }
                MediaController.playSound(loadFilePath, mCompletionListener);
            }

        }

        /**
         * Shared by all five delegates; it sets the time and shows the words view only when the
         * slice has text.
         */
        private void bindTime(ViewHolder holder, SliceBean feed, final int position) {
            FeedTimeView feedTimeView = holder.getView(R.id.feed_time);
            feedTimeView.setTime(feed.getTime());
            if (TextUtils.isEmpty(feed.getWords())) {
                holder.setVisible(R.id.text_nearby_feed_words, false);
            } else {
                holder.setVisible(R.id.text_nearby_feed_words, true);
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
            }
            // A long press copies the text to the clipboard. Returning false leaves the long click
            // unconsumed, so other handling of the gesture still runs.
            holder.setOnLongClickListener(R.id.text_nearby_feed_words, new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CopyUtil.copy(getCurrentActivity(), ((TextView)v).getText().toString());
                    showToast("复制成功");
                    return false;
                }
            });
        }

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
            public void convert(ViewHolder holder, SliceBean feed, int position) {

                // Every delegate copies this story's UID and MID onto the slice before the slice
                // is passed to FileLoader or to screens opened from the row.
                feed.setMemoUID(mMemoFeedBean.getNodeInfo().getUID());
                feed.setMID(mMemoFeedBean.getNodeInfo().getMID());

                bindTime(holder, feed, position);
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
            }
        }

        private class PhotoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                // Two or more pictures use this grid layout; exactly one picture uses
                // SinglePhotoItemDelegate.
                return item.getPictureInteger() >= 2;
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                feed.setMemoUID(mMemoFeedBean.getNodeInfo().getUID());
                feed.setMID(mMemoFeedBean.getNodeInfo().getMID());

                bindTime(holder, feed, position);

                CommonGridLayout gridLayout = holder.getView(R.id.image_wrapper_nearby_feed_picture);
                // Thumbnail downloads are queued on every bind, and the grid is filled from the
                // local thumbnail paths. onFileLoadEvent's list refreshes redraw the grid as files
                // arrive.
                FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                gridLayout.loadImage(feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                int childCount = gridLayout.getChildCount();
                ImageView imageView;
                // Each grid child gets a listener that captures its own index. Tapping the third
                // image opens the large viewer at index 2 over the original-size pictures.
                for (int i = 0; i < childCount; i++) {
                    final int index = i;
                    imageView = (ImageView) gridLayout.getChildAt(i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                            LargeImageActivity.openActivity(getActivity(),
                                    picturePath, mMemoFeedBean.getNodeInfo().isSecurity(), feed, index);
                        }
                    });
                }
            }
        }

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
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                feed.setMemoUID(mMemoFeedBean.getNodeInfo().getUID());
                feed.setMID(mMemoFeedBean.getNodeInfo().getMID());

                bindTime(holder, feed, position);

                ImageView pictureImageView = holder.getView(R.id.image_feed_single_picture);
                MaskView maskView = holder.getView(R.id.mask_view_single);
                FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                // The cell size is one third of the screen width less 110 dp, and the single
                // picture spans two cells along its longer side. Example: a 1080 px screen at
                // density 3 gives (1080 - 330) / 3 = 250, so the long side is 500 px.
                int cellSize = (DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 110)) / 3;
                String path = feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB).get(0);
                // Index 0 of the result is used as the width and index 1 as the height.
                int[] inJustDecodeBounds = BitmapUtil.inJustDecodeBounds(path);
                // Wider than tall fixes the width and scales the height. For example, 800 x 600
                // gets width 500, scale 0.625 and height 375. Otherwise, as in the else branch,
                // 600 x 800 gets height 500 and width 375. In both cases the mask view is sized to
                // match the picture.
                if (inJustDecodeBounds[0] > inJustDecodeBounds[1]) {
                    ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                    layoutParams.width = cellSize * 2;
                    float scale = layoutParams.width * 1.0f / inJustDecodeBounds[0] * 1.0f;
                    layoutParams.height = (int) (inJustDecodeBounds[1] * scale);
                    pictureImageView.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams maskLayoutParams = maskView.getLayoutParams();
                    maskLayoutParams.width = layoutParams.width;
                    maskLayoutParams.height = layoutParams.height;
                    maskView.setLayoutParams(maskLayoutParams);
                    // Glide loads the thumbnail only when it is on disk, resized to the computed
                    // box and keyed by the user's cache signature. A missing file clears the
                    // image, so a recycled row does not show another slice's picture.
                    if (new File(path).exists()) {
                        Glide.with(getContext()).load(new File(path)).signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature())).override(layoutParams.width, layoutParams.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                    layoutParams.height = cellSize * 2;
                    float scale = layoutParams.height * 1.0f / inJustDecodeBounds[1] * 1.0f;
                    layoutParams.width = (int) (inJustDecodeBounds[0] * scale);
                    pictureImageView.setLayoutParams(layoutParams);
                    ViewGroup.LayoutParams maskLayoutParams = maskView.getLayoutParams();
                    maskLayoutParams.width = layoutParams.width;
                    maskLayoutParams.height = layoutParams.height;
                    maskView.setLayoutParams(maskLayoutParams);
                    if (new File(path).exists()) {
                        Glide.with(getContext()).load(new File(path)).signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature())).override(layoutParams.width, layoutParams.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                }
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                        LargeImageActivity.openActivity(getActivity(),
                                picturePath, mMemoFeedBean.getNodeInfo().isSecurity(), feed, 0);
                    }
                });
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
                // Chosen when the slice's video flag is the string "1".
                return "1".equals(item.getVideo());
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                feed.setMemoUID(mMemoFeedBean.getNodeInfo().getUID());
                feed.setMID(mMemoFeedBean.getNodeInfo().getMID());

                bindTime(holder, feed, position);

                ImageView videoCover = holder.getView(R.id.image_nearby_feed_video_cover);
                final ImageView playBackImageView = holder.getView(R.id.image_narby_feed_video_playback);
                final CircleProgressBar progressBar = holder.getView(R.id.progressbar_nearby_video_download);
                FontTextView timeTextView = holder.getView(R.id.text_nearby_feed_video_time);

                // The cover is queued for download and drawn from its local path right away. Disk
                // caching is off, so Glide reads the file again on later binds.
                FileLoader.ImageRequest imageRequest = FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
                FileLoader.getInstance(getContext()).loadImage(imageRequest);
                Glide.with(mContext).load(new File(feed.getLoadVideoCoverPath())).signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature())).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoCover);

                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                final File loadVideoFile = new File(feed.getLoadVideoPath());

                // Tapping play opens the player when the video is on disk. Otherwise it starts the
                // download and swaps the play button for the progress ring.
                playBackImageView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (loadVideoFile.exists()) {
                            VideoPlayerActivity.openActivity(getActivity(), feed.getLoadVideoPath());
                        } else {
                            FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactory(feed,
                                    Constants.CMD.FILE_TYPE_VIDEO));
                            playBackImageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // The order matters. First, a download in progress shows the ring with its current
                // progress. Then a finished file overrides that with the play button and the
                // duration read from the file.
                if (FileLoader.getInstance(mContext).isContain(feed.getLoadVideoPath())) {
                    playBackImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadVideoPath()));
                } else {
                    playBackImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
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

        /**
         * 音频
         */
        private class AudioItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_audio;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getAudio());
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, final int position) {
                feed.setMemoUID(mMemoFeedBean.getNodeInfo().getUID());
                feed.setMID(mMemoFeedBean.getNodeInfo().getMID());

                bindTime(holder, feed, position);

                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                final ImageView audioImageView = holder.getView(R.id.image_nearby_feed_audio);
                final CircleProgressBar circleProgressBar = holder.getView(R.id.process_bar_nearby_audio_download);
                final ImageView playBackImageView = holder.getView(R.id.image_nearby_audio_playback);
                final FontTextView timeTextView = holder.getView(R.id.font_text_nearby_audio_time);

                ViewGroup.LayoutParams layoutParams = audioImageView.getLayoutParams();
                // The audio bar height is 18% of the screen width less 32 dp; for example, (1080 -
                // 96) * 0.18 = 177 px on a 1080 px screen at density 3.
                layoutParams.height = (int) ((DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 32)) * 0.18f);
                audioImageView.setLayoutParams(layoutParams);

                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the row that is playing pauses it and ends the handler.
                        if (mCurrentPlayPosition == position) {
                            pausePlayAudioAndResetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            return;
                        }
                        // A slice still cached locally, fully or partly, plays from its upload
                        // path and never downloads. If that file is gone, the tap does nothing.
                        if (feed.isCache() || feed.isPartCache()) {
                            File file = new File(feed.getNeedUploadAudioPath());
                            if (file.exists()) {
                                // Before starting, anything playing on another row, or paused on
                                // another row, is stopped. A pause on this same row is kept so
                                // that start can resume it.
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                            return;
                        }
                        // A slice without its audio file on disk starts the download and shows the
                        // progress ring. A tap after the file exists plays it.
                        if (!feed.isLoadAudioExists()) {
                            FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_AUDIO));
                            playBackImageView.setVisibility(View.GONE);
                            circleProgressBar.setVisibility(View.VISIBLE);
                        } else {
                            if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                stopCurrentPlay();
                            }
                            startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                        }
                    }
                });
                // With the file present, the duration is read from it. Otherwise the ring shows
                // the loader's current progress for that path.
                if (feed.isLoadAudioExists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadAudioPath())));
                } else {
                    circleProgressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadAudioPath()));
                }
                // Rebinding leaves the playing row's animation alone. Every other row gets its
                // duration back and the static icon, which clears any animation a recycled view
                // still carries.
                if (mCurrentPlayPosition == position) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    audioImageView.setImageResource(R.drawable.feed_audio);
                }

            }
        }
    }
}
