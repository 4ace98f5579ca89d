/*
 * Integer codes that tell a preview stream apart from a video stream.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class StreamType {
    public final static int PREVIEW_STREAM = 0;
    public final static int VIDEO_STREAM = 1;
}
