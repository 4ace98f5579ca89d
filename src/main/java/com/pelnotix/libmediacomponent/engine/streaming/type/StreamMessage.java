/*
 * Message and event codes offset from the 0x1000 base so they sit in their own range. The values
 * run from 0x1001 to 0x1008 and are not in declaration order, because EVENT_VIDEO_PLAY_PTS takes
 * +8.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public class StreamMessage {

    public static final int STREAM_MESSAGE =  0x1000;
    public static final int EVENT_CACHE_STATE_CHANGED =  STREAM_MESSAGE + 1;
    public static final int EVENT_CACHE_PROGRESS_NOTIFY =  STREAM_MESSAGE + 2;
    public static final int EVENT_VIDEO_PLAY_COMPLETED =  STREAM_MESSAGE + 3;
    public static final int EVENT_VIDEO_PLAY_PTS =  STREAM_MESSAGE + 8;
    public static final int MESSAGE_UPDATE_VIDEOPB_BAR = STREAM_MESSAGE + 4;
    public static final int MESSAGE_CANCEL_VIDEO_DOWNLOAD = STREAM_MESSAGE + 5;

    public static final int EVENT_AUDIO_TIMEOUT =  STREAM_MESSAGE + 6;
    public static final int EVENT_VIDEO_TIMEOUT =  STREAM_MESSAGE + 7;


}
