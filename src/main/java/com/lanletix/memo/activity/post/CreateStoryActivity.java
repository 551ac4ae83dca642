/*
 * Screen for writing a memory story: a new story with title, description, type, visibility range,
 * background and its first slice, or one more slice for an existing story named by MID. The
 * request type read from the intent picks which input panel shows (text, video, audio or photos)
 * and which checks and upload path run. The "完成" button opens a menu: caching writes the beans
 * through CacheService and posts BaseEvents, while uploading sends CREATE_STORY for a new story,
 * then CREATE_FRAGMENT, then sendStoryFile. sendStoryFile fills the shared mCacheMemoStory and
 * mCacheSlice, posts events, copies chosen files into the cache off the main thread and starts
 * UploadService. Selected file paths, type and range ids and those two beans are shared state
 * filled step by step across the callbacks, in that order.
 */
package com.lanletix.memo.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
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
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentResult;
import com.lanletix.memo.activity.LargeImagePreviewActivity;
import com.lanletix.memo.activity.SettingHalfOpenStateActivity;
import com.lanletix.memo.activity.VideoPlayerActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.audio.MediaController;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.event.UpdateTimeEvent;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;
import com.lanletix.memo.tools.Utils;
import com.lanletix.memo.util.MemoTextUtil;
import com.lanletix.memo.view.FilterImageView;
import com.lanletix.memo.view.FontTextView;
import com.lanletix.memo.view.PopupWindowMenu;
import com.lanletix.memo.widget.CommonGridLayout;
import com.lanletix.memo.widget.RoundImageView;
import com.lanletix.memo.widget.TheAlertDialog;
import com.lanletix.memo.widget.toasty.Toasty;
import com.umeng.socialize.utils.ContextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 创建回忆界面.
 */
public class CreateStoryActivity extends BaseActivity implements PopupWindowMenu.OnItemClickListener {

    /**
     * Request code for the half-open setting screen. When it returns, onActivityResult continues
     * the upload with the new story's MID whatever the result code is.
     */
    private static final int REQUEST_CODE_SETTING = 0x3c;

    /**
     * 当前的请求类型（即用户选择的输入类型）.
     */
    private int mCurRequest = REQUEST_TEXT;
    /**
     * 文本请求码.
     */
    public static final int REQUEST_TEXT = 0x01;

    /**
     * 视频请求码.
     */
    public static final int REQUEST_VIDEO = 0x02;

    /**
     * 音频请求码.
     */
    public static final int REQUEST_AUDIO = 0x03;

    /**
     * 照片请求码.
     */
    public static final int REQUEST_PICTURE = 0x04;
    /**
     * 编辑请求码.
     */
    public static final int REQUEST_EDIT = 0x05;

    @Bind(R.id.ll_create_story_root_view)
    LinearLayout mRootView;

    @Bind(R.id.scrollview_create_story)
    ScrollView mContainerScrollView;

    //----------
    //  顶部
    //----------
    @Bind(R.id.view_create_story_top)
    View mTopView;
    /*背景图片*/
    @Bind(R.id.image_story_background)
    FilterImageView mBackgroundImageView;
    /*回忆名字*/
    @Bind(R.id.text_create_story_title)
    EditText mTitleEditText;
    /*回忆描述*/
    @Bind(R.id.text_create_story_desc)
    EditText mDescEditText;
    /*回忆类型*/
    @Bind(R.id.text_create_story_type)
    TextView mStoryTypeTextView;
    /*公开范围*/
    @Bind(R.id.text_create_story_range)
    TextView mStoryRangeTextView;

    //--------
    // 底部
    //--------
    @Bind(R.id.view_create_story_bottom)
    View mBottomView;
    /*文字滑片*/
    @Bind(R.id.edit_text_create_story_words)
    EditText mSliceContentEditText;
    /*视频滑片*/
    // video
    @Bind(R.id.fl_create_story_video)
    FrameLayout mVideoWrapperLayout;

    @Bind(R.id.image_create_story_video_cover)
    ImageView mVideoCoverImageView;

    @Bind(R.id.image_button_create_story_video_play)
    ImageButton mVideoPlayImageButton;

    @Bind(R.id.text_create_story_video_time)
    FontTextView mVideoTimeTextView;
    // audio

    @Bind(R.id.fl_create_story_audio)
    FrameLayout mAudioWrapperLayout;

    /**
     * Shows a static audio frame, or the animation while playback runs; its height is set in
     * setupViewSize from the screen width.
     */
    @Bind(R.id.image_create_story_audio)
    ImageView mAudioImageView;

    @Bind(R.id.text_create_story_audio_time)
    TextView mAudioTimeTextView;

    @Bind(R.id.image_button_create_story_play_audio)
    ImageButton mAudioPlayImageButton;
    /*照片滑片*/
    // photo
    @Bind(R.id.grid_layout_create_story_photo)
    CommonGridLayout mPhotoWrapperLayout;

    /**
     * Hidden once twelve photos are in the grid and shown again after any photo is deleted.
     */
    @Bind(R.id.image_button_create_story_add_picture)
    ImageButton mAddPhotoImageButton;

    /**
     * Set by playAudio and cleared by pauseAudio; the audio play button reads it to decide which
     * of the two to call.
     */
    boolean isAudioPlay;

    boolean showTip;

    private Logger logger = Logger.getLogger(CreateStoryActivity.class);

    /**
     * MID returned by CREATE_STORY. It is kept because, when visibility range 1 detours through
     * the setting screen, onActivityResult needs it to call doExtraComplete.
     */
    private String mCurrentCreateMID;

    /**
     * Cover image path from the intent's "videoCover" extra; it becomes mSelectedVideoCoverFile
     * only when a video path was also given.
     */
    private String thum;
    private String videoFile;
    private String videoPath;

    /**
     * Slice bean for the upload path. The doXComplete methods fill it, sendStoryFile completes it,
     * and it is then posted in events and handed to CacheService.pushUploadingSlice.
     */
    private SliceBean mCacheSlice = new SliceBean();


    /**
     * Story bean for the upload path. doCompletePrepare fills it, the CREATE_STORY success handler
     * and sendStoryFile complete it, and for a new story that is not secret it is inserted into
     * the local cache.
     */
    private MemoFeedBean mCacheMemoStory = new MemoFeedBean();
    /**
     * 选中的背景图片.
     */
    private String mSelectedBackgroundFile;
    /**
     * 选中的视频文件.
     */
    private String mSelectedVideoFile;
    /**
     * 选中的音频文件.
     */
    private String mSelectedAudioFile;
    /**
     * 选中的视频封面文件.
     */
    private String mSelectedVideoCoverFile;
    /**
     * Story type id. It defaults to the intent's "defaultBackground" value or 1; upload accepts
     * only 1 to 7, and a type screen result of 0 is stored but then rejected by that check.
     */
    private int mSelectStoryId;
    private String mSelectStoryTitle;
    /**
     * Visibility range id, 0 by default. Upload accepts only 0 to 3, and a value of 1 sends a new
     * story through SettingHalfOpenStateActivity before its first slice is sent.
     */
    private int mSelectStoryRangeId;
    private String mSelectStoryRangeTitle;
    /**
     * Owner UID sent as MemoUID. It comes from the intent's "muid" extra and is replaced by the
     * current user's UID once a new story is created on the server.
     */
    private String MemoUID;
    /**
     * Compared against the raw character count s.length(), whereas the title and description
     * limits use MemoTextUtil's own counting.
     */
    public static final int CONTENT_TEXT_NUMBER = 460;//文字内容字数
    /**
     * 标题最长为20个字.
     */
    public static final int TITLE_TEXT_NUMBER = 20;
    /**
     * 描述最长为80个字.
     */
    public static final int DESC_TEXT_NUMBER = 80;
    /**
     * From the "onlyCache" extra. When true, the done menu offers only "缓存", so menu index 0 means
     * caching.
     */
    private boolean isOnlyCanCache;



    /**
     * 最多可选的照片数量.
     */
    public static final int MAX_PHOTO_QUANTITY = 12;//照片的张数

    /**
     * 上传照片等信息提示内容.
     */
    private static final String MESSAGE_PICTURE = "请给你的这段回忆放上图片";
    private static final String MESSAGE_WORDS = "请给你的这段回忆加上文字描述";
    private static final String MESSAGE_TITLE = "请给你的这段回忆取个名字";


    /**
     * 打开CreateStoryActivity.
     *
     * @param activity    当前Activity.
     * @param bundle      创建参数集，包含请求码.
     * @param requestCode 打开之后关闭界面回传的结果码.
     */

    public static void openActivity(Activity activity, Bundle bundle, int requestCode) {
        // Extras are copied only when a bundle is given. The result comes back to the caller's
        // onActivityResult under requestCode.
        Intent intent = new Intent(activity, CreateStoryActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_create_story;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // Every key is optional. "story" is read after "MID", so when both are present the
        // parcelled story's MID wins. A non-empty mCurrentMID afterwards means this screen adds a
        // slice to an existing story.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("storyType")) {
                mCurRequest = bundle.getInt("storyType", REQUEST_TEXT);
            }

            if (bundle.containsKey("MID")) {
                mCurrentMID = bundle.getString("MID", "");
            }

            if (bundle.containsKey("story")) {
                mEditMemoStory = bundle.getParcelable("story");
                mCurrentMID = mEditMemoStory.getMID();
            }
            if (bundle.containsKey("onlyCache")) {
                isOnlyCanCache = bundle.getBoolean("onlyCache", false);
            }
            if (bundle.containsKey("muid")) {
                MemoUID = bundle.getString("muid");
            }
        }
    }

    /**
     * Parcelled story from the "story" extra; the shown code reads only its MID.
     */
    private MemoFeedBean mEditMemoStory;

    /**
     * Empty or null means a new story. Otherwise it names the story that gets the new slice, and
     * it changes the menu, the validation, the hint views and the events posted.
     */
    private String mCurrentMID;

    @Override
    protected void initializeView() {

        // Views must be bound before any of the setup calls below, since each of them touches
        // bound fields.
        ButterKnife.bind(this);
        setNavigationCenter("创建新回忆");

        /*设置右边完成按钮*/
        setNavigationRight("完成", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When the request type is REQUEST_EDIT the done button does nothing.
                if (mCurRequest != REQUEST_EDIT) {
                    String[] items = null;
                    // The item order matters: onMenuItemClick reads index 0 as cache when only one
                    // item is offered, and as upload otherwise.
                    if (isOnlyCanCache) {
                        items = new String[]{"缓存"};
                    } else {
                        items = new String[]{"上传", "缓存"};
                    }
                    // The two menus differ only in the extra true argument, which is passed when
                    // no MID exists, that is for a new story.
                    if (TextUtils.isEmpty(mCurrentMID)) {
                        PopupWindowMenu popupWindow = new PopupWindowMenu(CreateStoryActivity.this, items, CreateStoryActivity.this, true);
                        popupWindow.showPopupWindow(mNavigationRightButton);
                    } else {
                        PopupWindowMenu popupWindow = new PopupWindowMenu(CreateStoryActivity.this, items, CreateStoryActivity.this);
                        popupWindow.showPopupWindow(mNavigationRightButton);
                    }
                }
            }
        });
        //设置有关提醒界面的上下方高度
        setupViewSize();
        //设置有关回忆编辑的界面
        setupEditViewStateByRequestType();
        //设置默认的回忆类型和回忆公开范围
        setupDefaultStoryTypeAndRange();
        //判断是否为编辑回忆碎片，若是隐藏回忆内容提醒界面
        setupSliceSense();
        //设置默认回忆请求数据
        setupDefaultRequestData();

        if (TextUtils.isEmpty(mCurrentMID)) {

        }


    }


    /**
     * 设置提醒上下方长宽占比.
     */

    private void setupViewSize() {

        // The top hint view's height is 40% of the screen width; for example, a 1080 px wide
        // screen gives 432 px.
        ViewGroup.LayoutParams layoutParams = mTopView.getLayoutParams();
        layoutParams.height = (int) (DimenUtility.getScreenWidth(this) * 0.4f);
        mTopView.setLayoutParams(layoutParams);


        ViewGroup.LayoutParams layoutParams1 = mAudioImageView.getLayoutParams();
        // The audio image height is (screen width minus 32 dp) times 0.18. On a 1080 px screen at
        // density 3, 32 dp is 96 px, so (1080 − 96) × 0.18 = 177.12, which is cast down to 177.
        layoutParams1.height = (int) ((DimenUtility.getScreenWidth(this) - DimenUtility.dp2px(this, 32)) * .18);
        mAudioImageView.setLayoutParams(layoutParams1);

    }

    @Override
    protected void decorationToolBar(Toolbar toolBar) {
        super.decorationToolBar(toolBar);
        // The toolbar's back arrow goes through onBackPressed, so it shows the same
        // confirm-to-abandon dialog as the system back key.
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * setText fires this listener again with the cut text, and that nested call changes nothing
     * once the count no longer exceeds 20. The cursor is then moved to the end of the cut text.
     */
    @OnTextChanged(R.id.text_create_story_title)
    public void onTitleTextChange(CharSequence s, int start, int before, int count) {
        // 限制标题字数为20个字
        if (MemoTextUtil.getMemoPartTextRealCount(s.toString()) > TITLE_TEXT_NUMBER) {
            //在前20个字的位置打断
            CharSequence maxText = MemoTextUtil.getMemoMaxText(s.toString(), TITLE_TEXT_NUMBER);
            mTitleEditText.setText(maxText);
            mTitleEditText.setSelection(maxText.length());
        }
    }

    /**
     * Same scheme as the title, with a limit of 80 by MemoTextUtil's count.
     */
    @OnTextChanged(R.id.text_create_story_desc)
    public void onDescTextChange(CharSequence s, int start, int before, int count) {
        // 限制描述字数为80个字
        if (MemoTextUtil.getMemoPartTextRealCount(s.toString()) > DESC_TEXT_NUMBER) {
            //在前80个字的位置打断
            CharSequence maxText = MemoTextUtil.getMemoMaxText(s.toString(), DESC_TEXT_NUMBER);
            mDescEditText.setText(maxText);
            mDescEditText.setSelection(maxText.length());
        }
    }

    /**
     * 回忆内容填写字数限制.
     */
    @OnTextChanged(R.id.edit_text_create_story_words)
    public void onWordsTextChange(CharSequence s, int start, int before, int count) {

        // Example: pasting text that makes the content 500 characters long keeps the first 460 and
        // puts the cursor at 460. The setText call re-enters this method, and the length check
        // ends the loop there.
        if (s.length() > CONTENT_TEXT_NUMBER) {
            CharSequence cahrS = s.subSequence(0, CONTENT_TEXT_NUMBER);
            mSliceContentEditText.setText(cahrS);
            mSliceContentEditText.setSelection(cahrS.length());

        }
    }

    @Override
    public void onMenuItemClick(int index) {
        // With only one item offered (onlyCache), index 0 is that single "缓存" item, so it caches
        // rather than uploads.
        if (index == 0) {
            //上传
            if (isOnlyCanCache) {
                doCachePrepare();
            } else {
                doCompletePrepare();
            }
        } else if (index == 1) {
            //缓存
            doCachePrepare();
        }
    }

    /**
     * 设置默认请求数据，请求码为REQUEST_VIDEO、REQUEST_PICTURE或REQUEST_AUDIO时读取传入的文件.
     */
    private void setupDefaultRequestData() {
        // Text and edit requests read nothing from the intent here. For photos, a missing
        // "pictures" extra gives null, which doReceivePicture ignores.
        if (mCurRequest == REQUEST_VIDEO) {
            doReceiveVideoFromRecord(getIntent());
        } else if (mCurRequest == REQUEST_PICTURE) {
            ArrayList<String> listPicture = getIntent().getStringArrayListExtra("pictures");
            doReceivePicture(listPicture);
        } else if (mCurRequest == REQUEST_AUDIO) {
            doReceiveAudio(getIntent());
        }
    }

    /**
     * 根据请求类型显示对应的编辑界面.
     */
    private void setupEditViewStateByRequestType() {
        // Only the panel for the current type is made visible; the others keep the visibility the
        // layout gives them.
        if (mCurRequest == REQUEST_TEXT) {
            //如果用户请求文本输入 则显示mSliceContentEditText界面
            mSliceContentEditText.setVisibility(View.VISIBLE);
        } else if (mCurRequest == REQUEST_VIDEO) {
            //如果用户请求录制视频 则显示mVideoWrapperLayout界面
            mVideoWrapperLayout.setVisibility(View.VISIBLE);
        } else if (mCurRequest == REQUEST_AUDIO) {
            //如果用户请求音频输入 则显示mAudioWrapperLayout界面
            mAudioWrapperLayout.setVisibility(View.VISIBLE);
        } else if (mCurRequest == REQUEST_PICTURE) {
            //如果用户请求照片输入 则显示mPhotoWrapperLayout界面
            mPhotoWrapperLayout.setVisibility(View.VISIBLE);
        } else if (mCurRequest == REQUEST_EDIT) {

        }
    }

    private void setupDefaultStoryTypeAndRange() {
        //默认回忆公开选择范围为0。
        mStoryRangeTextView.setText(StoryTypeModel.getInstance().getStoryPublicRangeText(0));
        mSelectStoryRangeId = 0;
        // 获取默认回忆片段背景.
        if (getIntent().hasExtra("defaultBackground")) {
            int type = getIntent().getIntExtra("defaultBackground", 1);
            mBackgroundImageView.setImageResource(StoryTypeModel.getInstance().getDefaultBackgroundResource(type));
            mStoryTypeTextView.setText(StoryTypeModel.getInstance().getStoryTypeText(type));
            mSelectStoryId = type;
        } else {
            mBackgroundImageView.setImageResource(StoryTypeModel.getInstance().getDefaultBackgroundResource(1));
            mStoryTypeTextView.setText(StoryTypeModel.getInstance().getStoryTypeText(1));
            mSelectStoryId = 1;
        }
    }

    private void setupSliceSense() {
        // For an existing story both hint views are hidden for good. For a new story, a keyboard
        // listener hides the bottom hint while the keyboard is open.
        if (!TextUtils.isEmpty(mCurrentMID)) {
            //隐藏回忆内容提醒界面
            mTopView.setVisibility(View.GONE);
            mBottomView.setVisibility(View.GONE);
        } else {
            //软键盘打开关闭时候的监听
            SoftKeyboardStateHelper softKeyboardStateHelper = new SoftKeyboardStateHelper(mRootView);
            softKeyboardStateHelper.addSoftKeyboardStateListener(new SoftKeyboardStateHelper.SoftKeyboardStateListener() {
                @Override
                public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                    mBottomView.setVisibility(View.GONE);
                }

                @Override
                public void onSoftKeyboardClosed() {
                    // When the keyboard closes, the bottom hint comes back after 100 ms and the
                    // scroll resets to the top after 160 ms, so the reset runs after that view is
                    // visible again.
                    mBottomView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mBottomView.setVisibility(View.VISIBLE);
                        }
                    }, 100);
                    mContainerScrollView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            mContainerScrollView.setScrollY(0);
                        }
                    }, 160);
                }
            });

        }
    }

    @OnClick({R.id.image_button_create_change, R.id.ll_create_story_range_item,
            R.id.ll_create_story_type_item, R.id.image_button_create_story_add_picture})
    public void onViewClick(View view) {
        /*更换背景图片点击事件*/
        if (view.getId() == R.id.image_button_create_change) {
            createBackgroundImage();
        }
        /*公开范围按钮点击事件*/
        else if (view.getId() == R.id.ll_create_story_range_item) {
            goSelectRange();
        }
        /*选择回忆类型的点击事件*/
        else if (view.getId() == R.id.ll_create_story_type_item) {
            goSelectType();
        }
        /*视频播放点击事件*/
        else if (view.getId() == R.id.image_button_create_story_video_play) {

        }
        /*音频播放点击事件*/
        else if (view.getId() == R.id.image_button_create_story_play_audio) {

        }
        /*添加上传图片的点击事件*/
        else if (view.getId() == R.id.image_button_create_story_add_picture) {
            // The grid's last child is the add button, so photos = children − 1. Example: 4 photos
            // means 5 children, so 12 − 4 = 8 more may be picked. The result comes back under
            // request code 11.
            int selectedPicture = mPhotoWrapperLayout.getChildCount() - 1;
            //这里的限制照片的张数
            int count = MAX_PHOTO_QUANTITY - selectedPicture;

            PhotoGridActivity.openActivity(this,  count, 11, true);
        }

    }

    /**
     * 创建背景图片.
     */

    private void createBackgroundImage() {
        // A single image is picked under request code 6. onActivityResult then sends it to
        // ClipImageActivity under code 7, and the clipped file becomes mSelectedBackgroundFile.
        int count = 1;
        //这里启动的是一个图片选择的activity 用这个activity 将图片传到剪切的activity
        PhotoGridActivity.openActivity(this, count, 6, false);
    }

    /**
     * Go select range.
     */
    private void goSelectRange() {
        // REQUEST_EDIT doubles as this screen's request code; onActivityResult reads "storyRange"
        // and "storyRangeTitle" under that code.
        Bundle bundle = new Bundle();
        bundle.putInt("storyRange", mSelectStoryRangeId);
        PublicRangeActivity.openActivity(this, bundle, REQUEST_EDIT);
    }

    /**
     * Go select type.
     */
    private void goSelectType() {
        // REQUEST_PICTURE doubles as the type screen's request code; onActivityResult reads
        // "storyID" and "storyTitle" under that code.
        Bundle bundle = new Bundle();
        bundle.putInt("storyID", mSelectStoryId);
        StoryTypeActivity.openActivity(this, bundle, REQUEST_PICTURE);

    }

    /**
     * 本地缓存准备.
     * 有两种情况
     * 1. 新的回忆 缓存 新的回忆 和第一个动态片
     * 2. 已经有的回忆 缓存新的碎片
     */
    private void doCachePrepare() {
        String title = mTitleEditText.getText().toString().trim();
        String desc = mDescEditText.getText().toString().trim();


        // A title is required only for a new story; a slice added to an existing story is cached
        // without one.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(mCurrentMID)) {
            showAlertMessage(MESSAGE_TITLE);
        } else {
            SliceBean sliceBean = new SliceBean();
            sliceBean.setUID(UserService.getInstance(this).getUID());
            sliceBean.setMemoUID(MemoUID);
            sliceBean.setTime(Utils.getCurrentTime());
            // Each type checks its own content and returns after showing a message when it is
            // missing. The photo check treats one child, the add button alone, as no photos.
            if (mCurRequest == REQUEST_TEXT) {
                // 文本输入方式
                String Words = mSliceContentEditText.getText().toString().trim();

                if (TextUtils.isEmpty(Words)) {
                    showAlertMessage(MESSAGE_WORDS);
                    return;
                }

                sliceBean.setWords(Words);
            } else if (mCurRequest == REQUEST_AUDIO) {
                //音频输入方式
                if (TextUtils.isEmpty(mSelectedAudioFile)) {
                    showToast("请录制一段音频");
                    return;
                }
                sliceBean.setAudio("1");
            } else if (mCurRequest == REQUEST_VIDEO) {
                // 视频输入方式
                if (TextUtils.isEmpty(mSelectedVideoFile)) {
                    showToast("请从相册选取或者录制一段视频");
                    return;
                }
                sliceBean.setVideo("1");
            } else if (mCurRequest == REQUEST_PICTURE) {
                // 照片输入方式
                if (mPhotoWrapperLayout.getChildCount() == 1) {
                    showAlertMessage(MESSAGE_PICTURE);
                    return;
                }
                sliceBean.setPicture(getPictureQuantity());
            }
            // Runs for every type, so the slice stores whatever is in the text box; for text
            // requests it rewrites the value set above with the same trimmed text.
            sliceBean.setWords(mSliceContentEditText.getText().toString().trim());
            sliceBean.setNeedUploadVideoPath(mSelectedVideoFile);
            sliceBean.setNeedUploadVideoCoverPath(mSelectedVideoCoverFile);
            sliceBean.setNeedUploadAudioPath(mSelectedAudioFile);
            sliceBean.setNeedUploadPictures(getPicturePath());
            // The cache path marks both beans with cache model 1; the upload path uses 2 or 0
            // instead.
            sliceBean.setCacheModel(1);
            //已经录入的回忆的描述碎片
            if (!TextUtils.isEmpty(mCurrentMID)) {
                sliceBean.setMemoUID(MemoUID);
                sliceBean.setMID(mCurrentMID);
                //更改本地数据库数据

                if (isOnlyCanCache) {
                    //只有数据存入成功才通知此前的界面
                    boolean insertResult = CacheService.getInstance(this).insertSliceMemoInHaveMemoStory(sliceBean);
                    // Only after a successful insert are the event posted and the screen closed;
                    // on failure the screen stays open so the user can retry.
                    if (insertResult) {
                        EventBus.getDefault().post(new BaseEvent(26, sliceBean));
                        finish();
                        Toasty.success(this, "保存成功，别忘了及时上传", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(this, "缓存失败,请稍后重试").show();
                    }

                } else {
                    //先存入碎片，成功后再将回忆标记为部分缓存
                    boolean insertResult = CacheService.getInstance(this).insertSliceMemoInHaveMemoStory(sliceBean);
                    // The slice is inserted first, and the story is marked as part cached only
                    // when that insert succeeds. Event 28 with the story identity is posted before
                    // event 26 with the slice.
                    if (insertResult) {
                        CacheService.getInstance(this).updateLocalStoryToPartCacheByMID(mCurrentMID,MemoUID);
                        // The event is posted only after the insert succeeded.
                        BaseEvent.MemoIdentity memoIdentity = new BaseEvent.MemoIdentity(MemoUID, mCurrentMID);
                        EventBus.getDefault().post(new BaseEvent(28, memoIdentity));
                        EventBus.getDefault().post(new BaseEvent(26, sliceBean));
                        finish();
                        Toasty.success(this, "保存成功，别忘了及时上传", Toast.LENGTH_LONG).show();
                    } else {
                        Toasty.error(this, "缓存失败,请稍后重试").show();
                    }
                }
            } else {
                //新的回忆和缓存回忆
                sliceBean.setMemoUID(UserService.getInstance(this).getUID());
                MemoFeedBean memoFeedBean = new MemoFeedBean();
                memoFeedBean.setUID(UserService.getInstance(this).getUID());
                memoFeedBean.setTime(Utils.getCurrentTime());
                memoFeedBean.setNodeName(title);
                memoFeedBean.setOpenStat(String.valueOf(mSelectStoryRangeId));
                memoFeedBean.setStoryType(String.valueOf(mSelectStoryId));
                memoFeedBean.setWords(desc);
                memoFeedBean.setNeedUploadBackgroundPath(mSelectedBackgroundFile);
                memoFeedBean.setCacheModel(1);
                memoFeedBean.setBackground(!TextUtils.isEmpty(mSelectedBackgroundFile) ? "1" : "0");
                memoFeedBean.setMaster(1);
                memoFeedBean.setMulMemo(0);
                // The story and its first slice are stored in one call. On success, event 23 with
                // the story is posted before event 26 with the slice.
                boolean insertResult = CacheService.getInstance(this).insertCacheMemo(memoFeedBean, sliceBean);
                if (insertResult) {
                    EventBus.getDefault().post(new BaseEvent(23, memoFeedBean));
                    EventBus.getDefault().post(new BaseEvent(26, sliceBean));
                    finish();
                    Toasty.success(this, "保存成功，别忘了及时上传", Toast.LENGTH_LONG).show();
                } else {
                    Toasty.error(this, "缓存失败,请稍后重试").show();
                }
            }
        }
    }

    private void doCompletePrepare() {
        // An existing story skips CREATE_STORY. doExtraComplete does the content checks for this
        // path, and it dismisses the progress shown here when a check fails.
        if (!TextUtils.isEmpty(mCurrentMID)) {
            showProgress();
            doExtraComplete(mCurrentMID);
        } else {
            String title = mTitleEditText.getText().toString().trim();
            String desc = mDescEditText.getText().toString().trim();

            //判断是否具备上传条件
            if (TextUtils.isEmpty(title)) {
                showAlertMessage(MESSAGE_TITLE);
                return;
            } else if (mSelectStoryId < 1 || mSelectStoryId > 7) {
                showToast("请选择故事类型");
                return;
            } else if (mSelectStoryRangeId < 0 || mSelectStoryRangeId > 3) {
                showToast("请选择公开范围");
                return;
            }

            // 判断上传文件的合法性问题
            if (mCurRequest == REQUEST_TEXT) {
                // 文本输入方式
                String Words = mSliceContentEditText.getText().toString().trim();

                if (TextUtils.isEmpty(Words)) {
                    showAlertMessage(MESSAGE_WORDS);
                    return;
                }
            } else if (mCurRequest == REQUEST_AUDIO) {
                //音频输入方式
                if (TextUtils.isEmpty(mSelectedAudioFile)) {
                    showToast("请录制一段音频");
                    return;
                }
            } else if (mCurRequest == REQUEST_VIDEO) {
                // 视频输入方式
                if (TextUtils.isEmpty(mSelectedVideoFile)) {
                    showToast("请从相册选取或者录制一段视频");
                    return;
                }
            } else if (mCurRequest == REQUEST_PICTURE) {
                // 照片输入方式
                if (mPhotoWrapperLayout.getChildCount() == 1) {
                    showAlertMessage(MESSAGE_PICTURE);
                    return;
                }
            }

            // The same values go into the request and into mCacheMemoStory, so the local copy
            // matches what was sent.
            HashMap<String, String> paramter = new HashMap<>();
            paramter.put("UID", UserService.getInstance(this).getUID());
            paramter.put("Time", Utils.getCurrentTime());
            paramter.put("NodeName", title);
            paramter.put("OpenStat", String.valueOf(mSelectStoryRangeId));
            paramter.put("StoryType", String.valueOf(mSelectStoryId));
            paramter.put("Words", desc);

            mCacheMemoStory.setUID(UserService.getInstance(this).getUID());
            mCacheMemoStory.setTime(Utils.getCurrentTime());
            mCacheMemoStory.setNodeName(title);
            mCacheMemoStory.setOpenStat(String.valueOf(mSelectStoryRangeId));
            mCacheMemoStory.setStoryType(String.valueOf(mSelectStoryId));
            mCacheMemoStory.setWords(desc);

            showProgress();

            NetworkClient.getInstance().enqueueRequest(
                    new Request.Builder()
                            .setMessageType(Constants.CMD.CREATE_STORY)
                            .setParamter(paramter)
                            .setTag(this)
                            .setResponse(new IResponseExtension() {

                                @Override
                                public void onTimeout() {
                                    dismissProgress();
                                }

                                @Override
                                public void onSuccess(Object object) {

                                    // On success the server's MID is kept, the user's UID becomes
                                    // MemoUID, and the story gets its cache index. Range 1 detours
                                    // through the half-open setting screen, and the progress
                                    // dialog stays up until the slice upload finishes.
                                    CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                    if (result.isSuccess()) {
                                        mCurrentCreateMID = result.getMID();
                                        MemoUID = UserService.getInstance(CreateStoryActivity.this).getUID();
                                        mCacheMemoStory.setMulMemo(0);
                                        mCacheMemoStory.setMaster(1);
                                        mCacheMemoStory.setIndex(CacheService.getInstance(ContextUtil.getContext()).getProperMemoIndex());
                                        if (1 == mSelectStoryRangeId) {
                                            SettingHalfOpenStateActivity.openActivity(CreateStoryActivity.this, UserService.getInstance(CreateStoryActivity.this).getUID(), mCurrentCreateMID, true, REQUEST_CODE_SETTING);
                                        } else {
                                            doExtraComplete(result.getMID());
                                        }

                                    } else {
                                        // A server rejection and a transport failure both dismiss
                                        // the progress dialog; the timeout handler above dismisses
                                        // it without a message.
                                        dismissProgress();
                                        showToast("回忆创建失败");
                                    }
                                }

                                @Override
                                public void onFailure(int errorCode, String errorMsg) {
                                    dismissProgress();
                                    showToast(errorMsg);
                                }
                            }).build());
        }
    }

    /**
     * 上传录入过程中的章节数据.
     *
     * @param MID the mid
     */
    private void doExtraComplete(String MID) {
        // Checks the content again because the existing-story path reaches here without
        // doCompletePrepare's checks. Each failing check dismisses the progress dialog the caller
        // showed.
        logger.d("MID:" + MID);
        if (mCurRequest == REQUEST_TEXT) {
            // 文本输入方式
            String Words = mSliceContentEditText.getText().toString().trim();
            if (TextUtils.isEmpty(Words)) {
                dismissProgress();
                showAlertMessage(MESSAGE_WORDS);
            } else {
                doTextComplete(MID);
            }
        } else if (mCurRequest == REQUEST_AUDIO) {
            //音频输入方式
            if (TextUtils.isEmpty(mSelectedAudioFile)) {
                dismissProgress();
                showToast("请录制一段音频");
            } else {
                doAudioComplete(MID);
            }

        } else if (mCurRequest == REQUEST_VIDEO) {
            // 视频输入方式
            if (TextUtils.isEmpty(mSelectedVideoFile)) {
                dismissProgress();
                showToast("请从相册选取或者录制一段视频");
            } else {
                doVideoComplete(MID);
            }
        } else if (mCurRequest == REQUEST_PICTURE) {
            // 照片输入方式
            if (mPhotoWrapperLayout.getChildCount() == 1) {
                dismissProgress();
                showAlertMessage(MESSAGE_PICTURE);
            } else {
                doPictureComplete(MID);

            }
        }
    }

    /**
     * 文本录入完成.
     *
     * @param MID mid
     */
    private void doTextComplete(final String MID) {
        // SID "0" asks the server to create a new slice. Unlike the checks, which trim, the text
        // is sent as typed. MemoUID is the intent value for an existing story or the user's UID
        // after a new one is created.
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("UID", UserService.getInstance(this).getUID());//用户UID
        paramter.put("MID", MID);//回忆MID(号）
        paramter.put("SID", "0");//回忆片段号（创建时，故设置为 0）
        paramter.put("Time", Utils.getCurrentTime());//创建片段的时间（设置为现在的时间）
        paramter.put("Words", mSliceContentEditText.getText().toString());
        paramter.put("Picture", "0");
        paramter.put("Video", "0");
        paramter.put("Audio", "0");
        paramter.put("MemoUID", MemoUID);

        mCacheMemoStory.setMID(MID);
        mCacheMemoStory.setTime(Utils.getCurrentTime());

        // Unlike the media variants, this one stamps the slice time before the request and leaves
        // the story's cache model unchanged.
        mCacheSlice.setSID("0");
        mCacheSlice.setPicture("0");
        mCacheSlice.setVideo("0");
        mCacheSlice.setAudio("0");
        mCacheSlice.setWords(mSliceContentEditText.getText().toString());
        mCacheSlice.setTime(Utils.getCurrentTime());

        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                        .setParamter(paramter)
                        .setTag(this)
                        .setResponse(new IResponseExtension() {

                            @Override
                            public void onTimeout() {
                                dismissProgress();
                                logger.e("onTimeOut:");
                            }

                            @Override
                            public void onSuccess(Object object) {

                                CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                if (result.isSuccess()) {
                                    // The server's SID is stored on the slice, then also passed to
                                    // sendStoryFile, which sets it again on the same bean.
                                    mCacheSlice.setSID(result.getSID());
                                    //将回忆基本信息推到本地
                                    sendStoryFile(MID, result.getSID());
                                } else {
                                    showToast("创建故事失败：" + result.getStatus());
                                    dismissProgress();
                                }
                                logger.e("onSuccess:" + object.toString());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                                showToast(errorMsg);
                                logger.e("onFailure:" + errorMsg);
                            }
                        }).build());
    }

    /**
     * 视频输入录入章节碎片.
     *
     * @param MID MID of memo
     */
    private void doVideoComplete(final String MID) {
        // Same request as the text variant with Video "1". Here the story's cache model is set to
        // 2, and the slice time is stamped only after the server accepts.
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("UID", UserService.getInstance(this).getUID());//用户UID
        paramter.put("MID", MID);//回忆MID(号） MId是刚刚创建的回忆的mid
        paramter.put("SID", "0");//回忆片段号（创建时，故设置为 0）
        paramter.put("Time", Utils.getCurrentTime());//创建片段的时间（设置为现在的时间）
        paramter.put("Words", mSliceContentEditText.getText().toString());
        paramter.put("Picture", "0");
        paramter.put("Video", "1");
        paramter.put("Audio", "0");
        paramter.put("MemoUID", MemoUID);

        mCacheMemoStory.setUID(UserService.getInstance(this).getUID());
        mCacheMemoStory.setMID(MID);
        mCacheMemoStory.setTime(Utils.getCurrentTime());
        mCacheMemoStory.setCacheModel(2);

        mCacheSlice.setSID("0");
        mCacheSlice.setPicture("0");
        mCacheSlice.setVideo("1");
        mCacheSlice.setAudio("0");
        mCacheSlice.setWords(mSliceContentEditText.getText().toString());

        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                        .setParamter(paramter)
                        .setTag(this)
                        .setResponse(new IResponseExtension() {

                            @Override
                            public void onTimeout() {
                                dismissProgress();
                                logger.e("onTimeOut:");
                            }

                            @Override
                            public void onSuccess(Object object) {

                                CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                if (result.isSuccess()) {
                                    mCacheSlice.setTime(Utils.getCurrentTime());
                                    //将回忆基本信息推到本地
                                    sendStoryFile(MID, result.getSID());
                                } else {
                                    dismissProgress();
                                    showToast("创建故事失败：" + result.getStatus());
                                }
                                logger.e("onSuccess:" + object.toString());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                                showToast(errorMsg);

                                logger.e("onFailure:" + errorMsg);
                            }
                        }).build());
    }

    /**
     * 音频输入录入章节碎片.
     *
     * @param MID CURRENT MEMO MID
     */
    private void doAudioComplete(final String MID) {
        // Same flow as the video variant, with Audio "1" instead of Video "1".
        logger.e("MID:" + MID);
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("UID", UserService.getInstance(this).getUID());//用户UID
        paramter.put("MID", MID);//回忆MID(号） MId是刚刚创建的回忆的mid
        paramter.put("SID", "0");//回忆片段号（创建时，故设置为 0）
        paramter.put("Time", Utils.getCurrentTime());//创建片段的时间（设置为现在的时间）
        paramter.put("Words", mSliceContentEditText.getText().toString());
        paramter.put("Picture", "0");
        paramter.put("Video", "0");
        paramter.put("Audio", "1");
        paramter.put("MemoUID", MemoUID);

        mCacheMemoStory.setUID(UserService.getInstance(this).getUID());
        mCacheMemoStory.setMID(MID);
        mCacheMemoStory.setTime(Utils.getCurrentTime());
        mCacheMemoStory.setCacheModel(2);

        mCacheSlice.setSID("0");
        mCacheSlice.setPicture("0");
        mCacheSlice.setVideo("0");
        mCacheSlice.setAudio("1");
        mCacheSlice.setWords(mSliceContentEditText.getText().toString());


        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                        .setParamter(paramter)
                        .setTag(this)
                        .setResponse(new IResponseExtension() {

                            @Override
                            public void onTimeout() {
                                dismissProgress();
                                logger.e("onTimeOut:");
                            }

                            @Override
                            public void onSuccess(Object object) {

                                CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                if (result.isSuccess()) {
                                    mCacheSlice.setTime(Utils.getCurrentTime());
                                    //将回忆基本信息推到本地
                                    sendStoryFile(MID, result.getSID());
                                } else {
                                    dismissProgress();
                                    showToast("创建故事失败：" + result.getStatus());
                                }
                                logger.e("onSuccess:" + object.toString());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                                showToast(errorMsg);

                                logger.e("onFailure:" + errorMsg);
                            }
                        }).build());
    }

    /**
     * 照片输入录入章节碎片.
     *
     * @param MID CURRENT MEMO MID
     */
    private void doPictureComplete(final String MID) {
        // Picture carries the photo count from getPictureQuantity. For example, 3 photos are 4
        // grid children, which gives "3".
        logger.e("MID:" + MID);
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("UID", UserService.getInstance(this).getUID());//用户UID
        paramter.put("MID", MID);//回忆MID(号） MId是刚刚创建的回忆的mid
        paramter.put("SID", "0");//回忆片段号（创建时，故设置为 0）
        paramter.put("Time", Utils.getCurrentTime());//创建片段的时间（设置为现在的时间）
        paramter.put("Words", mSliceContentEditText.getText().toString());
        paramter.put("Picture", getPictureQuantity());
        paramter.put("Video", "0");
        paramter.put("Audio", "0");
        paramter.put("MemoUID", MemoUID);

        Log.e("直接上传参数", "==UID=" + UserService.getInstance(this).getUID());
        Log.e("直接上传参数", "==MID=" + MID);
        Log.e("直接上传参数", "==SID=" + "0");
        Log.e("直接上传参数", "==Time=" + Utils.getCurrentTime());
        Log.e("直接上传参数", "==Words=" + mSliceContentEditText.getText().toString());
        Log.e("直接上传参数", "==Picture=" + getPictureQuantity());
        Log.e("直接上传参数", "==Audio=" + "0");
        Log.e("直接上传参数", "==MemoUID=" + MemoUID);
        mCacheMemoStory.setUID(UserService.getInstance(this).getUID());
        mCacheMemoStory.setMID(MID);
        mCacheMemoStory.setTime(Utils.getCurrentTime());
        mCacheMemoStory.setCacheModel(2);

        mCacheSlice.setSID("0");
        mCacheSlice.setPicture(getPictureQuantity());
        mCacheSlice.setVideo("0");
        mCacheSlice.setAudio("0");
        mCacheSlice.setWords(mSliceContentEditText.getText().toString());

        NetworkClient.getInstance().enqueueRequest(
                new Request.Builder()
                        .setMessageType(Constants.CMD.CREATE_FRAGMENT)
                        .setParamter(paramter)
                        .setTag(this)
                        .setResponse(new IResponseExtension() {

                            @Override
                            public void onTimeout() {
                                dismissProgress();
                                logger.e("onTimeOut:");
                            }

                            @Override
                            public void onSuccess(Object object) {
                                CommentResult result = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                                if (result.isSuccess()) {
                                    mCacheSlice.setTime(Utils.getCurrentTime());
                                    //将回忆基本信息推到本地
                                    sendStoryFile(MID, result.getSID());
                                } else {
                                    dismissProgress();
                                    showToast("创建故事失败：" + result.getStatus());
                                }
                                logger.e("onSuccess:" + object.toString());
                            }

                            @Override
                            public void onFailure(int errorCode, String errorMsg) {
                                dismissProgress();
                                showToast(errorMsg);
                                logger.e("onFailure:" + errorMsg);
                            }
                        }).build());
    }

    /**
     * 发送回忆的图片视频音频文件.
     *
     * @param MID
     * @param SID
     */
    private void sendStoryFile(final String MID, final String SID) {
        // Any photo, video, audio, background or cover path counts as a file to upload. The
        // slice's cache model is 2 in that case and 0 otherwise; for example, a text slice with no
        // custom background gets 0.
        boolean isHaveFileUpload = false;
        if (getPicturePath().size() > 0
                || !TextUtils.isEmpty(mSelectedVideoFile)
                || !TextUtils.isEmpty(mSelectedAudioFile)
                || !TextUtils.isEmpty(mSelectedBackgroundFile)
                || !TextUtils.isEmpty(mSelectedVideoCoverFile)
                ) {
            isHaveFileUpload = true;
        }

        int cacheModel = 2;
        if (!isHaveFileUpload) {
            cacheModel = 0;
        }
        // Both beans are completed with MID, SID, paths and owner before any event, cache write or
        // file copy below reads them.
        mCacheSlice.setCacheModel(cacheModel);
        mCacheSlice.setMID(MID);
        mCacheSlice.setSID(SID);
        mCacheSlice.setNeedUploadAudioPath(mSelectedAudioFile);
        mCacheSlice.setNeedUploadVideoPath(mSelectedVideoFile);
        mCacheSlice.setNeedUploadPictures(getPicturePath());
        mCacheSlice.setNeedUploadVideoCoverPath(mSelectedVideoCoverFile);
        mCacheSlice.setUID(UserService.getInstance(this).getUID());
        mCacheSlice.setMemoUID(MemoUID);

        mCacheMemoStory.setMID(MID);
        mCacheMemoStory.setNeedUploadBackgroundPath(mSelectedBackgroundFile);
        mCacheMemoStory.setBackground(!TextUtils.isEmpty(mSelectedBackgroundFile) ? "1" : "0");
        mCacheMemoStory.setOpenStat(String.valueOf(mSelectStoryRangeId));
        mCacheMemoStory.setStoryType(String.valueOf(mSelectStoryId));
        // 已有的回忆
        if (!TextUtils.isEmpty(mCurrentMID)) {

            // 更改碎片缓存状态。
            if (mCacheSlice.isPartCache()) {
                // Existing story: a part-cached slice posts event 28 with the story identity;
                // otherwise an UpdateTimeEvent with the current time is posted.
                BaseEvent.MemoIdentity memoIdentity = new BaseEvent.MemoIdentity(MemoUID, mCurrentMID);
                EventBus.getDefault().post(new BaseEvent(28, memoIdentity));
            } else {
                EventBus.getDefault().post(new UpdateTimeEvent(mCurrentMID, Utils.getCurrentTime(), MemoUID));
            }
        } else {
            // 新建的回忆：非秘密回忆写入本地缓存

            if (!mCacheMemoStory.isSecurity()) {
                // A new story that is not secret is written to the local cache and announced with
                // event 11. A secret one is announced only when files follow, and is never
                // inserted here.
                CacheService.getInstance(this).insertLocalMemo(mCacheMemoStory);
                EventBus.getDefault().post(new BaseEvent(11, mCacheMemoStory));
            } else {
                if (isHaveFileUpload) {
                    EventBus.getDefault().post(new BaseEvent(11, mCacheMemoStory));
                }
            }
        }
        if (mCacheSlice.isPartCache() || mCacheSlice.isCache()) {
            // Both branches post event 27 with the slice.
            EventBus.getDefault().post(new BaseEvent(27, mCacheSlice));
        } else {
            EventBus.getDefault().post(new BaseEvent(27, mCacheSlice));
        }
        if (!isHaveFileUpload) {
            // With no files there is nothing to copy, so the screen closes now. A secret story
            // first shows a reminder that it can only be found by its full name, and closes when
            // that is confirmed.
            dismissProgress();
            if (!mCacheMemoStory.isSecurity()) {
                finish();
            } else {
                new TheAlertDialog.Builder(this)
                        .setTitle("提醒")
                        .setMessage("上传成功后，此条秘密只能通过搜索完整名称\"" + mCacheMemoStory.getNodeName() + "\"后才能看见，请牢记回忆名称")
                        .setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
                            @Override
                            public void onClick(TheAlertDialog dialog, View view) {
                                finish();
                            }
                        })
                        .builder().show();
            }
        } else {
            // The copies run on a background thread. The target paths are read from the beans,
            // which were filled above, so this task must start after those setters.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    /*
                    将要上传的文件复制到cache中
                        1.背景图片
                        2.音频
                        3.视频封面和视频
                        4.照片
                     */
                    if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
                        String loadBackgroundPath = mCacheMemoStory.getLoadBackgroundPath();
                        FileUtils.copyFileToCache(mSelectedBackgroundFile, loadBackgroundPath, true);
                    }
                    if (!TextUtils.isEmpty(mSelectedAudioFile)) {
                        String loadAudioPath = mCacheSlice.getLoadAudioPath();
                        FileUtils.copyFileToCache(mSelectedAudioFile, loadAudioPath, true);
                    }

                    if (!TextUtils.isEmpty(mSelectedVideoCoverFile)) {
                        String loadVideoPath = mCacheSlice.getLoadVideoCoverPath();
                        FileUtils.copyFileToCache(mSelectedVideoCoverFile, loadVideoPath, true);
                    }

                    if (!TextUtils.isEmpty(mSelectedVideoFile)) {
                        String loadVideoPath = mCacheSlice.getLoadVideoPath();
                        FileUtils.copyFileToCache(mSelectedVideoFile, loadVideoPath, true);
                    }
                    // Source i is copied to target i, so the load picture list must have at least
                    // as many entries as there are picked photos.
                    List<String> originalSize = getPicturePath();
                    List<String> target = mCacheSlice.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN);

                    if (originalSize != null && !originalSize.isEmpty()) {
                        for (int i = 0; i < originalSize.size(); i++) {
                            FileUtils.copyFileToCache(originalSize.get(i), target.get(i), true);
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Runs on the main thread after the copies. The slice is registered as
                    // uploading before UploadService is started.
                    dismissProgress();
                    //复制后记录正在上传的碎片，再交给上传服务

                    CacheService.getInstance(ContextUtil.getContext()).pushUploadingSlice(mCacheSlice);

                    ArrayList<UploadBean> uploadBeenList = new ArrayList<UploadBean>();

                    // The background belongs to the story as a whole, so its bean uses SID "0"
                    // instead of the new slice's SID.
                    if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
                        //说明当前回忆存在背景图
                        UploadBean uploadBean = new UploadBean();
                        uploadBean.setUID(MemoUID);
                        uploadBean.setBackgroundPicturePath(mSelectedBackgroundFile);
                        uploadBean.setMID(MID);
                        uploadBean.setSID("0");
                        uploadBean.buildUploadFileType();
                        uploadBeenList.add(uploadBean);
                    }
                    if (!TextUtils.isEmpty(mSelectedVideoFile)) {
                        //说明当前碎片存在视频
                        UploadBean uploadBean = new UploadBean();
                        uploadBean.setUID(MemoUID);
                        uploadBean.setVideoPicturePath(mSelectedVideoCoverFile);
                        uploadBean.setMID(MID);
                        uploadBean.setSID(SID);
                        uploadBean.buildUploadFileType();
                        uploadBeenList.add(uploadBean);
                    }

                    // This bean is added in every case, even when only a background was chosen. It
                    // then carries an empty picture list and null or empty video and audio paths.
                    UploadBean uploadBean = new UploadBean();
                    uploadBean.setUID(MemoUID);
                    uploadBean.setPicturePaths(getPicturePath());
                    uploadBean.setVideoPath(mSelectedVideoFile);
                    uploadBean.setAudioPath(mSelectedAudioFile);
                    uploadBean.setMID(MID);
                    uploadBean.setSID(SID);
                    uploadBean.buildUploadFileType();
                    uploadBeenList.add(uploadBean);

                    Intent uploadIntent = new Intent(CreateStoryActivity.this, UploadService.class);
                    uploadIntent.putExtra("uploadBeanList", uploadBeenList);
                    startService(uploadIntent);
                    if (!mCacheMemoStory.isSecurity()) {
                        finish();
                    } else {
                        new TheAlertDialog.Builder(CreateStoryActivity.this)
                                .setTitle("提醒")
                                .setMessage("上传成功后，此条秘密只能通过搜索完整名称\"" + mCacheMemoStory.getNodeName() + "\"后才能看见，请牢记回忆名称")
                                .setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
                                    @Override
                                    public void onClick(TheAlertDialog dialog, View view) {
                                        finish();
                                    }
                                })
                                .builder().show();
                    }

                }
            }.execute();

        }
    }

    /**
     * Gets picture path.
     *
     * @return the picture path
     */
    private List<String> getPicturePath() {
        // Only FrameLayout children with a tag count, which excludes the add button. The order is
        // grid order, which matches the index the photo preview click uses.
        int childCount = mPhotoWrapperLayout.getChildCount();
        List<String> pictures = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View view = mPhotoWrapperLayout.getChildAt(i);
            if (view instanceof FrameLayout) {
                if (view.getTag() != null) {
                    pictures.add(view.getTag().toString());
                }
            }
        }
        return pictures;
    }


    private String getPictureQuantity() {
        // The subtraction runs before the string join, so 5 children give "4", not "51". The add
        // button is the one child that is not counted.
        return mPhotoWrapperLayout.getChildCount() - 1 + "";
    }

    @Override
    protected void initializeData() {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICTURE
                && resultCode == Activity.RESULT_OK) {
            // 更改用户设置的回忆类型
            mSelectStoryId = data.getIntExtra("storyID", 1);
            mSelectStoryTitle = data.getStringExtra("storyTitle");
            if (mSelectStoryId == 0) {
                showToast("无效的类型,请重新选择");
            } else {
                mStoryTypeTextView.setText(mSelectStoryTitle);
                if (TextUtils.isEmpty(mSelectedBackgroundFile)) {
                    mBackgroundImageView.setImageResource(StoryTypeModel.getInstance().getDefaultBackgroundResource(mSelectStoryId));
                }
            }
        } else if (requestCode == REQUEST_EDIT
                && resultCode == Activity.RESULT_OK) {
            // 更改用户设置的回忆公开范围
            mSelectStoryRangeId = data.getIntExtra("storyRange", -1);
            mSelectStoryRangeTitle = data.getStringExtra("storyRangeTitle");
            if (mSelectStoryRangeId == -1) {
                showToast("无效的公开范围,请重新选择");
            } else {
                mStoryRangeTextView.setText(mSelectStoryRangeTitle);
            }
        } else if (requestCode == 6
                && resultCode == Activity.RESULT_OK) {
            // 当用户选取背景图片成功后，执行其剪切功能.
            ArrayList<String> photoUrls = data.getStringArrayListExtra("key_photo_url");

            // Only the first picked path is clipped; an empty or missing list leaves the
            // background unchanged.
            if (photoUrls != null && photoUrls.size() > 0) {
                ClipImageActivity.openActivity(this, Uri.fromFile(new File(photoUrls.get(0))), true, 7);
            }
        } else if (requestCode == 7
                && resultCode == Activity.RESULT_OK) {
            mSelectedBackgroundFile = data.getStringExtra("file");
            // Decodes the clipped file on the main thread and shows it in place of the type's
            // default background.
            Bitmap bitmap = BitmapFactory.decodeFile(mSelectedBackgroundFile);
            mBackgroundImageView.setImageBitmap(bitmap);
        } else if (requestCode == 11
                && resultCode == Activity.RESULT_OK) {
            doReceivePicture(data);
        } else if (requestCode == REQUEST_CODE_SETTING) {
            //设置界面返回，直接执行完成操作.
            doExtraComplete(mCurrentCreateMID);
        }
    }

    private void startRecordActivity() {
    }

    private void doReceiveVideoFromRecord(Intent data) {

        // The path, cover and duration come from the "video", "videoCover" and "videoTime" extras.
        // The cover and the play handler are set only when a video path is present.
        videoFile = data.getStringExtra("video");
        thum = data.getStringExtra("videoCover");
        Log.i("TAG", "视频路径:" + videoFile + "图片路径:" + thum);

        mSelectedVideoFile = videoFile;
        if (!TextUtils.isEmpty(mSelectedVideoFile)) {
            Bitmap bitmap = BitmapFactory.decodeFile(thum);
            mSelectedVideoCoverFile = thum;
            mVideoCoverImageView.setImageBitmap(bitmap);
            mVideoTimeTextView.setText(Utils.stringForTime(data.getLongExtra("videoTime", 0)));
            mVideoPlayImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    VideoPlayerActivity.openActivity(CreateStoryActivity.this, mSelectedVideoFile);
                }
            });
        }
    }

    private void doReceiveAudio(Intent data) {
        // The "audio" extra must be present, since new File with a null path throws
        // NullPointerException. The stored path is the absolute form of the given path.
        String audioFilePath = data.getStringExtra("audio");
        long time = data.getLongExtra("audioTime", 0);
        String timeText = Utils.stringForTime(time);
        logger.d("音频路径:" + audioFilePath);
        logger.d("时长:" + time + "秒");
        System.out.println("实际=" + FileSizeUtil.getVideoLength(audioFilePath));
        mAudioTimeTextView.setText(timeText);
        mSelectedAudioFile = new File(audioFilePath).getAbsolutePath();
        mAudioPlayImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles between play and pause using isAudioPlay.
                if (isAudioPlay) {
                    pauseAudio();
                } else {
                    playAudio();
                }
            }
        });
    }

    /**
     * Play audio.
     */
    private void playAudio() {
        // The animation resource must be an AnimationDrawable for the cast to work. When playback
        // completes, pauseAudio runs to reset the icons and the flag.
        isAudioPlay = true;
        mAudioPlayImageButton.setImageResource(R.drawable.icon_play_pause);
        mAudioImageView.setImageResource(R.drawable.animation_audio_play);
        AnimationDrawable drawable = (AnimationDrawable) mAudioImageView.getDrawable();
        drawable.start();
        MediaController.playSound(mSelectedAudioFile, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 播放完后执行
                pauseAudio();
            }
        });
    }

    /**
     * Pause audio.
     */
    private void pauseAudio() {
        // Can be called while nothing plays, as onStop does: the animation is stopped only if one
        // is showing, and the image then goes back to the static frame.
        isAudioPlay = false;
        mAudioPlayImageButton.setImageResource(R.drawable.icon_play_play);
        Drawable drawableDefault = mAudioImageView.getDrawable();
        if (drawableDefault instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) drawableDefault;
            animationDrawable.stop();
        }
        mAudioImageView.setImageResource(R.drawable.audio_anim_1);

        MediaController.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        pauseAudio();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each request was built with setTag(this), and cancel is passed that same activity as the
        // tag.
        NetworkClient.getInstance().cancel(this);
    }

    private void doReceivePicture(Intent data) {
        ArrayList<String> photoUrl = data.getStringArrayListExtra("key_photo_url");
        doReceivePicture(photoUrl);
    }

    /**
     * 处理图片资源.
     *
     * @param photoUrls
     */
    private void doReceivePicture(List<String> photoUrls) {
        // Each path becomes a FrameLayout holding a rounded image that fills it (-1 is
        // MATCH_PARENT) and a 20 dp delete icon in the top right with 2 dp margins. The -2
        // WRAP_CONTENT sizes are replaced by those fixed 20 dp values.
        if (photoUrls == null || photoUrls.size() == 0) {
            return;
        }
        DimenUtility.dp2px(this, 8);
        for (int i = 0; i < photoUrls.size(); i++) {
            //背景
            FrameLayout frameLayout = new FrameLayout(this);
            final RoundImageView imageView = new RoundImageView(this, 8, 8);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            frameLayout.addView(imageView, new FrameLayout.LayoutParams(-1, -1));
            ImageView deleteImageButton = new ImageView(this);
            deleteImageButton.setImageResource(R.drawable.picture_delete);
            deleteImageButton.setScaleType(ImageView.ScaleType.FIT_XY);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
            params.gravity = Gravity.TOP | Gravity.RIGHT;
            params.topMargin = DimenUtility.dp2px(this, 2);
            params.rightMargin = DimenUtility.dp2px(this, 2);
            params.width = DimenUtility.dp2px(this, 20);
            params.height = DimenUtility.dp2px(this, 20);
            frameLayout.addView(deleteImageButton, params);

            // Inserting at childCount − 1 keeps the add button last, which the photo count and the
            // preview index rely on.
            mPhotoWrapperLayout.addView(frameLayout, mPhotoWrapperLayout.getChildCount() - 1);
            frameLayout.setTag(photoUrls.get(i));
            deleteImageButton.setTag(photoUrls.get(i));
            deleteImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deleting removes the first grid child tagged with this path. If the same
                    // path was picked twice, that may be a different cell than the one tapped.
                    deleteTargetForTag(v.getTag());
                    mAddPhotoImageButton.setVisibility(View.VISIBLE);
                }
            });
            Glide.with(this)
                    .load(photoUrls.get(i))
                    .into(imageView);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast works because getPicturePath builds an ArrayList. The list and
                    // index are taken at tap time, so they reflect any earlier deletions.
                    ArrayList<String> afterUrls = (ArrayList<String>) getPicturePath();
                    int index = mPhotoWrapperLayout.indexOfChild(v);
                    LargeImagePreviewActivity.openActivity(CreateStoryActivity.this, afterUrls, index);
                }
            });
        }
        // The add button hides when the grid holds exactly 12 photos plus itself, 13 children.
        if (mPhotoWrapperLayout.getChildCount() == MAX_PHOTO_QUANTITY + 1) {
            mAddPhotoImageButton.setVisibility(View.GONE);
        }

    }

    private void setupPreviewPictureClickListener() {

    }


    /**
     * Compares the given tag with each grid child's tag using equals and stops at the first match.
     * The add button's tag is null, so it never matches.
     */
    private void deleteTargetForTag(Object tag) {
        for (int i = 0; i < mPhotoWrapperLayout.getChildCount(); i++) {
            View view = mPhotoWrapperLayout.getChildAt(i);
            if (tag.equals(view.getTag())) {
                mPhotoWrapperLayout.removeViewAt(i);
                break;
            }
        }
    }

    /**
     * 终止记录界面.
     */
    private void termination() {
        // Deletes every file path the screen holds: audio, video cover, video, background and each
        // photo path. It then closes without caching or uploading.
        FileUtils.deleteFile(mSelectedAudioFile);
        FileUtils.deleteFile(mSelectedVideoCoverFile);
        FileUtils.deleteFile(mSelectedVideoFile);
        FileUtils.deleteFile(mSelectedBackgroundFile);

        List<String> picturePath = getPicturePath();
        if (picturePath != null && picturePath.size() > 0) {
            for (String filePath : picturePath) {
                FileUtils.deleteFile(filePath);
            }
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so back never closes the screen directly; only "确定终止" does, through
        // termination. The "继续记录" handler is empty.
        new TheAlertDialog.Builder(this)
                .setTitle("确定终止本次记录吗")
                .setNegative("确定终止", new TheAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(TheAlertDialog dialog, View view) {
                        termination();
                    }
                })
                .setPositive("继续记录", new TheAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(TheAlertDialog dialog, View view) {

                    }
                })
                .builder()
                .show();
    }

    /**
     * Shared dialog for missing title, text or photos. Its confirm handler is empty, and the
     * screen stays where it was.
     */
    private void showAlertMessage(String message) {
        new TheAlertDialog.Builder(this)
                .setTitle("信息不完整")
                .setMessage(message)
                .setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
                    @Override
                    public void onClick(TheAlertDialog dialog, View view) {
                    }
                })
                .builder().show();
    }
}
