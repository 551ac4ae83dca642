/*
 * Shows a memo feed's comments and thumb-ups as fragments in one container, chosen by a show type
 * read from the launch intent, and lets the user post text, picture or audio comments and delete
 * comments. The comment fragment calls back through OnCommentListener to reply, delete or report a
 * new total, and replies are typed into a SendBar that is inflated on first use at the bottom of
 * the same container. A post first sends ADD_COMMENT with its content key. On success the activity
 * inserts a local CommentBean, raises the count, posts an EventBus update, writes the cache and
 * then hands any pending media file to UploadService under the returned CID. The pending picture
 * and audio paths are set in onActivityResult before the request is sent and cleared once an
 * upload starts.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baoyz.actionsheet.ActionSheet;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.detail.ThumbUpListFragment;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.modle.entity.CommentBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.UploadBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.UploadProgressBroadcastReceiver;
import com.lanletix.memo.net.callback.IResponse;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UploadService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;
import com.lanletix.memo.view.SendBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CommentListActivity extends BaseActivity implements CommentListFragment.OnCommentListener {

    /**
     * Show types passed in the showType extra; initializeView picks the setup from them, and a
     * value matching none of them sets up nothing.
     */
    public static final int SHOW_TYPE_COMMENT = 1;//显示评论
    public static final int SHOW_TYPE_LIKE = 2;//显示点赞
    public static final int SHOW_TYPE_ALL = 3;//显示所有
    public static final int SHOW_TYPE_ALL_CHECK2 = 4;//显示所有默认显示点赞

    /**
     * Request codes that come back in onActivityResult; the image and audio codes are also passed
     * to the picker and the recorder from the send bar.
     */
    private static final int REQUEST_CODE_IMAGE = 100;
    private static final int REQUEST_CODE_VIDEO = 200;
    private static final int REQUEST_CODE_AUDIO = 300;
    private static final int REQUEST_CODE_OPEN_VIDEO = 500;//打开录像

    private static final int REQUEST_CODE_OPEN_CAMERA = 600;//拍照


    @Bind(R.id.fl_fragment_container)
    FrameLayout mFragmentContainer;

    @Bind(R.id.radio_group_comment_switch)
    RadioGroup mSwitchRadioGroup;

    @Bind(R.id.radio_button_comment_num)
    RadioButton mCommentTabButton;

    @Bind(R.id.radio_button_thumbUp_num)
    RadioButton mThumbUpTabButton;


    /**
     * Feed whose comments are shown, read from the feed extra; its UID and MID go into every
     * request, and its comment count is updated in place after posts and deletes.
     */
    private MemoFeedBean mCurrMemoFeedBean;
    /**
     * Comment chosen for a reply through onReply; while it is set, showReplyView puts the reply
     * prefix and that comment's user name into the input.
     */
    private CommentBean mCurrNeedComment;

    /**
     * Null until showReplyView first inflates the bar, so callers check it before use.
     */
    private ReplyViewHolder mViewHolder;//底部回复栏

    /**
     * checkIfUploadFile parses it as an int to build the cache file paths.
     */
    private String mCurrReturnCID;//提交完评论，服务器会返回这次评论的id，方便音频上传。

    /**
     * Set in onActivityResult and cleared by checkIfUploadFile after the upload starts; audio is
     * checked first if both paths are set.
     */
    private String mCurrNeedUploadPicturePath;//待上传评论的图片地址。

    private String mCurrNeedUploadAudioPath;//待上传评论的音频地址


    /**
     * Camera output path picked before the capture intent starts, then read back for
     * REQUEST_CODE_OPEN_CAMERA.
     */
    private String mTempFile;

    /**
     * One of the SHOW_TYPE_ constants; it is SHOW_TYPE_ALL when the intent carries none.
     */
    private int mShowType;

    private UploadProgressBroadcastReceiver mFileUploadProgressReceiver;

    /**
     * 作为观看指定回忆的评论列表
     */
    public static void openActivity(Activity activity, String userId, MemoFeedBean memoFeedBean, int showType) {
        // These extra keys must match the ones read in onReceiveIntent; the feed travels as a
        // Parcelable.
        Intent intent = new Intent(activity, CommentListActivity.class);
        intent.putExtra("userId", userId);
        intent.putExtra("feed", memoFeedBean);
        intent.putExtra("showType", showType);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_comment_fragmet;
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        // userId is an inherited field; it goes to CommentListFragment and is sent as UID in
        // delete requests.
        userId = intent.getStringExtra("userId");
        mCurrMemoFeedBean = intent.getParcelableExtra("feed");
        mShowType = intent.getIntExtra("showType", SHOW_TYPE_ALL);
    }

    @Override
    protected void initializeView() {
        // Views must be bound before any setup method touches the tabs or the container.
        ButterKnife.bind(this);

        setNavigationCenter("评论列表");

        // At most one setup runs, and each adds its fragments to the same container under a fixed
        // tag that every later findFragmentByTag depends on.
        if (mShowType == SHOW_TYPE_ALL) {
            setupShowAll();
        } else if (mShowType == SHOW_TYPE_LIKE) {
            setupLike();
        } else if (mShowType == SHOW_TYPE_COMMENT) {
            setupComment();
        } else if (mShowType == SHOW_TYPE_ALL_CHECK2) {
            setupShowAll2();
        }
    }

    private void setupShowAll() {
        // A tab switch hides the other fragment and shows this one, creating and adding it with
        // its tag the first time, so each list keeps its state across switches.
        mSwitchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_comment_num:
                        setNavigationCenter("评论列表");
                        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("ThumbUpListFragment");
                        if (fragment1 != null) {
                            getSupportFragmentManager().beginTransaction().hide(fragment1).commit();
                        }
                        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("CommentListFragment");
                        if (fragment2 != null) {
                            getSupportFragmentManager().beginTransaction().show(fragment2).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, CommentListFragment.newInstance(userId, mCurrMemoFeedBean), "CommentListFragment").commit();
                        }
                        break;
                    case R.id.radio_button_thumbUp_num:
                        setNavigationCenter("点赞列表");
                        Fragment fragment3 = getSupportFragmentManager().findFragmentByTag("CommentListFragment");
                        if (fragment3 != null) {
                            getSupportFragmentManager().beginTransaction().hide(fragment3).commit();
                        }
                        Fragment fragment4 = getSupportFragmentManager().findFragmentByTag("ThumbUpListFragment");
                        if (fragment4 != null) {
                            getSupportFragmentManager().beginTransaction().show(fragment4).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, ThumbUpListFragment.newInstance(mCurrMemoFeedBean.getUID(), mCurrMemoFeedBean.getMID()), "ThumbUpListFragment").commit();
                            // Runs the add at once so the new fragment's view is already in the
                            // container when bringReplyViewToFront lifts the reply bar above it.
                            getSupportFragmentManager().executePendingTransactions();
                            bringReplyViewToFront();
                        }
                        break;
                }
            }
        });
        //默认显示评论
        mCommentTabButton.setChecked(true);
        // Checking the comment tab just above fires the listener, which adds CommentListFragment,
        // so the listener has to be set first. The labels take their counts from the feed, and
        // later changes update the comment label.
        mCommentTabButton.setText("评论 " + mCurrMemoFeedBean.getCommentNum());
        mThumbUpTabButton.setText("点赞 " + mCurrMemoFeedBean.getThumbupNum());
        // Shows the reply bar 500 ms later, after the committed fragment has been added, so the
        // bar is added to the FrameLayout after the list and sits on top of it.
        mCommentTabButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReplyView();
            }
        }, 500);
    }

    /**
     * Same tab switching as setupShowAll, but the thumb-up tab starts checked, so the comment
     * fragment is only added when its tab is picked, and that is when the reply bar must be raised
     * above it.
     */
    private void setupShowAll2() {
        mSwitchRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_button_comment_num:
                        setNavigationCenter("评论列表");
                        Fragment fragment1 = getSupportFragmentManager().findFragmentByTag("ThumbUpListFragment");
                        if (fragment1 != null) {
                            getSupportFragmentManager().beginTransaction().hide(fragment1).commit();
                        }
                        Fragment fragment2 = getSupportFragmentManager().findFragmentByTag("CommentListFragment");
                        if (fragment2 != null) {
                            getSupportFragmentManager().beginTransaction().show(fragment2).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, CommentListFragment.newInstance(userId, mCurrMemoFeedBean), "CommentListFragment").commit();
                            // Same as the thumb-up case in setupShowAll: commit now so the reply
                            // bar can be raised over the new list.
                            getSupportFragmentManager().executePendingTransactions();
                            bringReplyViewToFront();
                        }
                        break;
                    case R.id.radio_button_thumbUp_num:
                        setNavigationCenter("点赞列表");
                        Fragment fragment3 = getSupportFragmentManager().findFragmentByTag("CommentListFragment");
                        if (fragment3 != null) {
                            getSupportFragmentManager().beginTransaction().hide(fragment3).commit();
                        }
                        Fragment fragment4 = getSupportFragmentManager().findFragmentByTag("ThumbUpListFragment");
                        if (fragment4 != null) {
                            getSupportFragmentManager().beginTransaction().show(fragment4).commit();
                        } else {
                            getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, ThumbUpListFragment.newInstance(mCurrMemoFeedBean.getUID(), mCurrMemoFeedBean.getMID()), "ThumbUpListFragment").commit();
                        }
                        break;
                }
            }
        });
        //默认显示点赞
        mThumbUpTabButton.setChecked(true);
        // Checking the thumb-up tab fires the listener first, so ThumbUpListFragment is the first
        // fragment added.
        mCommentTabButton.setText("评论 " + mCurrMemoFeedBean.getCommentNum());
        mThumbUpTabButton.setText("点赞 " + mCurrMemoFeedBean.getThumbupNum());
        // The reply bar is still shown on this tab, after the same delay.
        mCommentTabButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReplyView();
            }
        }, 500);
    }

    /**
     * Single-list mode: no tab listener is set, so checking the tab only changes how it looks. The
     * one tab is labelled with the thumb-up count, and no reply bar is shown.
     */
    private void setupLike() {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, ThumbUpListFragment.newInstance(mCurrMemoFeedBean.getUID(), mCurrMemoFeedBean.getMID()), "ThumbUpListFragment").commit();
        //默认显示点赞
        mCommentTabButton.setChecked(true);
        mCommentTabButton.setText("点赞 " + mCurrMemoFeedBean.getThumbupNum());
        setNavigationCenter("点赞列表");
    }

    /**
     * Single-list mode for comments: the fragment is added directly, and the reply bar follows
     * after 500 ms as in setupShowAll.
     */
    private void setupComment() {
        getSupportFragmentManager().beginTransaction().add(R.id.fl_fragment_container, CommentListFragment.newInstance(userId, mCurrMemoFeedBean), "CommentListFragment").commit();
        //默认显示评论
        mCommentTabButton.setChecked(true);
        mCommentTabButton.setText("评论 " + mCurrMemoFeedBean.getCommentNum());
        mCommentTabButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                showReplyView();
            }
        }, 500);
        setNavigationCenter("评论列表");
    }

    @Override
    protected void initializeData() {

    }

    /**
     * Raises the reply bar over fragment views added after it by climbing from the SendBar to its
     * ancestor that is a direct child of the container, then bringing that child to the front.
     * Does nothing before the bar has been inflated.
     */
    private void bringReplyViewToFront() {
        if (mViewHolder == null) {
            return;
        }
        View view = mViewHolder.sendBar;
        // Stops at the container's direct child, or at the topmost view parent if the bar is not
        // inside the container.
        while (view.getParent() != mFragmentContainer && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.bringToFront();
    }

    /**
     * Inflates the reply layout only once, anchored to the bottom of the fragment container over
     * the lists, and wires its listeners. Later calls only refresh the prefix and make the bar
     * visible.
     */
    private void showReplyView() {
        if (mViewHolder == null) {
            // Inflated without a parent because addView below supplies the FrameLayout params.
            View view = LayoutInflater.from(this).inflate(R.layout.layout_reply_view, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.BOTTOM;
            mFragmentContainer.addView(view, layoutParams);
            mViewHolder = new ReplyViewHolder(view);
            this.setupListener();
        }
        // While a reply target is set, each call refills the input with the reply prefix and that
        // target's user name.
        if (mCurrNeedComment != null) {
            mViewHolder.sendBar.setContentText("回复 " + mCurrNeedComment.getUserInfo().getUserName() + ":");
        }
        mViewHolder.show();
    }

    /**
     * Empties the input and hides the keyboard; the bar itself stays visible.
     */
    private void dismissAndClearReplyView() {
        if (mViewHolder != null) {
            mViewHolder.sendBar.setContentText("");
        }
        SoftKeyboardStateHelper.hideKeyboard(this);
    }

    /**
     * Holds the SendBar from the inflated reply layout; show, dismiss and isShow act on the
     * SendBar's visibility only, not on the whole inflated view.
     */
    public static class ReplyViewHolder {
        SendBar sendBar;


        public ReplyViewHolder(View view) {
            sendBar = (SendBar) view.findViewById(R.id.send_bar);
        }

        public void switchReplyView() {
        }


        public void show() {
            sendBar.setVisibility(View.VISIBLE);
        }

        public boolean isShow() {
            return sendBar.getVisibility() == View.VISIBLE;
        }

        public void dismiss() {
            sendBar.setVisibility(View.GONE);
        }
    }

    /**
     * Routes the send bar's actions. Text is posted at once as a Words comment, while camera,
     * gallery and audio start activities whose results return to onActivityResult with the image
     * or audio request code.
     */
    private void setupListener() {
        mViewHolder.sendBar.setSendClickListener(new SendBar.OnSendContentOkListener() {
            @Override
            public void onSendText(CharSequence text) {
                sendCommentRequest("Words", text.toString());
            }

            @Override
            public void onSendPictureWithCamera() {
                // The camera goes through PhotoGridActivity with REQUEST_CODE_IMAGE, so its result
                // is handled like a gallery pick.
                PhotoGridActivity.openCamera(CommentListActivity.this, REQUEST_CODE_IMAGE, true);
            }

            @Override
            public void onSendPictureWithGallery() {
                // onActivityResult keeps only the last path that the picker returns.
                PhotoGridActivity.openActivity(CommentListActivity.this, 1, REQUEST_CODE_IMAGE, true);
            }

            @Override
            public void onSendAudio() {
                // 1 * 60 * 1000 is 60000 ms, a one-minute value passed to the recorder.
                AudioRecordActivity.openActivity(CommentListActivity.this, 1 * 60 * 1000, REQUEST_CODE_AUDIO);
            }
        });
    }

    @Override
    public void onReply(CommentBean bean) {
        //点击了某条评论准备回复
        this.mCurrNeedComment = bean;
        // The target is stored first so showReplyView can write the reply prefix.
        showReplyView();
    }

    @Override
    public void onDelete(CommentBean bean) {
        //点击删除某条评论
        sendDeleteRequest(bean);
    }

    @Override
    public void onTotalChange(String total) {
        // Keeps the feed's count equal to the fragment's total, so the next add or reduce starts
        // from it.
        mCurrMemoFeedBean.setCommentNum(total);
        mCommentTabButton.setText("评论 " + total);
    }

    /**
     * Key is "Words", "Picture" or "Audio". For media, Value is only "1", and the file follows
     * later through UploadService. The input is cleared before the request, so the text is lost if
     * the server rejects it.
     */
    private void sendCommentRequest(final String Key, final String Value) {
        // Hides the keyboard before sending; the progress shown next is dismissed in both
        // callbacks.
        this.dismissAndClearReplyView();
        this.showProgress();
        // PUID is the feed owner's UID, while the UID parameter is the signed-in user from
        // UserService.
        String PUID = mCurrMemoFeedBean.getUID();
        // Tagged with this activity so onDestroy can cancel it through NetworkClient.cancel(this).
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.ADD_COMMENT)
                .setParamter("UID", UserService.getInstance(this).getUID())
                .setParamter("PUID", PUID)
                .setParamter("MID", mCurrMemoFeedBean.getMID())
                .setParamter(Key, Value)
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        // The response text is parsed into CommentResult; on success it carries
                        // the new comment's CID and time.
                        CommentResult commentResult = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                        if (commentResult.isSuccess()) {
                            // Kept for checkIfUploadFile, which names the cache files and the
                            // upload after this CID.
                            mCurrReturnCID = commentResult.getCID();

                            //提交评论成功 。。。
                            CommentBean commentBean = new CommentBean();
                            // Builds the new entry locally from the server's CID and time and
                            // inserts it, rather than reloading the list.
                            CommentBean.CommentData data = new CommentBean.CommentData();
                            data.setTime(commentResult.getTime());
                            data.setCID(mCurrReturnCID);
                            // Media entries get the upload flag and the local path of the pending
                            // file, which checkIfUploadFile then uploads.
                            if (Key.equals("Picture")) {//图片的key等于Picture
                                data.setPicture(Value);
                                data.setUpload(true);

                                data.setIsUploadPictures(mCurrNeedUploadPicturePath);
                            } else if (Key.equals("Audio")) {//声音的Key等于Audio
                                data.setAudio(Value);
                                data.setUpload(true);
                                data.setIsUploadAudio(mCurrNeedUploadAudioPath);
                            } else {
                                //文本的Key等于Words
                                data.setWords(Value);
                            }
                            // The author shown on the new entry is the signed-in user.
                            commentBean.setUserInfo(UserService.getInstance(CommentListActivity.this).getUser());
                            commentBean.setComment(data);

                            // Inserts only when the comment fragment has been added; in
                            // thumb-up-only mode it never is.
                            if (getSupportFragmentManager().findFragmentByTag("CommentListFragment") != null) {
                                ((CommentListFragment) getSupportFragmentManager().findFragmentByTag("CommentListFragment")).insertCommentBean(commentBean);
                            }

                            //更新评论数量
                            String number = mCurrMemoFeedBean.performCommentNumAdd();
                            {
                                // performCommentNumAdd on the line above returns the new count as
                                // a string, and that string feeds this event, the tab label and
                                // the cache. The event is posted with code 22 and the fixed values
                                // 1 and 5; the delete path uses 1 and 3.
                                BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(
                                        mCurrMemoFeedBean.getUID(),
                                        mCurrMemoFeedBean.getMID(),
                                        1,
                                        5,
                                        number);
                                EventBus.getDefault().post(new BaseEvent(22, actionUpdate));
                            }


                            mCommentTabButton.setText("评论 " + number);


                            // Writes the new count to CacheService for this MID and UID, then
                            // uploads any pending file. This has to come after mCurrReturnCID is
                            // set.
                            tryUpdateLocalStoryCommentNumber(number);
                            //上传图片或者语音
                            checkIfUploadFile();
                        } else {
                            //提交评论失败
                            if (commentResult.getStatus().equals("2")) {
                                // Status 2 gets the message that this memo can't take comments;
                                // every other failure status gets the generic message.
                                showToast("此回忆当前无法评论");
                            } else {
                                showToast("评论失败");
                            }
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Network failures show a message and put typed text back in the input.
                        dismissProgress();
                        showToast("评论失败");
                        // Only Words text is put back; the picture and audio path fields keep
                        // their values.
                        if (Key.equals("Words") && mViewHolder != null) {
                            mViewHolder.sendBar.setContentText(Value);
                        }
                    }
                }).build());

    }

    private void tryUpdateLocalStoryCommentNumber(String numbers) {
        // Keeps the cached feed's comment count equal to the one shown after a post or delete.
        CacheService.getInstance(this).updateLocalCommentNumberByMIDS(mCurrMemoFeedBean.getMID(), mCurrMemoFeedBean.getUID(), numbers);
    }

    /**
     * 提交评论成功之后，检查一下是否需要上传图片或者音频。。
     */
    private void checkIfUploadFile() {
        // Audio is checked first, so at most one file is uploaded per call. The path that was used
        // is then cleared, so a later comment does not send it again.
        String UID = mCurrMemoFeedBean.getUID();
        if (!TextUtils.isEmpty(mCurrNeedUploadAudioPath)) {
            // Builds the download path from the UID, MID, "0", the numeric CID and the
            // comment-audio type, then copies the recording there. parseInt throws
            // NumberFormatException if the CID is not an integer.
            String downloadAudioPath = FileUtils.getDownloadAudioPath(
                    UID,
                    mCurrMemoFeedBean.getMID(),
                    "0",
                    Integer.parseInt(mCurrReturnCID),
                    Constants.CMD.FILE_TYPE_COMMENT_AUDIO);
            //文件复制到下载缓存目录
            FileUtils.copyFileToCacheAsync(mCurrNeedUploadAudioPath, downloadAudioPath, true);

            // UploadService gets the original local path, not the cached copy, plus the comment
            // flag and the CID that tie the file to this comment.
            UploadBean uploadBean = new UploadBean();
            uploadBean.setMID(mCurrMemoFeedBean.getMID());
            uploadBean.setUID(mCurrMemoFeedBean.getUID());
            uploadBean.setCID(mCurrReturnCID);
            uploadBean.setComment(true);
            uploadBean.setAudioPath(mCurrNeedUploadAudioPath);

            Intent intent = new Intent(this, UploadService.class);
            intent.putExtra("uploadBean", uploadBean);
            this.startService(intent);

            mCurrNeedUploadAudioPath = null;
        } else if (!TextUtils.isEmpty(mCurrNeedUploadPicturePath)) {
            // 处理原图
            String filePath1 = FileUtils.getDownloadPicturePath(
                    UID,
                    mCurrMemoFeedBean.getMID(),
                    "0",
                    Integer.parseInt(mCurrReturnCID),
                    Constants.CMD.FILE_TYPE_COMMENT_ORIGIN);
            // 处理缩略图
            String filePath2 = FileUtils.getDownloadPicturePath(
                    UID,
                    mCurrMemoFeedBean.getMID(),
                    "0",
                    Integer.parseInt(mCurrReturnCID),
                    Constants.CMD.FILE_TYPE_COMMENT_THUMB);
            // The same source file is copied to both the original and the thumbnail cache paths;
            // both copies run asynchronously.
            FileUtils.copyFileToCacheAsync(mCurrNeedUploadPicturePath, filePath1, true);
            FileUtils.copyFileToCacheAsync(mCurrNeedUploadPicturePath, filePath2, true);


            // The picture upload takes a list, which here holds the single pending path.
            final List<String> paths = new ArrayList<>();
            paths.add(mCurrNeedUploadPicturePath);
            UploadBean uploadBean = new UploadBean();
            uploadBean.setMID(mCurrMemoFeedBean.getMID());
            uploadBean.setUID(UID);
            uploadBean.setCID(mCurrReturnCID);
            uploadBean.setComment(true);
            uploadBean.setPicturePaths(paths);

            Intent intent = new Intent(this, UploadService.class);
            intent.putExtra("uploadBean", uploadBean);
            this.startService(intent);

            mCurrNeedUploadPicturePath = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests that sendCommentRequest and sendDeleteRequest tagged with this
        // activity.
        NetworkClient.getInstance().cancel(this);
    }


    /**
     * Deletes one comment by its CID. UID here is the userId extra, not the UserService user that
     * posting uses.
     */
    private void sendDeleteRequest(final CommentBean bean) {
        this.showProgress();
        String PUID = mCurrMemoFeedBean.getUID();
        NetworkClient.getInstance().enqueueRequest(new Request.Builder().setMessageType(Constants.CMD.DELETE_COMMENT)
                .setParamter("UID", userId)
                .setParamter("PUID", mCurrMemoFeedBean.getUID())
                .setParamter("MID", mCurrMemoFeedBean.getMID())
                .setParamter("CID", bean.getComment().getCID())
                .setTag(this)
                .setResponse(new IResponse() {
                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        CommentResult commentResult = JsonParse.getSingleOBj(object.toString(), CommentResult.class);
                        // On success the entry is removed if the list exists, and the count is
                        // lowered and passed on the same way as after a post.
                        if (commentResult.isSuccess()) {

                            //删除评论。。。
                            CommentListFragment listFragment = (CommentListFragment) getSupportFragmentManager().findFragmentByTag("CommentListFragment");
                            if (listFragment != null) {
                                listFragment.removeComment(bean);
                            }

                            //更新评论数量
                            String number = mCurrMemoFeedBean.performCommentNumReduce();


                            BaseEvent.ActionUpdate actionUpdate = new BaseEvent.ActionUpdate(mCurrMemoFeedBean.getUID(), mCurrMemoFeedBean.getMID(),
                                    1, 3,
                                    number);
                            EventBus.getDefault().post(new BaseEvent(22, actionUpdate));

                            mCommentTabButton.setText("评论 " + number);

                            tryUpdateLocalStoryCommentNumber(number);
                        } else {
                            // Statuses 1 and 2 each get a message; any other status shows nothing.
                            if (commentResult.getStatus().equals("1")) {
                                //删除失败
                                showToast("删除失败");
                            } else if (commentResult.getStatus().equals("2")) {
                                showToast("这条评论不存在");
                            }
                        }


                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        // Network failures only dismiss the progress, with no message.
                        dismissProgress();
                    }
                }).build());
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so no request is sent.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                // Only the last path in the list is kept; with an empty or missing list the
                // previous picture path stays, and the request is still sent.
                ArrayList<String> imageUrls = data.getStringArrayListExtra("key_photo_url");

                if (imageUrls != null && imageUrls.size() > 0) {
                    for (int i = 0; i < imageUrls.size(); i++) {
                        mCurrNeedUploadPicturePath = imageUrls.get(i);
                    }
                }
                // Clearing the audio path stops checkIfUploadFile, which checks audio first, from
                // uploading an older recording in place of this picture.
                mCurrNeedUploadAudioPath = null;
                sendCommentRequest("Picture", "1");
            } else if (requestCode == REQUEST_CODE_OPEN_CAMERA) {
                // The camera wrote to mTempFile, which was picked before the capture started.
                mCurrNeedUploadPicturePath = mTempFile;
                mCurrNeedUploadAudioPath = null;
                sendCommentRequest("Picture", "1");
            } else if (requestCode == REQUEST_CODE_AUDIO) {
                String path = data.getStringExtra("data");
                // The duration is only logged and is not sent with the comment.
                float time = data.getFloatExtra("time", 0);
                Log.i("TAG", "音频路径:" + path);
                Log.i("TAG", "时长:" + time + "秒");
                mCurrNeedUploadAudioPath = path;
                // Clears the picture path for the same reason the picture branches clear the audio
                // path.
                mCurrNeedUploadPicturePath = null;
                sendCommentRequest("Audio", "1");
            }
        }
    }

    /**
     * Offers gallery or camera. Index 1 is the second button, 拍照, which starts the system camera;
     * any other index opens the gallery picker.
     */
    private void openPictureActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles("相册", "拍照")
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        if (index == 1) {//拍照
                            Intent intent = new Intent();
                            // 指定开启系统相机的Action
                            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            // A new save path is taken for each capture and kept for
                            // onActivityResult.
                            mTempFile = FileUtils.getSavePicturePath();


                            Uri uri = uriCompatAndroidN(new File(mTempFile));
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                            startActivityForResult(intent, REQUEST_CODE_OPEN_CAMERA);
                        } else {//相册
                            PhotoGridActivity.openActivity(CommentListActivity.this, 1, REQUEST_CODE_IMAGE);
                        }
                    }
                })
                .show();
    }

    private Uri uriCompatAndroidN(File file) {
        Uri imageUri;
        if (Build.VERSION.SDK_INT >= 24) {
            String authority = this.getPackageName() + ".provider";
            imageUri = FileProvider.getUriForFile(this, authority, file);
        } else {
            imageUri = Uri.fromFile(file);
        }
        return imageUri;
    }

}
