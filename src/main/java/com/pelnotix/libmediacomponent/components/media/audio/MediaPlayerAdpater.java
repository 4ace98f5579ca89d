/*
 * Wraps one MediaPlayer at a time behind IPlayerApi. loadMedia replaces any current player and
 * prepares the new one, play and pause toggle it, and release frees it. While playing, a
 * self-reposting Runnable on a main-looper Handler reports the position once a second, and each
 * path that stops playback removes it. State changes go to the same PlaybackInfoListener as
 * positions, durations and completion.
 */
package com.pelnotix.libmediacomponent.components.media.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.pelnotix.libmediacomponent.utils.log.MediaLog;

import java.io.IOException;

/**
 * IPlayerApi over android.media.MediaPlayer. States reported: 0 playing, 1 paused, 2 reset
 * (released), 3 completed. Every listener call runs on the main thread.
 */
public class MediaPlayerAdpater implements IPlayerApi {
    private static final String TAG = MediaPlayerAdpater.class.getSimpleName();
    static final int STATE_PLAYING = 0;
    static final int STATE_PAUSED = 1;
    static final int STATE_RESET = 2;
    static final int STATE_COMPLETED = 3;
    private static final int POSITION_INTERVAL_MS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlaybackInfoListener playbackInfoListener;

    /**
     * Reposts itself only while the player is playing, so the chain ends by itself after a pause
     * or completion.
     */
    private final Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (playbackInfoListener != null) {
                    playbackInfoListener.onPositionChanged(mediaPlayer.getCurrentPosition());
                }
                handler.postDelayed(this, POSITION_INTERVAL_MS);
            }
        }
    };

    @Override
    public void setPlaybackInfoListener(PlaybackInfoListener listener) {
        this.playbackInfoListener = listener;
    }

    /**
     * Prepares asynchronously; the total duration is reported before the listener hears that
     * preparation completed.
     */
    @Override
    public void loadMedia(String url, final OnPrepareCompletedListener listener) {
        // Frees any previous player first, so a listener already set hears state 2 before the new
        // media loads.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (playbackInfoListener != null) {
                    playbackInfoListener.onTotalDuration(mp.getDuration());
                }
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(positionUpdater);
                notifyState(STATE_COMPLETED);
                if (playbackInfoListener != null) {
                    playbackInfoListener.onPlayCompleted();
                }
            }
        });
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            MediaLog.e(TAG, "loadMedia failed: " + e.getMessage());
        }
    }

    @Override
    public void play() {
        // Guarded by isPlaying, so a second play does not report state 0 again.
        if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            notifyState(STATE_PLAYING);
            // Removing before posting keeps a single position chain; the post delivers the first
            // position at once and later ones every 1000 ms.
            handler.removeCallbacks(positionUpdater);
            handler.post(positionUpdater);
        }
    }

    @Override
    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            handler.removeCallbacks(positionUpdater);
            notifyState(STATE_PAUSED);
        }
    }

    @Override
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            handler.removeCallbacks(positionUpdater);
            mediaPlayer.release();
            mediaPlayer = null;
            notifyState(STATE_RESET);
        }
    }

    private void notifyState(int state) {
        if (playbackInfoListener != null) {
            playbackInfoListener.onStateChanged(state);
        }
    }
}
