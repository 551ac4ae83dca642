/*
 * Pairs a drawable resource id with a string resource id, so one filter option's icon and label
 * travel together; both are set at construction.
 */
package com.lanletix.memo.modle.entity;

public class FilterBean {
    int mDrawableResId;//icon 的id
    int mTextResId;//string 的id

    public FilterBean(int drawableResId, int textResId) {
        mDrawableResId = drawableResId;
        mTextResId = textResId;
    }

    public int getmDrawableResId() {
        return mDrawableResId;
    }

    public void setmDrawableResId(int mDrawableResId) {
        this.mDrawableResId = mDrawableResId;
    }

    public int getmTextResId() {
        return mTextResId;
    }

    public void setmTextResId(int mTextResId) {
        this.mTextResId = mTextResId;
    }
}
