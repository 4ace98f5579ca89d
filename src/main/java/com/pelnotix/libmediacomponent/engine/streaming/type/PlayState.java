/*
 * Playback states, each a plain constant with no attached value.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public enum PlayState {
    IDEA, PLAY, PAUSE, END;
}
