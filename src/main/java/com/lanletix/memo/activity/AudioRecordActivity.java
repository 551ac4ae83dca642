/*
 * Records a single microphone clip for a caller that started this screen for a result. One button
 * toggles between startRecord and stopRecord, and a non-null mMediaRecorder marks a recording in
 * progress. While it runs, mTicker updates the elapsed time on the main thread and stops at the
 * limit. stopRecord keeps a clip of at least one second as mRecordedPath and reveals "完成", whose
 * complete() hands it back. onPause ends any recording, and onDestroy deletes a kept clip unless
 * complete() ran first.
 */
package com.lanletix.memo.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.lanletix.memo.R;
import com.lanletix.memo.activity.base.BaseActivity;
import com.lanletix.memo.service.UserService;
import com.lanletix.memo.tools.FileUtils;
import com.lanletix.memo.tools.Logger;
import com.lanletix.memo.tools.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Records one audio clip (AAC) into the app's audio folder. "完成" returns the file path as
 * "data" and its length in milliseconds as the long "time".
 */
public class AudioRecordActivity extends BaseActivity {

    /** Limit used when the caller gives none (story slices). */
    private static final int DEFAULT_MAX_TIME = 5 * 60 * 1000;
    /** Shorter recordings are dropped, like the chat record button does. */
    private static final int MIN_TIME = 1000;

    private Logger logger = Logger.getLogger(AudioRecordActivity.class);

    private TextView mTimeTextView;
    private TextView mRecordButton;

    /**
     * Longest recording in milliseconds, read from the "maxTime" extra. initializeView formats it
     * for display, so it depends on onReceiveIntent having set it first.
     */
    private int mMaxTime;
    private MediaRecorder mMediaRecorder;
    /** File being recorded now. */
    private String mRecordingPath;
    /** Last finished recording, handed back by "完成". */
    private String mRecordedPath;
    /**
     * Length handed back as "time": the elapsed milliseconds, clamped to mMaxTime.
     */
    private long mRecordedTime;
    /**
     * Taken from elapsedRealtime after start() succeeds, so wall-clock changes do not alter the
     * measured length.
     */
    private long mStartTime;
    /**
     * Set by complete() just before finish(), so onDestroy knows the clip was handed back and must
     * not be deleted.
     */
    private boolean mCompleted;

    /**
     * Created on the thread that constructs the activity, the main thread, so mTicker may update
     * views directly.
     */
    private Handler mHandler = new Handler();

    private Runnable mTicker = new Runnable() {
        @Override
        public void run() {
            long elapsed = SystemClock.elapsedRealtime() - mStartTime;
            // Checks run every 200 ms, so the limit can be passed by up to one period before
            // stopping; stopRecord clamps the length it stores.
            if (elapsed >= mMaxTime) {
                stopRecord();
                showToast("已达到最长录音时间");
            } else {
                mTimeTextView.setText(Utils.stringForTime(elapsed));
                mHandler.postDelayed(this, 200);
            }
        }
    };

    public static void openActivity(Activity activity, int requestCode) {
        openActivity(activity, DEFAULT_MAX_TIME, requestCode);
    }

    /**
     * @param maxTime longest recording in milliseconds
     */
    public static void openActivity(Activity activity, int maxTime, int requestCode) {
        Intent intent = new Intent(activity, AudioRecordActivity.class);
        intent.putExtra("maxTime", maxTime);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onReceiveIntent(Intent intent) {
        super.onReceiveIntent(intent);
        mMaxTime = intent.getIntExtra("maxTime", DEFAULT_MAX_TIME);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.activity_audio_record;
    }

    @Override
    protected void initializeView() {
        setNavigationCenter(getString(R.string.str_audio_record_title));
        setNavigationRight(getString(R.string.str_media_done), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        // "完成" shows up once there is a recording to hand back.
        mNavigationRightButton.setVisibility(View.GONE);

        mTimeTextView = (TextView) findViewById(R.id.text_audio_record_time);
        mRecordButton = (TextView) findViewById(R.id.button_audio_record);
        TextView maxTextView = (TextView) findViewById(R.id.text_audio_record_max);
        maxTextView.setText(getString(R.string.str_audio_record_max, Utils.stringForTime(mMaxTime)));

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-null recorder means a recording is running. Both a failed start and
                // releaseRecorder reset it to null, so the next tap starts again.
                if (mMediaRecorder != null) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    private void startRecord() {
        // A new recording replaces the previous one.
        FileUtils.deleteFile(mRecordedPath);
        mRecordedPath = null;
        mNavigationRightButton.setVisibility(View.GONE);

        // Named as the signed-in user's audio, so DaemonService's purge of others' media keeps it.
        File file = new File(FileUtils.newOutgoingAudioFilePath());
        // Inserts the user id after the first "audio_" in the generated name and leaves the folder
        // unchanged.
        mRecordingPath = new File(file.getParentFile(), file.getName().replaceFirst("audio_",
                "audio_" + UserService.getInstance(this).getUID() + "_")).getPath();
        mMediaRecorder = new MediaRecorder();
        try {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setOutputFile(mRecordingPath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            logger.e("录音启动失败: " + e);
            mMediaRecorder.release();
            mMediaRecorder = null;
            FileUtils.deleteFile(mRecordingPath);
            showToast("无法录音，请检查麦克风权限");
            return;
        }
        mStartTime = SystemClock.elapsedRealtime();
        mTimeTextView.setText(Utils.stringForTime(0));
        mRecordButton.setText(R.string.str_audio_record_stop);
        mHandler.postDelayed(mTicker, 200);
    }

    private void stopRecord() {
        mHandler.removeCallbacks(mTicker);
        // For example, with a 60000 ms limit and the tick landing at 60150 ms, the stored length
        // is 60000.
        long elapsed = Math.min(SystemClock.elapsedRealtime() - mStartTime, mMaxTime);
        boolean recorded = releaseRecorder();
        // A failed stop or a clip under 1000 ms discards the file. mRecordedPath is still null
        // from startRecord, so nothing can be handed back.
        if (!recorded || elapsed < MIN_TIME) {
            FileUtils.deleteFile(mRecordingPath);
            mTimeTextView.setText(Utils.stringForTime(0));
            mRecordButton.setText(R.string.str_audio_record_start);
            showToast("录音时间太短");
            return;
        }
        mRecordedPath = mRecordingPath;
        mRecordedTime = elapsed;
        mTimeTextView.setText(Utils.stringForTime(elapsed));
        mRecordButton.setText(R.string.str_audio_record_again);
        mNavigationRightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the recorder; false when it had nothing usable (stop() throws then).
     */
    private boolean releaseRecorder() {
        boolean ok = true;
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            logger.e("录音停止失败: " + e);
            ok = false;
        }
        // Released whether or not stop() threw, then nulled so the toggle and onPause see no
        // recording.
        mMediaRecorder.release();
        mMediaRecorder = null;
        return ok;
    }

    private void complete() {
        mCompleted = true;
        Intent data = new Intent();
        data.putExtra("data", mRecordedPath);
        data.putExtra("time", mRecordedTime);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen ends the recording; what was recorded is kept.
        if (mMediaRecorder != null) {
            stopRecord();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTicker);
        // A recording the user backed out of is not kept.
        if (isFinishing() && !mCompleted) {
            FileUtils.deleteFile(mRecordedPath);
        }
    }
}
