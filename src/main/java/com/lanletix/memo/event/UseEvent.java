/*
 * Carries a single Bitmap in a public field that starts null.
 */
package com.lanletix.memo.event;

import android.graphics.Bitmap;

/**
 * UseEvent
 */
public class UseEvent {

    public Bitmap bitmap;

}
