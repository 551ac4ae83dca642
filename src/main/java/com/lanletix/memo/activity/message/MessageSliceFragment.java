/*
 * Shows one story's slices as a list inside the base list fragment. The header views show the
 * story passed in the arguments, and onRequest pages slices from the server using a cursor and a
 * direction flag. The inner adapter renders each slice as text, a photo grid, a single photo, a
 * video or audio. Rows start file downloads, and matching FileLoadEvents on EventBus redraw the
 * list. Audio playback state lives in the adapter, and the proximity sensor, listened to only
 * between onResume and onPause, switches audio routing. Liking the story sends a request and, on
 * success, posts an update event.
 */
package com.lanletix.memo.activity.message;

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
import com.lanletix.memo.activity.post.ModifyStoryActivity;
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
 * IResponseExtension receives the slice-list replies directly (onSuccess, onFailure, onTimeout).
 * IStoryView exposes the current story, MID and slices. SensorEventListener receives the proximity
 * readings.
 */
public class MessageSliceFragment extends BaseListFragment<SliceBean> implements IResponseExtension, IStoryView
                                                                                        , SensorEventListener {

    public static final String TAG = MessageSliceFragment.class.getSimpleName();
    private Logger  logger = Logger.getLogger(MessageSliceFragment.class);
    /**
     * Story id taken from the arguments; it is sent as MID in both the like request and the
     * slice-list request.
     */
    private String MID              ;
    /**
     * Order flag toggled by the direction checkbox. false is sent as Direction "0" and true as
     * "1".
     */
    private boolean isDirectionChecked;

    @Bind(R.id.text_category_title)
    TextView         mTitleTextView;
    @Bind(R.id.text_category_desc)
    TextView         mDescTextView;
    @Bind(R.id.text_category_edit)
    TextView         mEditActionTextView;
    @Bind(R.id.image_category_cover)
    ImageView        mCoverImageView;
    @Bind(R.id.check_category_direction)
    FrameLayout      mDirectionCheckbox;
    @Bind(R.id.image_category_direction)
    ImageView        mDirectionImage;
    @Bind(R.id.ll_comment_like_container)
    LinearLayout     mCommentLikeContainer;
    @Bind(R.id.image_story_upload)
    ImageView        mStoryUploadActionImageView;
    @Bind(R.id.image_button_category_like)
    ImageButton      mHeartImageView;
    @Bind(R.id.fl_group_view)
    FrameLayout      mFlGroupView;
    /**
     * Created in onObtainListAdapter. onPause, the direction toggle and paging beyond page 1 all
     * dereference it, so they rely on that call having happened first.
     */
    private MyFeedAdapter myFeedAdapter;
    private MemoFeedBean mStory;
    /**
     * The story owner's UID, sent as UID in the slice request and as PUID in the like request.
     */
    private String       mCurrentStoryUID;

    /**
     * Both keys are always written here. onCreate relies on this when it reads "story" as soon as
     * it finds "MID".
     */
    public static MessageSliceFragment newInstance(String MID, MemoFeedBean story) {
        Bundle extras = new Bundle();
        extras.putString("MID", MID);
        extras.putParcelable("story", story);
        MessageSliceFragment fragment = new MessageSliceFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so FileLoadEvents reach the fragment for
        // its whole lifetime.
        EventBus.getDefault().register(this);
        if (getArguments() != null && getArguments().containsKey("MID")) {
            MID = getArguments().getString("MID");
            mStory = (MemoFeedBean) getArguments().getParcelable("story");
            mCurrentStoryUID = mStory.getUID();
        }
        // The sensor service and the proximity sensor are looked up once here; listening itself is
        // tied to onResume and onPause.
        sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximiny = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // The player manager is initialised with the context before any row can start playback or
        // switch modes.
        PlayerManager.getManager().init(getContext());
    }
    SensorManager sensorManager = null;
    Sensor mProximiny = null;
    /**
     * Last proximity reading, which Android reports as a distance in centimetres.
     */
    float f_proximiny;
    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];

        System.out.println("f_proximiny=" + f_proximiny + " | " + mProximiny.getMaximumRange());
        System.out.println("isPlay isPlay "+ MediaController.isPlay());
        // A reading at the sensor's maximum range means nothing is close, so output goes to the
        // speaker. A nearer reading switches to headset mode, but only while MediaController
        // reports playback. Example: with a maximum range of 5.0, a reading of 5.0 selects the
        // speaker, and a reading of 0.0 during playback selects headset mode.
        if (f_proximiny >= mProximiny.getMaximumRange()){
            PlayerManager.getManager().changeToSpeakerMode();
        }else if (MediaController.isPlay()){
            PlayerManager.getManager().changeToHeadsetMode();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onResume(){
        super.onResume();
        // Paired with the unregister in onPause, so the sensor is read only while the fragment is
        // resumed. NORMAL delay is enough for a near/far switch.
        sensorManager.registerListener(this, mProximiny, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Stops and releases any playing or paused audio and resets that row before the screen is
        // left. This needs the adapter that onObtainListAdapter created.
        myFeedAdapter.stopCurrentPlay();
        sensorManager.unregisterListener(this);
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected int getRootViewLayout() {
        return R.layout.fragment_favorite_feed;
    }

    @Override
    protected void initView(View parentView) {
        super.initView(parentView);
        // Fields must be bound before setupView touches them.
        ButterKnife.bind(this, parentView);
        setupView();
    }

    /**
     * Fills the header from mStory. It runs from initView and again after a successful like, so
     * every step must tolerate repetition. Each run resets the same visibilities, texts and
     * listener, and reloads the heart icon and cover from the story's current state.
     */
    private void setupView() {
        mStoryUploadActionImageView.setVisibility(View.GONE);
        mEditActionTextView.setVisibility(View.GONE);
        mFlGroupView.setVisibility(View.INVISIBLE);
        mDescTextView.setVerticalScrollBarEnabled(true);
        mDescTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
        mTitleTextView.setText(mStory.getNodeName());
        mDescTextView.setText(mStory.getWords());
        /**
         *是否逆序显示
         */
        mDirectionCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDirectionChecked = !isDirectionChecked;
                // The forward icon marks the reversed order; the backward icon marks the default
                // order.
                mDirectionImage.setImageResource(isDirectionChecked ? R.drawable.forward : R.drawable.backward);
                //反转集合
                List<SliceBean> sliceBeanList = myFeedAdapter.getDatas();
                // The adapter's list is reversed in place, so the loaded pages flip at once. The
                // pages not loaded yet come first in the new order, so the first page is then
                // fetched again with isDirectionChecked as its Direction, and replaces the list.
                Collections.reverse(sliceBeanList);
                myFeedAdapter.notifyDataSetChanged();
                performForceRefresh();
            }
        });
        mCommentLikeContainer.setVisibility(View.VISIBLE);
        // The heart follows mStory.isThumbup(). handleLikeResult sets that flag before calling
        // setupView, which is how the icon turns yellow after a like.
        mHeartImageView.setImageResource(mStory.isThumbup() ? R.drawable.yellow_heart : R.drawable.feed_like);
        UserService.loadStoryBackground(mCoverImageView, mStory);
    }

    @Override
    @OnClick({R.id.text_category_edit, R.id.image_button_category_comment, R.id.image_button_category_like, R.id.image_story_upload})
    public void onViewClick(View v) {
        // Dispatches by view id. A tap on the like button while the story is already liked is
        // dropped before any request is sent.
        if (v.getId() == R.id.text_category_edit) {
            //编辑故事
            ModifyStoryActivity.openActivity(getActivity(), mStory);
        } else if (R.id.image_button_category_comment == v.getId()) {
            CommentListActivity.openActivity(getActivity(), UserService.getInstance(getContext()).getUID(), mStory, 1);
        } else if (R.id.image_button_category_like == v.getId()) {
            if (mStory.isThumbup()) return;
            sendThumpUpRequest();
        }
    }

    /**
     * Shows progress and sends a LIKE command: the signed-in user goes as UID, the story owner as
     * PUID, and the story as MID. The request is tagged with this fragment. Both callbacks given
     * here dismiss the progress before doing anything else.
     */
    private void sendThumpUpRequest() {
        showProgress();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.LIKE)
                .setParamter("UID", UserService.getInstance(getContext()).getUID())
                .setParamter("PUID", mCurrentStoryUID)
                .setParamter("MID", MID)
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The reply text is parsed into a BaseBean carrying success and status,
                        // which handleLikeResult inspects.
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
     * On success, the like count is raised locally and the new count is posted in a BaseEvent on
     * EventBus for other subscribers. The story is then marked liked and the header is redrawn. On
     * failure, status "2" shows the already-liked toast, and any other status shows the generic
     * failure toast.
     */
    private void handleLikeResult(BaseBean baseBean) {
        if (baseBean.isSuccess()) {
            String number = mStory.performThumbNumAdd();
            BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(mCurrentStoryUID, MID, 2, 5, number);
            EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
            mStory.setThumbupOK();
            setupView();
        } else {
            if (baseBean.getStatus().equals("2")) {
                showToast("你已经点过赞了!");
            } else {
                showToast("点赞失败");
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Only downloads for this story trigger a redraw: both MID and UID must match, compared as
        // strings. The whole list is redrawn because each convert re-reads file existence and
        // download progress for its row.
        if (String.valueOf(event.fileHeader.getMID()).equals(mStory.getMID()) && String.valueOf(event.fileHeader.getUID()).equals(mStory.getUID())) {
            myFeedAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRequest(int page) {
        sendFetchMemoRequest(page);
    }

    /**
     * Builds one page request. When offline, the loading state is released at once and no request
     * is made. Page 1 sends RSID "0", and a later page sends the SID of the last slice already in
     * the adapter. Example: if the list ends with SID "120", page 2 sends RSID "120" with the
     * current Direction.
     */
    private void sendFetchMemoRequest(int page) {
        if (!NetworkClient.getInstance().isConnection()) {
            notifyReleaseLoading();
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("UID", mCurrentStoryUID);
            params.put("MID", MID);
            params.put("Direction", isDirectionChecked ? "1" : "0");
            params.put("RSID", "0");
            if (page > 1) {
                List<SliceBean> datas = myFeedAdapter.getDatas();
                params.put("RSID", datas.get(datas.size() - 1).getSID());
            }
            // The reply comes back to this fragment's own onSuccess, onFailure and onTimeout.
            NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.SLICE_LIST).setParamter(params).setTag(this).setResponse(this).build());
        }
    }

    @Override
    public void onRefreshResult(List<SliceBean> data) {
        // A refresh replaces the adapter's list, whereas a next-page result is appended to it.
        myFeedAdapter.refreshData(data);
    }

    @Override
    public void onLoadNextResult(List<SliceBean> data) {
        myFeedAdapter.appendData(data);
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // The adapter starts empty and is kept in myFeedAdapter for the rest of the fragment's
        // life.
        myFeedAdapter = new MyFeedAdapter(getContext(), new ArrayList<SliceBean>());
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

    @Override
    public void onTimeout() {
        notifyRequestError();
    }

    @Override
    public void onSuccess(Object object) {
        // The reply's SliceNodes array is parsed into the page of slices and handed to
        // deliveryRequestResult.
        deliveryRequestResult(JsonParse.getSlice(object.toString(), "SliceNodes"));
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
        // Null until the adapter has been created.
        return myFeedAdapter != null ? myFeedAdapter.getDatas() : null;
    }

    /**
     * Renders slices through five delegates, each claiming items by content: text only, two or
     * more pictures, one picture, the video flag, or the audio flag. It also owns the audio state:
     * at most one row is playing (mCurrentPlayPosition) and at most one is paused
     * (mCurrentPausePosition). The playing row's views are kept so that a stop started from
     * another row's tap can reset them.
     */
    public class MyFeedAdapter extends MultiItemTypeAdapter<SliceBean> {

        //当前正在播放的音频位置
        private int mCurrentPlayPosition = -1;
        /**
         * Row whose audio is paused, or -1. Playing and paused are tracked separately, so a tap on
         * the paused row resumes playback instead of restarting it.
         */
        private int mCurrentPausePosition = -1;
        /**
         * These three views are set in startPlayAudioAndSetStatus and read by stopCurrentPlay;
         * they stay null until the first playback.
         */
        private ImageView mCurrentAnimationView;
        private ImageView mCurrentPlayView;
        private FontTextView mTimeTextView;
        private MediaPlayer.OnCompletionListener mCompletionListener;

        public MyFeedAdapter(Context context, List<SliceBean> data) {
            super(context, data);
            addItemViewDelegate(new TextItemDelegate());
            addItemViewDelegate(new PhotoItemDelegate());
            addItemViewDelegate(new SinglePhotoItemDelegate());
            addItemViewDelegate(new VideoItemDelegate());
            addItemViewDelegate(new AudioItemDelegate());
            // When a track finishes, the same path as a manual stop runs, so the row's icons and
            // both positions are reset.
            mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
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
                // Each delegate stamps the story's UID and MID on the slice before binding. The
                // photo, video and audio delegates then build their loader requests from this
                // bean.
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                // Empty words hide the text view instead of showing it blank.
                if (TextUtils.isEmpty(feed.getWords())) {
                    holder.setVisible(R.id.text_nearby_feed_words, false);
                } else {
                    holder.setVisible(R.id.text_nearby_feed_words, true);
                    holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                }
            }
        }

        private class PhotoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_photo;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                // Two or more pictures use the grid layout; exactly one goes to
                // SinglePhotoItemDelegate.
                return item.getPictureInteger() >= 2;
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                CommonGridLayout gridLayout = holder.getView(R.id.image_wrapper_nearby_feed_picture);
                // Thumbnail downloads are queued first, then the grid loads the slice's local
                // thumbnail paths. onFileLoadEvent redraws the list when a matching download is
                // announced.
                FileLoader.getInstance(getContext()).loadImages(
                        FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                gridLayout.loadImage(feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());

                int childCount = gridLayout.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    // The index is copied into a final local so each listener opens the viewer at
                    // its own picture. Original-size paths are read when the click happens, not
                    // when the row is bound.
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
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);
                final ImageView pictureImageView = holder.getView(R.id.image_feed_single_picture);
                final MaskView maskView = holder.getView(R.id.mask_view_single);
                FileLoader.getInstance(getContext()).loadImages(
                        FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                // Cell size is a third of (screen width minus 110dp). A single picture spans two
                // cells along one side, and the other side keeps its aspect ratio. Example: a
                // 1080px screen at 3x density gives (1080 - 330) / 3 = 250. A 2000x1000 thumbnail
                // is then drawn at 500x250, and a 1000x2000 one at 250x500.
                int cellSize = (DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 110)) / 3;
                String path = (String) feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB).get(0);
                int[] ints = BitmapUtil.inJustDecodeBounds(path);
                // ints[0] is used as the width and ints[1] as the height. Wider-than-tall pictures
                // fix the width; all others, square ones included, fix the height.
                if (ints[0] > ints[1]) {
                    ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                    layoutParams.width = cellSize * 2;
                    float rate = layoutParams.width * 1.0f / ints[0] * 1.0f;
                    layoutParams.height = (int) (ints[1] * rate);
                    pictureImageView.setLayoutParams(layoutParams);

                    // The mask view is resized to exactly the picture's size.
                    ViewGroup.LayoutParams params = maskView.getLayoutParams();
                    params.width = layoutParams.width;
                    params.height = layoutParams.height;
                    maskView.setLayoutParams(params);
                    // If the thumbnail is not on disk yet, the image is cleared so a recycled row
                    // stops showing another slice's picture.
                    if (new File(path).exists()) {
                        Glide.with(getContext()).load(new File(path)).override(layoutParams.width, layoutParams.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                } else {
                    ViewGroup.LayoutParams layoutParams = pictureImageView.getLayoutParams();
                    layoutParams.height = cellSize * 2;
                    float rate = layoutParams.height * 1.0f / ints[1] * 1.0f;
                    layoutParams.width = (int) (ints[0] * rate);
                    pictureImageView.setLayoutParams(layoutParams);

                    ViewGroup.LayoutParams params = maskView.getLayoutParams();
                    params.width = layoutParams.width;
                    params.height = layoutParams.height;
                    maskView.setLayoutParams(params);
                    if (new File(path).exists()) {
                        Glide.with(getContext()).load(new File(path)).override(layoutParams.width, layoutParams.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                }
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                        LargeImageActivity.openActivity(getActivity(), picturePath, mStory.isSecurity(), feed, 0);
                    }
                });
            }
        }

        private class VideoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_nearby_feed_video;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getVideo());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);

                final ImageView videoCover = holder.getView(R.id.image_nearby_feed_video_cover);
                final ImageView playBackImageView = holder.getView(R.id.image_narby_feed_video_playback);
                final CircleProgressBar progressBar = holder.getView(R.id.progressbar_nearby_video_download);
                final FontTextView timeTextView = holder.getView(R.id.text_nearby_feed_video_time);
                // The cover image download is requested on every bind. Glide's disk cache is off
                // for the cover, so a file later written to the same path is read again.
                FileLoader.ImageRequest imageRequest = FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
                FileLoader.getInstance(getContext()).loadImage(imageRequest);

                Glide.with(mContext).load(new File(feed.getLoadVideoCoverPath())).diskCacheStrategy(DiskCacheStrategy.NONE).into(videoCover);
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                // Captured for the click listener, which checks existence only when the click
                // happens.
                final File loadVideoFile = new File(feed.getLoadVideoPath());
                playBackImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A downloaded video opens in the player. Otherwise the download starts
                        // and the play button is swapped for the progress ring.
                        if (loadVideoFile.exists()) {
                            VideoPlayerActivity.openActivity(getActivity(), feed.getLoadVideoPath());
                        } else {
                            FileLoader.getInstance(getContext()).loadImage(FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_VIDEO));
                            playBackImageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Visibility is set in two steps. First, a download the loader still holds shows
                // the progress ring with its current progress; otherwise the play button shows.
                // Then an existing file overrides this, showing the play button and the duration.
                // The duration label stays empty until the file is on disk.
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
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setMemoUID(mStory.getUID());
                feed.setMID(mStory.getMID());
                bindTime(holder, feed, position);
                holder.setText(R.id.text_nearby_feed_words, feed.getWords());
                final ImageView audioImageView = holder.getView(R.id.image_nearby_feed_audio);
                final CircleProgressBar circleProgressBar = holder.getView(R.id.process_bar_nearby_audio_download);
                final ImageView playBackImageView = holder.getView(R.id.image_nearby_audio_playback);
                final FontTextView timeTextView = holder.getView(R.id.font_text_nearby_audio_time);


                ViewGroup.LayoutParams layoutParams = audioImageView.getLayoutParams();
                // The audio bar is 18% of (screen width minus 32dp) tall. Example: (1080 - 96) *
                // 0.18 = 177 px on a 1080px screen at 3x density.
                layoutParams.height = (int) ((DimenUtility.getScreenWidth(mContext) - DimenUtility.dp2px(mContext, 32)) * 0.18f);
                audioImageView.setLayoutParams(layoutParams);
                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the playing row pauses it. Otherwise, a slice that is neither
                        // cached nor partly cached plays its downloaded file, or starts that
                        // download if the file is missing. A cached slice plays its local upload
                        // path when that file exists; if the file is missing, the tap is ignored.
                        if (mCurrentPlayPosition == position) {
                            pausePlayAudioAndResetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                        } else if (!feed.isCache() && !feed.isPartCache()) {
                            if (!feed.isLoadAudioExists()) {
                                FileLoader.getInstance(getContext()).loadImage(
                                        FileLoader.createRequestFactory(feed, Constants.CMD.FILE_TYPE_AUDIO));
                                playBackImageView.setVisibility(View.GONE);
                                circleProgressBar.setVisibility(View.VISIBLE);
                            } else {
                                // Another playing row, or a paused row other than this one, is
                                // stopped and released first. A pause on this same row is kept, so
                                // the start call resumes it.
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                        } else {
                            File file = new File(feed.getNeedUploadAudioPath());
                            if (file.exists()) {
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                        }
                    }
                });

                // A downloaded file shows the play button and its duration; otherwise the progress
                // ring shows the loader's progress. The playing row keeps its time hidden and its
                // image untouched. Every other row gets the static audio icon back, which clears
                // any animation left on a recycled view.
                if (feed.isLoadAudioExists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    timeTextView.setText(Utils.stringForTime(FileSizeUtil.getVideoLength(feed.getLoadAudioPath())));
                } else {
                    circleProgressBar.setProgress(FileLoader.getInstance(mContext).getProgress(feed.getLoadAudioPath()));
                }
                if (mCurrentPlayPosition == position) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    audioImageView.setImageResource(R.drawable.feed_audio);
                }
            }
        }

        /**
         * Stops whatever the adapter last started, using the stored views. If nothing has started
         * yet, those views are null and the callee skips them, only resetting the positions to -1.
         */
        private void stopCurrentPlay() {
            SliceBean sliceBean = null;
            if (mCurrentPlayPosition >= 0) {
                sliceBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView, sliceBean);
        }

        /**
         * Sets the slice time. Unless mStory.isSecurity(), it also makes a long press on the words
         * copy them to the clipboard; returning false leaves the long click unconsumed.
         */
        private void bindTime(ViewHolder holder, SliceBean feed, int position) {
            FeedTimeView feedTimeView = (FeedTimeView) holder.getView(R.id.feed_time);
            feedTimeView.setTime(feed.getTime());
            if (!mStory.isSecurity())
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
         * Full stop: the player is paused and then released, the animation and play icon are
         * reset, and both positions return to -1. The next start therefore plays from the
         * beginning rather than resuming.
         */
        private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, SliceBean sliceBean) {
            MediaController.pause();
            MediaController.release();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
                    animationDrawable.stop();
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
         * Pauses without releasing, so the player can resume later. The pause icon is shown, and
         * this row becomes mCurrentPausePosition while no row counts as playing.
         */
        private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView playImageView, FontTextView fontTextView, int position, SliceBean sliceBean) {
            MediaController.pause();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) animationView.getDrawable();
                    animationDrawable.stop();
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
         * Stores this row's views and position first, so a later stop from any row can reset them,
         * then starts the frame animation and hides the play button and time. A row that was
         * paused resumes. Otherwise playback starts from the local upload path when the slice has
         * one, or else from the downloaded file. The completion listener resets the row when
         * playback ends.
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
            if (mCurrentPausePosition == position) {//暂停播放处于相同位置的控件，继续播放
                MediaController.resume();
            } else {//没有暂停播放
                if (!TextUtils.isEmpty(sliceBean.getNeedUploadAudioPath())) {
                    MediaController.playSound(sliceBean.getNeedUploadAudioPath(), mCompletionListener);
                } else {
                    String loadFilePath = sliceBean.getLoadAudioPath();
                    MediaController.playSound(loadFilePath, mCompletionListener);
                }
            }
        }
    }
}
