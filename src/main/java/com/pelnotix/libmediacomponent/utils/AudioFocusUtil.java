/*
 * Requests and releases transient audio focus on the music stream through one shared, lazily
 * created instance. The first request stores both the AudioManager and a single focus listener,
 * and later requests reuse them. A release does nothing until a request has created both. The
 * listener only logs focus changes and does not pause or duck playback.
 */
package com.pelnotix.libmediacomponent.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

/**
 * 音频焦点
 *
 */

public class AudioFocusUtil {
    private static final String TAG = AudioFocusUtil.class.getSimpleName();

    /**
     * Volatile is needed for the double-checked lock below, so other threads never see a
     * half-built instance.
     */
    private static volatile AudioFocusUtil audioFocusUtil;

    private AudioManager mAudioManager;
    private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;
    /**
     * The check is repeated inside the lock, so two threads racing here still create only one
     * instance.
     */
    public static AudioFocusUtil getInstance() {
        if (audioFocusUtil == null) {
            synchronized (AudioFocusUtil.class) {
                if (audioFocusUtil == null) {
                    audioFocusUtil = new AudioFocusUtil();
                }
            }
        }
        Log.d(TAG, "getInstance: ");
        return audioFocusUtil;
    }

    private AudioFocusUtil() {

    }
    /**
     * Any result other than GRANTED shows a Toast, including the below-FROYO failure. The context
     * must be able to show a Toast.
     */
    public void requestAudioFocus(Context context){
        if(requestTheAudioFocus(context) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            Log.d(TAG, "requestAudioFocus: AUDIOFOCUS_REQUEST_GRANTED");
        }
        else{
            Toast.makeText(context, "Please close other app playing audio", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * The stored listener is kept after abandoning, so the next request registers the same object
     * again.
     */
    public void releaseAudioFocus(){
        if(mAudioManager!=null && mAudioFocusChangeListener!=null){
            mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
            Log.d(TAG, "releaseAudioFocus: ");
        }
    }
    private int requestTheAudioFocus(Context context) {
        // Below FROYO the request fails, so the caller shows the Toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
        }
        // The service comes from the first context passed in, and contexts in later calls are
        // ignored for this.
        if (mAudioManager == null) {
            mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        // One listener object is kept, so abandonAudioFocus receives the same instance that was
        // registered.
        if (mAudioFocusChangeListener == null) {
            mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                            Log.d(TAG, "onAudioFocusChange: GAIN...");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS:
                            Log.d(TAG, "onAudioFocusChange: LOSS...");

                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:

                            Log.d(TAG, "onAudioFocusChange: LOSS...");
                            break;
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:

                            Log.d(TAG, "onAudioFocusChange: LOSS...");
                            break;
                    }
                }
            };
        }
        // Returns AudioManager's request result code, which the caller compares against
        // AUDIOFOCUS_REQUEST_GRANTED.
        return mAudioManager.requestAudioFocus(mAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }


}
