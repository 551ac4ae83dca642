/*
 * Same shape as ChatFileLoadEvent: reports loading progress for a file at path, and the
 * two-argument constructor leaves fileHeader null, so it needs a null check.
 */
package com.lanletix.memo.event;

import com.lanletix.memo.modle.entity.MessageBean;

/**
 * FileLoadEvent
 */
public class FileLoadEvent {

    public String path;
    public MessageBean.FileHeader fileHeader;
    public int progress;

    public FileLoadEvent(String path, int progress) {
        this.path = path;
        this.progress = progress;
    }

    public FileLoadEvent(String path, int progress, MessageBean.FileHeader fileHeader) {
        this.path = path;
        this.progress = progress;
        this.fileHeader = fileHeader;
    }
}
