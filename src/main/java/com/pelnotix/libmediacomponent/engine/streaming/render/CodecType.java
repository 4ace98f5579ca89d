/*
 * Integer identifiers for an H.264 codec and an RGBA 8888 pixel format.
 */
package com.pelnotix.libmediacomponent.engine.streaming.render;

public class CodecType {
    public static final int CODEC_H264 = 41;
    public static final int CODEC_RGBA_8888 = 149;
}
