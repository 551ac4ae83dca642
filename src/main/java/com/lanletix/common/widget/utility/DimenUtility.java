/*
 * Uses the context's display metrics. dp2px rounds to the nearest pixel for positive values, so 3
 * dp at density 1.5 gives 4.5 + 0.5 = 5. sp2px returns an unrounded float.
 */
package com.lanletix.common.widget.utility;

import android.content.Context;

/**
 * Unit conversions and screen size, from the context's display metrics.
 */
public class DimenUtility {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float sp2px(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
