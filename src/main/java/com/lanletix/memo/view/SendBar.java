/*
 * Input bar with an audio button, a media button, a text field, a send button and a recorder
 * button, all looked up once inflation finishes. Every click goes through one onClick. In NORMAL
 * mode the audio button asks the listener to start recording; in CHAT mode it toggles between a
 * voice row showing the recorder button and a text row with the field, send button and keyboard.
 * The media button opens an action sheet that picks gallery or camera, and send passes trimmed,
 * non-empty text to the listener and clears the field. Callers set the mode, listeners and enabled
 * states after inflation, since those setters use the looked-up children.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.actionsheet.ActionSheet;
import com.lanletix.memo.R;
import com.lanletix.memo.tools.SoftKeyboardStateHelper;
import com.lanletix.memo.widget.AudioRecorderButton;

public class SendBar extends LinearLayout implements View.OnClickListener {
    private ImageButton mAudioImageButton, mMediaImageButton;
    private EditText mContentEditText;
    private TextView mSendTextView;
    private AudioRecorderButton mRecorderButton;

    /**
     * Set through setModel; it only changes what the audio button does.
     */
    private Model mOperationModel = Model.NORMAL; // 默认是NORMAL

    public SendBar(Context context) {
        super(context);
    }

    public SendBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Children are resolved here, so setters that touch them must not run before inflation
     * finishes; the ids must exist in this view's layout, or the fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mAudioImageButton = (ImageButton) findViewById(R.id.image_button_send_audio);
        mContentEditText = (EditText) findViewById(R.id.edit_text_send_content);
        mMediaImageButton = (ImageButton) findViewById(R.id.image_button_send_media);
        mSendTextView = (TextView) findViewById(R.id.text_send_ok);
        mRecorderButton = (AudioRecorderButton) findViewById(R.id.button_recorder);

        mSendTextView.setOnClickListener(this);


        mAudioImageButton.setOnClickListener(this);
        mMediaImageButton.setOnClickListener(this);
        mSendTextView.setOnClickListener(this);
    }

    public void setModel(Model model) {
        this.mOperationModel = model;
    }

    /**
     * Kept and forwarded to the recorder button, which reports finished recordings to it.
     */
    private AudioRecorderButton.AudioFinishRecorderListener mRecorderListener;

    public void setAudioRecorderListener(AudioRecorderButton.AudioFinishRecorderListener listener) {
        mRecorderListener = listener;
        mRecorderButton.setAudioFinishRecorderListener(mRecorderListener);
    }

    public void setAudioButtonEnable(boolean enable) {
        mAudioImageButton.setEnabled(enable);
    }

    public void setPicButtonEnable(boolean enable) {
        mMediaImageButton.setEnabled(enable);
    }

    public void setSendEnable(boolean enable) {
        mSendTextView.setEnabled(enable);
    }

    /**
     * Takes a Boolean object, so a null argument throws NullPointerException when it is unboxed.
     */
    public void setRecorderButtonEnable(Boolean enable) {
        mRecorderButton.setEnabled(enable);
    }

    public void setSendClickListener(OnSendContentOkListener l) {
        this.mContentOkListener = l;
    }

    public enum Model {
        // 普通模式、即正常的编辑模式
        NORMAL,
        // 聊天模式，此模式可发送语音、文字、图片
        CHAT
    }

    /**
     * True while CHAT mode shows the recorder button in place of the text field; it starts false,
     * so the first audio tap in CHAT switches to voice.
     */
    private boolean isChatAudioModel;
    private OnSendContentOkListener mContentOkListener;

    @Override
    public void onClick(View v) {
        if (v == mAudioImageButton) {
            // 语音按钮被按下、判断当前是否是默认模式、即单纯发送语音
            if (mOperationModel == Model.NORMAL) {
                doSendAudioPrepare();
            } else {
                // 聊天模式下在语音输入和文字输入之间切换
                if (isChatAudioModel) {
                    // 如果当前是语音模式、则隐藏语音按钮、显示输入框和发送按钮
                    mRecorderButton.setVisibility(GONE);
                    mContentEditText.setVisibility(VISIBLE);
                    mSendTextView.setVisibility(VISIBLE);
                    mAudioImageButton.setImageResource(R.drawable.icon_send_audio);

                    mContentEditText.requestFocus(); // 请求输入框获取焦点
                    // The keyboard is raised explicitly, since focusing the field from code does
                    // not open it.
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mContentEditText, InputMethodManager.SHOW_FORCED); // 弹出输入法、即键盘
                    // 设置光标出现在输入框的最后面
                    mContentEditText.setSelection(mContentEditText.getText().toString().length());
                } else {
                    mRecorderButton.setVisibility(VISIBLE);
                    mContentEditText.setVisibility(GONE);
                    mSendTextView.setVisibility(GONE);
                    mAudioImageButton.setImageResource(R.drawable.keyboard);
                    // 隐藏键盘
                    SoftKeyboardStateHelper.hideKeyboard(getContext());
                }
                // Flipped after the views are switched, so the flag describes the row that is now
                // visible.
                isChatAudioModel = !isChatAudioModel;
            }
        } else if (v == mMediaImageButton) {
            doSendMediaPrepare();
        } else if (v == mSendTextView) {
            doSendText();
        }
    }

    private void doSendAudioPrepare() {
        if (mContentOkListener != null) {
            mContentOkListener.onSendAudio();
        }
    }

    private void doSendMediaPrepare() {
        // The view's context must be an AppCompatActivity, because the sheet is shown through its
        // support fragment manager; the cast fails otherwise.
        ActionSheet.createBuilder(getContext(), ((AppCompatActivity) getContext()).getSupportFragmentManager())
                .setCancelButtonTitle("取消").setOtherButtonTitles("相册", "拍照").setCancelableOnTouchOutside(true)
                .setListener(new ActionSheet.ActionSheetListener() {

                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                        // Other buttons are indexed from 0 in the order given, so 0 is the gallery
                        // and 1 the camera; any index other than 1 goes to the gallery.
                        if (index == 1) {
                            if (mContentOkListener != null) {
                                mContentOkListener.onSendPictureWithCamera();
                            }
                        } else {
                            if (mContentOkListener != null) {
                                mContentOkListener.onSendPictureWithGallery();
                            }
                        }
                    }
                }).show();
    }

    private void doSendText() {
        // Trimmed first so that whitespace-only input counts as empty; e.g. three spaces become an
        // empty string and only trigger the toast.
        String text = mContentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            Toast.makeText(getContext(), "不能发送空内容", Toast.LENGTH_SHORT).show();
        } else {
            // The field is cleared before the callback, so it is already empty when the listener
            // runs, and it is cleared even when no listener is set.
            mContentEditText.setText("");
            if (mContentOkListener != null) {
                mContentOkListener.onSendText(text);
            }
        }
    }

    public void setContentText(String text) {
        mContentEditText.setText(text);
    }

    /**
     * Called from click handlers on the UI thread; each call is skipped when no listener has been
     * set.
     */
    public interface OnSendContentOkListener {
        void onSendAudio();// 调用录音模块
        void onSendPictureWithCamera();// 拍照获取图片
        void onSendText(CharSequence content);// 发送文字
        void onSendPictureWithGallery();// 从相册选图片
    }
}
