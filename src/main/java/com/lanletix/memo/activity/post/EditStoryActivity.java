/*
 * Edits one existing story slice of a memo. The slice arrives through openActivity, and sureType
 * fixes its kind (pictures, video, audio or words) from either pending local paths or server
 * counts. setupDataAndView then fills the matching panel through the same receive methods that
 * handle picker and recorder results. Text edits and file edits are tracked separately in
 * mWordsChanged and mFileChanged, and doComplete uses both to choose between finishing at once,
 * saving to the local cache, or sending a SLICE_EDIT request followed by doFileUpload. Download
 * progress for media not yet on disk comes back through EventBus as FileLoadEvent.
 */
package com.lanletix.memo.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.LargeImagePreviewActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.EditEvent;
import com.lanletix.memo.event.FileLoadEvent;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.FileLoader;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.po.VideoResult;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.ui.record.MediaRecorderActivity;
import com.lanletix.memo.view.CircleProgressBar;
import com.lanletix.memo.view.FilterImageView;
import com.lanletix.memo.view.FontTextView;
import com.lanletix.memo.view.PopupWindowMenu;
import com.lanletix.memo.widget.CommonGridLayout;
import com.lanletix.memo.widget.RoundImageView;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EditStoryActivity extends BaseActivity implements PopupWindowMenu.OnItemClickListener {

    /**
     * Maximum length of the slice text in chars; onWordsTextChange cuts off anything longer.
     */
    public static final int CONTENT_TEXT_NUMBER = 460;
    /**
     * Upper bound on photos in the grid. The grid holds one extra child, the add button, so a full
     * grid has 13 children.
     */
    public static final int MAX_PHOTO_QUANTITY = 12;
    public static final int REQUEST_TEXT = 1;
    public static final int REQUEST_VIDEO = 2;
    public static final int REQUEST_AUDIO = 3;
    public static final int REQUEST_PICTURE = 4;
    private Logger logger = Logger.getLogger(EditStoryActivity.class.getClass());


    @Bind(R.id.ll_create_story_root_view)
    LinearLayout mRootView;
    @Bind(R.id.scrollview_create_story)
    ScrollView mContainerScrollView;
    @Bind(R.id.view_create_story_top)
    View mTopView;
    @Bind(R.id.view_create_story_bottom)
    View mBottomView;

    @Bind(R.id.image_story_background)
    FilterImageView mBackgroundImageView;

    @Bind(R.id.text_create_story_type)
    TextView mStoryTypeTextView;
    @Bind(R.id.text_create_story_range)
    TextView mStoryRangeTextView;
    @Bind(R.id.edit_text_create_story_words)
    EditText mSliceContentEditText;

    @Bind(R.id.fl_create_story_video)
    FrameLayout mVideoWrapperLayout;
    @Bind(R.id.image_create_story_video_cover)
    ImageView mVideoCoverImageView;
    @Bind(R.id.image_button_create_story_video_play)
    ImageButton mVideoPlayImageButton;
    @Bind(R.id.text_create_story_video_time)
    FontTextView mVideoTimeTextView;
    @Bind(R.id.image_button_edit_video_delete)
    ImageButton mVideoDeleteView;
    @Bind(R.id.image_button_edit_add_video)
    ImageButton mVideoAddView;

    @Bind(R.id.fl_create_story_audio)
    FrameLayout mAudioWrapperLayout;
    @Bind(R.id.image_create_story_audio)
    ImageView mAudioImageView;
    @Bind(R.id.text_create_story_audio_time)
    TextView mAudioTimeTextView;
    @Bind(R.id.image_button_create_story_play_audio)
    ImageButton mAudioPlayImageButton;
    @Bind(R.id.image_button_edit_audio_delete)
    ImageButton mAudioDeleteView;
    @Bind(R.id.image_button_edit_add_audio)
    ImageButton mAudioAddView;

    @Bind(R.id.grid_layout_create_story_photo)
    CommonGridLayout mPhotoWrapperLayout;
    @Bind(R.id.image_button_create_story_add_picture)
    ImageButton mAddPhotoImageButton;
    @Bind(R.id.content)
    LinearLayout mContent;

    @Bind(R.id.process_bar_audio_download)
    CircleProgressBar mAudioCircleProgressbar;
    @Bind(R.id.process_bar_video_download)
    CircleProgressBar mVideoCircleProgressbar;
    /**
     * True while a sound started by playAudio runs; the audio play button's listener reads it to
     * choose between pause and play.
     */
    boolean isAudioPlay;


    /**
     * Kind of slice being edited. It is set once in sureType, and every later branch on media keys
     * off it.
     */
    private SureType mSureType;
    private SliceBean mSliceBean;
    /**
     * True when the slice exists only in the local cache. Media then comes from the bean's pending
     * upload paths, and saving goes to CacheService instead of the server.
     */
    private boolean isOnlyCanCache;
    private String mMemoUID;
    private String mCurrentMID;
    /**
     * Paths of the current video cover, video and audio. doComplete requires the one matching
     * mSureType to be non-empty, and doFileUpload uploads them; the delete buttons set them to
     * empty strings.
     */
    private String mSelectedVideoCoverFile;
    private String mSelectedVideoFile;
    private String mSelectedAudioFile;


    /**
     * Set when media differs from what the slice started with. In doComplete it decides whether
     * files are uploaded and whether each media param sends a count or 99.
     */
    private boolean mFileChanged = false; //文件是否已经改变
    private boolean mWordsChanged = false; //文字是否改变

    /**
     * The three extra keys must match the ones onReceiveIntent reads back.
     */
    public static void openActivity(Activity activity, SliceBean sliceBean, String MID, boolean isCache) {
        Intent intent = new Intent(activity, EditStoryActivity.class);
        intent.putExtra("sliceBean", sliceBean);
        intent.putExtra("isCache", isCache);
        intent.putExtra("MID", MID);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_edit_story;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // The sliceBean extra is required: its memo UID is read here, and sureType reads its media
        // straight after.
        isOnlyCanCache = intent.getBooleanExtra("isCache", false);
        mSliceBean = intent.getParcelableExtra("sliceBean");
        mCurrentMID = intent.getStringExtra("MID");
        mMemoUID = mSliceBean.getMemoUID();

        sureType();
        Log.d("TAG", "sureType " + mSureType);
    }

    /**
     * Picks the slice kind by priority: pictures, then video, then audio, else words. A
     * cached-only slice is judged by its pending local files and a server slice by its media
     * counts. For example, a server slice with picture count 0 and video count 1 becomes VIDEO.
     */
    private void sureType() {
        if (isOnlyCanCache) {
            if (!mSliceBean.getNeedUploadPictures().isEmpty()) {
                mSureType = SureType.PICTURES;
            } else if (!TextUtils.isEmpty(mSliceBean.getNeedUploadVideoPath())) {
                mSureType = SureType.VIDEO;
            } else if (!TextUtils.isEmpty(mSliceBean.getNeedUploadAudioPath())) {
                mSureType = SureType.AUDIO;
            } else {
                mSureType = SureType.WORDS;
            }
        } else {
            if (mSliceBean.getPictureInteger() > 0) {
                mSureType = SureType.PICTURES;
            } else if (mSliceBean.getVideoInteger() > 0) {
                mSureType = SureType.VIDEO;
            } else if (mSliceBean.getAudioInteger() > 0) {
                mSureType = SureType.AUDIO;
            } else {
                mSureType = SureType.WORDS;
            }
        }
    }

    @Override
    protected void initializeData() {

    }

    @Override
    protected void initializeView() {
        // Binding must come first because setupDataAndView touches the bound views.
        ButterKnife.bind(this);
        setNavigationCenter("修改回忆片断");
        setNavigationRight("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doComplete();

            }
        });
        setupDataAndView();
    }

    private void setupDataAndView() {
        mBottomView.setVisibility(View.GONE);
        mTopView.setVisibility(View.GONE);

        // The audio banner's height is 18% of the screen width minus 32dp. For example, at 1080 px
        // wide and density 3 this is (1080 - 96) * 0.18 = 177.12, stored as 177 px.
        ViewGroup.LayoutParams layoutParams = mAudioImageView.getLayoutParams();
        layoutParams.height = (int) ((DimenUtility.getScreenWidth(this) - DimenUtility.dp2px(this, 32)) * 0.18);
        mAudioImageView.setLayoutParams(layoutParams);

        // Media panels are filled by building an Intent with the same extras that doReceiveAudio
        // and doReceiveVideoFromRecord read after recording, so the first load and new recordings
        // share one path. Durations are measured by FileSizeUtil from the chosen path.
        if (mSureType == SureType.AUDIO) {

            mContent.setFocusable(true);
            mContent.setFocusableInTouchMode(true);
            Intent intent = new Intent();
            intent.putExtra("data", isOnlyCanCache ? mSliceBean.getNeedUploadAudioPath() : mSliceBean.getLoadAudioPath());
            intent.putExtra("time", FileSizeUtil.getVideoLength(isOnlyCanCache ? mSliceBean.getNeedUploadAudioPath() : mSliceBean.getLoadAudioPath()));
            doReceiveAudio(intent);
        } else if (mSureType == SureType.VIDEO) {

            mContent.setFocusable(true);
            mContent.setFocusableInTouchMode(true);
            VideoResult videoResut = new VideoResult();
            videoResut.thumbnail = isOnlyCanCache ? mSliceBean.getNeedUploadVideoCoverPath() : mSliceBean.getLoadVideoCoverPath();
            videoResut.videoPath = isOnlyCanCache ? mSliceBean.getNeedUploadVideoPath() : mSliceBean.getLoadVideoPath();
            videoResut.duration = FileSizeUtil.getVideoLength(isOnlyCanCache ? mSliceBean.getNeedUploadVideoPath() : mSliceBean.getLoadVideoPath());
            Intent intent2 = new Intent();
            intent2.putExtra("extra_video_result", videoResut);
            doReceiveVideoFromRecord(intent2);
        } else if (mSureType == SureType.PICTURES) {
            mContent.setFocusable(true);
            mContent.setFocusableInTouchMode(true);
            // The List overload is called directly, unlike the Intent overload used for picker
            // results, so mFileChanged stays false after the first load.
            if (isOnlyCanCache) {
                doReceivePicture(mSliceBean.getNeedUploadPictures());
            } else {
                doReceivePicture(mSliceBean.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN));
                // This must run after doReceivePicture, because it reads grid children to
                // reload their images. The download started next reports back through
                // onFileLoadEvent.
                checkPictureIsComplete();
                FileLoader.getInstance(this).loadImages(FileLoader.createRequestFactoryForPicture(mSliceBean, Constants.CMD.FILE_TYPE_ORIGIN));
            }
        } else {
            mContent.setFocusable(false);
            mContent.setFocusableInTouchMode(false);
        }
        // setText fires onWordsTextChange, which compares the text with the bean's words. This
        // leaves mWordsChanged false as long as the stored words fit in 460 chars.
        mSliceContentEditText.setText(mSliceBean.getWords());
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        super.decorationToolBar(toolbar);
        // The toolbar's navigation arrow goes through onBackPressed, so it shows the same
        // confirmation dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @OnTextChanged(R.id.edit_text_create_story_words)
    public void onWordsTextChange(CharSequence s, int start, int before, int count) {
        // Overlong input is cut to the first 460 chars and the cursor moved to the end. That
        // setText fires this method again with 460 chars, which skips the cut; for example, a
        // paste giving 470 chars ends as 460.
        if (s.length() > CONTENT_TEXT_NUMBER) {
            CharSequence subSequence = s.subSequence(0, CONTENT_TEXT_NUMBER);
            mSliceContentEditText.setText(subSequence);
            mSliceContentEditText.setSelection(subSequence.length());
        }
        // The flag compares the current text with the original each time, so typing a change and
        // then undoing it sets it back to false.
        mWordsChanged = !mSliceContentEditText.getText().toString().equals(mSliceBean.getWords());

    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // This registration pairs with the unregister in onDestroy; onFileLoadEvent receives
        // nothing before it.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFileLoadEvent(FileLoadEvent event) {
        // Events for other memos are ignored; the header's MID is compared as a string with
        // mCurrentMID. For audio and video, the progress bar shows FileLoader's progress for the
        // slice's own path, and at 100 the play button returns only if the file now exists. For
        // pictures, only a progress of 100 matters and it reruns checkPictureIsComplete.
        if (String.valueOf(event.fileHeader.getMID()).equals(mCurrentMID)) {// 更新条目状态
            if (mSureType == SureType.AUDIO) {
                mAudioCircleProgressbar.setProgress(FileLoader.getInstance(this).getProgress(mSliceBean.getLoadAudioPath()));
                if (event.progress == 100) {
                    checkAudioIsComplete();
                }
            } else if (mSureType == SureType.VIDEO) {
                mVideoCircleProgressbar.setProgress(FileLoader.getInstance(this).getProgress(mSliceBean.getLoadVideoPath()));
                if (event.progress == 100) {
                    checkVideoIsComplete();
                }
            } else if (mSureType == SureType.PICTURES) {
                if (event.progress == 100) {
                    checkPictureIsComplete();
                }
            }
        }
    }


    /**
     * If the file is still missing, the progress bar stays up so a later event can complete the
     * swap.
     */
    private void checkVideoIsComplete() {
        if (mSliceBean.isLoadVideoExists()) {
            mVideoCircleProgressbar.setVisibility(View.GONE);
            mVideoPlayImageButton.setVisibility(View.VISIBLE);
        }
    }

    private void checkAudioIsComplete() {
        if (mSliceBean.isLoadAudioExists()) {
            mAudioCircleProgressbar.setVisibility(View.GONE);
            mAudioPlayImageButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the blocking progress while any original picture is still missing, and hides it once
     * all exist. It then reloads the thumbnail of every photo frame whose tag is one of these
     * paths, so removed or inserted pictures do not shift the match.
     */
    private void checkPictureIsComplete() {
        // Originals are checked in order and the scan stops at the first missing file; an empty
        // list counts as complete.
        List<String> paths = mSliceBean.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
        File file;
        boolean flag = true;
        for (int i = 0; i < paths.size(); i++) {
            file = new File(paths.get(i));
            if (!file.exists()) {
                flag = false;
                break;
            }
        }
        if (flag) {
            dismissProgress();
        } else {
            showProgress();
        }
        for (int i = 0; i < mPhotoWrapperLayout.getChildCount(); i++) {
            View child = mPhotoWrapperLayout.getChildAt(i);
            // Skips the add button and any frame whose tag is not one of the original paths.
            if (!(child instanceof FrameLayout) || child.getTag() == null || !paths.contains(child.getTag().toString())) {
                continue;
            }
            // Relies on doReceivePicture adding the RoundImageView as child 0 of each frame. The
            // load uses no disk cache and the current cache signature, so a finished download is
            // read from disk again.
            RoundImageView imageView = (RoundImageView) ((FrameLayout) child).getChildAt(0);
            Glide.with(this).load(child.getTag().toString())
                    .signature(new StringSignature(UserService.getInstance(this).getCacheSignature()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            Log.d("TAG", "reload");
        }
    }

    @Override
    public void onMenuItemClick(int index) {
        if (index == 0 && isOnlyCanCache) {
        }
    }

    /**
     * Recomputes mFileChanged by comparing the grid's current paths with the slice's starting
     * pictures, position by position: equal size, non-empty and all equal means unchanged. For
     * example, 3 originals with one removed gives 2 against 3 and sets it true, while adding one
     * photo and then deleting it restores the list and sets it back to false.
     */
    private void checkPhotoChanged() {
        List<String> picturePath = getPicturePath();
        mFileChanged = false;
        if (isOnlyCanCache) {
            if (mSliceBean.getNeedUploadPictures().size() == picturePath.size() && picturePath.size() != 0) {
                List<String> needUploadPictures = mSliceBean.getNeedUploadPictures();
                for (int i = 0; i < picturePath.size(); i++) {
                    if (!picturePath.get(i).equals(needUploadPictures.get(i))) {
                        mFileChanged = true;
                        break;
                    }
                }
            } else {
                mFileChanged = true;
            }
        } else {
            if (mSliceBean.getPictureInteger() == picturePath.size() && picturePath.size() != 0) {
                List<String> needUploadPictures = mSliceBean.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);
                for (int i = 0; i < picturePath.size(); i++) {
                    if (!picturePath.get(i).equals(needUploadPictures.get(i))) {
                        mFileChanged = true;
                        break;
                    }
                }
            } else {
                mFileChanged = true;
            }
        }

    }

    /**
     * Saving goes in order: with nothing changed it finishes at once; an empty words-only slice is
     * refused; the media for the slice's kind must be present; then the bean is updated and saved
     * either locally or to the server.
     */
    private void doComplete() {
        Log.d("TAG", "fileChanged " + mFileChanged);
        Log.d("TAG", "wordsChnaged " + mWordsChanged);

        if (!mFileChanged && !mWordsChanged) {
            finish();
            return;
        } else {
            if (mSureType == SureType.WORDS && TextUtils.isEmpty(mSliceContentEditText.getText().toString().trim())) {
                showToast("内容不能为空");
                return;
            }
        }
        // The trimmed text is written to the bean before the media checks, so the bean already
        // carries it even when a later check returns early.
        mSliceBean.setWords(mSliceContentEditText.getText().toString().trim());

        if (mSureType == SureType.VIDEO) {
            if (TextUtils.isEmpty(mSelectedVideoFile)) {
                showToast("请选择或则拍摄一段视频");
                return;
            }
            mSliceBean.setNeedUploadVideoPath(mSelectedVideoFile);
            mSliceBean.setNeedUploadVideoCoverPath(mSelectedVideoCoverFile);
            mSliceBean.setVideo("1");
        }
        if (mSureType == SureType.AUDIO) {
            if (TextUtils.isEmpty(mSelectedAudioFile)) {
                showToast("请录制一段音频");
                return;
            }
            mSliceBean.setNeedUploadAudioPath(mSelectedAudioFile);
            mSliceBean.setAudio("1");
        }
        // The grid's order becomes the upload order, and the picture count is stored as a string.
        if (mSureType == SureType.PICTURES) {
            List<String> picturePath = getPicturePath();
            if (picturePath.isEmpty()) {
                showToast("请选择照片");
                return;
            }
            mSliceBean.setNeedUploadPictures(picturePath);
            mSliceBean.setPicture("" + picturePath.size());
        }

        // Cached-only slices never reach the server. Glide's memory cache is cleared so reloaded
        // thumbnails are not stale, the cache record is updated, and listeners are told through
        // EditEvent.
        if (isOnlyCanCache) {
            Glide.get(this).clearMemory();
            CacheService.getInstance(this).updateSliceMemoInHaveMemoStory(mSliceBean);
            EventBus.getDefault().post(new EditEvent(1, mSliceBean));
            finish();
        } else {
            showProgress();
            HashMap<String, String> params = new HashMap<>();
            params.put("UID", mSliceBean.getMemoUID());
            params.put("MID", mCurrentMID);
            params.put("SID", mSliceBean.getSID());

            // Each media param is "0" for kinds other than this slice's. For the slice's own kind
            // it is "99" when files are unchanged, or else the new count ("1" for video and
            // audio). For example, a picture slice whose photos were changed to 4 sends Picture
            // "4", Video "0", Audio "0", while a words-only edit of it sends Picture "99".
            params.put("Picture", mSureType == SureType.PICTURES ? (mFileChanged ? "" + mSliceBean.getNeedUploadPictures().size() : "99") : "0");
            params.put("Video", mSureType == SureType.VIDEO ? (mFileChanged ? "1" : "99") : "0");
            params.put("Audio", mSureType == SureType.AUDIO ? (mFileChanged ? "1" : "99") : "0");
            params.put("Words", mSliceBean.getWords());
            params.put("ReqUID", UserService.getInstance(this).getUID());
            // The activity is the request tag, the same object that onDestroy passes to
            // NetworkClient.cancel.
            Request sliceEditRequest = new Request.Builder().setMessageType(Constants.CMD.SLICE_EDIT).setParamter(params).setTag(this).setResponse(new
                    IResponseExtension() {
                // On timeout or failure only the progress is hidden; the activity stays open with
                // the edits intact.
                @Override
                public void onTimeout() {
                    dismissProgress();
                }

                @Override
                public void onSuccess(Object object) {
                    // Files are uploaded only after the server accepts the edit; without file
                    // changes the edit is already complete.
                    if (mFileChanged) {
                        doFileUpload();
                    } else {
                        dismissProgress();
                        EventBus.getDefault().post(new EditEvent(1, mSliceBean));
                        finish();
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    dismissProgress();
                }
            }).build();
            NetworkClient.getInstance().enqueueRequest(sliceEditRequest);
        }
    }

    /**
     * Glide's disk cache has to be cleared off the main thread, hence doInBackground; the
     * remaining steps run on the main thread in onPostExecute.
     */
    private void doFileUpload() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Glide.get(EditStoryActivity.this).clearDiskCache();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                Glide.get(EditStoryActivity.this).clearMemory();
                // A fresh timestamp becomes the cache signature, so later Glide loads that use it
                // as StringSignature miss entries from before this edit.
                UserService.getInstance(EditStoryActivity.this).setCacheSignature(String.valueOf(System.currentTimeMillis()));
                dismissProgress();
                ArrayList<UploadBean> uploadBeenList = new ArrayList<>();
                // A selected video adds a separate first bean carrying only its cover path. The
                // main bean then carries the picture, video and audio paths, any of which may be
                // empty for this slice.
                if (!TextUtils.isEmpty(mSelectedVideoFile)) {
                    UploadBean uploadBean = new UploadBean();
                    uploadBean.setUID(mMemoUID);
                    uploadBean.setVideoPicturePath(mSelectedVideoCoverFile);
                    uploadBean.setMID(mSliceBean.getMID());
                    uploadBean.setSID(mSliceBean.getSID());
                    uploadBean.buildUploadFileType();
                    uploadBeenList.add(uploadBean);
                }
                UploadBean uploadBean = new UploadBean();
                uploadBean.setUID(mMemoUID);
                uploadBean.setPicturePaths(mSliceBean.getNeedUploadPictures());
                uploadBean.setVideoPath(mSelectedVideoFile);
                uploadBean.setAudioPath(mSelectedAudioFile);
                uploadBean.setMID(mSliceBean.getMID());
                uploadBean.setSID(mSliceBean.getSID());
                uploadBean.buildUploadFileType();
                uploadBeenList.add(uploadBean);
                // Uploading continues in UploadService after this activity finishes; the list
                // travels as an Intent extra.
                Intent intent = new Intent(EditStoryActivity.this, UploadService.class);
                intent.putExtra("uploadBeanList", uploadBeenList);
                startService(intent);

                // The edited slice is pushed to the cache with model 3 and announced both as an
                // EditEvent and as a BaseEvent of type 28 that names the memo by UID and MID.
                mSliceBean.setCacheModel(3);
                CacheService.getInstance(EditStoryActivity.this).pushEditSlice(mSliceBean);
                EditEvent editEvent = new EditEvent(1, mSliceBean);
                EventBus.getDefault().post(editEvent);

                BaseEvent.MemoIdentity memoIdentity = new BaseEvent.MemoIdentity(mMemoUID, mCurrentMID);
                BaseEvent baseEvent = new BaseEvent(28, memoIdentity);
                EventBus.getDefault().post(baseEvent);
                dismissProgress();
                finish();
            }
        }.execute();
    }


    @OnClick({R.id.image_button_create_change, R.id.ll_create_story_range_item, R.id.ll_create_story_type_item, R.id.image_button_create_story_add_picture,
            R.id.image_button_edit_video_delete, R.id.image_button_edit_add_video, R.id.image_button_edit_audio_delete, R.id.image_button_edit_add_audio})
    public void onViewClick(View v) {
        // Clicks from these ids lead to no action here.
        if (v.getId() == R.id.image_button_create_change
                || v.getId() == R.id.ll_create_story_range_item
                || v.getId() == R.id.ll_create_story_type_item
                || v.getId() == R.id.image_button_create_story_video_play
                || v.getId() == R.id.image_button_create_story_play_audio) {
        } else if (v.getId() == R.id.image_button_create_story_add_picture) {
            // The grid's child count minus the trailing add button gives the photo count, and the
            // picker may return up to the remaining slots. For example, 5 photos make 6 children,
            // leaving 12 - 5 = 7. The result comes back with request code 11.
            int childCount = mPhotoWrapperLayout.getChildCount() - 1;
            PhotoGridActivity.openActivity(this, MAX_PHOTO_QUANTITY - childCount, 11, true);
        } else if (v.getId() == R.id.image_button_edit_video_delete) {
            // Clearing the paths makes doComplete refuse to save until a new video is recorded.
            mSelectedVideoFile = "";
            mSelectedVideoCoverFile = "";
            deleteSlice();
        } else if (v.getId() == R.id.image_button_edit_audio_delete) {
            // Playback is stopped before the audio panel is hidden.
            mSelectedAudioFile = "";
            pauseAudio();
            deleteSlice();
        } else if (v.getId() == R.id.image_button_edit_add_video) {
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            // Request code 8 routes the recorder's result to doReceiveVideoFromRecord; code 10
            // below routes audio to doReceiveAudio.
            startActivityForResult(intent, 8);
        } else if (v.getId() == R.id.image_button_edit_add_audio) {
            AudioRecordActivity.openActivity(this, 10);
        }
    }

    /**
     * Shows progress, then in onPostExecute on the main thread hides it, brings back the add
     * button for the slice's media kind, hides that media panel and marks files as changed.
     */
    private void deleteSlice() {
        new com.lanletix.bitmap.util.AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected Void doInBackground(Void... params) {
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                dismissProgress();
                if (mSureType == SureType.AUDIO) {
                    mAudioAddView.setVisibility(View.VISIBLE);
                    mAudioWrapperLayout.setVisibility(View.GONE);
                } else if (mSureType == SureType.VIDEO) {
                    mVideoAddView.setVisibility(View.VISIBLE);
                    mVideoWrapperLayout.setVisibility(View.GONE);
                }
                mFileChanged = true;
            }
        }.execute(new Void[0]);
    }

    /**
     * Reads the current photo order from the grid. Each FrameLayout child's tag is its path, and
     * the add button is skipped because it is not a tagged FrameLayout.
     */
    private List<String> getPicturePath() {
        int childCount = mPhotoWrapperLayout.getChildCount();
        List<String> paths = new ArrayList<>();
        View itemView;
        for (int i = 0; i < childCount; i++) {
            itemView = mPhotoWrapperLayout.getChildAt(i);
            if (itemView instanceof FrameLayout && itemView.getTag() != null) {
                paths.add(itemView.getTag().toString());
            }
        }
        return paths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the current media and flags as they are.
        if (RESULT_OK == resultCode) {
            if (11 == requestCode) {
                doReceivePicture(data);
            } else if (10 == requestCode) {
                doReceiveAudio(data);
            } else if (8 == requestCode) {
                doReceiveVideoFromRecord(data);
            }
        }
    }

    /**
     * Serves both a new recording and the first load from setupDataAndView. The paths go into the
     * fields that doComplete checks and into the bean's pending upload paths. The cover image is
     * decoded straight from its file.
     */
    private void doReceiveVideoFromRecord(final Intent data) {
        VideoResult videoResult = data.getParcelableExtra("extra_video_result");
        String cover = videoResult.thumbnail;
        long duration = videoResult.duration;
        String video = videoResult.videoPath;
        mSelectedVideoCoverFile = cover;
        mSelectedVideoFile = video;
        mSliceBean.setNeedUploadVideoPath(video);
        mSliceBean.setNeedUploadVideoCoverPath(cover);
        Bitmap bitmap = BitmapFactory.decodeFile(cover);
        mVideoCoverImageView.setImageBitmap(bitmap);
        mVideoTimeTextView.setText(Utils.stringForTime(duration));
        mVideoPlayImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads mSelectedVideoFile at click time. A local file opens the player; otherwise
                // a download of the slice's video starts and the progress bar appears, which
                // onFileLoadEvent updates and swaps back once the file exists.
                File file = new File(mSelectedVideoFile);
                if (file.isFile() && file.exists()) {
                    VideoPlayerActivity.openActivity(EditStoryActivity.this, mSelectedVideoFile);
                } else {
                    FileLoader.getInstance(EditStoryActivity.this).loadImage(FileLoader.createRequestFactory(mSliceBean, Constants.CMD.FILE_TYPE_VIDEO));
                    mVideoPlayImageButton.setVisibility(View.GONE);
                    mVideoCircleProgressbar.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only the video panel and its delete button stay visible; the other panels and both add
        // buttons are hidden.
        mPhotoWrapperLayout.setVisibility(View.GONE);
        mAudioWrapperLayout.setVisibility(View.GONE);
        mAudioAddView.setVisibility(View.GONE);
        mVideoAddView.setVisibility(View.GONE);
        mVideoWrapperLayout.setVisibility(View.VISIBLE);
        mVideoDeleteView.setVisibility(View.VISIBLE);
    }

    private void doReceiveAudio(final Intent data) {
        // A missing time extra defaults to 0.
        final String audioPath = data.getStringExtra("data");
        long time = data.getLongExtra("time", 0);
        mSelectedAudioFile = audioPath;
        mAudioTimeTextView.setText(Utils.stringForTime(time));

        // The click toggles on isAudioPlay. The path is fixed when the audio is received; if that
        // file is missing, a download of the slice's audio starts and the progress bar replaces
        // the button until onFileLoadEvent finds the file.
        mAudioPlayImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAudioPlay) {
                    pauseAudio();
                } else {
                    File file = new File(audioPath);
                    if (file.exists()) {
                        playAudio(new File(audioPath).getAbsolutePath());
                    } else {
                        FileLoader.getInstance(EditStoryActivity.this).loadImage(FileLoader.createRequestFactory(mSliceBean, Constants.CMD.FILE_TYPE_AUDIO));
                        mAudioPlayImageButton.setVisibility(View.GONE);
                        mAudioCircleProgressbar.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mPhotoWrapperLayout.setVisibility(View.GONE);
        mVideoWrapperLayout.setVisibility(View.GONE);
        mVideoAddView.setVisibility(View.GONE);
        mAudioAddView.setVisibility(View.GONE);
        mAudioWrapperLayout.setVisibility(View.VISIBLE);
        mAudioDeleteView.setVisibility(View.VISIBLE);
    }

    private void doReceivePicture(Intent data) {
        // Picker results are added after the existing photos rather than replacing them, and any
        // picker result counts as a file change.
        ArrayList<String> selectPathList = (ArrayList<String>) data.getStringArrayListExtra("key_photo_url");
        doReceivePicture(selectPathList);
        mFileChanged = true;
    }

    private void playAudio(String audioPath) {
        // The play button switches to the pause icon and the banner starts its frame animation;
        // when the sound completes, pauseAudio restores both.
        isAudioPlay = true;
        mAudioPlayImageButton.setImageResource(R.drawable.icon_play_pause);
        mAudioImageView.setImageResource(R.drawable.animation_audio_play);
        AnimationDrawable audioImageAnimation = (AnimationDrawable) mAudioImageView.getDrawable();
        audioImageAnimation.start();
        MediaController.playSound(audioPath, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                pauseAudio();
            }
        });
    }

    private void pauseAudio() {
        isAudioPlay = false;
        mAudioPlayImageButton.setImageResource(R.drawable.icon_play_play);
        // The animation is stopped only if the current drawable is one, because pauseAudio also
        // runs when nothing plays, for example from onStop or the delete button.
        Drawable drawable = mAudioImageView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            ((AnimationDrawable) drawable).stop();
        }
        mAudioImageView.setImageResource(R.drawable.audio_anim_1);
        MediaController.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Playback stops whenever the activity leaves the screen.
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops FileLoadEvents from reaching a destroyed activity, and cancel uses
        // the tag set on the edit request.
        EventBus.getDefault().unregister(this);
        NetworkClient.getInstance().cancel(this);
    }

    private void doReceivePicture(List<String> pictureCompleteUrl) {
        // Null or empty input returns at once, leaving the grid and panels untouched.
        if (pictureCompleteUrl == null || (pictureCompleteUrl.size()) == 0) {
            return;
        }
        DimenUtility.dp2px(this, 8);
        // Each photo becomes a FrameLayout holding the RoundImageView as child 0, which
        // checkPictureIsComplete depends on, plus a 20dp delete icon at the top right with 2dp
        // margins.
        for (int i = 0; i < pictureCompleteUrl.size(); i++) {
            FrameLayout frameLayout = new FrameLayout(this);
            RoundImageView imageView = new RoundImageView(this, 8, 8);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT);
            frameLayout.addView(imageView, layoutParams);

            final ImageView deleteImageButton = new ImageView(this);
            deleteImageButton.setImageResource(R.drawable.picture_delete);
            deleteImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout
                    .LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
            buttonLayoutParams.topMargin = DimenUtility.dp2px(this, 2);
            buttonLayoutParams.rightMargin = DimenUtility.dp2px(this, 2);
            buttonLayoutParams.width = DimenUtility.dp2px(this, 20);
            buttonLayoutParams.height = DimenUtility.dp2px(this, 20);

            frameLayout.addView(deleteImageButton, buttonLayoutParams);
            // Each frame is inserted before the last child so the add button stays at the end of
            // the grid.
            mPhotoWrapperLayout.addView(frameLayout, mPhotoWrapperLayout.getChildCount() - 1);
            // Both the frame and its delete icon carry the path as tag: getPicturePath reads
            // frames by tag, and the delete icon hands its tag to deleteTargetForTag.
            frameLayout.setTag(pictureCompleteUrl.get(i));
            deleteImageButton.setTag(pictureCompleteUrl.get(i));
            deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteTargetForTag(v.getTag());
                    // Removing a photo always frees a slot, so the add button is shown again.
                    mAddPhotoImageButton.setVisibility(View.VISIBLE);
                }
            });
            // No disk cache is used and the cache signature from UserService is attached, the same
            // as the reload in checkPictureIsComplete.
            Glide.with(this).load(pictureCompleteUrl.get(i))
                    .signature(new StringSignature(UserService.getInstance(this).getCacheSignature()))
                    .diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<String> pictureUrl = (ArrayList<String>) getPicturePath();
                    // The frame's position in the grid is used as the start index into the current
                    // path list.
                    int index = mPhotoWrapperLayout.indexOfChild(v);
                    LargeImagePreviewActivity.openActivity(EditStoryActivity.this, pictureUrl, index);
                }
            });
        }

        // The last child of the grid is the add button
        if (mPhotoWrapperLayout.getChildCount() == MAX_PHOTO_QUANTITY + 1) {
            mAddPhotoImageButton.setVisibility(View.GONE);
        } else {
            mAddPhotoImageButton.setVisibility(View.VISIBLE);
        }

        mPhotoWrapperLayout.setVisibility(View.VISIBLE);
        mAudioWrapperLayout.setVisibility(View.GONE);
        mAudioAddView.setVisibility(View.GONE);
        mVideoWrapperLayout.setVisibility(View.GONE);
        mVideoAddView.setVisibility(View.GONE);
    }

    /**
     * Removes only the first child whose tag equals the given path, so with duplicate paths each
     * click removes one frame; mFileChanged is then recomputed.
     */
    private void deleteTargetForTag(Object tag) {
        for (int i = 0; i < mPhotoWrapperLayout.getChildCount(); i++) {
            View child = mPhotoWrapperLayout.getChildAt(i);
            if (tag.equals(child.getTag())) {
                mPhotoWrapperLayout.removeViewAt(i);
                break;
            }
        }
        checkPhotoChanged();
    }

    @Override
    public void onBackPressed() {
        // Leaving always asks for confirmation: the negative button finishes without saving and
        // the positive one keeps the editor open.
        new TheAlertDialog.Builder(this).setTitle("确定终止本次修改吗").setNegative("确定终止", new TheAlertDialog.OnDialogClickListener() {
            @Override
            public void onClick(TheAlertDialog dialog, View view) {
                finish();
            }
        }).setPositive("继续修改", new TheAlertDialog.OnDialogClickListener() {
            @Override
            public void onClick(TheAlertDialog dialog, View view) {
            }
        }).builder().show();
    }

    private void showAlertMessage(String msg) {
        new TheAlertDialog.Builder(this).setTitle("信息不完整").setMessage(msg).setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
            @Override
            public void onClick(TheAlertDialog dialog, View view) {
            }
        }).builder().show();
    }

    /**
     * Kind of slice content. sureType picks exactly one, and it decides which panel is shown and
     * which media param doComplete sends as a count.
     */
    private enum SureType {
        WORDS,
        PICTURES,
        VIDEO,
        AUDIO;
    }
}
