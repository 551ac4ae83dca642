package com.lanletix.memo.audio;

import android.media.MediaRecorder;

import com.lanletix.memo.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Records voice messages (AMR) into files under one folder. One instance serves the app; the
 * folder is fixed by the first getmInstance call.
 */
public class AudioController {

    private static AudioController mInstance;

    private Logger logger = Logger.getLogger(AudioController.class);

    private MediaRecorder mMediaRecorder;
    private String mDir;
    private String mCurrentFilePath;
    private AudioStateListener mListener;

    /**
     * Told when the recorder has really started.
     */
    public interface AudioStateListener {
        void wellPrepared();
    }

    private AudioController(String dir) {
        mDir = dir;
    }

    public static synchronized AudioController getmInstance(String dir) {
        if (mInstance == null) {
            mInstance = new AudioController(dir);
        }
        return mInstance;
    }

    public void setOnAudioStateListener(AudioStateListener listener) {
        mListener = listener;
    }

    /**
     * Creates a new file in the folder and starts recording into it. wellPrepared follows only
     * when the recorder started.
     */
    public void prepareAudio() {
        try {
            File dir = new File(mDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, UUID.randomUUID().toString() + ".amr");
            mCurrentFilePath = file.getAbsolutePath();

            mMediaRecorder = new MediaRecorder();
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mMediaRecorder.setOutputFile(mCurrentFilePath);
            mMediaRecorder.prepare();
            mMediaRecorder.start();

            if (mListener != null) {
                mListener.wellPrepared();
            }
        } catch (IOException | RuntimeException e) {
            logger.e("录音启动失败: " + e);
            release();
        }
    }

    /**
     * Stops recording and keeps the file. Safe to call again once stopped.
     */
    public void release() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when nothing was recorded yet
                logger.e("录音停止失败: " + e);
            }
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Stops recording and deletes the file.
     */
    public void cancel() {
        release();
        if (mCurrentFilePath != null) {
            new File(mCurrentFilePath).delete();
            mCurrentFilePath = null;
        }
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }
}
