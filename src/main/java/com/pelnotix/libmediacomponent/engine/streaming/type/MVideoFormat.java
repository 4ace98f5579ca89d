package com.pelnotix.libmediacomponent.engine.streaming.type;

import java.io.Serializable;

/**
 * MVideoFormat entity: the video track as the stream reports it.
 */
public class MVideoFormat implements Serializable {
    /**
     * codec type, 41 for H.264 and 149 for RGBA
     */
    private int codec;

    /**
     * mime type handed to MediaCodec, for instance "video/avc"
     */
    private String mineType;

    private int videoW;

    private int videoH;

    /**
     * Microseconds in an int, so at most 2147483647 µs, about 35 min 47 s.
     */
    private int durationUs;

    private int maxInputSize;

    /**
     * SPS and PPS of an H.264 stream; null lets the decoder use its defaults
     */
    private byte[] csd_0;

    private byte[] csd_1;

    public MVideoFormat(int codec, String mineType, int videoW, int videoH, int durationUs, int maxInputSize, byte[] csd_0, byte[] csd_1) {
        this.codec = codec;
        this.mineType = mineType;
        this.videoW = videoW;
        this.videoH = videoH;
        this.durationUs = durationUs;
        this.maxInputSize = maxInputSize;
        // The arrays are kept as given, and the getters hand back those same arrays, so later
        // changes to them show through.
        this.csd_0 = csd_0;
        this.csd_1 = csd_1;
    }

    public int getCodec() {
        return codec;
    }

    public String getMineType() {
        return mineType;
    }

    public int getVideoW() {
        return videoW;
    }

    public int getVideoH() {
        return videoH;
    }

    public int getDurationUs() {
        return durationUs;
    }

    public int getMaxInputSize() {
        return maxInputSize;
    }

    public byte[] getCsd_0() {
        return csd_0;
    }

    public byte[] getCsd_1() {
        return csd_1;
    }
}
