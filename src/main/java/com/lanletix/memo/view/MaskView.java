/*
 * Paints an opaque white layer over the whole view and cuts a transparent rounded rectangle with a
 * 32px corner radius out of it, so the content beneath shows through a rounded window. Drawing
 * happens in an offscreen layer, so the DST_OUT cut removes only the white just painted and not
 * the content behind the view.
 */
package com.lanletix.memo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义mask遮罩
 */
public class MaskView extends View {

    private static final int DEFAULT_PADDING = 0;
    private Paint mPaint;
    /**
     * Inset of the rounded hole from each edge; at 0 the hole reaches all four edges.
     */
    private int mInsetPadding = DEFAULT_PADDING;

    public MaskView(Context context) {
        this(context,null);
    }

    public MaskView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without this layer, DST_OUT would also erase pixels already drawn beneath this view on
        // the canvas.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
        // The colour and Xfermode are set on each draw because the same Paint is reused for both
        // shapes.
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        // 用圆角矩形在白色层上挖出透明区域
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawRoundRect(new RectF(mInsetPadding, mInsetPadding, getWidth() - mInsetPadding, getHeight() - mInsetPadding), 32, 32, mPaint);

        // 清除画笔的Xfermode
        mPaint.setXfermode(null);
        // 恢复画布到saveLayer()前的状态
        canvas.restoreToCount(saveCount);
    }
}
