/*
 * Image view for timeline grids that crops images to fill its bounds. It measures itself as a
 * square one third of the width left after fixed margins, ignoring the measure specs from its
 * parent.
 */
package com.lanletix.memo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanletix.common.widget.utility.DimenUtility;

/**
 * 时间轴上图片的控件
 */
public class TimeLineImageView extends ImageView {

    public TimeLineImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public TimeLineImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public TimeLineImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.CENTER_CROP);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 屏幕的宽度 - 容器的Padding - 图片之间的间距
        float avalWidth = DimenUtility.getScreenWidth(getContext()) - DimenUtility.dp2px(getContext(), 48) - DimenUtility.dp2px(getContext(), 8) * 2;
        // If dp2px converts at density 3 on a 1080px screen, the available width is 1080 − 144 −
        // 48 = 888, so each image is 296 by 296 pixels.
        int targetWH = (int) Math.floor(avalWidth);
        // 最终每张图片的宽都是一致的
        setMeasuredDimension(targetWH / 3, targetWH / 3);
    }
}
