/*
 * Three video playback states: playing, idle, or paused.
 */
package com.pelnotix.libmediacomponent.components.media.type;

public enum VideoPbMode {
    MODE_VIDEO_PLAY, MODE_VIDEO_IDLE, MODE_VIDEO_PAUSE
}
