package com.lanletix.memo.audio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Routes voice playback (MediaController plays on the voice-call stream) to the loudspeaker or to
 * the earpiece; the screens switch on their proximity sensor.
 */
public class PlayerManager {

    private static PlayerManager mManager;

    private AudioManager mAudioManager;

    private PlayerManager() {
    }

    public static synchronized PlayerManager getManager() {
        if (mManager == null) {
            mManager = new PlayerManager();
        }
        return mManager;
    }

    public void init(Context context) {
        mAudioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 扬声器播放
     */
    public void changeToSpeakerMode() {
        mAudioManager.setMode(AudioManager.MODE_NORMAL);
        mAudioManager.setSpeakerphoneOn(true);
    }

    /**
     * 听筒播放
     */
    public void changeToHeadsetMode() {
        mAudioManager.setSpeakerphoneOn(false);
        mAudioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
    }
}
