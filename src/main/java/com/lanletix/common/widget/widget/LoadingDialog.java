/*
 * Builds its whole layout in onCreate, with no layout resource: a rounded, translucent dark box
 * holding a spinner and, when a message is given, a white message below it. The window is untitled
 * and has a transparent background, so only the rounded box shows.
 */
package com.lanletix.common.widget.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Small modal box with a spinner and an optional message, built in code.
 */
public class LoadingDialog extends Dialog {
    private final String mMessage;

    public LoadingDialog(Context context, String message) {
        super(context);
        // Window features must be requested before content is set, which happens later in
        // onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Touches outside the box do not dismiss it. The back key still cancels the dialog unless
        // setCancelable(false) is called.
        setCanceledOnTouchOutside(false);
        float density = getContext().getResources().getDisplayMetrics().density;
        // 16 dp converted to pixels. The message gets half of it as its top spacing.
        int padding = (int) (16 * density);

        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(padding, padding, padding, padding);
        GradientDrawable background = new GradientDrawable();
        // Black with a translucent alpha channel.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);
        layout.setBackground(background);

        layout.addView(new ProgressBar(getContext()));
        // A null or empty message shows the spinner alone.
        if (!TextUtils.isEmpty(mMessage)) {
            TextView messageView = new TextView(getContext());
            messageView.setText(mMessage);
            messageView.setTextColor(Color.WHITE);
            messageView.setPadding(0, padding / 2, 0, 0);
            layout.addView(messageView);
        }
        setContentView(layout);
        // Clears the default dialog frame so the rounded corners stay visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
