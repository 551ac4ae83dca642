// Stand-in for the outside library com.bigkoo.alertview (not served by any registry): only what this app calls.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A message dialog with a cancel button, destructive buttons and other buttons. Pressing a button
 * closes the dialog and reports it to the listener: cancel is -1, the destructive buttons are
 * 0..n-1 and the other buttons follow from n. The back key closes the dialog without a report.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    private final AlertDialog mDialog;
    private final OnItemClickListener mListener;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener listener) {
        // Alert is the only style, so style picks nothing.
        mListener = listener;

        LinearLayout buttons = new LinearLayout(context);
        if (cancel != null) {
            buttons.addView(createButton(context, cancel, -1));
        }
        int position = 0;
        if (destructive != null) {
            for (String text : destructive) {
                buttons.addView(createButton(context, text, position++));
            }
        }
        if (others != null) {
            for (String text : others) {
                buttons.addView(createButton(context, text, position++));
            }
        }
        // Two buttons sit side by side, more are stacked.
        boolean horizontal = buttons.getChildCount() <= 2;
        buttons.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            buttons.getChildAt(i).setLayoutParams(horizontal
                    ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        mDialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setView(buttons)
                .create();
        mDialog.setCanceledOnTouchOutside(false);
    }

    private Button createButton(Context context, String text, final int position) {
        Button button = new Button(context, null, android.R.attr.buttonBarButtonStyle);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                mListener.onItemClick(AlertView.this, position);
            }
        });
        return button;
    }

    /**
     * Whether a tap outside the dialog closes it.
     */
    public void setCancelable(boolean cancelable) {
        mDialog.setCanceledOnTouchOutside(cancelable);
    }

    public void show() {
        if (!mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
