package com.lanletix.memo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lanletix.memo.view.ILoadImage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of square cells, three to a row, filled left to right. Children added by callers (the
 * photo tiles and the add button of the post screens) take a cell each, whatever their layout
 * params; gone children take none. loadImage replaces the children with one ImageView per path.
 */
public class CommonGridLayout extends ViewGroup implements ILoadImage {

    private static final int COLUMN_COUNT = 3;
    private static final int SPACING_DP = 8;

    /**
     * ImageViews taken out of grids, reused by the next loadImage. Callers clear it when the
     * screen that showed the grids is destroyed.
     */
    private static final List<ImageView> sCachePool = new ArrayList<>();

    private int mSpacing;
    private int mCellSize;

    public CommonGridLayout(Context context) {
        this(context, null);
    }

    public CommonGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSpacing = (int) (SPACING_DP * getResources().getDisplayMetrics().density);
    }

    public static void clearCachePool() {
        sCachePool.clear();
    }

    /**
     * Shows one image per path, in order. Existing ImageView children are reused first, then
     * pooled ones; surplus children go back to the pool.
     */
    @Override
    public void loadImage(List<String> paths) {
        int count = paths == null ? 0 : paths.size();
        while (getChildCount() > count) {
            View child = getChildAt(getChildCount() - 1);
            removeViewAt(getChildCount() - 1);
            if (child instanceof ImageView) {
                Glide.clear(child);
                ((ImageView) child).setImageDrawable(null);
                sCachePool.add((ImageView) child);
            }
        }
        for (int i = 0; i < count; i++) {
            ImageView imageView;
            if (i < getChildCount()) {
                imageView = (ImageView) getChildAt(i);
            } else {
                imageView = obtainImageView();
                addView(imageView);
            }
            Glide.with(getContext())
                    .load(new File(paths.get(i)))
                    .centerCrop()
                    .into(imageView);
        }
    }

    private ImageView obtainImageView() {
        ImageView imageView;
        if (sCachePool.isEmpty()) {
            imageView = new ImageView(getContext());
        } else {
            imageView = sCachePool.remove(sCachePool.size() - 1);
            imageView.setOnClickListener(null);
        }
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int contentWidth = width - getPaddingLeft() - getPaddingRight();
        mCellSize = Math.max(0, (contentWidth - mSpacing * (COLUMN_COUNT - 1)) / COLUMN_COUNT);
        int cellSpec = MeasureSpec.makeMeasureSpec(mCellSize, MeasureSpec.EXACTLY);
        int visible = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                child.measure(cellSpec, cellSpec);
                visible++;
            }
        }
        int rows = (visible + COLUMN_COUNT - 1) / COLUMN_COUNT;
        int height = getPaddingTop() + getPaddingBottom();
        if (rows > 0) {
            height += rows * mCellSize + (rows - 1) * mSpacing;
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int left = getPaddingLeft() + (index % COLUMN_COUNT) * (mCellSize + mSpacing);
            int top = getPaddingTop() + (index / COLUMN_COUNT) * (mCellSize + mSpacing);
            child.layout(left, top, left + mCellSize, top + mCellSize);
            index++;
        }
    }
}
