/*
 * Plays one audio file at a time through a single static MediaPlayer shared by all callers,
 * together with static play and pause flags and the current stream type. playSound reuses or
 * creates the player, sends output to the voice-call stream and starts playback at once.
 * changeModel rebuilds the player on another stream and replays the same file from the start.
 * pause and resume toggle the paused state, and release frees the player and resets every field.
 */
package com.lanletix.memo.audio;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;

import java.io.IOException;

public class MediaController {
    /**
     * 检测是否正在播放
     */
    private static boolean isPlay;
    /**
     * 是否正在暂停状态
     */
    private static boolean isPause;
    /**
     * Created lazily in playSound, replaced in changeModel, and null after release.
     */
    private static MediaPlayer mMediaPlayer;
    /**
     * Kept so that changeModel can replay the same file on a new stream.
     */
    private static String currentPlayFile;
    /**
     * 当前模式
     */
    static int currentModel = AudioManager.STREAM_MUSIC;

    /**
     * 播放录音文件
     *
     * @param filePath                录音文件文件路径
     */
    public static void playSound(String filePath,
                                 final OnCompletionListener onCompletionListenerstr) {
        currentPlayFile = filePath;
        isPause = false;
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {

                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // Returning false means MediaPlayer treats the error as unhandled and also
                    // calls the completion listener, so the caller's callback still runs.
                    mMediaPlayer.reset();
                    isPlay = false;
                    return false;
                }
            });
        } else {
            // reset puts the reused player back in the idle state, which setDataSource needs.
            mMediaPlayer.reset();
        }
        try {
            // 设置模式，听筒播放
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // Recorded so that a later changeModel(STREAM_VOICE_CALL, ...) returns early.
            currentModel = AudioManager.STREAM_VOICE_CALL;
            // 设置播放完毕监听器

            mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    isPlay = false;

                    System.out.println("isPlay =" + isPlay);
                    // The caller's listener must be non-null, since it is invoked without a check.
                    onCompletionListenerstr.onCompletion(mp);
                }

            });

            // 设置数据路径
            mMediaPlayer.setDataSource(filePath);
            // 开始准备
            mMediaPlayer.prepare();
            // prepare() runs synchronously, so this call blocks until the file is ready and then
            // starts it.
            mMediaPlayer.start();
            // 状态做改变
            isPlay = true;
        } catch (IOException e) {
            e.printStackTrace();
            // Only IOException is caught; other exceptions from the player go to the caller.
            isPlay = false;
        }

    }

    /**
     * 切换声音模式并重新播放当前文件
     */
    public static void changeModel(int model,
                                   final OnCompletionListener onCompletionListenerstr) {
        System.out.println("currentModel=" + currentModel + " model=" + model);
        // 模式一样不处理
        if (currentModel == model) {
            return;
        }
        // status != pause
        if (!isPause && mMediaPlayer != null) {
            // 释放播放器
            mMediaPlayer.release();
            // Reached only when not paused and a player exists; otherwise currentModel stays
            // unchanged.
            mMediaPlayer = null;
            currentModel = model;
            // 赋值当前Model
            currentModel = model;
            // 重建实例
            mMediaPlayer = new MediaPlayer();
            // 错误处理
            mMediaPlayer.setOnErrorListener(new OnErrorListener() {
                // 处理了错误的情况
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    // 恢复播放器
                    mMediaPlayer.reset();
                    return false;
                }
            });
            // 重设状态
            mMediaPlayer.reset();
            try {
                // 设置Model
                mMediaPlayer.setAudioStreamType(model);
                // 设置播放完毕监听器
                mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        isPlay = false;
                        onCompletionListenerstr.onCompletion(mp);
                    }
                });
                // 设置文件路径
                mMediaPlayer.setDataSource(currentPlayFile);
                // 开始准备
                mMediaPlayer.prepare();
                // Playback starts over from the start of the file, not the old position, and
                // isPlay is left as it was.
                mMediaPlayer.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void pause() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            isPause = true;
        }
        // isPlay is cleared even when nothing was playing.
        isPlay = false;
    }

    /**
     * Acts only after a successful pause; it forces the voice-call stream but leaves currentModel
     * unchanged.
     */
    public static void resume() {
        // 恢复播放，并且状态为暂停状态
        if (mMediaPlayer != null && isPause) {
            // 设置为听筒模式
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            // 开始
            mMediaPlayer.start();
            // 取消暂停状态
            isPause = false;
            // 当前播放
            isPlay = true;
        }
    }

    /**
     * Does nothing when no player exists, so the flags and file path are only reset alongside a
     * real release.
     */
    public static void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            currentPlayFile = null;
            currentModel = AudioManager.STREAM_MUSIC;
            isPlay = false;
            isPause = false;
        }
    }

    /**
     * 检测是否正在播放
     */
    public static boolean isPlay() {
        // Reflects the flags set by these methods and listeners, not a live query of the player.
        return isPlay;
    }


}
