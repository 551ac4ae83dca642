/*
 * Hosts the slice list fragment for one memo and turns the toolbar's add button into the flow that
 * creates a slice. That flow runs through a cache-limit check, an action sheet, an optional pick
 * or record screen, and finally CreateStoryActivity with a bundle describing the memo. The
 * fragment is added once under its tag and found again by that tag whenever the activity needs the
 * memo, its MID or its slices, so the IStoryView getters all delegate to it. Deleting the memo
 * takes one of two paths: local cache removal for a cache-only memo, or a DELETE_STORY request
 * whose success also clears downloaded files and local records. Requests carry this activity as
 * their tag and are handed to cancel in onDestroy.
 */
package com.lanletix.memo.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.baoyz.actionsheet.ActionSheet;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.R;
import com.lanletix.memo.activity.AudioRecordActivity;
import com.lanletix.memo.activity.WebViewActivity;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.activity.post.CreateStoryActivity;
import com.lanletix.memo.event.BaseEvent;
import com.lanletix.memo.modle.entity.BaseBean;
import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;
import com.lanletix.memo.net.Constants;
import com.lanletix.memo.net.NetworkClient;
import com.lanletix.memo.net.Request;
import com.lanletix.memo.net.callback.IResponseExtension;
import com.lanletix.memo.po.VideoResult;
import com.lanletix.memo.service.CacheService;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.JsonParse;
import com.lanletix.memo.tools.SharedPreferenceUtility;
import com.lanletix.memo.ui.record.MediaRecorderActivity;
import com.lanletix.memo.view.IStoryView;
import com.lanletix.memo.widget.CommonGridLayout;
import com.lanletix.memo.widget.TheAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的回忆片断：hosts FavoriteSliceFragment for one of the user's own (or shared) memos. The
 * toolbar adds a slice, deleting the last slice deletes the memo, and the video tip is shown
 * before the first video composition.
 */
public class FavoriteSliceActivity extends BaseActivity implements IStoryView,
        FavoriteSliceFragment.DeleteStoryListener, FavoriteSliceFragment.OnCheckShowTransTipListener {

    /**
     * Request codes that onActivityResult uses to tell which screen answered, so they must stay
     * distinct. The photo library and the camera both use REQUEST_CODE_GALLERY, because both
     * return the same photo path list extra. REQUEST_CODE_CREATE is only used to start
     * CreateStoryActivity.
     */
    private static final int REQUEST_CODE_CREATE = 1;
    private static final int REQUEST_CODE_GALLERY = 2;
    private static final int REQUEST_CODE_AUDIO = 3;
    private static final int REQUEST_CODE_RECORD_VIDEO = 4;

    /**
     * Sheet rows; the index picks the slice kind in onAddSliceAction.
     */
    private static final String[] ACTION_ADD_SLICE = new String[]{"文字", "从相册选照片", "拍照", "从相册选视频", "拍摄视频", "录音"};

    /**
     * The "MID" and "story" keys must match the ones onCreateViewAfter reads back to build the
     * fragment. The story travels as a Parcelable and is cast back to MemoFeedBean there.
     */
    public static void openActivity(Activity activity, MemoFeedBean story, String MID) {
        Intent intent = new Intent(activity, FavoriteSliceActivity.class);
        intent.putExtra("MID", MID);
        intent.putExtra("story", story);
        activity.startActivity(intent);
    }

    @Override
    protected int getContentViewLayoutId() {
        // The layout must contain fl_fragment_container, which is where onCreateViewAfter adds the
        // fragment.
        return R.layout.activity_common_fragmet;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter("回忆片断");
        // setNavigationRight is called twice, once with the icon resource and once with the click
        // listener.
        setNavigationRight(R.drawable.ic_toolbar_add);
        setNavigationRight(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddSliceSheet();
            }
        });
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        super.onCreateViewAfter(savedInstanceState);
        // After a recreation the fragment manager restores the fragment under the same tag.
        if (savedInstanceState == null) {
            // getSliceFragment finds this instance, or the one restored after recreation, by
            // FavoriteSliceFragment.TAG.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_fragment_container,
                            FavoriteSliceFragment.newInstance(getIntent().getStringExtra("MID"),
                                    (MemoFeedBean) getIntent().getParcelableExtra("story")),
                            FavoriteSliceFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Requests built in delete() carry this activity as their tag, so they are passed to
        // cancel when the screen is destroyed.
        NetworkClient.getInstance().cancel(this);
        CommonGridLayout.clearCachePool();
    }

    /**
     * Looks the fragment up on every call instead of keeping a field, so it reaches whichever
     * instance the fragment manager currently holds.
     */
    private FavoriteSliceFragment getSliceFragment() {
        return (FavoriteSliceFragment) getSupportFragmentManager().findFragmentByTag(FavoriteSliceFragment.TAG);
    }

    @Override
    public String getMID() {
        return getSliceFragment().getMID();
    }

    @Override
    public List<SliceBean> getCurrentSliceBean() {
        return getSliceFragment().getCurrentSliceBean();
    }

    @Override
    public MemoFeedBean getCurrentStory() {
        return getSliceFragment().getCurrentStory();
    }

    /**
     * Runs from the toolbar add button. When the cache limit is reached it shows a dialog with a
     * single dismiss button and no sheet. Otherwise it lists ACTION_ADD_SLICE and forwards the
     * tapped row index.
     */
    private void showAddSliceSheet() {
        MemoFeedBean story = getCurrentStory();
        // A memo that exists only on this device can take cached slices only, at most two.
        if (story.isCache() && !CacheService.getInstance(this).isCanCacheSliceInStory(story.getMID(), story.getUID())) {
            new TheAlertDialog.Builder(this)
                    .setTitle("这个回忆还未上传，最多只能缓存两个片断，请先上传")
                    .setPositive("明白了", new TheAlertDialog.OnDialogClickListener() {
                        @Override
                        public void onClick(TheAlertDialog dialog, View clickedView) {
                        }
                    }).builder().show();
            return;
        }
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("取消")
                .setOtherButtonTitles(ACTION_ADD_SLICE)
                .setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        onAddSliceAction(index);
                    }
                }).show();
    }

    /**
     * Row 0 (text) goes straight to CreateStoryActivity. Rows 1 and 2 open the photo picker or the
     * camera. Rows 3 and 4 both open MediaRecorderActivity, and row 3 also sets an action string
     * on the intent. Row 5 opens the audio recorder. The media rows come back through
     * onActivityResult, which builds the bundle there. The branch order must match the order of
     * ACTION_ADD_SLICE.
     */
    private void onAddSliceAction(int index) {
        if (index == 0) {
            Bundle bundle = buildSliceBundle();
            bundle.putInt("storyType", CreateStoryActivity.REQUEST_TEXT);
            CreateStoryActivity.openActivity(this, bundle, REQUEST_CODE_CREATE);
        } else if (index == 1) {
            PhotoGridActivity.openActivity(this, 12, REQUEST_CODE_GALLERY, true);
        } else if (index == 2) {
            PhotoGridActivity.openCamera(this, REQUEST_CODE_GALLERY, true);
        } else if (index == 3) {
            Intent intent = new Intent(this, MediaRecorderActivity.class);
            intent.setAction("actioni.go.gallery");
            startActivityForResult(intent, REQUEST_CODE_RECORD_VIDEO);
        } else if (index == 4) {
            startActivityForResult(new Intent(this, MediaRecorderActivity.class), REQUEST_CODE_RECORD_VIDEO);
        } else if (index == 5) {
            AudioRecordActivity.openActivity(this, REQUEST_CODE_AUDIO);
        }
    }

    /**
     * The extras CreateStoryActivity reads for a slice of an existing memo: the memo, its owner
     * and, for a memo not yet on the server, cache-only.
     */
    private Bundle buildSliceBundle() {
        MemoFeedBean story = getCurrentStory();
        // A new bundle on every call, so each caller can add its own media keys and storyType
        // without touching another caller's.
        Bundle bundle = new Bundle();
        bundle.putString("MID", story.getMID());
        bundle.putParcelable("story", story);
        bundle.putString("muid", story.getUID());
        bundle.putBoolean("onlyCache", story.isCache());
        return bundle;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super passes results of requests started by the fragment back to it.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results stop here, after super has already passed the fragment its
        // own results.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The photo picker and the camera answer under this same code with a list of paths; a
        // missing or empty list means nothing was chosen.
        if (requestCode == REQUEST_CODE_GALLERY) {
            ArrayList<String> photoPaths = data.getStringArrayListExtra("key_photo_url");
            if (photoPaths == null || photoPaths.size() == 0) return;
            Bundle bundle = buildSliceBundle();
            bundle.putStringArrayList("pictures", photoPaths);
            bundle.putInt("storyType", CreateStoryActivity.REQUEST_PICTURE);
            CreateStoryActivity.openActivity(this, bundle, REQUEST_CODE_CREATE);
        } else if (requestCode == REQUEST_CODE_RECORD_VIDEO) {
            // A video result is used only when it has a path; its thumbnail and duration are
            // copied as they come.
            VideoResult videoResult = data.getParcelableExtra("extra_video_result");
            if (videoResult == null || TextUtils.isEmpty(videoResult.videoPath)) return;
            Bundle bundle = buildSliceBundle();
            bundle.putString("video", videoResult.videoPath);
            bundle.putString("videoCover", videoResult.thumbnail);
            bundle.putLong("videoTime", videoResult.duration);
            bundle.putInt("storyType", CreateStoryActivity.REQUEST_VIDEO);
            CreateStoryActivity.openActivity(this, bundle, REQUEST_CODE_CREATE);
        } else if (requestCode == REQUEST_CODE_AUDIO) {
            // The recorder returns the file path under "data" and the length under "time"; a
            // missing time becomes 0.
            String audioPath = data.getStringExtra("data");
            if (TextUtils.isEmpty(audioPath)) return;
            Bundle bundle = buildSliceBundle();
            bundle.putString("audio", audioPath);
            bundle.putLong("audioTime", data.getLongExtra("time", 0L));
            bundle.putInt("storyType", CreateStoryActivity.REQUEST_AUDIO);
            CreateStoryActivity.openActivity(this, bundle, REQUEST_CODE_CREATE);
        }
    }

    /**
     * Called by the fragment when the memo's last slice is deleted: the memo goes with it.
     */
    @Override
    public void delete() {
        // Final so the request callback can pass the same memo to handleDeleteStorySuccess.
        final MemoFeedBean story = getCurrentStory();
        if (story.isCache()) {
            // Never uploaded: only the local rows exist.
            CacheService.getInstance(this).deleteCacheMemoByMID(story.getMID());
            CacheService.getInstance(this).deleteCacheSliceByMIDAndUID(story.getMID(), story.getUID());
            EventBus.getDefault().post(new BaseEvent(25, story));
            finish();
            return;
        }
        // Server path. The progress dialog is dismissed in each of the three callbacks. A timeout,
        // a failure or an unsuccessful reply leaves the memo and this screen open.
        showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("UID", story.getUID());
        params.put("MID", story.getMID());
        // UID is the memo's owner, as buildSliceBundle also sends it under "muid". ReqUID is the
        // signed-in user, sent separately.
        params.put("ReqUID", UserService.getInstance(this).getUID());
        NetworkClient.getInstance().enqueueRequest(new Request.Builder()
                .setMessageType(Constants.CMD.DELETE_STORY)
                .setParamter(params)
                .setTag(this)
                .setResponse(new IResponseExtension() {
                    @Override
                    public void onTimeout() {
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        dismissProgress();
                        BaseBean result = JsonParse.getBaseBean(null, object.toString());
                        if (result.isSuccess()) {
                            handleDeleteStorySuccess(story);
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
     * Runs only after the server confirms. For each slice the fragment still holds, it deletes the
     * downloaded video, video cover, audio, and original and thumbnail pictures. It then removes
     * the memo's pending upload records and local memo rows, notifies the list and closes the
     * screen.
     */
    private void handleDeleteStorySuccess(MemoFeedBean story) {
        for (SliceBean slice : getCurrentSliceBean()) {
            FileUtils.deleteFile(slice.getLoadVideoPath());
            FileUtils.deleteFile(slice.getLoadVideoCoverPath());
            FileUtils.deleteFile(slice.getLoadAudioPath());
            FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_ORIGIN));
            FileUtils.deleteFile(slice.getLoadPictures(Constants.CMD.FILE_TYPE_THUMB));
        }
        CacheService.getInstance(this).removeUploadingSliceByMIDAndUID(story.getMID(), story.getUID());
        CacheService.getInstance(this).deleteLocalMemoByMID(story.getMID(), story.getUID());
        // The favorite list drops the memo on event 10.
        EventBus.getDefault().post(new BaseEvent(10, story));
        showToast("回忆已删除");
        finish();
    }

    /**
     * The first time a story video is made, a short explanation comes first; the fragment then
     * starts the composition from here.
     */
    @Override
    public boolean isGo() {
        // Returns true when the tip is switched off, so the fragment goes on by itself. Otherwise
        // it shows the tip and returns false, and one of the dialog's rows later calls goGenVideo.
        if (!SharedPreferenceUtility.getIsShowTransTip(this)) {
            return true;
        }
        new TheAlertDialog.Builder(this)
                .setTitle("生成故事视频")
                .setMessage("选择上传完成的片断，配上音乐和滤镜，就能把这段回忆合成一个故事视频。视频生成后会通知你")
                .setOthers(new String[]{"开始", "不再提示", "了解视频转换"}, new TheAlertDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Row 1 starts the composition just as row 0 does, but stores the flag
                        // first. Row 2 only opens the help page and does not start the
                        // composition. Cancel does nothing.
                        if (position == 0) {
                            getSliceFragment().goGenVideo();
                        } else if (position == 1) {
                            SharedPreferenceUtility.setHaveShowTransFlag(FavoriteSliceActivity.this);
                            getSliceFragment().goGenVideo();
                        } else if (position == 2) {
                            WebViewActivity.openActivity(FavoriteSliceActivity.this, Constants.URL.URL_HOW_TRANSFORM);
                        }
                    }
                })
                .setNegative("取消", null)
                .builder()
                .show();
        return false;
    }
}
