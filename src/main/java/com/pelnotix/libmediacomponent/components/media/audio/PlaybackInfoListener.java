package com.pelnotix.libmediacomponent.components.media.audio;

/**
 * Callback interface which is used to notify state and position changes of the MediaPlayer object.
 */
public interface PlaybackInfoListener {

    /**
     * Duration, position and state arrive as plain ints; their units and state codes are set by
     * the caller.
     */
    void onTotalDuration(int duration);

    void onPositionChanged(int position);

    void onStateChanged(int state);

    void onPlayCompleted();

}
