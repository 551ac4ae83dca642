/*
 * Lets the user edit an existing memo's title, description, story type, visibility scope and
 * background, then saves the edits either to the local cache or to the server. onReceiveIntent
 * copies the passed MemoFeedBean's type, open status and secrecy into fields, and initializeView
 * fills the views from it and wires the submit button, type picker, photo picker and visibility
 * rows. Text watchers, row clicks and activity results set the isChange and isChangeFile flags,
 * which decide what the submit button and the back key do. Saves update local storage and post
 * BaseEvents; server and background-only saves also start UploadService when a new background was
 * picked.
 */
package com.lanletix.memo.activity.post;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnTextChanged;

import com.bumptech.glide.Glide;
import com.lanletix.common.widget.utility.DimenUtility;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.CommentResult;
import com.lanletix.memo.activity.SettingHalfOpenStateActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.clip.ClipImageActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.modle.StoryTypeModel;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.OpenResult;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.ImageCache;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.util.MemoTextUtil;
import com.lanletix.memo.widget.TheAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

/**
 * 修改回忆录属性
 */
public class ModifyStoryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Length caps for the title and description. The text watchers trim by MemoTextUtil's count,
     * while both submit methods check the plain String length of the trimmed text.
     */
    public static final int DESC_TEXT_NUMBER = 80;
    public static final int TITLE_TEXT_NUMBER = 20;
    /**
     * 请求半开放性标识码
     */
    private static final int REQUEST_CODE_OPEN_HALF = 100;
    @Bind(R.id.view_create_story_top)
    View mTopView;

    @Bind(R.id.ll_range_container)
    LinearLayoutCompat mContainer; // 可见范围的整个ViewGroup

    @Bind(R.id.text_modify_story_type)
    TextView mTypeTextView;
    @Bind(R.id.image_story_background)
    ImageView mBackgroundImageView;
    @Bind(R.id.text_create_story_title)
    EditText mStoryTitleEditText;
    @Bind(R.id.text_create_story_desc)
    EditText mStoryDescEditText;
    private int mSelectStoryId; // 回忆录的类型,以及选择类型以后选中的id
    /**
     * Set from the feed's open status and used as a child index of mContainer, so row i stands for
     * status i; the value is sent as OpenStat on submit.
     */
    public int mPublicSelected; // 可见范围的选择
    /**
     * Path of the clipped picture from the request-7 result. It is null until then, and every
     * background step checks it with TextUtils.isEmpty.
     */
    private String mSelectedBackgroundFile;
    private MemoFeedBean mCurMemoFeed; // 当前回忆的数据项
    private String mSelectStoryTitle; //选择的回忆录类型的名称
    /**
     * 是否对可编辑内容做了修改
     */
    private boolean isChange;

    /**
     * 是否修改了背景
     */
    private boolean isChangeFile;
    /**
     * Half-open settings from the last successful QUERY_HALF_OPEN request; cleared when the
     * settings screen returns OK.
     */
    OpenResult openResult;
    /**
     * 打开界面时这条回忆是否为秘密
     */
    private boolean isInitSecrecy;

    /**
     * 打开修改故事属性界面
     *
     * @param activity
     * @param feed
     */
    public static void openActivity(Activity activity, MemoFeedBean feed) {
        // The feed travels as a Parcelable extra under "feed", and onReceiveIntent reads it back
        // with the same key.
        Intent intent = new Intent(activity, ModifyStoryActivity.class);
        intent.putExtra("feed", feed);
        activity.startActivity(intent);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // The extra must be present, because the next lines call methods on it directly.
        // initializeView and both submit paths read mCurMemoFeed, so this has to run before them.
        mCurMemoFeed = intent.getParcelableExtra("feed");
        mSelectStoryId = mCurMemoFeed.getStoryTypeInteger();
        mPublicSelected = mCurMemoFeed.getOpenStatusInteger();
        // Snapshot of the secrecy at open time. After the server accepts an edit, it decides
        // whether the local copy is updated or inserted.
        isInitSecrecy = mCurMemoFeed.isSecurity();
    }

    @Override
    protected void decorationToolBar(Toolbar toolbar) {
        super.decorationToolBar(toolbar);
        // The toolbar back arrow goes through onBackPressed, so unsaved edits still raise the
        // confirm dialog.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_modify_story;
    }

    @Override
    protected void initializeView() {
        // Binding comes first, because every @Bind field used below stays null until
        // ButterKnife.bind runs.
        ButterKnife.bind(this);
        setNavigationCenter("修改回忆属性");
        // Cached feeds always go to submitToCache, even with no edits. For server feeds, an
        // isChange edit goes first, because submitToServer also carries a picked background. A
        // background-only change is copied into the local cache and uploaded without a
        // MODIFY_STORY request.
        setNavigationRight("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击确认按钮时修改故事的属性（存入服务器）(还有背景)
                if (mCurMemoFeed.isCache()) { // 如果数据是在本地的
                    submitToCache(); // 只能提交到本地
                } else {
                    if (isChange) {
                        submitToServer();
                    } else if (isChangeFile) {
                        if (TextUtils.isEmpty(mSelectedBackgroundFile)) {
                            return;
                        }
                        // Writes the picked file over the feed's load path, then drops the
                        // ImageCache entry for that path so the new picture is read again.
                        FileUtils.copyFileToCache(mSelectedBackgroundFile, mCurMemoFeed.getLoadBackgroundPath(), true);
                        ImageCache.getInstance().remove(mCurMemoFeed.getLoadBackgroundPath());
                        mCurMemoFeed.setBackgroundOk();
                        CacheService.getInstance(ModifyStoryActivity.this).updateLocalMemo(mCurMemoFeed);
                        EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));
                        checkIfHaveUpload();
                        finish();
                        showToast("修改成功");
                    } else {
                        finish();
                    }
                }
            }
        });
        // Request code 4 matches the story type branch of onActivityResult; the current type id
        // goes along under storyID.
        findViewById(R.id.rl_modify_story_type).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("storyID", mSelectStoryId);
                StoryTypeActivity.openActivity(ModifyStoryActivity.this,
                        bundle, 4);
            }
        });
        findViewById(R.id.image_button_create_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 6 brings the picked photo back to onActivityResult, which hands it
                // on to the clipper.
                PhotoGridActivity.openActivity(ModifyStoryActivity.this, 1, 6, false);
            }
        });
        ViewGroup.LayoutParams layoutParams = mTopView.getLayoutParams();
        // The top area's height is 40% of the screen width; a 1080 px wide screen gives (int)(1080
        // * 0.4f) = 432 px.
        layoutParams.height = (int) (DimenUtility.getScreenWidth(this) * 0.4f);
        mTopView.setLayoutParams(layoutParams);
        // Marks the row for the feed's current open status before click listeners are attached, so
        // the initial state runs no click handling.
        setupDefaultSelectedState(mPublicSelected);
        setupClickListener();
        //setting view
        mStoryTitleEditText.setText(mCurMemoFeed.getNodeName());
        mStoryDescEditText.setText(mCurMemoFeed.getWords());
        UserService.loadStoryBackground(mBackgroundImageView, mCurMemoFeed);
        mTypeTextView.setText(mCurMemoFeed.getStoryTypeText());
    }

    /**
     * 自动监听文本变化进行长度的筛选
     */
    @SuppressWarnings("unused")
    @OnTextChanged(R.id.text_create_story_title)
    public void onTitleTextChange(CharSequence text, int start, int before, int count) {
        // When MemoTextUtil counts more than 20, the text is cut to the limit, put back into the
        // field and the cursor is moved to its end. That setText fires this watcher again with the
        // shortened text.
        int memoRealCount = MemoTextUtil.getMemoPartTextRealCount(text.toString());
        if (memoRealCount > TITLE_TEXT_NUMBER) {
            text = MemoTextUtil.getMemoMaxText(text.toString(), TITLE_TEXT_NUMBER);
            mStoryTitleEditText.setText(text);
            mStoryTitleEditText.setSelection(text.length());
        }
        // isChange only turns on here, so it keeps an earlier change made in another field or
        // selector. The watcher is bound before initializeView sets the original text, so that
        // first setText leaves isChange false.
        isChange |= !text.toString().trim().equals(mCurMemoFeed.getNodeName());
    }

    /**
     * 自动监听文本变化进行长度的筛选
     */
    @SuppressWarnings("unused")
    @OnTextChanged(R.id.text_create_story_desc)
    public void onDescTextChange(CharSequence text, int start, int before, int count) {
        // Same trimming as the title, with the limit of 80; the setText again re-enters this
        // handler with the shortened text.
        int memoRealCount = MemoTextUtil.getMemoPartTextRealCount(text.toString());
        if (memoRealCount > DESC_TEXT_NUMBER) {
            text = MemoTextUtil.getMemoMaxText(text.toString(), DESC_TEXT_NUMBER);
            mStoryDescEditText.setText(text);
            mStoryDescEditText.setSelection(text.length());
        }
        // As for the title: a trimmed description that differs from the original words turns
        // isChange on.
        isChange |= !text.toString().trim().equals(mCurMemoFeed.getWords());
    }

    /**
     * 提交修改回忆的接口到服务器
     */
    private void submitToServer() {
        // Validation runs on the trimmed text using String.length(). A title that is too long, or
        // a non-empty description that is too long, stops the submit with a toast before any state
        // is touched.
        String title = mStoryTitleEditText.getText().toString().trim();
        String desc = mStoryDescEditText.getText().toString().trim();
        if (title.length() > ModifyStoryActivity.TITLE_TEXT_NUMBER) {
            showToast("回忆名称只能在" + ModifyStoryActivity.TITLE_TEXT_NUMBER + "个字符以类");
            return;
        }
        if (!TextUtils.isEmpty(desc)) {
            if (desc.length() > ModifyStoryActivity.DESC_TEXT_NUMBER) {
                showToast("回忆描述只能在" + ModifyStoryActivity.DESC_TEXT_NUMBER + "个字符以类");
                return;
            }
        }
        // MemoUID is sent with the same value as UID, the feed's UID.
        HashMap<String, String> paramter = new HashMap<>();
        paramter.put("UID", mCurMemoFeed.getUID());
        paramter.put("MID", mCurMemoFeed.getMID());
        paramter.put("NodeName", title);
        paramter.put("OpenStat", mPublicSelected + "");
        paramter.put("StoryType", mSelectStoryId + "");
        paramter.put("Words", desc);
        paramter.put("MemoUID", mCurMemoFeed.getUID());
        // 本地数据同步使用服务器的字段，新背景图片路径也存入数据项
        mCurMemoFeed.setNodeName(title);
        mCurMemoFeed.setWords(desc);
        mCurMemoFeed.setOpenStat(mPublicSelected + "");
        mCurMemoFeed.setStoryType(mSelectStoryId + "");

        if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
            mCurMemoFeed.setBackgroundOk();
        }
        // This is set even when no file was picked, in which case the feed gets that empty or null
        // path.
        mCurMemoFeed.setNeedUploadBackgroundPath(mSelectedBackgroundFile);
        showProgress();
        Request request = new Request.Builder()
                .setMessageType(Constants.CMD.MODIFY_STORY)
                .setParamter(paramter)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object response) {
                        dismissProgress();
                        // The response text is parsed into CommentResult. isSuccess picks the save
                        // path; otherwise the status string picks the toast.
                        CommentResult result = JsonParse
                                .getSingleOBj(response.toString(), CommentResult.class);
                        if (result.isSuccess()) {
                            // The picked file is copied over the feed's load path only on success.
                            // Clearing its ImageCache entry and Glide's memory cache keeps the old
                            // picture from showing.
                            if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
                                FileUtils.copyFileToCache(mSelectedBackgroundFile, mCurMemoFeed.getLoadBackgroundPath(), true);
                                ImageCache.getInstance().remove(mCurMemoFeed.getLoadBackgroundPath());
                                Glide.get(ModifyStoryActivity.this).clearMemory();
                            }
                            //操作本地存储及整个APP的数据同步
                            if (mCurMemoFeed.isSecurity()) {
                                // For a secret memo, nothing is saved or closed until the user
                                // confirms this dialog, which names the memo title.
                                new TheAlertDialog.Builder(ModifyStoryActivity.this)
                                        .setTitle("提醒")
                                        .setMessage("修改成功后，此条秘密只能通过搜索完整名称\""  + mCurMemoFeed.getNodeName() + "\"后才能看见，" +
                                                "请牢记回忆名称")
                                        .setPositive("确定", new TheAlertDialog.OnDialogClickListener() {
                                            // On confirm, the local row is deleted and event 31
                                            // posted only when the feed is not part cache; event
                                            // 9, the upload check and finish then always follow.
                                            @Override
                                            public void onClick(TheAlertDialog dialog, View v) {
                                                // 如果是秘密一定要清空原来的备份
                                                if (!mCurMemoFeed.isPartCache()) {
                                                    // 移除数据库对该条的存储
                                                    CacheService.getInstance(ModifyStoryActivity.this).
                                                            deleteLocalMemoByMID(mCurMemoFeed.getMID(), mCurMemoFeed.getUID());
                                                    EventBus.getDefault().post(new BaseEvent(31, mCurMemoFeed));
                                                }
                                                // 通知界面更新数据显示
                                                EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));

                                                checkIfHaveUpload();
                                                finish();
                                            }
                                        })
                                        .builder()
                                        .show();
                            } else { // 非秘密才需要更新本地存储
                                // isInitSecrecy tells whether a local row exists. A memo that was
                                // not secret at open is updated in place; one that was secret is
                                // inserted, with event 110 posted before event 9.
                                if (!isInitSecrecy) {
                                    CacheService.getInstance(ModifyStoryActivity.this).updateLocalMemo(mCurMemoFeed);
                                    EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));
                                    checkIfHaveUpload();
                                    finish();
                                    showToast("修改成功");
                                } else {
                                    // 这里其实是在处理从秘密改到非秘密的请求（不用考虑从非秘密改到秘密）
                                    CacheService.getInstance(ModifyStoryActivity.this).insertLocalMemo(mCurMemoFeed);
                                    EventBus.getDefault().post(new BaseEvent(110, mCurMemoFeed));
                                    // 通知界面更新数据显示
                                    EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));
                                    checkIfHaveUpload();
                                    finish();
                                    showToast("修改成功");
                                }
                            }
                        } else {
                            // Known failure statuses are 1 (story does not exist), 2 (new values
                            // equal the old ones) and 3 (no permission). Anything else gets a
                            // generic failure toast, and the activity stays open in every failure
                            // case.
                            if ("1".equals(result.getStatus())) {
                                showToast("故事不存在");
                                return;
                            }
                            if ("2".equals(result.getStatus())) {
                                showToast("新属性与原属性相同");
                                return;
                            }
                            if ("3".equals(result.getStatus())) {
                                showToast("没有修改权限");
                                return;
                            }
                            showToast("修改失败");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        // A network failure only hides the progress, and the activity stays open
                        // so submit can be tapped again.
                        dismissProgress();
                    }
                })
                .build();
        NetworkClient.getInstance().enqueueRequest(request);
    }

    /**
     * 将故事的信息提交到本地数据库
     */
    private void submitToCache() {
        // Same length rules as submitToServer. A cached feed is written only to the local cache,
        // through updateCacheMemo.
        String title = mStoryTitleEditText.getText().toString().trim();
        String desc = mStoryDescEditText.getText().toString().trim();
        if (title.length() > ModifyStoryActivity.TITLE_TEXT_NUMBER) {
            showToast("回忆名称只能在" + ModifyStoryActivity.TITLE_TEXT_NUMBER + "个字符以类");
            return;
        }
        if (!TextUtils.isEmpty(desc)) {
            if (desc.length() > ModifyStoryActivity.DESC_TEXT_NUMBER) {
                showToast("回忆描述只能在" + ModifyStoryActivity.DESC_TEXT_NUMBER + "个字符以类");
                return;
            }
        }
        mCurMemoFeed.setNodeName(title);
        mCurMemoFeed.setWords(desc);
        mCurMemoFeed.setOpenStat(String.valueOf(mPublicSelected));
        mCurMemoFeed.setStoryType(String.valueOf(mSelectStoryId));
        // For a cached feed, the picked file itself becomes the pending upload path and its
        // ImageCache entry is dropped. No file is copied and UploadService is not started here.
        if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
            mCurMemoFeed.setBackgroundOk();
            mCurMemoFeed.setNeedUploadBackgroundPath(mSelectedBackgroundFile);
            ImageCache.getInstance().remove(mCurMemoFeed.getNeedUploadBackgroundPath());
        }
        CacheService.getInstance(ModifyStoryActivity.this).updateCacheMemo(mCurMemoFeed);
        EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));
        finish();
    }

    /**
     * 检查有没有修改背景图片需要提交
     */
    private void checkIfHaveUpload() {
        // Nothing is uploaded unless a background was picked. SID is fixed to "0", and
        // UploadService receives the bean as the uploadBean extra.
        if (!TextUtils.isEmpty(mSelectedBackgroundFile)) {
            UploadBean upload = new UploadBean();
            upload.setUID(mCurMemoFeed.getUID());
            upload.setBackgroundPicturePath(mSelectedBackgroundFile);
            upload.setMID(mCurMemoFeed.getMID());
            upload.setSID("0");
            Intent intent = new Intent(this, UploadService.class);
            intent.putExtra("uploadBean", upload);
            startService(intent);
        }
    }

    @Override
    protected void initializeData() {

    }

    @Override
    public void onClick(View v) {
        // Every row's marker is hidden first, so only the clicked row ends up marked.
        reSetupAllViewState();
        if (v instanceof RelativeLayout) {
            RelativeLayout selectLayout = (RelativeLayout) v;
            // Child 1 of a row is its selection marker. A row without a second child is ignored
            // and does not change mPublicSelected.
            View selectChild = selectLayout.getChildAt(1);
            if (selectChild != null) {
                selectChild.setVisibility(View.VISIBLE);
                dispatchResult(v);
            }
        }
    }

    /**
     * 新选择属性于旧属性比较来判断属性的修改
     *
     * @param v
     */
    private void dispatchResult(View v) {
        // The row's index in mContainer becomes the new open status; for example, tapping the
        // second row (index 1) on a server feed starts the half-open setup.
        int selectId = mContainer.indexOfChild(v);
        if (selectId != -1) {
            mPublicSelected = selectId;
            // Cached feeds skip the half-open setup, so for them only the index is stored.
            if (mPublicSelected == 1 && !mCurMemoFeed.isCache()) {
                // 选中半公开时：原先不是半公开则直接去设置，否则先查询已有的设置
                if (!mCurMemoFeed.getOpenStat().equals("1")) {
                    // If the feed was not half-open before, the settings screen opens with no
                    // scope or circles; otherwise getPublic loads the stored settings first.
                    SettingHalfOpenStateActivity.openActivity(this,
                            mCurMemoFeed.getUID(),
                            mCurMemoFeed.getMID(),
                            null,
                            null,
                            false,
                            REQUEST_CODE_OPEN_HALF);
                } else {
                    getPublic();
                }
            }
            // Compared with the status the feed had when opened; picking the original row again
            // leaves an earlier change standing.
            isChange |= mCurMemoFeed.getOpenStatusInteger() != mPublicSelected;
        }
    }

    /**
     * 得到服务器上存储的内容
     * 这里点的是半开放
     */
    private void getPublic() {
        // A successful query is kept in openResult until the settings are saved again, so later
        // taps reuse it without another request. A failed query opens nothing.
        if (openResult != null) {
            goSetting();
        } else {
            showProgress();
            Request request = new Request.Builder().setMessageType(Constants.CMD.QUERY_HALF_OPEN)
                    .setParamter("UID", mCurMemoFeed.getUID())
                    .setParamter("MID", mCurMemoFeed.getMID())
                    .setResponse(new IResponse() {
                        @Override
                        public void onSuccess(Object response) {
                            dismissProgress();
                            OpenResult result = JsonParse.getSingleOBj(response.toString(), OpenResult.class);
                            if (result.isSuccess()) {
                                openResult = result;
                                goSetting();
                            } else {
                                showToast("查询失败");
                            }
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMessage) {
                            dismissProgress();
                        }
                    }).build();
            NetworkClient.getInstance().enqueueRequest(request);
        }
    }

    /**
     * 去设置半开放的人
     */
    private void goSetting() {
        // Scope "0" opens the settings with no circles, while any other scope also passes
        // openResult's circles. Both calls pass true, unlike the first-time call in
        // dispatchResult. openResult must be set before this runs.
        String way = openResult.getScope();
        if (way.equals("0")) {
            SettingHalfOpenStateActivity.openActivity(this,
                    mCurMemoFeed.getUID(),
                    mCurMemoFeed.getMID(),
                    way,
                    null,
                    true,
                    REQUEST_CODE_OPEN_HALF);
        } else {
            SettingHalfOpenStateActivity.openActivity(this,
                    mCurMemoFeed.getUID(),
                    mCurMemoFeed.getMID(),
                    way,
                    openResult.getCircles(),
                    true,
                    REQUEST_CODE_OPEN_HALF);
        }
    }

    /**
     * 重新设置可见范围的所有选择项的可选状态
     */
    private void reSetupAllViewState() {
        // Every child is cast to RelativeLayout, so mContainer must hold only RelativeLayout rows.
        int childCount = mContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            RelativeLayout parent = (RelativeLayout) mContainer.getChildAt(i);
            View selectChild = parent.getChildAt(1);
            if (selectChild != null) {
                selectChild.setVisibility(View.GONE);
            }
        }
    }


    /**
     * 设置可见范围的默认选择项
     *
     * @param defaultSelected
     */
    private void setupDefaultSelectedState(int defaultSelected) {
        // getChildAt returns null for an index outside the rows, so an unknown open status leaves
        // no row marked rather than failing.
        RelativeLayout parent = (RelativeLayout) mContainer.getChildAt(defaultSelected);
        if (parent != null) {
            View selectChild = parent.getChildAt(1);
            if (selectChild != null) {
                selectChild.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 对可见范围的子项设置点击事件
     */
    private void setupClickListener() {
        // Each row gets this activity as its listener, and onClick tells the rows apart by their
        // index in mContainer.
        int childCount = mContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            mContainer.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves every field as it was.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4) {
                // 选择回忆录类型的回调,点击后该方法会被调用
                mSelectStoryId = data.getIntExtra("storyID", 1);
                mSelectStoryTitle = data.getStringExtra("storyTitle");
                mTypeTextView.setText(mSelectStoryTitle);
                //背景的修改配置
                //没有主动修改过背景图片，并且不是上传的背景图片
                if (TextUtils.isEmpty(mSelectedBackgroundFile) && !mCurMemoFeed.isSetupBackground()) {
                    mBackgroundImageView.setImageResource(StoryTypeModel
                            .getInstance()
                            .getDefaultBackgroundResource(mSelectStoryId));
                }
                // This is a string compare of the stored type with the new id; for example, a
                // stored "3" and a picked 3 leave isChange as it was.
                isChange |= !mCurMemoFeed.getStoryType().equals(String.valueOf(mSelectStoryId));
            } else if (requestCode == 6) {
                // Only the first picked photo is clipped, and the clip result comes back with
                // request code 7.
                ArrayList<String> select = data.getStringArrayListExtra("key_photo_url");
                if (select != null && select.size() > 0) {
                    ClipImageActivity.openActivity(this,
                            Uri.fromFile(new File(select.get(0))), true, 7);
                }
            } else if (requestCode == 7) {
                // 背景的修改回调
                mSelectedBackgroundFile = data.getStringExtra("file");
                // The clipped file is decoded for the preview. isChangeFile makes submit and back
                // treat it as a pending background change.
                mBackgroundImageView.setImageBitmap(BitmapFactory.decodeFile(mSelectedBackgroundFile));
                isChangeFile = true;
            } else if (requestCode == REQUEST_CODE_OPEN_HALF) {
                //针对半开放性标识码处理，做点击完成提交后的修改
                mCurMemoFeed.setOpenStat(String.valueOf(1));
                // The feed now records half-open, and openResult is dropped. A later tap on the
                // half-open row therefore goes through getPublic and queries the new settings
                // instead of reusing old ones.
                openResult = null;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // isChange takes priority, because its submit path also carries a picked background, while
        // the isChangeFile path handles only the picture.
        if (isChange) {
            new TheAlertDialog.Builder(this)
                    .setTitle("需要提交你做的修改吗？")
                    .setOthers(new String[]{"放弃", "提交"}, new TheAlertDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int which) {
                            // Option 0 discards by running the normal back behaviour. Option 1
                            // submits, and the submit methods finish the activity themselves once
                            // saved.
                            if (which == 0) {
                                ModifyStoryActivity.super.onBackPressed();
                                return;
                            }
                            // 如果提交且属于本地
                            if (mCurMemoFeed.isCache()) {
                                submitToCache();
                            } else {
                                submitToServer();
                            }
                        }
                    })
                    .builder()
                    .show();
        } else if (isChangeFile) {
            new TheAlertDialog.Builder(this)
                    .setTitle("需要提交你做的修改吗？")
                    .setOthers(new String[]{"放弃", "提交"}, new TheAlertDialog.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int which) {
                            if (which == 0) {
                                ModifyStoryActivity.super.onBackPressed();
                                return;
                            }
                            if (TextUtils.isEmpty(mSelectedBackgroundFile)) {
                                return;
                            }
                            // Server feeds get the same local copy and upload as the submit
                            // button's background-only branch; cached feeds go through
                            // submitToCache.
                            if (!mCurMemoFeed.isCache()) {
                                FileUtils.copyFileToCache(mSelectedBackgroundFile, mCurMemoFeed.getLoadBackgroundPath(), true);
                                ImageCache.getInstance().remove(mCurMemoFeed.getLoadBackgroundPath());
                                mCurMemoFeed.setBackgroundOk();
                                CacheService.getInstance(ModifyStoryActivity.this).updateLocalMemo(mCurMemoFeed);
                                EventBus.getDefault().post(new BaseEvent(9, mCurMemoFeed));
                                checkIfHaveUpload();
                                showToast("修改成功");
                                finish();
                            } else {
                                // 缓存数据
                                submitToCache();
                            }
                        }
                    })
                    .builder()
                    .show();
        } else {
            // With no edits, the activity leaves without asking.
            super.onBackPressed();
        }
    }
}
