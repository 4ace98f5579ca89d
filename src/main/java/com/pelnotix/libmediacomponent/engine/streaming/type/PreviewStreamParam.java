package com.pelnotix.libmediacomponent.engine.streaming.type;

/**
 * Asks the camera for a live stream: codec (41 H.264, 149 RGBA), frame size, bitrate and frame rate.
 */
public class PreviewStreamParam {
    private int codec;
    private int width;
    private int height;
    private int bitrate;
    private int frameRate;

    /**
     * No value is checked here. ExampleActivity asks for 640, 360, 500000 and 15.
     */
    public PreviewStreamParam(int codec, int width, int height, int bitrate, int frameRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.frameRate = frameRate;
    }

    public int getCodec() {
        return codec;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
