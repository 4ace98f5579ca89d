/*
 * Carries one frame from a producer to a consumer: a byte array for the payload, the count of
 * valid bytes, a presentation time, and per-frame statistics stored by setFrameDebugInfo. The
 * array is held by reference. setBuffer, getBuffer and the byte-array constructor pass it through
 * ByteBuffer.wrap and array(), which return the same array, so no bytes are copied and writer and
 * reader share the storage.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

import java.nio.ByteBuffer;

public class FrameBuffer {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    /**
     * Leaves buffer null, so setBuffer must be called before getBuffer or getByteBuffer, since
     * ByteBuffer.wrap rejects a null array.
     */
    public FrameBuffer() {

    }

    /**
     * Allocates the array, but frameSize stays 0 until setFrameSize is called.
     */
    public FrameBuffer(int size) {
        buffer = new byte[size];
    }

    public FrameBuffer(byte[] frame) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(frame);
        this.buffer = byteBuffer.array();
    }
    private int debug;
    private int rssi;
    private int netload;
    private int vresend;
    private int aresend;
    private double fps;
    private int bitrate;
    private int originalFPS;
    private int speakerOn;
    private boolean isIFrame;

    /**
     * Stores the values without any checks and always returns true.
     */
    public boolean setFrameDebugInfo(int debug, int rssi, int netload, int vresend, int aresend, double fps, int bitrate, int originalFPS, int speakerOn, boolean isIFrame) {
        this.debug = debug;
        this.rssi = rssi;
        this.netload = netload;
        this.vresend = vresend;
        this.aresend = aresend;
        this.fps = fps;
        this.bitrate = bitrate;
        this.originalFPS = originalFPS;
        this.speakerOn = speakerOn;
        this.isIFrame = isIFrame;

        return true;
    }

    public int getDebug() {
        return debug;
    }

    public int getRssi() {
        return rssi;
    }

    public int getNetload() {
        return netload;
    }

    public int getVresend() {
        return vresend;
    }

    public int getAresend() {
        return aresend;
    }

    public double getFPS() {
        return fps;
    }

    public int getBitrate() {
        return bitrate;
    }

    public int getOriginalFPS() {
        return originalFPS;
    }

    public int getSpeakerOn() {
        return speakerOn;
    }

    public boolean getIsIFrame() {
        return isIFrame;
    }

    public byte[] getBuffer() {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
        return byteBuffer.array();
    }

    /**
     * Each call returns a new wrapper over the same array, with position 0 and a limit of the full
     * array length rather than frameSize.
     */
    public ByteBuffer getByteBuffer() {
        return ByteBuffer.wrap(buffer);
    }

    public void setBuffer(byte[] buf) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(buf);
        this.buffer = byteBuffer.array();
    }

    public int getFrameSize() {
        return frameSize;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }

    public void setPresentationTime(double presentationTime) {
        this.presentationTime = presentationTime;
    }
}
