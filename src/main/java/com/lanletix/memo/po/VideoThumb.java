/*
 * Holds a video's id, URL, thumbnail and failure flag, with equality and hashing based only on the
 * URL, compared case-insensitively.
 */
package com.lanletix.memo.po;

import java.util.Locale;

public class VideoThumb {
    public long _id;
    public String url;
    public String thumb;
    public boolean faild;

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Lower-casing with a fixed locale keeps the hash consistent with equals, so "A.MP4" and
        // "a.mp4" hash the same.
        result = prime * result + ((url == null) ? 0 : url.toLowerCase(Locale.CHINESE).hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        VideoThumb other = (VideoThumb) obj;
        // Two null URLs are equal; a null URL never equals a non-null one.
        if (url == null) {
            if (other.url != null)
                return false;
        } else if (other.url == null || !url.toLowerCase(Locale.CHINESE).equals(other.url.toLowerCase(Locale.CHINESE)))
            return false;
        return true;
    }
}
