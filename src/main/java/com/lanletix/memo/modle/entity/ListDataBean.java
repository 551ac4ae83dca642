package com.lanletix.memo.modle.entity;

import java.util.List;

/**
 * A list reply: JsonParse fills Status from the top level and the list from the reply's array key.
 */
public class ListDataBean<T> extends BaseBean {

    private List<T> data;

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
