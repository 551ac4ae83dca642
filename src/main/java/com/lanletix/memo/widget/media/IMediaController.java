/*
 * Contract for a playback control bar that is attached to a player and an anchor view, then shown,
 * hidden or disabled.
 */
package com.lanletix.memo.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void show();

    void show(int timeout);

    void hide();

    boolean isShowing();

    void setEnabled(boolean enabled);

    void showOnce(View view);
}
