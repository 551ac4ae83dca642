package com.lanletix.memo.tools;

import android.graphics.Paint;
import android.widget.TextView;

public class ViewTools {

    /**
     * Underlines the whole text of the view.
     */
    public static void setUnderline(TextView textView) {
        textView.setPaintFlags(textView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
