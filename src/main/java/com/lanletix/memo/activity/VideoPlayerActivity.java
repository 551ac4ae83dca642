/*
 * Plays the path from the intent in a VideoView with a MediaController. initializeData wires a
 * prepared listener that hides the loading bar and an error listener that shows a toast and
 * closes, then starts playback. onPause stores the position and pauses, onResume seeks back to it
 * and resumes, and onDestroy stops playback.
 */
package com.lanletix.memo.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;

/**
 * Plays one video, a local file or a URL, full screen with the system play/pause/seek bar.
 */
public class VideoPlayerActivity extends BaseActivity {

    private VideoView mVideoView;
    private ProgressBar mProgressBar;

    private String mPath;
    /** Where playback was when the screen went to the background. */
    private int mPosition;

    public static void openActivity(Context context, String path) {
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("path", path);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mPath = intent.getStringExtra("path");
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected boolean toolbarIsEnable() {
        return false;
    }

    @Override
    protected void initializeView() {
        mVideoView = (VideoView) findViewById(R.id.video_view_player);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_video_player);
    }

    @Override
    protected void initializeData() {
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true below marks the error as handled, so VideoView shows no dialog of
                // its own and does not go on to report completion.
                showToast("无法播放该视频");
                finish();
                return true;
            }
        });
        // A plain path and an http URL both work here.
        mVideoView.setVideoPath(mPath);
        mVideoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saved before pausing, because this position is what onResume restores.
        mPosition = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before any pause the position is 0, so nothing is sought or restarted. A pause at the
        // very start also stores 0, which leaves playback paused on return.
        if (mPosition > 0) {
            mVideoView.seekTo(mPosition);
            mVideoView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the view's media player once the screen is gone.
        mVideoView.stopPlayback();
    }
}
