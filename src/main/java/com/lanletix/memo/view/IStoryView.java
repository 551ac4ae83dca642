/*
 * Lets callers read the current story, its slice list and an id string from a media view.
 */
package com.lanletix.memo.view;

import com.lanletix.memo.modle.entity.MemoFeedBean;
import com.lanletix.memo.modle.entity.SliceBean;

import java.util.List;

/**
 * 获取媒体控件中数据的接口
 */
public interface IStoryView {

    List<SliceBean> getCurrentSliceBean();

    String getMID();

    MemoFeedBean getCurrentStory();
}
