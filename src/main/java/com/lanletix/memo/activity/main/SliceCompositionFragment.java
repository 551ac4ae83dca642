/*
 * Shows a list of story slices (text, multi-photo, single photo, video and audio) passed in
 * through arguments, and lets the user check up to ten of them. newInstance packs the story, the
 * slice list and a background-music flag into a Bundle, and onCreate unpacks them and seeds two
 * SparseBooleanArrays keyed by list position. onRequest wraps the list and hands it to the base
 * list fragment, whose onRefreshResult feeds the inner adapter. The adapter's delegates read and
 * write the shared selection arrays, the click handler reports the checked count to the host
 * activity, and getSelectSliceBean and getNOSelfMusicSliceBean read the final choice. A proximity
 * sensor, registered only between onResume and onPause, switches audio output while a row's audio
 * plays, and EventBus file-load events rebind the rows.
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
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.lanletix.common.widget.adapter.DividerItemDecoration;
import com.lanletix.common.widget.adapter.ItemViewDelegate;
import com.lanletix.common.widget.adapter.MultiItemTypeAdapter;
import com.lanletix.common.widget.adapter.ViewHolder;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.LargeImageActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseListFragment;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.audio.PlayerManager;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.ListDataBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.BitmapUtil;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.util.MemoTextUtil;
import com.lanletix.memo.view.CircleProgressBar;
import com.lanletix.memo.view.FontTextView;
import com.lanletix.memo.view.MaskView;
import com.lanletix.memo.widget.CommonGridLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 故事片段选择
 */
public class SliceCompositionFragment extends BaseListFragment<SliceBean> implements SensorEventListener {


    /**
     * Created in onObtainListAdapter; onPause and onFileLoadEvent dereference it, so they depend
     * on the list having been built first.
     */
    private MyFeedAdapter myFeedAdapter;

    /**
     * The story whose UID and MID each delegate stamps onto its slice, and whose MID filters
     * incoming file-load events.
     */
    private MemoFeedBean mMemoFeedBean;
    /**
     * Order of this list defines the positions used as keys in both selection arrays and as
     * adapter positions.
     */
    private List<SliceBean> mSliceBeanList;

    /**
     * Assigned only when the hosting activity implements OnSelectedVideoListener; it receives the
     * checked count after each accepted row click.
     */
    private OnSelectedVideoListener mOnSelectedVideoListener;

    private SensorManager _sensorManager = null;
    private Sensor mProximiny = null;
    /**
     * Last distance reported by the proximity sensor, compared against the sensor's maximum range
     * in onSensorChanged.
     */
    private float f_proximiny = 0.f;

    /**
     * Position to checked flag, seeded with false for every index in onCreate, so keys are exactly
     * 0..size-1 and keyAt(i) equals i throughout.
     */
    private SparseBooleanArray mSelectedArray = new SparseBooleanArray();
    /**
     * Per-position second flag toggled by the small checkbox shown on checked video rows in
     * background-music mode; getNOSelfMusicSliceBean requires both this flag and the main one.
     */
    private SparseBooleanArray mSelectedSlicenArray = new SparseBooleanArray();

    /**
     * Read from argument "b"; when true, video rows show the extra checkbox and the text-length
     * warning is hidden on every row type.
     */
    boolean isBackgroundMusic;

    /**
     * Recomputed by a full count after each accepted click and used to cap selection at ten rows.
     */
    int mSelectedCount;

    /**
     * Limit compared with MemoTextUtil.getMemoTextByUTF32Count of a slice's words; a checked row
     * above it shows the warning layout, e.g. 60 counted characters shows it and 52 does not.
     */
    public static final int TEXT_COUNT = 52;

    /**
     * Keys "story", "slice" and "b" here must match the keys read back in onCreate.
     */
    public static SliceCompositionFragment newInstance(MemoFeedBean Memo, java.util.ArrayList<SliceBean> sliceBeans, boolean b) {
        Bundle args = new Bundle();
        args.putParcelable("story", Memo);
        args.putParcelableArrayList("slice", sliceBeans);
        args.putBoolean("b", b);
        SliceCompositionFragment fragment = new SliceCompositionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so file-load events reach onFileLoadEvent
        // for the whole fragment lifetime.
        EventBus.getDefault().register(this);
        if (getCurrentActivity() instanceof OnSelectedVideoListener) {
            mOnSelectedVideoListener = (OnSelectedVideoListener) getCurrentActivity();
        }
        // The slice list and flag are only read when the "story" key exists, and the seeding loop
        // then also needs "slice" to have been present.
        if (getArguments() != null) {
            if (getArguments().containsKey("story")) {
                if (getArguments().containsKey("story")) {
                    mMemoFeedBean = getArguments().getParcelable("story");
                }
                if (getArguments().containsKey("slice")) {
                    mSliceBeanList = getArguments().getParcelableArrayList("slice");
                }

                if (getArguments().containsKey("b")) {
                    isBackgroundMusic = getArguments().getBoolean("b");
                }

                // Seeds both arrays with false in position order, e.g. three slices give keys 0,
                // 1, 2, which keeps keyAt(i) equal to i.
                for (int i = 0; i < mSliceBeanList.size(); i++) {
                    mSelectedArray.put(i, false);
                    mSelectedSlicenArray.put(i, false);
                }
            }
        }
        // The sensor is only looked up here; listening starts in onResume.
        _sensorManager = (SensorManager) getCurrentActivity().getSystemService(Context.SENSOR_SERVICE);
        mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        // Initialises the shared player manager whose speaker/headset switching onSensorChanged
        // drives.
        PlayerManager.getManager().init(getContext());
    }

    /**
     * Walks positions in list order and keeps slices whose main flag is set; with three slices and
     * rows 0 and 2 checked it returns slices 0 and 2 in that order.
     */
    public ArrayList<SliceBean> getSelectSliceBean() {
        ArrayList<SliceBean> sliceBeans = new ArrayList<>();
        for (int i = 0; i < mSliceBeanList.size(); i++) {
            if (mSelectedArray.get(mSelectedArray.keyAt(i))) {
                sliceBeans.add(mSliceBeanList.get(i));
            }
        }

        return sliceBeans;
    }

    /**
     * Keeps only slices that are both checked and have the second flag set, e.g. row 1 checked
     * with its extra box ticked is returned while row 0 checked alone is not.
     */
    public List<SliceBean> getNOSelfMusicSliceBean() {
        List<SliceBean> sliceBeans = new ArrayList<>();
        for (int i = 0; i < mSliceBeanList.size(); i++) {

            int key = mSelectedArray.keyAt(i);
            if (mSelectedArray.get(key) && mSelectedSlicenArray.get(key)) {
                sliceBeans.add(mSliceBeanList.get(i));
            }
        }
        return sliceBeans;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        f_proximiny = event.values[0];
        System.out.println("f_proximiny=" + f_proximiny + " | " + mProximiny.getMaximumRange());
        System.out.println("isPlay isPlay " + MediaController.isPlay());
        if (f_proximiny == mProximiny.getMaximumRange()) {
            PlayerManager.getManager().changeToSpeakerMode();
        } else if (MediaController.isPlay()) {
            PlayerManager.getManager().changeToHeadsetMode();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause so sensor callbacks arrive only while the fragment
        // is resumed.
        _sensorManager.registerListener(this, mProximiny,
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any row's audio and resets that row's icons so nothing keeps playing after the
        // fragment leaves the foreground.
        myFeedAdapter.stopCurrentPlay();
        _sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onFileLoadEvent(final FileLoadEvent event) {
        // Ignores events for other stories and the completed (progress 100) story-background
        // download; any other event for this story's MID rebinds every row so progress bars and
        // play buttons refresh, e.g. an audio download at 40% triggers a rebind.
        if (!(String.valueOf(event.fileHeader.getMID()).equals(mMemoFeedBean.getMID())
                && event.fileHeader.getType() == Constants.CMD.FILE_TYPE_STORY_BACKGROUND && event.progress == 100)) {

            if (String.valueOf(event.fileHeader.getMID()).equals(mMemoFeedBean.getMID())) {
                myFeedAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean loadMoreEnable() {
        return false;
    }

    @Override
    public boolean refreshEnable() {
        return false;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        ButterKnife.bind(this, view);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onRequest(int start) {
        // Ignores start and delivers the argument list in one batch with status "0" through the
        // base fragment's deliveryRequestResult.
        ListDataBean listDataBean = new ListDataBean<SliceBean>();
        listDataBean.setData(mSliceBeanList);
        listDataBean.setStatus(0 + "");
        deliveryRequestResult(listDataBean);
    }

    @Override
    public void onRefreshResult(List<SliceBean> listData) {
        // Replaces the adapter's rows with the delivered list.
        myFeedAdapter.refreshData(listData);
    }

    @Override
    public void onLoadNextResult(List<SliceBean> listData) {
        myFeedAdapter.appendData(listData);
    }

    @Override
    public RecyclerView.Adapter onObtainListAdapter() {
        // Starts empty; rows arrive later through onRefreshResult.
        myFeedAdapter = new MyFeedAdapter(getContext(), new ArrayList<SliceBean>());

        myFeedAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // Accepts the tap when fewer than ten rows are checked or the tapped row is
                // already checked, so unchecking always works; with ten checked, tapping an
                // unchecked row does nothing while tapping a checked one drops the count to nine.
                if (mSelectedCount < 10 || mSelectedArray.get(mSelectedArray.keyAt(position))) {
                    mSelectedArray.put(position, !mSelectedArray.get(position));

                    // Recounts from scratch over all positions instead of incrementing, so the
                    // count always matches the array.
                    int count = 0;
                    for (int i = 0; i < mSelectedArray.size(); i++) {
                        if (mSelectedArray.get(mSelectedArray.keyAt(i))) {
                            count++;
                        }
                    }
                    mSelectedCount = count;
                    mOnSelectedVideoListener.onSelectedVideoCount(mSelectedCount);
                    // Rebinds all rows so checkboxes, warnings and the video rows' extra checkbox
                    // reflect the new state.
                    myFeedAdapter.notifyDataSetChanged();

                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });

        return myFeedAdapter;
    }

    @Override
    public RecyclerView.LayoutManager onObtainLayoutManager() {
        return new LinearLayoutManager(getContext());
    }

    /**
     * Each delegate claims rows through its isForViewType test and binds its own layout; the
     * adapter also tracks the single audio row that is playing or paused so only one stream runs
     * at a time.
     */
    public class MyFeedAdapter extends MultiItemTypeAdapter<SliceBean> {
        /**
         * Views of the row last started, kept so stopCurrentPlay can reset them later even after
         * the user taps elsewhere.
         */
        private ImageView mCurrentAnimationView;
        private ImageView mCurrentPlayView;
        private FontTextView mTimeTextView;

        private MediaPlayer.OnCompletionListener mCompletionListener;
        /**
         * Position of the row playing now, or -1 when nothing plays.
         */
        private int mCurrentPlayPosition = -1;
        /**
         * Position of the row paused and resumable, or -1; tapping that row again resumes instead
         * of restarting.
         */
        private int mCurrentPausePosition = -1;

        public MyFeedAdapter(Context mContext, List<SliceBean> mDatas) {
            super(mContext, mDatas);
            addItemViewDelegate(new TextItemDelegate());
            addItemViewDelegate(new PhotoItemDelegate());
            addItemViewDelegate(new SinglePhotoItemDelegate());
            addItemViewDelegate(new VideoItemDelegate());
            addItemViewDelegate(new AudioItemDelegate());
            // When a track ends, the playing row is reset the same way as an explicit stop.
            mCompletionListener = new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopCurrentPlay();
                }
            };
        }

        /**
         * Looks the slice up only when a row is playing, otherwise passes null; the stored views
         * may be null before any playback, which the null checks in stopPlayAudioAndResetStatus
         * tolerate.
         */
        private void stopCurrentPlay() {
            SliceBean sliceBean = null;
            if (mCurrentPlayPosition >= 0) {
                sliceBean = mDatas.get(mCurrentPlayPosition);
            }
            stopPlayAudioAndResetStatus(mCurrentAnimationView, mCurrentPlayView, mTimeTextView, sliceBean);
        }

        /**
         * 停止播放并重置状态
         *
         * @param animationView
         * @param playImageView
         */
        private void stopPlayAudioAndResetStatus(ImageView animationView, ImageView playImageView,
                                                 FontTextView fontTextView, SliceBean sliceBean) {
            // Pauses then releases the player and clears both positions, so the next start on any
            // row plays from the beginning rather than resuming.
            MediaController.pause();
            MediaController.release();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                }
                // Replacing the animation with the static audio icon returns the row to its idle
                // look.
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
         * 暂停播放
         *
         * @param animationView
         * @param playImageView
         * @param fontTextView
         * @param currentPosition
         */
        private void pausePlayAudioAndResetStatus(ImageView animationView, ImageView playImageView,
                                                  FontTextView fontTextView, int currentPosition, SliceBean sliceBean) {
            // Pauses without releasing so the same stream can resume, and records the row in
            // mCurrentPausePosition so the next tap on it resumes.
            MediaController.pause();
            if (animationView != null) {
                Drawable drawable = animationView.getDrawable();
                if (animationView != null && drawable instanceof AnimationDrawable) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) drawable;
                    animationDrawable.stop();
                }
                animationView.setImageResource(R.drawable.feed_audio);
            }
            if (playImageView != null) {
                playImageView.setVisibility(View.VISIBLE);
                // The pause icon marks the row as paused rather than stopped.
                playImageView.setImageResource(R.drawable.icon_play_pause);
            }
            if (fontTextView != null) {
                fontTextView.setVisibility(View.VISIBLE);
            }

            mCurrentPlayPosition = -1;
            mCurrentPausePosition = currentPosition;
        }

        /**
         * 播放并设置状态
         *
         * @param animationView
         * @param playImageView
         * @param fontTextView
         * @param currentPosition
         */
        private void startPlayAudioAndSetStatus(ImageView animationView, ImageView playImageView,
                                                FontTextView fontTextView, int currentPosition, SliceBean sliceBean) {
            // Stores the row's views and position first so stopCurrentPlay and the completion
            // listener can reset this row later.
            mCurrentAnimationView = animationView;
            mCurrentPlayPosition = currentPosition;
            mCurrentPlayView = playImageView;
            mTimeTextView = fontTextView;
            mCurrentAnimationView.setImageResource(R.drawable.animation_audio_play);
            // The cast relies on R.drawable.animation_audio_play being an animation list.
            AnimationDrawable animation = (AnimationDrawable) mCurrentAnimationView.getDrawable();
            animation.start();
            mCurrentPlayView.setVisibility(View.GONE);
            fontTextView.setVisibility(View.GONE);
            // Resumes when this row is the paused one; otherwise starts fresh from the local
            // upload path when set, else from the downloaded audio path.
            if (mCurrentPausePosition == currentPosition) {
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
         * Checked rows get the 26x20dp checked image and unchecked rows the 20x20dp unchecked one;
         * the cast requires the view's parent to be a RelativeLayout.
         */
        private void setSelectedStatus(int position, ImageView imageView) {
            if (mSelectedArray.get(mSelectedArray.keyAt(position))) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = DimenUtility.dp2px(getCurrentActivity(), 26);
                layoutParams.height = DimenUtility.dp2px(getCurrentActivity(), 20);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.gen_cb_checked);
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                layoutParams.width = DimenUtility.dp2px(getCurrentActivity(), 20);
                layoutParams.height = DimenUtility.dp2px(getCurrentActivity(), 20);
                imageView.setLayoutParams(layoutParams);
                imageView.setImageResource(R.drawable.gen_cb_unchecked);
            }
        }

        /**
         * Rows whose slice holds only text.
         */
        private class TextItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_text_selectable;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.isOnlyText();
            }

            @Override
            public void convert(ViewHolder holder, SliceBean feed, int position) {
                // Stamps the story's UID and MID onto the slice before binding, as every delegate
                // does, so the slice carries them into later calls.
                feed.setUID(mMemoFeedBean.getUID());
                feed.setMID(mMemoFeedBean.getMID());
                holder.setText(R.id.text_feed_words, feed.getWords());
                setSelectedStatus(position, (ImageView) holder.getView(R.id.image_select));
            }
        }

        /**
         * Rows with two or more pictures, shown in a grid.
         */
        private class PhotoItemDelegate implements ItemViewDelegate<SliceBean> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_photo_selectable;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.getPictureInteger() >= 2;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, int position) {
                feed.setUID(mMemoFeedBean.getUID());
                feed.setMID(mMemoFeedBean.getMID());

                setSelectedStatus(position, (ImageView) holder.getView(R.id.image_select));

                CommonGridLayout gridLayout = holder.getView(R.id.image_wrapper_post_memo);
                // Requests the thumbnail downloads, then the grid is given the local thumbnail
                // paths.
                FileLoader.getInstance(getContext()).loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                gridLayout.loadImage(feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));

                holder.setVisible(R.id.text_feed_words, !TextUtils.isEmpty(feed.getWords()));
                holder.setText(R.id.text_feed_words, feed.getWords());
                int childCount = gridLayout.getChildCount();
                // Each grid child opens the large-image viewer on the original-size paths at its
                // own index.
                for (int i = 0; i < childCount; i++) {
                    final int index = i;
                    ImageView imageView = (ImageView) gridLayout.getChildAt(i);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                            LargeImageActivity.openActivity(getActivity(), picturePath,
                                    mMemoFeedBean.isSecurity(), feed, index);
                        }
                    });
                }
                // The length warning applies only outside background-music mode and only to
                // checked rows.
                if (!isBackgroundMusic && mSelectedArray.get(mSelectedArray.keyAt(position))) {
                    holder.setVisible(R.id.warning_layout, MemoTextUtil.getMemoTextByUTF32Count(feed.getWords()) > TEXT_COUNT);
                } else {
                    holder.setVisible(R.id.warning_layout, false);
                }
            }
        }

        /**
         * Rows with exactly one picture, sized to its aspect ratio.
         */
        private class SinglePhotoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_single_photo_selectable;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return item.getPictureInteger() == 1;
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, int position) {
                feed.setUID(mMemoFeedBean.getUID());
                feed.setMID(mMemoFeedBean.getMID());

                setSelectedStatus(position, (ImageView) holder.getView(R.id.image_select));

                ImageView pictureImageView = holder.getView(R.id.image_feed_single_picture);
                MaskView maskView = holder.getView(R.id.mask_view_single);
                FileLoader.getInstance(getContext()).
                        loadImages(FileLoader.createRequestFactoryForPicture(feed, Constants.CMD.FILE_TYPE_THUMB));
                holder.setVisible(R.id.text_feed_words, !TextUtils.isEmpty(feed.getWords()));
                holder.setText(R.id.text_feed_words, feed.getWords());
                if (!isBackgroundMusic && mSelectedArray.get(mSelectedArray.keyAt(position))) {
                    holder.setVisible(R.id.warning_layout, MemoTextUtil.getMemoTextByUTF32Count(feed.getWords()) > TEXT_COUNT);
                } else {
                    holder.setVisible(R.id.warning_layout, false);
                }
                // A third of the screen width less 110dp; the longer side of the picture is set to
                // twice this, e.g. 1080px screen at 3x density gives (1080 - 330) / 3 = 250, so
                // 500px.
                final int minWidth = (DimenUtility.getScreenWidth(getContext())
                        - DimenUtility.dp2px(getContext(), 110))
                        / 3;
                final String path = (String) feed.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB).get(0);
                // 宽大于高时按宽度缩放，否则按高度缩放
                int[] outXy = BitmapUtil.inJustDecodeBounds(path);
                // Landscape example: 4000x3000 gives width 500, scale 0.125, height 375.
                if (outXy[0] > outXy[1]) {
                    ViewGroup.LayoutParams lp = pictureImageView.getLayoutParams();
                    lp.width = minWidth * 2;
                    float widthTimes = lp.width * 1f / outXy[0] * 1f;
                    lp.height = (int) (outXy[1] * widthTimes);
                    pictureImageView.setLayoutParams(lp);

                    // The mask is sized to match the picture so it covers exactly the same area.
                    ViewGroup.LayoutParams maskLp = maskView.getLayoutParams();
                    maskLp.width = lp.width;
                    maskLp.height = lp.height;
                    maskView.setLayoutParams(maskLp);
                    // Without a local thumbnail the image is cleared so a recycled view does not
                    // keep another row's picture.
                    if (new File(path).exists()) {
                        Glide.with(getContext()).load(new File(path))
                                .signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature()))
                                .override(lp.width, lp.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                } else {
                    ViewGroup.LayoutParams lp = pictureImageView.getLayoutParams();
                    // Portrait example: 3000x4000 gives height 500, scale 0.125, width 375.
                    lp.height = minWidth * 2;
                    float heightTimes = lp.height * 1f / outXy[1] * 1f;
                    lp.width = (int) (outXy[0] * heightTimes);
                    pictureImageView.setLayoutParams(lp);

                    ViewGroup.LayoutParams maskLp = maskView.getLayoutParams();
                    maskLp.width = lp.width;
                    maskLp.height = lp.height;
                    maskView.setLayoutParams(maskLp);

                    File file = new File(path);
                    if (file.exists()) {
                        Glide.with(getContext()).load(new File(path)).signature(new StringSignature(UserService.getInstance(getCurrentActivity()).getCacheSignature())).override(lp.width, lp.height).centerCrop().into(pictureImageView);
                    } else {
                        pictureImageView.setImageDrawable(null);
                    }
                }
                // A single-picture row always opens the viewer at index 0.
                pictureImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ArrayList<String> picturePath = (ArrayList<String>) feed.getLoadPictures(
                                Constants.CMD.FILE_TYPE_ORIGIN);
                        LargeImageActivity.openActivity(getActivity(), picturePath,
                                mMemoFeedBean.isSecurity(), feed, 0);
                    }
                });
            }
        }

        /**
         * Rows whose slice has a video flag of "1".
         */
        private class VideoItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_video_selectable;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getVideo());
            }


            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setUID(mMemoFeedBean.getUID());
                feed.setMID(mMemoFeedBean.getMID());

                setSelectedStatus(position, (ImageView) holder.getView(R.id.image_select));
                ImageView videoCover = holder.getView(R.id.image_feed_video_cover);
                final ImageView playBackImageView = holder.getView(R.id.image_feed_video_playback);
                final CircleProgressBar progressBar = holder.getView(R.id.progressbar_video_download);
                FontTextView timeTextView = holder.getView(R.id.text_feed_video_time);
                LinearLayout layout = holder.getView(R.id.ll_slience_select);


                holder.setVisible(R.id.text_feed_words, !TextUtils.isEmpty(feed.getWords()));
                holder.setText(R.id.text_feed_words, feed.getWords());
                // Outside background-music mode a checked row with text above TEXT_COUNT shows the
                // warning.
                if (!isBackgroundMusic && mSelectedArray.get(mSelectedArray.keyAt(position))) {
                    String words = feed.getWords().trim();
                    MemoTextUtil.getMemoTextByUTF32Count(words);
                    holder.setVisible(R.id.warning_layout, MemoTextUtil.getMemoTextByUTF32Count(feed.getWords()) > TEXT_COUNT);
                } else {
                    holder.setVisible(R.id.warning_layout, false);
                }

                TextView slienceTitleView = holder.getView(R.id.text_slience_title);
                ImageView slienceImageView = holder.getView(R.id.image_slience_select);
                final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) slienceImageView.getLayoutParams();
                // Ticked: 26dp wide checked image and a 3dp right margin on the title; unticked:
                // 20dp image and no margin.
                if (mSelectedSlicenArray.get(mSelectedSlicenArray.keyAt(position))) {
                    layoutParams.width = DimenUtility.dp2px(getCurrentActivity(), 26);
                    slienceImageView.setImageResource(R.drawable.gen_cb_slience_checked);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slienceTitleView.getLayoutParams();
                    params.rightMargin = DimenUtility.dp2px(getCurrentActivity(), 3);
                    slienceTitleView.setLayoutParams(params);


                } else {
                    layoutParams.width = DimenUtility.dp2px(getCurrentActivity(), 20);
                    slienceImageView.setImageResource(R.drawable.gen_cb_slience_unchecked);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slienceTitleView.getLayoutParams();
                    params.rightMargin = 0;
                    slienceTitleView.setLayoutParams(params);

                }
                // The extra checkbox row appears only in background-music mode and only on checked
                // rows.
                if (isBackgroundMusic) {
                    layout.setVisibility(mSelectedArray.get(mSelectedArray.keyAt(position)) ? View.VISIBLE : View.GONE);
                } else {
                    layout.setVisibility(View.GONE);
                }

                slienceImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips this row's second flag and rebinds every row so the checkbox image
                        // updates.
                        mSelectedSlicenArray.put(position, !mSelectedSlicenArray.get(mSelectedSlicenArray.keyAt(position)));

                        myFeedAdapter.notifyDataSetChanged();
                    }
                });


                // Requests the cover download, then Glide loads the local cover with disk caching
                // off and a key built from UserService's cache signature, so a new signature
                // yields a fresh load.
                FileLoader.ImageRequest imageRequest =
                        FileLoader.createRequestFactory(feed,
                                Constants.CMD.FILE_TYPE_VIDEO_FOREGROUND);
                FileLoader.getInstance(getContext()).loadImage(imageRequest);
                Glide.with(mContext).load(new File(feed.getLoadVideoCoverPath()))
                        .signature(new StringSignature(UserService.getInstance(getCurrentActivity())
                                .getCacheSignature())).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(videoCover);
                holder.setText(R.id.text_feed_words, feed.getWords());
                // The file is fixed at bind time, but its existence is checked again when tapped.
                final File loadVideoFile = new File(feed.getLoadVideoPath());
                playBackImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plays the video when present; otherwise starts the download and swaps
                        // the play button for the progress bar.
                        if (loadVideoFile.exists()) {
                            VideoPlayerActivity.openActivity(getActivity(), feed.getLoadVideoPath());
                        } else {
                            FileLoader.getInstance(getContext())
                                    .loadImage(FileLoader.createRequestFactory(
                                            feed, Constants.CMD.FILE_TYPE_VIDEO));
                            playBackImageView.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                });

                // An active download for this path shows its progress; a file already on disk then
                // overrides this with the play button and the video's length.
                if (FileLoader.getInstance(mContext).isContain(feed.getLoadVideoPath())) {
                    playBackImageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(FileLoader.getInstance(mContext).getProgress(
                            feed.getLoadVideoPath()));
                } else {
                    playBackImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                }
                if (loadVideoFile.exists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    progressBar.setProgress(0);
                    timeTextView.setText(Utils.stringForTime(
                            FileSizeUtil.getVideoLength(feed.getLoadVideoPath())));
                } else {
                    timeTextView.setText("");
                }
            }
        }

        /**
         * Rows whose slice has an audio flag of "1", with tap-to-play, pause and resume.
         */
        private class AudioItemDelegate implements ItemViewDelegate<SliceBean> {
            @Override
            public int getItemViewLayoutId() {
                return R.layout.item_feed_audio_selectable;
            }

            @Override
            public boolean isForViewType(SliceBean item, int position) {
                return "1".equals(item.getAudio());
            }

            @Override
            public void convert(ViewHolder holder, final SliceBean feed, final int position) {
                feed.setUID(mMemoFeedBean.getUID());
                feed.setMID(mMemoFeedBean.getMID());

                setSelectedStatus(position, (ImageView) holder.getView(R.id.image_select));

                holder.setVisible(R.id.text_feed_words, !TextUtils.isEmpty(feed.getWords()));
                holder.setText(R.id.text_feed_words, feed.getWords());
                if (!isBackgroundMusic && mSelectedArray.get(mSelectedArray.keyAt(position))) {
                    holder.setVisible(R.id.warning_layout, MemoTextUtil.getMemoTextByUTF32Count(feed.getWords()) > TEXT_COUNT);
                } else {
                    holder.setVisible(R.id.warning_layout, false);
                }
                final ImageView audioImageView = holder.getView(R.id.image_feed_audio);
                final CircleProgressBar circleProgressBar = holder.getView(R.id.process_bar_audio_download);
                final ImageView playBackImageView = holder.getView(R.id.image_audio_playback);
                final FontTextView timeTextView = holder.getView(R.id.font_text_audio_time);

                ViewGroup.LayoutParams layoutParams = audioImageView.getLayoutParams();
                // Height is 18% of the screen width less 32dp, e.g. (1080 - 96) * 0.18 = 177px at
                // 3x density.
                int height = (int) ((DimenUtility
                        .getScreenWidth(mContext) - DimenUtility
                        .dp2px(mContext, 16 * 2)) * 0.18f);
                layoutParams.height = height;
                audioImageView.setLayoutParams(layoutParams);
                audioImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping the playing row pauses it; a cached slice plays from its upload
                        // path if that file exists; otherwise a missing download is requested, and
                        // present audio is played.
                        if (mCurrentPlayPosition == position) {     //暂停播放
                            pausePlayAudioAndResetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                        } else if (feed.isCache() || feed.isPartCache()) {//本地为临时文件
                            File file = new File(feed.getNeedUploadAudioPath());
                            if (file.exists()) {
                                // Stops any other playing row or a different paused row before
                                // starting; a paused row that is tapped again is kept so the start
                                // resumes it.
                                if (mCurrentPlayPosition >= 0 || (mCurrentPausePosition >= 0 && mCurrentPausePosition != position)) {
                                    stopCurrentPlay();
                                }
                                startPlayAudioAndSetStatus(audioImageView, playBackImageView, timeTextView, position, feed);
                            }
                        } else {
                            if (!feed.isLoadAudioExists()) {
                                FileLoader.getInstance(getContext())
                                        .loadImage(FileLoader.createRequestFactory(
                                                feed, Constants.CMD.FILE_TYPE_AUDIO));
                                // Swaps the play button for the progress bar while the audio
                                // downloads.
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

                // With downloaded audio the play button and its length show; otherwise the
                // progress bar reflects the current download progress.
                if (feed.isLoadAudioExists()) {
                    playBackImageView.setVisibility(View.VISIBLE);
                    circleProgressBar.setVisibility(View.GONE);
                    timeTextView.setText(Utils.stringForTime(
                            FileSizeUtil.getVideoLength(feed.getLoadAudioPath())));
                } else {
                    circleProgressBar.setProgress(
                            FileLoader.getInstance(mContext).getProgress(feed.getLoadAudioPath()));
                }
                // A rebind keeps the time hidden on the playing row; other rows get the static
                // icon back, since recycled views may still show the playing animation.
                if (mCurrentPlayPosition == position) {
                    timeTextView.setVisibility(View.GONE);
                } else {
                    timeTextView.setVisibility(View.VISIBLE);
                    audioImageView.setImageResource(R.drawable.feed_audio);
                }
            }
        }

    }

    @Override
    public RecyclerView.ItemDecoration onObtainItemDecoration() {
        // One-pixel-style divider from shape_slice_list_divider between rows.
        return new DividerItemDecoration(getContext(),
                getResources().getDrawable(R.drawable.shape_slice_list_divider), 1);
    }


    /**
     * Implemented by the host activity to receive the checked count after each accepted row click.
     */
    public interface OnSelectedVideoListener {
        void onSelectedVideoCount(int count);
    }
}
