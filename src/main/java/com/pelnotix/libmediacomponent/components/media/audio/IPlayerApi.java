package com.pelnotix.libmediacomponent.components.media.audio;

/**
 * What AudioPlayerView asks of a player. Positions and durations are in milliseconds.
 */
public interface IPlayerApi {
    void setPlaybackInfoListener(PlaybackInfoListener listener);

    /**
     * In MediaPlayerAdpater any earlier media is released first, and the listener hears once
     * preparation completes.
     */
    void loadMedia(String url, OnPrepareCompletedListener listener);

    void play();

    void pause();

    void seekTo(int position);

    void release();
}
