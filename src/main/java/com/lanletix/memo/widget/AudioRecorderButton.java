/*
 * Hold-to-record button: a long press asks the audio controller to prepare, its wellPrepared
 * callback is routed through the handler to show the recording dialog and start a timer thread,
 * and lifting the finger saves, cancels or rejects the clip. The touch handler, the handler and
 * the timer thread share isRecording, mTimerThread and mTime. The timer writes mTime only under
 * the button's lock, and reset clears all three under that same lock. Dragging out of the button
 * while recording switches to a cancel state, and recording stops by itself after sixty seconds.
 */
package com.lanletix.memo.widget;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanletix.memo.R;
import com.lanletix.memo.audio.AudioController;
import com.lanletix.memo.audio.DialogController;

public class AudioRecorderButton extends AppCompatButton implements AudioController.AudioStateListener {

    /**
     * Vertical slack in pixels beyond the top and bottom edges before a drag counts as cancel;
     * horizontally there is none.
     */
    private static final int DISTANCE_Y_CANCEL = 50;


    private static final int STATE_NORMAL = 1;
    private static final int STATE_RECORDING = 2;
    private static final int STATE_WANT_TO_CANCEL = 3;

    private int mCurState = STATE_NORMAL;

    /**
     * Set true only once the controller reports it is prepared; the timer thread reads it, hence
     * volatile.
     */
    private volatile boolean isRecording = false;

    private AudioController mAudioController;
    private DialogController mDialogController;

    /**
     * Set by the long-press listener; tells ACTION_UP whether a recording was requested or this
     * was a plain tap.
     */
    private boolean mReady;//是否开始

    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_DIALOG_TIME = 0x113;

    private AudioFinishRecorderListener mListener;

    /**
     * Seconds recorded, advanced in 0.1 steps by the timer thread and read on release; about ten
     * ticks are needed to pass the one-second check.
     */
    private volatile float mTime;

    /**
     * The loop exits once this no longer points at the running thread, so the null written by
     * reset, or a newer thread, stops an old loop.
     */
    private volatile Thread mTimerThread;

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        mListener = listener;

    }

    private Runnable mGetVoiceLevelRunnable = new Runnable() {

        @Override
        public void run() {
            // Each pass sleeps 100 ms, then re-checks under the lock so a reset during the sleep
            // adds no further tick; after 600 ticks it posts MSG_DIALOG_TIME and ends.
            while (isRecording && mTimerThread == Thread.currentThread()) {
                try {
                    Thread.sleep(100);
                    synchronized (AudioRecorderButton.this) {
                        if (!isRecording || mTimerThread != Thread.currentThread()) {
                            break;
                        }
                        mTime += 0.1f;

                        if (mTime >= 60f) {
                            handler.sendEmptyMessage(MSG_DIALOG_TIME);
                            break;
                        }
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    // 显示DialogController
                    mDialogController.showRecordingDialog();
                    // Set before the thread starts, otherwise the loop condition would be false
                    // and the thread would exit at once.
                    isRecording = true;
                    mTimerThread = new Thread(mGetVoiceLevelRunnable);
                    mTimerThread.start();
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogController.dimissDialog();
                    break;
                case MSG_DIALOG_TIME:
                    // Time limit reached: audio is released and the dialog shows the limit, but
                    // the finger is still down, so ACTION_UP still runs later.
                    mAudioController.release();
                    mDialogController.itsTime();
                    break;
            }

        }
    };

    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Recordings go under a fixed folder on external storage when it is mounted, otherwise
        // into the app's internal files directory.
        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = Environment.getExternalStorageDirectory() + "/lanletix/memo/temp";
        } else {
            dir = context.getFilesDir().getAbsolutePath();
        }
        mDialogController = new DialogController(getContext());
        mAudioController = AudioController.getmInstance(dir);
        // 回调mAudioController 准备完成时回调wellPrepared
        mAudioController.setOnAudioStateListener(this);

        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                // Preparation is asynchronous and ends in wellPrepared; returning false leaves the
                // long press unconsumed.
                mReady = true;
                // 准备录音
                mAudioController.prepareAudio();
                return false;
            }
        });

        setBackgroundResource(R.drawable.button_recorder_normal);
        setText(R.string.str_recorder_normal);
    }

    /**
     * 开启线程去检测变化的录音状态然后更改UI
     */

    @Override
    public void wellPrepared() {
        // Only posts a message, so the dialog and thread start happen on the handler's thread.
        handler.sendEmptyMessage(MSG_AUDIO_PREPARED);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The button changes look now, but the dialog is left alone because isRecording is
                // still false here.
                changeState(STATE_RECORDING);
                break;
            case MotionEvent.ACTION_MOVE:

                if (isRecording) {
                    // 根据x y的坐标，判断是否想要取消
                    if (wantToCancel(x, y)) {
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }

                break;
            case MotionEvent.ACTION_UP:
                // 没有触发longClick
                if (!mReady) {
                    reset();
                    return super.onTouchEvent(event);
                }
                // Too short when preparation never finished or under one second passed; audio is
                // cancelled now and the warning closes 1300 ms later.
                if (!isRecording || mTime < 1f) {
                    mDialogController.tooShort();
                    mAudioController.cancel();
                    handler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1300);// 延迟关闭
                } else if (mCurState == STATE_RECORDING) {
                    // 正常录制结束
                    // 释放资源，保存录音文件
                    mDialogController.dimissDialog();
                    mAudioController.release();
                    // callbackToAct
                    if (mListener != null) {
                        mListener.onRecordingFinish(mTime,
                                mAudioController.getCurrentFilePath());
                    }

                } else if (mCurState == STATE_WANT_TO_CANCEL) {

                    mDialogController.dimissDialog();
                    mAudioController.cancel();

                }
                // Every release that reaches here ends in reset, which stops the timer thread and
                // restores the normal look.
                reset();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mReady) {
                    mDialogController.dimissDialog();
                    mAudioController.cancel();
                }
                reset();
                break;
            default:

                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 恢复状态及标志位
     */
    private void reset() {
        // Same lock as the timer loop, so no tick can land between clearing the flag and zeroing
        // mTime.
        synchronized (this) {
            isRecording = false;
            mTimerThread = null;
            mTime = 0;
        }
        mReady = false;
        changeState(STATE_NORMAL);
    }

    private boolean wantToCancel(int x, int y) {
        // With a 200 by 100 pixel button, x = 210 cancels; y = -40 still counts as inside, while y
        // = -60 or y = 160 cancels.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -DISTANCE_Y_CANCEL || y > getHeight() + DISTANCE_Y_CANCEL) {
            return true;
        }
        return false;
    }

    private void changeState(int state) {
        if (mCurState != state) {

            mCurState = state;
            switch (state) {
                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.button_recorder_normal);
                    setText(R.string.str_recorder_normal);
                    break;
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.button_recorder);
                    setText(R.string.str_recorder_recording);
                    // The dialog is only updated once it has been shown, after preparation.
                    if (isRecording) {
                        mDialogController.recording();
                    }
                    break;
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.button_recorder);
                    setText(R.string.str_recorder_want_cancel);
                    mDialogController.wantToCancel();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * 回调接口 透传给Activity
     */
    public interface AudioFinishRecorderListener {
        void onRecordingFinish(float seconds, String filePath);
    }


}
