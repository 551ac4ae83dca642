/*
 * Callback that receives a list of string results for loading images.
 */
package com.lanletix.memo.view;

import java.util.List;

/**
 * 加载图片接口
 */
public interface ILoadImage {

    void loadImage(List<String> results);
}
