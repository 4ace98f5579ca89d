/*
 * Quality levels, each carrying an explicit integer code from value() that matches its ordinal, 0
 * to 2.
 */
package com.pelnotix.libmediacomponent.engine.streaming.type;

public enum VideoQuality {
    VIDEO_QUALITY_SMOOTH(0),
    VIDEO_QUALITY_HD(1),
    VIDEO_QUALITY_FHD(2);
    private int value = 0;

    private VideoQuality(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }
}
