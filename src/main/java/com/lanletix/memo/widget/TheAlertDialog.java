/*
 * Builds an alert-style dialog from values collected by the nested Builder: an optional title and
 * message, negative and positive buttons, and two rows of generated buttons, one tinted as
 * destructive and one for other actions. The constructor copies every Builder field, inflates
 * dialog_alert, sets up the window and fills the views, so all content is fixed at construction
 * and later Builder calls do not change an existing dialog. Each view is shown only when its text
 * or array is non-empty. Every click dismisses the dialog before calling its listener, which
 * receives either the dialog or the button's index.
 */
package com.lanletix.memo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanletix.memo.R;

/**
 * iOS风格的弹窗
 */
public class TheAlertDialog extends Dialog {

    /**
     * Copied from Builder; when a string is null or empty, initView leaves the matching view
     * untouched.
     */
    private String mTitle;
    private String mMessage;
    private String mNegative;
    private String mPositive;
    /**
     * Labels for the generated button rows; a label's array index is the position passed to its
     * click listener.
     */
    private String[] mDestructive;
    private String[] mOthers;
    /**
     * Serves the mOthers row, while mDestructiveItemClickListener serves the destructive row.
     */
    private OnItemClickListener mItemClickListener;
    private OnItemClickListener mDestructiveItemClickListener;
    private DialogInterface.OnDismissListener mDismissListener;
    private OnDialogClickListener mNegativeClickListener;
    private OnDialogClickListener mPositiveClickListener;

    private TextView mTitleTextView;
    private TextView mMessageTextView;
    private LinearLayoutCompat mActionItemContainer;
    private LinearLayoutCompat mDestructiveActionContainer;
    private LinearLayoutCompat mOtherActionContainer;
    private TextView mNegativeTextView;
    private TextView mPositiveTextView;

    public TheAlertDialog(Builder builder) {
        super(builder.context, R.style.ThemeIOSAlert);
        this.mTitle = builder.title;
        this.mMessage = builder.msg;
        this.mNegative = builder.negative;
        this.mPositive = builder.positive;
        this.mDestructive = builder.destructive;
        this.mOthers = builder.others;
        this.mItemClickListener = builder.itemClickListener;
        this.mDestructiveItemClickListener = builder.destructiveItemClickListener;
        this.mDismissListener = builder.dismissListener;
        this.mNegativeClickListener = builder.negativeClickListener;
        this.mPositiveClickListener = builder.positiveClickListener;
        this.mNegative = builder.negative;
        this.mPositive = builder.positive;

        // Inflated without a parent, so the root's own layout params are dropped and the window
        // attributes set in initWindow decide the size.
        View view = LayoutInflater.from(builder.context).inflate(R.layout.dialog_alert, null);
        setContentView(view);
        initWindow();
        // Runs in the constructor rather than in onCreate, so the views are already filled before
        // show is called.
        initView(view);
    }

    private void initWindow() {
        // Full width, height fitted to content, and the background behind the dialog dimmed to 30
        // percent once FLAG_DIM_BEHIND is added.
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.dimAmount = 0.3f;
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        onWindowAttributesChanged(attributes);
    }

    private void initView(View parent) {
        mTitleTextView = (TextView) parent.findViewById(R.id.text_dialog_title);
        mMessageTextView = (TextView) parent.findViewById(R.id.text_dialog_message);
        mActionItemContainer = (LinearLayoutCompat) parent.findViewById(R.id.ll_dialog_action_container);
        mDestructiveActionContainer = (LinearLayoutCompat) parent.findViewById(R.id.ll_dialog_action_destructive_container);
        mOtherActionContainer = (LinearLayoutCompat) parent.findViewById(R.id.ll_dialog_action_other_container);
        mNegativeTextView = (TextView) parent.findViewById(R.id.text_dialog_negative_item);
        mPositiveTextView = (TextView) parent.findViewById(R.id.text_dialog_positive_item);

        // Title and message are only ever made visible here; with empty text they keep whatever
        // visibility the layout gives them.
        if (!TextUtils.isEmpty(mTitle)) {
            mTitleTextView.setText(mTitle);
            mTitleTextView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mMessage)) {
            mMessageTextView.setText(mMessage);
            mMessageTextView.setVisibility(View.VISIBLE);
        }

        // Skipped when no listener was supplied.
        if (null != mDismissListener) {
            this.setOnDismissListener(mDismissListener);
        }

        // A button appears only with non-empty text, and its listener is optional: with text but
        // no listener, a tap just dismisses the dialog.
        if (!TextUtils.isEmpty(mNegative)) {
            mNegativeTextView.setVisibility(View.VISIBLE);
            mNegativeTextView.setText(mNegative);
            mNegativeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != mNegativeClickListener) {
                        mNegativeClickListener.onClick(TheAlertDialog.this, v);
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(mPositive)) {
            mPositiveTextView.setVisibility(View.VISIBLE);
            mPositiveTextView.setText(mPositive);
            mPositiveTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (null != mPositiveClickListener) {
                        mPositiveClickListener.onClick(TheAlertDialog.this, v);
                    }
                }
            });
        }

        // 红色按钮
        if (null != mDestructive && mDestructive.length > 0) {
            // Each label becomes a bold 18sp TextView with width 0 and weight 1, so the buttons
            // split the row evenly; with three labels, each takes a third of the width.
            mDestructiveActionContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < mDestructive.length; i++) {
                String text = mDestructive[i];
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(18);
                textView.setTextColor(parent.getContext().getResources().getColor(R.color.textColor_alert_button_destructive));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setGravity(Gravity.CENTER);
                textView.setText(text);
                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                mDestructiveActionContainer.addView(textView, lp);

                // Without a destructive listener the buttons are still shown but get no click
                // handler, so tapping one neither reports anything nor closes the dialog.
                if (null != mDestructiveItemClickListener) {
                    // Copied into a final local so each anonymous handler captures its own index;
                    // for labels {"A", "B"}, a tap on B reports position 1.
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Dismisses before reporting, so the listener runs with the dialog
                            // already closed.
                            dismiss();
                            mDestructiveItemClickListener.onItemClick(v, index);
                        }
                    });
                }
            }
        }

        // 非红色按钮
        if (null != mOthers && mOthers.length > 0) {
            // Built the same way as the destructive row, but with the others color and
            // mItemClickListener.
            mOtherActionContainer.setVisibility(View.VISIBLE);
            for (int i = 0; i < mOthers.length; i++) {
                String text = mOthers[i];
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(18);
                textView.setTextColor(parent.getContext().getResources().getColor(R.color.textColor_alert_button_others));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setGravity(Gravity.CENTER);
                textView.setText(text);
                LinearLayoutCompat.LayoutParams lp = new LinearLayoutCompat.LayoutParams(0, LinearLayoutCompat.LayoutParams.MATCH_PARENT);
                lp.weight = 1;
                mOtherActionContainer.addView(textView, lp);

                if (null != mItemClickListener) {
                    final int index = i;
                    textView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismiss();
                            mItemClickListener.onItemClick(v, index);
                        }
                    });
                }
            }
        }
    }

    /**
     * Collects settings through chained setters without validating any of them. Each call to
     * builder() constructs a new dialog from the current values, so one Builder can produce
     * several dialogs.
     */
    public static class Builder {

        private Context context;
        private String title;
        private String msg;
        private String negative;
        private String positive;
        private String[] destructive;
        private String[] others;
        private OnItemClickListener itemClickListener;
        private OnItemClickListener destructiveItemClickListener;
        private DialogInterface.OnDismissListener dismissListener;
        private OnDialogClickListener negativeClickListener;
        private OnDialogClickListener positiveClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.msg = message;
            return this;
        }

        /**
         * Text and listener are stored together; empty text keeps the button hidden even when a
         * listener is given.
         */
        public Builder setNegative(String text, OnDialogClickListener onDialogClickListener) {
            this.negativeClickListener = onDialogClickListener;
            this.negative = text;
            return this;
        }

        public Builder setPositive(String text, OnDialogClickListener onDialogClickListener) {
            this.positiveClickListener = onDialogClickListener;
            this.positive = text;
            return this;
        }

        /**
         * 底部选择选择
         */
        public Builder setDestructive(String[] items, OnItemClickListener onItemClickListener) {
            // A null or empty items array means initView adds no destructive buttons.
            this.destructiveItemClickListener = onItemClickListener;
            this.destructive = items;
            return this;
        }

        /**
         * 底部选择选择
         */
        public Builder setOthers(String[] items, OnItemClickListener onItemClickListener) {
            this.others = items;
            this.itemClickListener = onItemClickListener;
            return this;
        }

        public Builder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
            this.dismissListener = dismissListener;
            return this;
        }

        /**
         * Only constructs the dialog; the caller must still call show().
         */
        public TheAlertDialog builder() {
            return new TheAlertDialog(this);
        }
    }

    public interface OnDialogClickListener {
        /**
         * Called after the dialog has been dismissed, with the dialog and the tapped button view.
         */
        void onClick(TheAlertDialog dialog, View v);
    }

    public interface OnItemClickListener {
        /**
         * position is the index into the array passed to setDestructive or setOthers.
         */
        void onItemClick(View view, int position);
    }
}
