/*
 * Drives the feedback dialog shown while recording voice. showRecordingDialog builds and shows a
 * new dialog and starts the voice animation. recording, wantToCancel, tooShort and itsTime then
 * switch between that animated image and a static icon with a label, and dimissDialog stops the
 * animation and drops the dialog. Each of these methods first checks that a dialog exists and is
 * showing, so calls made before showRecordingDialog or after dimissDialog do nothing.
 */
package com.lanletix.memo.audio;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanletix.bitmap.logger.Log;
import com.lanletix.memo.R;

public class DialogController {
    private Context mContext;
    /**
     * Null until showRecordingDialog and again after dimissDialog; the view fields keep pointing
     * at the last dialog's views.
     */
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLable;

    public DialogController(Context context) {
        this.mContext = context;
    }

    public void showRecordingDialog() {
        // A fresh dialog is built and its views are looked up again on every call, so the view
        // fields always belong to the dialog being shown.
        mDialog = new Dialog(mContext, R.style.ThemeAudioDialog);
        View view = LayoutInflater.from(mContext).inflate(R.layout
                .dialog_recorder, null);
        mDialog.setContentView(view);
        mIcon = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_icon);
        mVoice = (ImageView) mDialog.findViewById(R.id.id_recorder_dialog_voice);
        mLable = (TextView) mDialog.findViewById(R.id.id_recorder_dialog_label);
        mDialog.show();
        // The voice image in dialog_recorder must carry an AnimationDrawable, or this cast and the
        // same casts in the other methods throw.
        AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
        animationDrawable.start();
    };

    public void recording() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.GONE);
            mVoice.setVisibility(View.VISIBLE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.recorder);
            mLable.setText("手指上滑,取消发送");
            // Restarts the animation that wantToCancel, tooShort or itsTime may have stopped.
            AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
            animationDrawable.start();
        }
    };

    public void wantToCancel() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.cancel);
            mLable.setText("松开手指,取消发送");
            AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
            animationDrawable.stop();
        }
    };

    public void tooShort() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.voice_to_short);
            mLable.setText("录音时间过短");
            AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
            animationDrawable.stop();
        }
    };

    public void dimissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
            animationDrawable.stop();
            mDialog.dismiss();
            // Clearing the field turns every later state call into a no-op until
            // showRecordingDialog runs again.
            mDialog = null;
        }
    };


    public void updateVoiceLevel(int level) {
        if (mDialog != null && mDialog.isShowing()) {
            // The level is only logged; no view changes with it.
            Log.d("TAG", "level = " + level);
        }
    };

    public void itsTime() {
        if (mDialog != null && mDialog.isShowing()) {
            mIcon.setVisibility(View.VISIBLE);
            mVoice.setVisibility(View.GONE);
            mLable.setVisibility(View.VISIBLE);
            mIcon.setImageResource(R.drawable.recorder);
            // Stops the voice animation and shows the static recorder icon with the time-limit
            // label in its place.
            mLable.setText("最多一分钟");
            AnimationDrawable animationDrawable = (AnimationDrawable) mVoice.getDrawable();
            animationDrawable.stop();
        }
    }


}
