/*
 * Carries an edited SliceBean, with type set to TYPE_EDIT_CACHE or TYPE_EDIT_DATA to say which
 * kind of edit it is.
 */
package com.lanletix.memo.event;

import com.lanletix.memo.modle.entity.SliceBean;

/**
 * EditEvent
 */
public class EditEvent {

    public static final int TYPE_EDIT_CACHE = 1;
    public static final int TYPE_EDIT_DATA = 2;

    public SliceBean sliceBean;
    public int type;

    public EditEvent(int type, SliceBean sliceBean) {
        this.sliceBean = sliceBean;
        this.type = type;
    }
}
