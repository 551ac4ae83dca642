package com.lanletix.memo.ui.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.po.VideoResult;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileSizeUtil;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.gallery.ui.PhotoGridActivity;
import com.lanletix.memo.tools.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Gets one video for a slice: the system camera records it (or, with action
 * {@link #ACTION_GO_GALLERY}, the user picks one from the device). The video ends up in the app's
 * video folder with a cover JPEG beside it, and RESULT_OK carries a {@link VideoResult} under
 * {@link #EXTRA_VIDEO_RESULT}.
 */
public class MediaRecorderActivity extends BaseActivity {

    public static final String ACTION_GO_GALLERY = "actioni.go.gallery";
    public static final String EXTRA_VIDEO_RESULT = "extra_video_result";

    private static final int REQUEST_CODE_CAPTURE = 1;
    private static final int REQUEST_CODE_PICK = 2;

    private Logger logger = Logger.getLogger(MediaRecorderActivity.class);

    /** File the camera records into; kept across a restart of this screen. */
    private String mVideoPath;

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_media_recorder;
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void initializeView() {
    }

    @Override
    protected void onCreateViewAfter(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Back from the camera or the picker after this screen was recreated.
            mVideoPath = savedInstanceState.getString("videoPath");
            return;
        }
        if (ACTION_GO_GALLERY.equals(getIntent().getAction())) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
            startActivityForResult(intent, REQUEST_CODE_PICK);
        } else {
            mVideoPath = newVideoPath();
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile(new File(mVideoPath)));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_CAPTURE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("videoPath", mVideoPath);
    }

    /** Named as the signed-in user's video (its cover too), so DaemonService's purge of others' media keeps it. */
    private String newVideoPath() {
        File file = new File(FileUtils.newOutgoingFilePath());
        return new File(file.getParentFile(), file.getName().replaceFirst("video_",
                "video_" + UserService.getInstance(this).getUID() + "_")).getPath();
    }

    private Uri uriForFile(File file) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        }
        return Uri.fromFile(file);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            FileUtils.deleteFile(mVideoPath);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Uri source = null;
        if (requestCode == REQUEST_CODE_PICK) {
            // The picked video is copied, because the slice owns (and later deletes) its file.
            mVideoPath = newVideoPath();
            source = data.getData();
        } else if (new File(mVideoPath).length() == 0 && data != null && data.getData() != null) {
            // Some camera apps ignore EXTRA_OUTPUT and hand back their own file.
            source = data.getData();
        }
        new BuildResultTask(source, mVideoPath).execute();
    }

    /**
     * Copies the video in if needed, then reads its length and saves its first frame as the cover.
     */
    private class BuildResultTask extends AsyncTask<Void, Void, VideoResult> {
        private final Uri mSource;
        private final String mPath;

        BuildResultTask(Uri source, String path) {
            mSource = source;
            mPath = path;
        }

        @Override
        protected VideoResult doInBackground(Void... params) {
            if (mSource != null && !PhotoGridActivity.copy(MediaRecorderActivity.this, mSource, mPath)) {
                return null;
            }
            if (new File(mPath).length() == 0) {
                return null;
            }
            VideoResult result = new VideoResult();
            result.videoPath = mPath;
            result.duration = FileSizeUtil.getVideoLength(mPath);
            Bitmap frame = FileUtils.createVideoThumbnail(mPath, 0, 0);
            if (frame != null) {
                String cover = mPath.substring(0, mPath.lastIndexOf('.')) + ".jpg";
                if (save(frame, cover)) {
                    result.thumbnail = cover;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(VideoResult result) {
            if (result == null) {
                showToast("视频读取失败");
                setResult(RESULT_CANCELED);
            } else {
                Intent data = new Intent();
                data.putExtra(EXTRA_VIDEO_RESULT, result);
                setResult(RESULT_OK, data);
            }
            finish();
        }
    }

    private boolean save(Bitmap bitmap, String path) {
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        } catch (IOException e) {
            logger.e("保存视频封面失败: " + e);
            return false;
        }
    }
}
